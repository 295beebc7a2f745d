/*
 * Minimizes a real function with a genetic algorithm over genes whose coordinates lie in [0,1].
 * SearchMin drives the run: initModel builds a random population that the bound check accepts,
 * calcFunkVal scores every gene through funk, and trucationSelect sorts the population, copies its
 * leading share into betterModel and keeps theBestModel. Each generation then rebuilds inputModel
 * from betterModel by recombination, perturbs it by mutation and inversion, and scores and selects
 * again. setFunk must be called before SearchMin, and the result getters read the state left by
 * the last run.
 */
package cn.org.ralrivel.optimization;

import cn.org.ralrivel.convert.DoubleFormat;
import cn.org.ralrivel.coyote.stochastic.Stochastic;
import cn.org.ralrivel.coyote.stochastic.StochasticLevel3;
import cn.org.ralrivel.sort.ShellSorter;
import cn.org.ralrivel.sort.Sorter;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.log4j.Logger;

public class AEAMin {

	static Logger logger= Logger.getLogger(AEAMin.class.getName());
	/**
	 * One shared instance, thrown by calcFunkVal whenever a coordinate leaves [0,1].
	 */
	IllegalArgumentException internalErr = new IllegalArgumentException("The gene must be between 0 and 1");
	Stochastic rand = new StochasticLevel3();
	private DoubleEncodeToDoubleFunction funk;
	/**
	 * The default accepts every gene, so each regenerate-until-accepted loop below runs only once.
	 */
	private BoundCheck bc=new DefaultBoundCheck();
	private int populationSize=100;
	/**
	 * initModel recomputes this as populationSize*selectP, so the value here is replaced before
	 * use.
	 */
	private int betterPopulationSize=50;
	private double selectP=0.6;
	private double mutationP=0.25;
	private double inversionP=0.3;
	private int iterateMax=2000;
	/**
	 * Minimum improvement of the best funkVal over the convergence window that keeps SearchMin
	 * running.
	 */
	private double eps=1e-2;
	private double crossP=0.8;

	int paraSize;
	geneDouble [] inputModel;
	geneDouble [] betterModel;
	geneDouble theBestModel;

	/**
	 * Scratch buffer of length paraSize, so inversion can read the original segment while writing
	 * the reversed one.
	 */
	double []invOrder;

	public void setBoundCheck(BoundCheck bc) {
		this.bc=bc;
	}

	public static class DefaultBoundCheck implements BoundCheck
	{
		public boolean accept(geneDouble gene){
			return true;
		}
	}

	public void setFunk(DoubleEncodeToDoubleFunction newFunk) {
		funk = newFunk;
	}

	public void setInversionP(double newInversionP) {
		inversionP = newInversionP;
	}

	public double getInversionP() {
		return inversionP;
	}

	public void setCrossP(double newCrossP) {
		crossP = newCrossP;
	}

	public double getCrossP() {
		return crossP;
	}

	public void setMutationP(double newMutationP) {
		mutationP = newMutationP;
	}

	public double getMutationP() {
		return mutationP;
	}

	public void setPopulationSize(int newPopulationSize) {
		populationSize = newPopulationSize;
	}

	public int getPopulationSize() {
		return populationSize;
	}

	public void setSelectP(double newSelectP) {
		selectP = newSelectP;
	}

	public double getSelectP() {
		return selectP;
	}

	public void setEps(double newEps) {
		eps = newEps;
	}
	public void setIterateMax(int newIterateMax) {
		iterateMax = newIterateMax;
	}
	public int getIterateMax() {
		return iterateMax;
	}

	/**
	 * Sizes the arrays from funk and the current settings, truncating betterPopulationSize; for
	 * example, 100 genes with selectP 0.5 keep 50.
	 */
	private void initModel(){
		int i;
		int j;
		paraSize=funk.getParaSize();
		inputModel=new geneDouble [populationSize];
		betterPopulationSize=(int) (populationSize*selectP);
		betterModel=new geneDouble[betterPopulationSize];
		invOrder=new double[paraSize];
		for(i=0;i<populationSize;i++)
		{
			inputModel[i]=new geneDouble(paraSize);
			// All coordinates are redrawn until the bound check accepts the whole gene.
			do {
				for(j=0;j<paraSize;j++)
				inputModel[i].x[j]=rand.nextDouble(0.0,1.0);
			}while (!bc.accept(inputModel[i]));
		}
		for(i=0;i<betterPopulationSize;i++)
			betterModel[i]=new geneDouble(paraSize);
		// The first random gene is scored and seeds theBestModel, so the first trucationSelect
		// compares against a real funkVal.
		theBestModel=(geneDouble) inputModel[0].clone();
		funk.getValue(theBestModel);
	}

	private void calcFunkVal(){
		int i;
		int j;
		for(i=0;i<populationSize;i++)
		{
			for(j=0;j<paraSize;j++)
				if(inputModel[i].x[j]>1 || inputModel[i].x[j]<0) throw internalErr;
			funk.getValue(inputModel[i]);
		}
	}
	/**
	 * Binary tournament: draws two distinct indices and orders them so that j has the lower
	 * funkVal. With probability selectP it copies j into betterModel[i], otherwise k.
	 */
	private void tournamentSelect(){
		int i;
		int n=0;
		int j=0;
		int k=0;
		double r=0;
		for(i=0;i<betterPopulationSize;i++)
		{
			j=rand.nextValue(0,populationSize);
			k=rand.nextValue(0,populationSize);
			while(j==k)
				k=rand.nextValue(0,populationSize);
			if (inputModel[j].funkVal>inputModel[k].funkVal) 	// Swap
				{
					n=k;
					k=j;
					j=n;
				}
			r=rand.nextDouble(0.0,1.0);
			if (r<selectP)
				{
					for(n=0;n<paraSize;n++)
						betterModel[i].x[n]=inputModel[j].x[n];
					betterModel[i].funkVal=inputModel[j].funkVal;
				}
			else
				{
					for(n=0;n<paraSize;n++)
						betterModel[i].x[n]=inputModel[k].x[n];
					betterModel[i].funkVal=inputModel[k].funkVal;
				}
		}
	}

	/**
	 * Sorts inputModel in place with geneSortTool and copies the first betterPopulationSize genes
	 * by value into the preallocated betterModel slots.
	 */
	private void trucationSelect()
	{
		int i,j;
		geneSortTool gst=new geneSortTool();
		Sorter sort=new ShellSorter();
		sort.Sort(inputModel,gst);
		for(i=0;i<betterPopulationSize;i++)
		{
			for(j=0;j<paraSize;j++)
			betterModel[i].x[j]=inputModel[i].x[j];
			betterModel[i].funkVal=inputModel[i].funkVal;
		}
		// Ties also replace the best gene, with a clone, so theBestModel.funkVal never increases
		// from one generation to the next.
		if (theBestModel.funkVal>=betterModel[0].funkVal ) theBestModel=(geneDouble) betterModel[0].clone();
	}

	/**
	 * Overwrites every gene of inputModel with a child of two distinct random parents from
	 * betterModel. The operator is chosen by i%3, so each third of the population uses one kind.
	 */
	private void recombination()
	{
		int n=0;
		double r=0;
		int dad=0;
		int mom=0;
		int i,j;
		int flow;
		for(i=0;i<populationSize;i++)
		{
			//choose two parents
			dad=rand.nextValue(0,betterPopulationSize);
			mom=rand.nextValue(0,betterPopulationSize);
			while (dad==mom)
			mom=rand.nextValue(0,betterPopulationSize);

			flow=i%3;
			switch (flow)
			{
				// Intermediate crossover
				case	0:
					// A fresh weight for each coordinate; a convex mix of values in [0,1] stays in
					// [0,1].
					do{
						for(j=0;j<paraSize;j++)
						{
							r=rand.nextDouble(0.0,1.0);
							inputModel[i].x[j]=r*betterModel[dad].x[j]+(1-r)*betterModel[mom].x[j];
						}
					}while(!bc.accept(inputModel[i]));
					break;

				// Arithmetical crossover
				case	1:
					// One weight for all coordinates, so the child lies on the segment between the
					// two parents.
					do{
					 	r=rand.nextDouble(0.0,1.0);
						for(j=0;j<paraSize;j++)
						{
							inputModel[i].x[j]=r*betterModel[dad].x[j]+(1-r)*betterModel[mom].x[j];
						 }
				   	}while(!bc.accept(inputModel[i]));
					break;

				// Single point crossover
				case	2:
					// Coordinates before the cut n come from dad and those after it from mom.
					do{
						n=rand.nextValue(0,paraSize);
						int kt= 0;
						for(j=0;j<paraSize;j++)
						{
							if(j<n) inputModel[i].x[j]=betterModel[dad].x[j];
							else
							{
							if(j>n)	inputModel[i].x[j]=betterModel[mom].x[j];
							else
							{
								// at the cut point, join the leading decimal digits of dad with the trailing ones of mom
								kt=rand.nextValue(0,16);
								double tt=1.0;
								for(int k=0;k<kt;k++)
								tt*=10;
								// With kt 2, dad 0.123 and mom 0.456 give 12 plus 0.6, which
								// divided by 100 is 0.126.
								inputModel[i].x[j]=(long) (betterModel[dad].x[j]*tt);
								inputModel[i].x[j] += betterModel[mom].x[j]*tt-(long) (betterModel[mom].x[j]*tt);
								inputModel[i].x[j]/=tt;
							}
							}
						 }
					}while(!bc.accept(inputModel[i]));
					break;
			}
		}
	}

	/**
	 * Each gene mutates with probability mutationP: one random coordinate n changes by the
	 * operator chosen with i%3. The do-while retries from the already-changed value until the
	 * bound check accepts the gene.
	 */
	private void mutation(){
		double r=0;
		int n=0;
		int flow=0;
		int kt=0;
		double value=0;
		int i,j;
		for(i=0;i<populationSize;i++)
		{
			//仅针对该个体,是否要突变
			if(!((r=rand.nextDouble(0.0,1.0))>mutationP))
			{
				// do mutation on It
				flow=i%3;
				n=rand.nextValue(0,paraSize);
				value=inputModel[i].x[n];
				switch(flow){
					//Continuous ga
					case 0:
					do{
							kt=rand.nextValue(0,2);
							r=rand.nextDouble(0,1);
							// kt 0 scales the value toward 0 by the factor 1-r; otherwise the
							// value moves a fraction r of the way toward 1.
							if(kt==0)	value*=(1.0-r);
							else
							{
								value+=r*(1.0-value);
								if(value>1)
								{value-=1;}
							}
							if(value>1) logger.info("0errer value  " +value);
							inputModel[i].x[n]=value;
						}while(!bc.accept(inputModel[i]));
						break;
					//discrete ga
					case 1:
						do{

								double 	B=0.0;
								double aa=2;
								// B sums the weights 1, 1/2, 1/4 and so on over 16 draws, each
								// kept with probability 0.0625. B therefore lies in [0,2) and the
								// step 0.1*B stays below 0.2.
								for(j=0;j<16;j++)
								{
									r=rand.nextDouble(0.0,1.0);
									aa=aa/2.0;
									if (r<0.0625) B+=aa;
								}
								kt=rand.nextValue(0,2);
								if (kt==0) value=value+0.1*B;
								else value=value-0.1*B;
							// Values in (-0.2,1.2) map into (0,1); for example, -0.1 becomes
							// 0.1/1.4, about 0.071.
							if  (value>1 || value<0)
							{
								value=value+0.2;
								value=value/1.4;
							}
							if(value>1) logger.info("1errer value " +value);
							inputModel[i].x[n]=value;
						}while(!bc.accept(inputModel[i]));
						break;
					//Binary-coded ga
					case 2:
						do{
							double Bb=1;
							kt=rand.nextValue(1,16);
							for(j=0;j<kt;j++)
							Bb*=10;
							// Mm becomes the kt-th decimal digit, which is then replaced by the
							// random digit. For value 0.374 with kt 2 the digit is 7; a draw of 2
							// subtracts 0.05, giving 0.324.
							int Mm=(int) (value*Bb);
							Mm=Mm%10;
							kt=rand.nextValue(0,10);
							Mm=Mm-kt;
							value=value-Mm/Bb;
							if(value>1) logger.info("2errer value " +value);
							inputModel[i].x[n]=value;
						}while(!bc.accept(inputModel[i]));
						break;
				}
			}
		}
	}	

	/**
	 * With probability inversionP for each gene, reverses the coordinates between two distinct
	 * random positions. The paraSize>1 test ensures that two distinct positions exist.
	 */
	private void inversion(){
		int swapMin,swapMax;
		int n=0;
		int i,k;
		for(i=0;i<populationSize;i++)
			if(paraSize>1 && rand.nextDouble(0.0,1.0)<inversionP)
			{
				do{
					swapMin=rand.nextValue(0,paraSize);
					swapMax=rand.nextValue(0,paraSize);
					while(swapMin==swapMax)
					swapMax=rand.nextValue(0,paraSize);
					if(swapMin>swapMax)
					{
						n=swapMin;
						swapMin=swapMax;
						swapMax=n;
					}
					// For swapMin 1 and swapMax 3, invOrder[1..3] receives x[3], x[2], x[1] before
					// the copy back, so no slot is read after it has been overwritten.
					for(k=swapMin;k<=swapMax;k++)
						invOrder[k]=inputModel[i].x[swapMax+swapMin-k];
					for(k=swapMin;k<=swapMax;k++)
						inputModel[i].x[k]=invOrder[k];
				}while(!bc.accept(inputModel[i]));
			}
	}

	private void crossOver(){

	}

	/**
	 * Mean absolute funkVal over all the selected genes, not only the best.
	 */
	public double calAvgError(){
		int i;
		double retVal=0.0;
		for(i=0;i<betterPopulationSize;i++)
		retVal+=Math.abs(betterModel[i].funkVal);
		retVal/=betterPopulationSize;
		return retVal;
	}

	public double calMinError(){
	return betterModel[0].funkVal;
	}

	/**
	 * Runs the whole search, at most one generation per loop pass, and stops when the best value
	 * stalls or when count passes iterateMax.
	 */
	public void SearchMin(){
		int count=0;
		int interval=500;
		// Circular record of theBestModel.funkVal for each generation, indexed by count%interval.
		double []Residual=new double[interval];
		int next=0;
		int pre=0;
		initModel();
		calcFunkVal();
		trucationSelect();
		while(true)
		{
			count++;
			// stop once the best residual improved by no more than eps over the last interval iterations
			if (count>interval && !((Residual[pre]-Residual[next])>eps))
				break;
			if (count>iterateMax)
			{
				logger.warn("iteratMax exceed in GeneticMin.SearchMin");
				break;
			}
			recombination();
			mutation();
			inversion();
			calcFunkVal();
			trucationSelect();
			if(count%10==0)printResult();
			// next is this generation's slot, and pre is the slot after it, which holds the value
			// written interval-1 generations earlier. After count 500 writes slot 0, count 501
			// compares slot 1 (from count 1) against slot 0.
			next=count%interval;
			pre=next+1;
			pre=pre%interval;
			Residual[next]=theBestModel.funkVal;
		}

	}

// 返回找到的最优者参数

	public double[] getResult(){
		// Maps theBestModel from [0,1] coordinates back to the original parameter ranges.
		return funk.ConvertToOrgValue(theBestModel);
	}

// 返回最优解的残差

	public double getResidual(){
		return theBestModel.funkVal;
	}

	/**
	 * Appends one line per selected gene, giving its original-scale parameters and then its
	 * funkVal; an IOException is only logged.
	 */
	public void writeDetailResult(String fileName){
		try{
			FileOutputStream Out = new FileOutputStream(fileName,true);
			BufferedOutputStream BufferedOut = new BufferedOutputStream(Out,1024);
			PrintWriter p=new PrintWriter(Out);
			double []x;
			int i,j;
			for(i=0;i<betterPopulationSize;i++)
			{
				x=funk.ConvertToOrgValue(betterModel[i]);
				for (j=0;j<x.length;j++)
				p.print(x[j]+"  ");
				p.println(betterModel[i].funkVal);
			}
			p.flush();
			p.close();
			BufferedOut.close();
			Out.close();
		}catch(IOException e)
		{
			logger.warn("In AEAMin.writeResult() Write ASCII FILE Error!");
		}

	}

	/**
	 * SearchMin calls this every 10 generations; it prints the best parameters, formatted by
	 * passing 4 to DoubleFormat.toString, followed by the residual.
	 */
	public void printResult(){
		double []x;
		int j;
		x=funk.ConvertToOrgValue(theBestModel);
		for (j=0;j<x.length;j++)
			System.out.print(DoubleFormat.toString(x[j],4)+"  ");
		System.out.println(theBestModel.funkVal);
	}

}
