/*
 * Performs principal-component polarization analysis on a window of three-component samples,
 * reading columns 0, 1 and 2 as north, east and up. calPolarization must run first: it stores the
 * window, fills eig and eigVec from the covariance, and ranks the eigenvalues into sortIndx, which
 * is the shared state the getters use. getEQAzi alone recomputes a covariance from nez and winLen.
 */
package cn.org.ralrivel.seis.pca;

import JSci.maths.ArrayMath;

import cn.org.ralrivel.linalg.Matrix;

import org.apache.log4j.Logger;

public class Polarization {
    static Logger logger = Logger.getLogger(Polarization.class);
  double[] maxEig;
  double[][] eigVec = new double[3][3];
  double[] eig = new double[3];
  double[][] nez = null;
  int start;
  int winLen;
  int[] sortIndx = null;

  public Polarization() {
  }

    /**
     * Requires start+len no greater than nez.length and at least three columns per row; nez is
     * kept by reference for getEQAzi.
     */
    public void calPolarization(double nez[][],int start,int len){

        this.nez=nez;
        this.start=start;
        this.winLen=len;

        double[][] tmp = new double[len][3];
        for (int i = 0; i < len; i++) {
            for (int j = 0; j < 3; j++) {
                tmp[i][j] = nez[start + i][j];
            }
        }
        Matrix M = Matrix.Cov(tmp, len, 3);
        Matrix.calRealSymMatrixEig(3, M.getMat(), eig, eigVec);
        sortIndx = this.sortEigValue();

        M = null;
        tmp = null;
    }

    public double getMaxEig(){

        return ArrayMath.max(eig);
    }
    //极化程度, 最大特征值/特征值之和的三分之一，介于1～3之间
    public double getDegreeOfPolarization(){

        double sum=0;

        for(int i=0;i<3;i++){

            sum+=eig[i];

        }
        sum/=3;

        // Example: eigenvalues 3, 1, 2 give mean 2 and result 1.5.
        return ArrayMath.max(eig)/sum;
    }

    
    public double getDegreeOfPolarization1(){

        double sum=0;
        sum+=(eig[0]-eig[1])*(eig[0]-eig[1]);
        sum+=(eig[0]-eig[2])*(eig[0]-eig[2]);
        sum+=(eig[1]-eig[2])*(eig[1]-eig[2]);

        // Gives 0 for equal eigenvalues and 1 for a single nonzero one; 3, 1, 2 give 6/72, about
        // 0.083.
        return (sum/(2*((eig[0]+eig[1]+eig[2])*(eig[0]+eig[1]+eig[2]))));

    }



    //求出最大的主轴方向的yx方向的角度, x为北，y为东
    public float getEQAzi() {
        int N = 0, E = 1, U = 2; // For case 1 and 2nd order

        Matrix M = Matrix.Cov(nez, winLen, 3);
        double[][] e = M.getMat();

        double maxRamda = (e[N][N] + e[E][E] +
                            Math.sqrt( (e[E][E] - e[N][N]) * (e[E][E] - e[N][N]) +
                                      4 * e[E][N] * e[E][N])) / 2;

        // If e[N][E] is zero and e[N][N] is at least e[E][E], this is 0/0; the warning below only
        // logs it, and NaN is returned.
        double Azimuth = Math.atan( (maxRamda - e[N][N]) / e[N][E]) * 180 / Math.PI;

        // For case 1
        if(Double.isNaN(Azimuth)) {
        	logger.warn("In Polarization.getEQAzi(), your three component data should have some problem");
        }
        // Same signs add 180 and negatives then wrap: -30 becomes 150 when both covariances are
        // positive, and 330 when their signs differ.
        if (e[E][N] > 0 && e[U][E] > 0) {
            Azimuth = 180 + Azimuth;
        }
        if (e[E][N] < 0 && e[U][E] < 0) {
            Azimuth = 180 + Azimuth;
        }
        Azimuth = (Azimuth < 0) ? 360 + Azimuth : Azimuth;

        M=null;

        return (float) Azimuth;
    }

    //特征值最大模，求出最大的主轴方向的yx方向的角度, x为北，y为东
    public float getEQAzi3() {
        int N = 0, E = 1, U = 2; // For case 1 and 2nd order

        int max=sortIndx[0];
        // Example: an axis with north 1, east -1 and up 1 gives -45; both sign products are
        // negative, so the result is 135.
        double Azimuth = Math.atan(eigVec[E][max] / eigVec[N][max]) * 180 / Math.PI;



        // For case 1
        if (eigVec[E][max] * eigVec[N][max] > 0 &&  eigVec[U][max]*eigVec[E][max]>0) {
            Azimuth = 180 + Azimuth;
        }
        if (eigVec[E][max] * eigVec[N][max] < 0 && eigVec[U][max] * eigVec[E][max]<0) {
            Azimuth = 180 + Azimuth;
        }
        Azimuth = (Azimuth < 0) ? 360 + Azimuth : Azimuth;


        return (float) Azimuth;
    }

    //order=1为 EZ，order=2为NZ
    public double getPolaAngle(int order){

        if(order==0)
            return this.getEQAzi3();

        int N=0,E=1,U=2;
        int xAxis,yAxis;
        // Order 1 divides east by up, and any other nonzero order divides north by up; adding 180
        // keeps results from 90 to 270.
        if(order==1){
            yAxis=U;
            xAxis=E;
        }
        else{
            yAxis=U;
            xAxis=N;
        }
        int max=sortIndx[0];


        double Azimuth = Math.atan(eigVec[xAxis][max] / eigVec[yAxis][max]) * 180 / Math.PI;
        Azimuth=180+Azimuth;

        return Azimuth;
    }

    //入射角,0为主轴，1 为中间轴，2为小轴
    public double getIncident(int order){

        int N = 0, E = 1, U = 2; // For case 1 and 2nd order
        // An order outside 0 to 2 throws; an up component of -0.5 gives 120, which is folded to
        // 60.
        int max=sortIndx[order];
        double incident=Math.acos(eigVec[U][max])*180/Math.PI;
        if(incident>90)
            incident=180-incident;

        return incident;
    }

    //平面信号，平面度
    public double getPlanarity(){

        int max=sortIndx[0];
        int mid=sortIndx[1];
        int min=sortIndx[2];

        // Sorted eigenvalues 3, 2, 1 give 0.6.
        return 1-2*eig[min]/(eig[max]+eig[mid]);

    }

    //直线信号
    public double getRectilinearity(){

        int max=sortIndx[0];
        int mid=sortIndx[1];
        int min=sortIndx[2];

        // Sorted eigenvalues 3, 2, 1 give 0.5.
        return 1-(eig[mid]+eig[min])/(2*eig[max]);
    }
    
    public double[] getEigValue(){

        double[] eigTmp=new double[3];

        for(int i=0;i<eigTmp.length;i++)
          eigTmp[i]=eig[sortIndx[i]];

        return eigTmp;
    }

   private int[] sortEigValue(){

       int len=3;
       int sort[]=new int[len];
       for(int i=0;i<len;i++)
         sort[i]=i;


         // Selection sort of indices, largest first; the strict comparison keeps the lower index
         // first on ties, so 3, 1, 2 yields 0, 2, 1.
         for (int i = 0; i < len; i++) {
           int max = i;
           for (int j = i + 1; j < len; j++) {
             if (eig[sort[max]] < eig[sort[j]])
               max = j;
           }
           int temp = sort[i];
           sort[i] = sort[max];
           sort[max] = temp;
         }



       return sort;
   }
  


}
