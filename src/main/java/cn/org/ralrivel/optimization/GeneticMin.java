/*
 * Minimizes a function of a bit string with a genetic algorithm, where each individual is a BitSet
 * that func decodes and scores and a lower score is better. A search call first builds a random
 * population, then runs generations until its stop test on the scores passes or iterateMax is
 * exceeded. Each generation does tournament selection, then either crossover and mutation or the
 * mixed cross-and-mutate step with re-randomizing of duplicates, then rescoring. The steps share
 * the inputModel, outputModel and preInputModel arrays and copy bits into existing BitSets rather
 * than swapping references.
 */
package cn.org.ralrivel.optimization;

import cn.org.ralrivel.convert.DoubleFormat;
import cn.org.ralrivel.coyote.stochastic.Stochastic;
import cn.org.ralrivel.coyote.stochastic.StochasticLevel3;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.BitSet;
import java.util.Vector;

import org.apache.log4j.Logger;

public class GeneticMin {
    static Logger logger = Logger.getLogger(GeneticMin.class);

    private BinaryToDoubleFunction func;
    private int populationSize=100;
    private double selectP=0.75;
    private double crossP=0.8;
    /**
     * Rates indexed by bit order; initModel overwrites this array, so a value set through
     * setMutationP before a search is replaced.
     */
    private double   []  mutationP;
    private double updateP=0.9;
    private int addNewGeneSize=5;

    int bitsLength;

    BitSet []inputModel; //populationSize*bitsLength
    /**
     * Scratch population that selection and crossAndMutation fill before copying it back into
     * inputModel.
     */
    BitSet []outputModel;


    private double []funkVal; //value of function func
    /**
     * Survivors of the previous tournamentSelect, kept so the next selection can fall back to an
     * older individual with a lower score.
     */
    BitSet []preInputModel;   //populationSize*bitsLength
    private double []preFunkVal;
    private double []outFunkVal;

    Stochastic rand=new StochasticLevel3();
    /**
     * Stays empty; and(zero) clears a BitSet in place, so the following or(src) copies src without
     * sharing the object.
     */
    private final BitSet zero=new BitSet();
    /**
     * Mutation rates for the first eight bit orders; initModel gives every order from eight on the
     * rate .001.
     */
    private final double []mutP={0.4,0.44,0.41,0.41,0.21 ,0.211,0.211,0.211};

    /**
     * Stop threshold: SearchMin compares it with minError, mixMutAndCrossSearchMin with AvgError.
     */
    private double avgError=1.0;
    private int iterateMax=2000; //迭代最大次数;

    public void setFunk(BinaryToDoubleFunction  newFunk){func=newFunk;}
    public void setUpdateP(double newUpdateP){updateP=newUpdateP;}
    public double getUpdateP(){return updateP;}
    public void setCrossP(double newCrossP){crossP=newCrossP;}
    public double getCrossP(){return crossP;}
    public void setMutationP(double  [] newMutationP){mutationP=newMutationP;}
    public double  []getMutationP(){return mutationP;}
    public void setPopulationSize(int newPopulationSize){populationSize=newPopulationSize;}
    public int getPopulationSize(){return populationSize;}
    public void setSelectP(double newSelectP){selectP=newSelectP;}
    public double getSelectP(){return selectP;}
    public void setAddNewGeneSize(int newAddNewGeneSize){addNewGeneSize=newAddNewGeneSize;}
    public int getAddNewGeneSize(){return addNewGeneSize;}
    public void setAvgError(double newAvgError){avgError=newAvgError;}
    public double getAvgError(){return avgError;}
    public void setIterateMax(int newIterateMax){iterateMax=newIterateMax;}
    public int getIterateMax(){return iterateMax;}

    public GeneticMin(){}

    /**
     * Needs func set first. Rebuilds every array, so any earlier population, including a gene
     * placed by addGene, is discarded. Example with a 20-bit function: mutationP[0..7] come from
     * mutP and mutationP[8..19] are .001.
     */
    private void initModel(){
        //取变量的位数
        bitsLength=func.getTotalBitsLength();
        //初始化局部变异计算概率
        mutationP=new double[bitsLength];
        for(int i=0; i<bitsLength; i++){
            if(i<mutP.length) mutationP[i]=mutP[i];
            else mutationP[i]=.001;
        }

        inputModel=new BitSet[populationSize];
        funkVal=new double[populationSize];
        outputModel=new BitSet[populationSize];
        outFunkVal=new double[populationSize];


        preInputModel=new BitSet[populationSize];
        preFunkVal=new double[populationSize];

        int bit=0;
        for(int i=0; i<populationSize;i++) {
            inputModel[i]=new BitSet(bitsLength); //各个变量组成一个基因位串
            outputModel[i]=new BitSet(bitsLength);
            preInputModel[i]=new BitSet(bitsLength);
            for(int j=0; j<bitsLength; j++){
                bit=rand.nextValue(0,2); //0,1
                if(bit==1) inputModel[i].set(j);
                else inputModel[i].clear(j);
            }
            //preFunkVal初始赋无穷大
            preFunkVal[i]=Double.MAX_VALUE;
        } //end for
    }

    /**
     * Must run before tournamentSelect, which reads funkVal for the current inputModel.
     */
    private void calcFunkVal(){
        for(int i=0; i<populationSize;i++){
            funkVal[i]=func.getValue(inputModel[i]);
        }
    }

    //选择：采用锦标赛选择法产生个体功能一致的子代与父代比较，如果子代优于父代，
    //将子代维入群体，否则直接将父代维入群体
    private void tournamentSelect(){
        int n=0, min=0,max=0;
        double r=0;
        for(int i=0; i< populationSize; i++){
            // Two distinct random indices, so populationSize must be at least two or the while
            // loop never ends; after the swap, min holds the lower score.
            min=rand.nextValue(0, populationSize);  max=rand.nextValue(0,populationSize);
            while(min==max) max=rand.nextValue(0, populationSize);
            if(funkVal[min]>funkVal[max]){ n=max;max=min;min=n; }
            r=rand.nextDouble(0.0,1.0);
            // With selectP 0.75, about three tournaments in four keep the lower-scoring individual
            // and the rest keep the other one.
            if(r<selectP){
                outputModel[i].and(zero);
                outputModel[i].or(inputModel[min]);
                outFunkVal[i]=funkVal[min];
            }else{
                outputModel[i].and(zero);
                outputModel[i].or(inputModel[max]);
                outFunkVal[i]=funkVal[max];
            }
            ///////////////////////////////////////////////////////////////////////////////////以下实现更新
            //裁选父代与新生子代的一致的个体，更新群体Ｐ（ｔ＋１）
            n=rand.nextValue(0, populationSize);
            r=rand.nextDouble(0.0,1.0);
            // With probability updateP the child is compared with a random survivor of the
            // previous generation and is replaced by it when the child scores higher.
            if(r<updateP){
                if(outFunkVal[i]>preFunkVal[n]){
                    outputModel[i].and(zero);
                    outputModel[i].or(preInputModel[n]);
                    outFunkVal[i]=preFunkVal[n];
                }
            }
        }
        // Stored only after the whole pass, so every comparison above used the previous
        // generation's survivors.
        for (int i=0; i< populationSize; i++){
            preInputModel[i].and(zero);
            preInputModel[i].or(outputModel[i]);
            preFunkVal[i]=outFunkVal[i];
        }
        // After this copy inputModel holds the selected individuals, but funkVal keeps the
        // pre-selection scores until calcFunkVal runs.
        sendOutputToInput();
    }

    /**
     * Copies bits row by row; the BitSets stay distinct, so later in-place edits of inputModel
     * leave outputModel unchanged.
     */
    private void sendOutputToInput(){
        for (int i=0; i< populationSize; i++){
            inputModel[i].and(zero);
            inputModel[i].or(outputModel[i]);
        }
    }
    private void crossOver(){
        //单点杂交算子
        //随机地从杂交池(MatingPool) 中选择配对的双亲．设第ｉ个个体为xi=xj1,...,xil和xi+1j1,...,xi+1
        //则新个体 x^i=x1,xi2..,xik,x^i+1j,..xi+1,xi+2jk+1,...xil
        //(1<=k<=l-1)
        int half=populationSize/2;
        // Parents are drawn without replacement, since each chosen index is removed from vec. With
        // populationSize 100 the loop fills dad[0..48] and mom[0..48], and the last two indices
        // left go to dad[49] and mom[49].
        int []dad=new int[half];
        int []mom=new int[half];
        int tmp=0, n=0;
        boolean bit=false;
        Vector vec= new Vector(populationSize);
        for(int i=0; i< populationSize; i++){
            vec.addElement(new Integer(i));
        }
        for(int i=0; i< populationSize-2; i++){
            tmp=rand.nextValue(0,populationSize-i);
            if(i%2==0) dad[i/2]=((Integer)(vec.elementAt(tmp))).intValue();
            else mom[i/2]=((Integer)(vec.elementAt(tmp))).intValue();
            vec.removeElementAt(tmp);
        }
        dad[half-1]=((Integer)(vec.elementAt(0))).intValue();
        mom[half-1]=((Integer)(vec.elementAt(1))).intValue();
        for(int i=0;i<half; i++){
            // Each pair crosses with probability crossP by swapping every bit from the random cut
            // n to the end; a cut of 0 swaps the whole strings.
            if(rand.nextDouble(0.0,1.0)<crossP){
                n=rand.nextValue(0,bitsLength);
                for(int j=n; j<bitsLength; j++){
                    bit=inputModel[dad[i]].get(j); //原基因位1
                    if(inputModel[mom[i]].get(j)) inputModel[dad[i]].set(j);
                    else inputModel[dad[i]].clear(j);
                    if(bit) inputModel[mom[i]].set(j);
                    else  inputModel[mom[i]].clear(j);
                } //end for
            }  //end if
        } //end for
    }

    //变异算子，对某一个体的某一个基因实施变异
    private void mutation(){
        double r=0;
        int n=0;
        // One random bit per individual flips, at the rate for the order that getLocalOrder
        // returns for that bit.
        for(int i=0; i< populationSize; i++){
            n=rand.nextValue(0,bitsLength);
            r=rand.nextDouble(0.0, 1.0);

            if(r<mutationP[func.getLocalOrder(n)]){
                if(inputModel[i].get(n)) inputModel[i].clear(n);
                else inputModel[i].set(n);
            }

            int nn=0;
            // Checks up to addNewGeneSize random individuals; on the first one equal to individual
            // i, a random bit flips and the checks stop.
            for(int j=0; j<addNewGeneSize; j++){
                //与随机个体相同时随机翻转一位
                nn=rand.nextValue(0,populationSize);
                if(inputModel[i].equals(inputModel[nn])){
                    n=rand.nextValue(0,bitsLength);
                    if(inputModel[i].get(n)) inputModel[i].clear(n);
                    else inputModel[i].set(n);
                    break;
                }
            }
        }
    }

    //当裁选之后两解一样，重新随机生成该基因以产生差异
    private void addNewGene(){
        // Per call only the single individual s can be re-randomized, and only if one of up to
        // addNewGeneSize random picks equals it.
        int s=rand.nextValue(0,populationSize);
        int n=0,bit=0;
        for(int i=0; i<addNewGeneSize; i++){
            //最多比较addNewGeneSize个随机个体
            n=rand.nextValue(0,populationSize);
            if(inputModel[s].equals(inputModel[n])){
                for(int j=0; j<bitsLength; j++){
                    bit=rand.nextValue(0,2); //0,1
                    if(bit==1) inputModel[s].set(j);
                    else inputModel[s].clear(j);
                }
                return;
            }
        }
    }

    /**
     * Mean absolute score over the population; the loop of mixMutAndCrossSearchMin stops once this
     * is at or below avgError.
     */
    public double AvgError(){
        double retVal=0.0;
        for(int i=0; i<populationSize; i++){
            retVal+=Math.abs(funkVal[i]);
        }
        retVal=retVal/populationSize;
        return retVal;
    }

    /**
     * Lowest raw score, not its absolute value; on ties the first index wins.
     */
    public double minError(){
        int min=0;
        for(int i=1;i<populationSize; i++){
            if(funkVal[i]<funkVal[min]) min=i;
        }
        return funkVal[min];
    }

    private void crossAndMutation(){
        int dad=0,mom=0,n=0;
        double r=0;
        boolean bit=false;
        // Each pass fills slots i and i+1 and draws both parents with replacement, so the same
        // individual may fill both slots.
        for(int i=0; i< populationSize; i+=2){
            dad=rand.nextValue(0,populationSize);
            mom=rand.nextValue(0,populationSize);

            outputModel[i].and(zero); //初始化０
            outputModel[i].or(inputModel[dad]);

            outputModel[i+1].and(zero);
            outputModel[i+1].or(inputModel[mom]);

            r=rand.nextDouble(0.0,1.0);
            // A crossed pair swaps its head, bits 0 to n-1; an uncrossed pair instead gives each
            // child one chance of a single bit flip, so no pair gets both.
            if(r<crossP){
                    n=rand.nextValue(0,bitsLength);
                    for(int j=0; j<n; j++){
                        bit=outputModel[i].get(j); //原基因位1
                        if(outputModel[i+1].get(j)) outputModel[i].set(j);
                        else outputModel[i].clear(j);

                        if(bit) outputModel[i+1].set(j);
                        else  outputModel[i+1].clear(j);
                } //end for
            }else{
                n=rand.nextValue(0, bitsLength);
                r=rand.nextDouble(0.0, 1.0);
                if(r<mutationP[func.getLocalOrder(n)]){
                    if(outputModel[i].get(n)) outputModel[i].clear(n);
                    else  outputModel[i].set(n);
                }
                n=rand.nextValue(0, bitsLength);
                r=rand.nextDouble(0.0, 1.0);
                if(r<mutationP[func.getLocalOrder(n)]){
                    if(outputModel[i+1].get(n)) outputModel[i+1].clear(n);
                    else  outputModel[i+1].set(n);
                }
            }

        } //end for
        sendOutputToInput();

    }

    //搜索算子,
    public void  SearchMin(){
        //初始化
        initModel();
        //搜索迭代次数
        int count=0;
        //计算函数初始值
        calcFunkVal();
        // A do-while, so at least one generation runs even when the starting population already
        // meets the threshold.
        do {
            // count is checked before it is incremented, so up to iterateMax+1 generations run:
            // with iterateMax 2000, counts 0 to 2000 all proceed.
            if(count>iterateMax){
                logger.warn("iteratMax exceed in GeneticMin.SearchMin");
                return;
            }

            //选择：采用锦标赛选择法产生个体功能一致的子代与父代比较，如果子代优于父代，
            //将子代维入群体，否则直接将父代维入群体
            tournamentSelect();

            //单点杂交算子
            crossOver();


            //变异算子，对某一个体的某一个基因实施变异
            mutation();

            //计算函数值
            calcFunkVal();


            // Appends the whole population every generation; with 100 individuals that is 100
            // lines per generation.
            writeResult("d:\\r.txt");
            // Prints the best individual at generations 0, 10, 20 and so on.
            if(count%10==0) printResult();
            count++;
        } while(minError()>avgError); //函数值最小个体
    }





    /**
     * Same loop as SearchMin, but crossAndMutation and addNewGene take the place of crossOver and
     * mutation, and it stops on the mean absolute score instead of the minimum.
     */
    public void mixMutAndCrossSearchMin(){
        //初始化
        initModel();
        //搜索迭代次数
        int count=0;
        //计算函数初始值
        calcFunkVal();
        do {
            if(count>iterateMax){
                logger.warn("iteratMax exceed in GeneticMin.SearchMin");
                return;
            }

            //选择：采用锦标赛选择法产生个体功能一致的子代与父代比较，如果子代优于父代，
            //将子代维入群体，否则直接将父代维入群体
            tournamentSelect();

            //单点杂交算子和向量变异算子的混合计算
            crossAndMutation();

            //当裁选之后两解一样，重新随机生成该基因以产生差异
            addNewGene();

            //计算函数值
            calcFunkVal();

            writeResult("d:\\r.txt");
            if(count%10==0) printResult();
            count++;
        } while(AvgError()>avgError); //平均函数值
    }

    /**
     * inputModel must already exist; the replaced slot keeps its old funkVal until calcFunkVal
     * runs.
     */
    public void addGene(double []x){
        int n=rand.nextValue(0,populationSize);
        inputModel[n]=func.Convert(x);
    }

    /**
     * Same scan as minError.
     */
    public double getResidual(){
         int min=0;
         for(int i=1;i<populationSize; i++){
             if(funkVal[i]<funkVal[min]) min=i;
         }
         return funkVal[min];
    }

    /**
     * Decodes the best-scoring individual into variable values; on ties the lowest index wins.
     */
    public double []getResult(){
        int min=0;
        for(int i=1;i<populationSize; i++){
            if(funkVal[i]<funkVal[min]) min=i;
        }
        return func.getBitSetValue(inputModel[min]);
    }

    public void writeResult(String fileName){
        try{
            // The true flag opens the file in append mode, so output from every generation and
            // every run accumulates in one file.
            FileOutputStream Out=new FileOutputStream(fileName,true);
            BufferedOutputStream BufferedOut=new BufferedOutputStream(Out,1024);
            PrintWriter p=new PrintWriter(Out);

            double []x;
            for(int i=0; i<populationSize;i++)
            {
                x=func.getBitSetValue(inputModel[i]);
                // One line per individual: its decoded values, each followed by two spaces, then
                // its score.
                for (int j=0; j<x.length; j++) p.print(x[j]+"  ");
                p.println(funkVal[i]);


            }
            p.flush();
            p.close();
            BufferedOut.close();
            Out.close();
        }catch(IOException e){
            logger.warn(" Write ASCII FILE Error!");
        }
    }

    public void printResult(){
        int min=0;
        for(int i=1;i<populationSize; i++){
            if(funkVal[i]<funkVal[min]) min=i;
        }
        double []x=func.getBitSetValue(inputModel[min]);
        for(int j=0; j<x.length; j++) System.out.print(DoubleFormat.toString(x[j],4)+"  ");
        System.out.println(DoubleFormat.toString(funkVal[min],4));
    }


}
