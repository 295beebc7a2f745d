package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.Phase;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Formatter;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * The run use of Magnitude conform to a same standard.it is CalMagnitude.java
 * including the calculation for Ms
 * and ML
 */
public class CalMagnitude implements MagnitudeInf
{
	static Logger logger = Logger.getLogger(CalMagnitude.class);
	/**
	 * The minimum acceptable valid distance for mb calculation
	 */
	public static final int MB_MIN_DIST = 16;
	
	/**
	 * The maximum acceptable valid distance for mb calculation
	 */
	public static final int MB_MAX_DIST = 120;
	
	/**
	 * The sigma value for mb calculation
	 */
	private static double[] mb_sigma = {5.9, 5.9, 5.9, 6.0, 6.0, 6.1, 6.2, 6.3, 6.3, 6.5, 6.4, 6.5, 6.6, 6.6, 6.6, 6.7, 6.7, 6.7, 6.7, 6.7, 6.6, 6.5, 6.5, 6.4, 6.4, 6.5, 6.5, 6.5, 6.5, 6.7, 6.8, 6.9, 6.9, 6.8, 6.7, 6.7, 6.7, 6.7, 6.8, 6.8, 6.8, 6.8, 6.8, 6.8, 6.8, 6.6, 7.0, 6.9, 7.0, 7.0, 7.0, 7.0, 7.0, 7.0, 6.9, 6.9, 6.9, 6.9, 6.8, 6.8, 6.9, 6.9, 6.9, 6.8, 6.7, 6.8, 6.9, 7.0, 7.0, 7.0, 6.9, 6.9, 7.1, 7.0, 7.0, 7.1, 7.1, 7.2, 7.1, 7.2, 7.3, 7.4, 7.5, 7.5, 7.4, 7.3, 7.4, 7.5, 7.6, 7.7, 7.8, 7.9, 7.9, 8.0, 8.1, 8.2, 8.2, 8.4, 8.6, 8.7, 8.8, 8.9, 9.0, 9.0, 9.0};
	
	/**
	 * For Magnitude Type array index.
	 */
	public final static int  MagR1 = 1;
	public final static int  MagR2 = 2;

	/**
	 * Form different area Rfun.IN 's colum total number
	 */
	int RfunColumSum = 3;
	/**
	 * Form different area Rfun.IN 's row total number
	 */
	int RfunRowSum = 0;
	/**
	 * This two-dimensional array is for R-function deal.IN all the collectors
	 *  shared.
	 */
	double [][] Rfun;

	public CalMagnitude()
	{
		//read R function
		readRFunIN();
	}

	void readRFunIN()
	{
		String fname = "";
		try
		{

			Properties attrib = new Properties();
			attrib.load(new FileInputStream("Main.cfg"));
			fname = attrib.getProperty("RFun");
			
			if ( fname == null)
			{
				logger.fatal("\"Main.cfg\" did not include  \"RFun\" section !");
				return;
			}

			//count the line number
			FileReader  fs = new FileReader(fname);
			BufferedReader ds = new BufferedReader(fs);
			String LineStr;
			// The loop counts one more than there are usable lines, because the final readLine
			// returning null is also counted; the decrement after it removes that extra count.
			do
			{
				LineStr = ds.readLine();
				if(LineStr == null || new StringTokenizer(LineStr).countTokens() >= RfunColumSum)
					RfunRowSum++;
			}while( LineStr != null);
			
			RfunRowSum-- ; //the last increment counted the end of file
			ds.close();
			fs.close();

			fs = new FileReader(fname);
			ds = new BufferedReader(fs);

			// Rows holding fewer than RfunColumSum whitespace-separated values are skipped.
			Rfun = new double[RfunRowSum][RfunColumSum];
			
			for(int i = 0;i < RfunRowSum;i++)
			{
				StringTokenizer st;
				do
				{
					LineStr = ds.readLine();
					st = new StringTokenizer(LineStr);
				}while(st.countTokens() < RfunColumSum);
				
				for(int j = 0; j < RfunColumSum;j++)
				{
					Rfun[i][j] = Double.valueOf(st.nextToken()).doubleValue();
				}	
			}

			ds.close();
			fs.close();
		}
		catch(IOException e)
		{
			logger.warn(e.getMessage(),e);
			logger.fatal("In CalMagnitude.readRFunIN, Reading "+fname+" Error!");
		}
	}

	/**
	 * According to Delta calculate R using the Rfun.IN.
	 * @param Delta source for R calculate.
	 * @param MagType column of the R function table to use.
	 */
	public double getRFun(double Delta,int MagType) {
		// Rfun must be sorted by ascending distance in column 0. If the file could not be read,
		// Rfun stays null and every lookup throws.
		int min=0;// to search the min index
		int max=RfunRowSum;//to search the max index
		double rate;

		//To control when delta < min range !
		if(Delta<=Rfun[min][0])
		{
			return Rfun[min][MagType];
		}
		else
		{
			//To control when delta > max range !
			if(Delta>=Rfun[max-1][0])
				return Rfun[max-1][MagType];
		}
		
		//To search the record number by binary-search !
		do
		{
			// Keeps Rfun[min][0] <= Delta < Rfun[max][0], so the two rows found bracket Delta for
			// interpolation.
			if(Delta<Rfun[min+(max-min)/2][0])
				max=min+(max-min)/2;
			else
				min+=(max-min)/2;
		}while(min+1<max);

		//To linear intercalate!
		rate=Math.abs(Rfun[min][0]-Delta)/Math.abs(Rfun[max][0]-Rfun[min][0]);

		// Interpolates linearly between the bracketing rows. For example, rows (50, 2.0) and (100,
		// 2.1) with Delta 75 give rate 0.5, so the result is 2.05. The result always lies between
		// the two rows' values.
		return Rfun[min][MagType]+rate*(Rfun[max][MagType]-Rfun[min][MagType]);
	}

	/**
	 * @param amp amplitude.
	 * @param delta epicentral distance.
	 * @return getML 
	 */
	public double getML(double amp, double delta){
		//obtain the ML function
		double R=getRFun(delta, MagR1);//get the R function with the delta			
		//to test if is invaild
		
		if (amp<1e-07)
			return Double.NaN;
		if (Double.isNaN(amp))
			return Double.NaN;
		// Distances beyond the last table row give NaN, although getRFun itself would clamp them
		// to the last row.
		if(delta > Rfun[RfunRowSum-1][0])
			return Double.NaN;
		return Math.log(amp)/Math.log(10)+R;
	}

	
	/**
	 * Ms table
	 */
	private final static double[] Q_MS={3.49,3.50,3.50,3.50,3.51,
		3.51,3.51,3.51,3.52,3.52,3.52,3.52,3.52,3.53,3.53,3.53,3.53,3.53,3.54,
		3.54,3.54,3.54,3.54,3.54,3.54,3.54,3.54,3.54,3.54,3.54,3.54,3.53,3.53,
		3.53,3.52,3.52,3.52,3.52,3.51,3.51,3.51,3.50,3.49,3.47,3.44,3.41,3.39,
		3.34,3.29,3.19};

	/**
	 * @param  amp
	 * @param  delta distance in degrees
	 * @return getMs 
	 */
	public double getMs(double amp, double delta){
		if (Double.isNaN(delta))
			return Double.NaN;

		double Ms=Math.log(amp)/Math.log(10);

		// Below 130 degrees the distance term is 1.66*log10(delta). From 130 degrees on, Q_MS is
		// indexed by rounding delta-130, so 130 maps to index 0 and 179 to index 49. A delta above
		// 179.5 runs past the end of the table.
		if (delta<130)
			Ms=Ms+1.66*Math.log(delta)/Math.log(10)+3.5;
		else
			Ms=Ms+Q_MS[(int)(delta-129.5)]+3.5;

		return Ms;
	}

	/**
	 * @param  phaseZ
	 * @param  phaseE
	 * @param  phaseN
	 * @param  delta
	 * @return getMs 
	 */
	public double getMs(Phase phaseZ,Phase phaseE,Phase phaseN,double delta)
	{
		double Ms=Double.NaN;
		if (Double.isNaN(delta))
			return Ms;
		// When several components are present, the record type is taken from the last non-null
		// one, checked in the order Z, E, N.
		Phase p = null;

		double amp=0;
		if(phaseZ != null)
			p = phaseZ;
		if(phaseE != null)
			p = phaseE;
		if(phaseN != null)
			p = phaseN;
		if(p == null)
			return Double.NaN;

		// For record type 1 the amplitude is divided by 2*pi, and for type 0 by the period. The
		// horizontal components are averaged when both are present, and Z is used only when
		// neither is present.
		if(p.getRecType() == 1)
		{
			if(phaseE == null && phaseN != null)
				amp = phaseN.getAmp()/(2*Math.PI);
			else if(phaseE != null && phaseN == null)
				amp = phaseE.getAmp()/(2*Math.PI);
			else if(phaseE != null && phaseN != null)
				amp = (phaseN.getAmp()+phaseE.getAmp())/2/(2*Math.PI);
			else if(phaseZ != null)
				amp = phaseZ.getAmp()/(2*Math.PI);
			else
				amp = Double.NaN;
		}
		else if (p.getRecType() == 0)
		{
			if(phaseE == null && phaseN != null)
				amp = phaseN.getAmp()/phaseN.getPeriod();
			else if(phaseE != null && phaseN == null)
				amp = phaseE.getAmp()/phaseE.getPeriod();
			else if(phaseE != null && phaseN != null)
				amp = (phaseN.getAmp()/phaseN.getPeriod()+phaseE.getAmp()/phaseE.getPeriod())/2;
			else if(phaseZ != null)
				amp = phaseZ.getAmp()/phaseZ.getPeriod();
			else
				amp = Double.NaN;
		}

		// Here delta is in km and is converted to degrees at 111.19 km per degree.
		return getMs(amp,delta/111.19); //km to degrees
	}

	/**
	 * @param phase
	 * @param delta
	 * @return getML 
	 */
	public double getML(Phase phase,double delta){		               //source origin to epicentereal distance
		double ml = Double.NaN;
		if (Double.isNaN(delta))
			return ml;
		double R=getRFun(delta, MagR1);			//get the R function with the delta

		// A NaN result is returned unless the record type is 0 and the amplitude, period and delta
		// are all positive.
		if(phase.getRecType()== 0 && phase.getAmp()>0 && phase.getPeriod()>0){
			if(delta > 0)
			{
				ml = Math.log(phase.getAmp())/ Math.log(10)+ R;
			}
		}

		return ml;
	}
	
	/**
	 * ML calculation
	 * This phase must be a Phase of ML type!
	 * @param phaseZ
	 * @param phaseE
	 * @param phaseN
	 * @param delta
	 * @return magnitude_value
	 */
	public double getML(Phase phaseZ,Phase phaseE,Phase phaseN,double delta)
	{
		double ml=Double.NaN;
		if (Double.isNaN(delta))
			return ml;

		double R=getRFun(delta, MagR1);			//get the R function with the delta
		Phase p = null;

		double amp=0;
		if(phaseZ != null)
			p = phaseZ;
		if(phaseE != null)
			p = phaseE;
		if(phaseN != null)
			p = phaseN;
		if(p == null)
			return Double.NaN;

		// Type 1 records are converted to amp = period*amp/(2*pi) and passed through getML(amp,
		// delta), which also applies that method's small-amplitude and range checks.
		if(p.getRecType() == 1)
		{
			if(phaseE == null && phaseN != null)
				amp = phaseN.getPeriod()*phaseN.getAmp()/(2*Math.PI);
			else if(phaseE != null && phaseN == null)
				amp = phaseE.getPeriod()*phaseE.getAmp()/(2*Math.PI);
			else if(phaseE != null && phaseN != null)
				amp = (phaseN.getPeriod()*phaseN.getAmp()+phaseE.getPeriod()*phaseE.getAmp())/2/(2*Math.PI);
			else if(phaseZ != null)
				amp = phaseZ.getPeriod()*phaseZ.getAmp()/(2*Math.PI);
			else
				amp = Double.NaN;
			ml = this.getML(amp,delta);
		}
		else if (p.getRecType() == 0)
		{
			if(phaseE == null && phaseN != null)
				ml = Math.log(phaseN.getAmp())/Math.log(10)+R;
			else if(phaseE != null && phaseN == null)
				ml = Math.log(phaseE.getAmp())/Math.log(10)+R;
			else if(phaseE != null && phaseN != null)
			{
				amp = (phaseN.getAmp()+phaseE.getAmp())/2;
				ml = Math.log(amp)/Math.log(10)+R;
			}
			else if(phaseZ != null)
				ml = Math.log(phaseZ.getAmp())/Math.log(10)+R;
			else
				ml = Double.NaN;
		}
		else
		{
			logger.warn("phase record type is unknow, ingore ML calculation.");
			ml = Double.NaN;
		}
		
		return ml;
	}

	/**
	 * Calculate mb.
	 * @param  ampl 
	 * @param  period 
	 * @param  delta 
	 * @param  depth 
	 * @return  getMb
	 */
	public double getMb(double ampl,double period,double delta,double depth)
	{
		return Magnitude.compute_mb(ampl,period,delta,depth);
	}
	
	/**
	 * Calculate mb value.
	 * @param ampl Amplitude for mb calculation. 
	 * @param period Period for mb calculation.
	 * @param distance Distance for mb calculation.
	 * @param type Phase record type.
	 * @return Calculated mb value in double.
	 */
	public double getMb(double ampl, double period, double distance, int type)
	{
		// The distance is rounded to whole degrees; only 16 to 120 inclusive index mb_sigma, at
		// index idist-16.
		int idist = (int)Math.round(distance);
		if(idist < MB_MIN_DIST || idist > MB_MAX_DIST)
			return Double.NaN;
		if(ampl <= 0.0 )
			return Double.NaN;
		if(period <= 0.0)
			return Double.NaN;
		
		double tmp;
		if(type == 0)
			tmp = Math.log10(ampl/period)+ mb_sigma[idist - MB_MIN_DIST];
		else
			tmp = Math.log10((ampl/(2*Math.PI)))+ mb_sigma[idist - MB_MIN_DIST];
		// The formatted text is built but never logged or returned.
		StringBuilder sb = new StringBuilder();
		Formatter fmt = new Formatter(sb);
		fmt.format("mb %1$3.1f, distance %2$5.1f, period %3$5.2f, ampl %4$f", tmp, distance, period, ampl);
		return tmp;
	}
	
	/**
	 * Convert ML to MS.
	 * @param ml ML data needed converted.
	 * @return Converted MS magnitude.
	 */
	public static double Ml2Ms(double ml){
		// Ml2Ms and Ms2Ml are exact inverses. For example, ML 5.0 gives MS 4.57, and MS 4.57 gives
		// ML 5.0.
		return 1.13 * ml - 1.08;
	}
	
	/**
	 * Convert MS to ML.
	 * @param ms MS data needed converted.
	 * @return Converted ML magnitude.
	 */
	public static double Ms2Ml(double ms)
	{
		return (ms + 1.08)/1.13;
	}



}
