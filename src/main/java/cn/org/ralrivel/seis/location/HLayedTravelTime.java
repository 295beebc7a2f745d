package cn.org.ralrivel.seis.location;

import org.apache.log4j.Logger;

public abstract class HLayedTravelTime implements ComputedTravelTime
{
	static Logger logger = Logger.getLogger(HLayedTravelTime.class);
	String fineName;
	
	double[] Height;   //Layer High Array
	double[] V;        //Layer Speed Array

	public double calDelta(double depth,double time,int phaseType)
	{
		return 0.0;
	}

    /**
     * Only the coordinate-array overload with PN or PG does any work; other forms return 0.
     */
    public double calTravelTime(double depth,double Deta,int type)
    {
    	return 0.0;
    }

	/**
	 * Travel time for PN and PG; other types give 0.
	 * @param  type 
	 * @param  Src 
	 * @param  Stn 
	 * @return travel time
	 */
	public double calTravelTime(double[] Src,double[] Stn,int type)
	{
		double ret=0.0;

		switch(type)
		{
			case PN:
				ret = getPN(Src, Stn);
				break;
			case PG:
				ret = getPG(Src, Stn);
				break;
			case SN:
			case SG:
			case SN_PN:
			case SG_PG:
			case SG_PN:
				break;
		}
		return ret;
	}

	/**
	 * @param  Src
	 * @param  Stn
	 * @return pn
	 */
	private double getPN(double[] Src,double[] Stn)
	{
		return 0.0;
	}

	/**
	 * To find the ray-Trace and calculate travel time !
	 * Do not consider Sea and water, and refractional wave!
	 * Method:depend on the distance and depth of the earthquake to adjust the sita!
	 * @param  Src
	 * @param  Stn
	 */
	private double getPG(double[] Src,double[] Stn)
	{
		if (Src[2]<0)
		{
			logger.fatal("The Depth is up to ground!");
			throw new IllegalArgumentException("The Depth is up to ground!");
		}

		int Layers = Height.length;
		//find current Layer!
		int inLayer=0;

		// Planar distance from the first two coordinates, so Src and Stn must share a flat
		// coordinate unit with depth.
		double Delta = Math.sqrt((Src[0]-Stn[0])*(Src[0]-Stn[0])+(Src[1]-Stn[1])*(Src[1]-Stn[1]));
		double eps=0.05;

		for(int i=0;i<Layers-1;i++)
		{
			// Height must ascend from the surface; inLayer is the layer holding the source depth.
			if (Src[2]>=Height[i] && Src[2]<Height[i+1])
				inLayer = i;              //Layer Number
		}
		if(Src[2]>=Height[Layers-1])   inLayer=Layers-1;

		double Zeta=Src[2]-Height[inLayer];

		double sitaMin;
		double sitaMax;

		sitaMin = Math.atan(Delta/Src[2]);
		sitaMax = Math.atan(Delta/Zeta);

		double Sita,tryDelta=0;

		//用二分法求sita 值
		do
		{
			Sita = sitaMin+(sitaMax-sitaMin)/2;
			tryDelta = Zeta/Math.cos(Sita);
			for(int j=inLayer;j>0;j--)
			{
				double sinSita=Math.sin(Sita)*V[j-1]/V[inLayer];
				double tanSita=sinSita/Math.sqrt(1-sinSita*sinSita);
				tryDelta += (Height[j]-Height[j-1])*tanSita;
			}
			if ( tryDelta >=  Delta ) sitaMax = Sita;
			else sitaMin = Sita;
		}while(Math.abs(tryDelta-Delta)>0.05);

		Sita = sitaMin+(sitaMax-sitaMin)/2;

		// The sum is path length per layer divided by that layer's velocity.
		double TrvlTime = Zeta/Math.cos(Sita)/V[inLayer];

		for(int j=inLayer;j>0;j--)
		{
			double sinSita=Math.sin(Sita)*V[j-1]/V[inLayer];
			TrvlTime     += (Height[j]-Height[j-1])/Math.sqrt(1-sinSita*sinSita)/V[j-1];
		}

		return TrvlTime;
	}
}
