package cn.org.ralrivel.seis.location;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Reads a depth-segmented calibration table of distance and correction values from a classpath
 * resource under "magnitude/".
 */
public class CalibrationCurve 
{
    static Logger logger = Logger.getLogger(CalibrationCurve.class);
	/*  M-Rfun.xls File Structure:
	# Name: ML-Beijing
	# Unit1: Distance(Km)
	# Unit2: R
	# Layers = 1
	# Segments0: NData0= 7 Depth= 0 --      30(Km)
	17.00000000      1.3
	50.00000000      2.0
	100.00000000     2.1
	200.00000000     2.2
	400.00000000     2.5 
	*/
	private String magName;
	private String units1;
	private String units2;
	private int segments;
	private double[] depthMin; //定义适用深度范围的最小值和最大值
	private double[] depthMax;
	private double[][][] q; //[层][距离-校正值][Q函数的一维数组，0==距离，1==校正值]
	public CalibrationCurve(String magPattern)
	{
		read(magPattern);
	}
	
	/**
	 * open and read the magnitude calibration curve data.
	 * @param magPattern Magnitude calibration curve file name.
	 */
	private void read(String magPattern)
	{
		try
		{
			//read in calibration file from jar package
			BufferedReader br = new BufferedReader(new InputStreamReader(CalibrationCurve.class.getResourceAsStream("magnitude/" + magPattern)));
			String line;
			StringTokenizer st;

			// read head information for calibration curve
			line = br.readLine(); //name line
			// The first token after '#' is the label such as "Name:", which is skipped; the second
			// token is the value. A value containing spaces keeps only its first word.
			st = new StringTokenizer(line, "# ");	//just to ignore the head '#' of the name line
			st.nextToken();
			magName = st.nextToken();
			
			line = br.readLine(); //unit1 line
			st = new StringTokenizer(line, "# ");	//just to ignore the head '#' of the name line
			st.nextToken();
			units1 = st.nextToken();
			
			line = br.readLine(); //unit2 line
			st = new StringTokenizer(line, "# ");	//just to ignore the head '#' of the name line
			st.nextToken();
			units2 = st.nextToken();
			
			line = br.readLine(); //layers=n line
			// '=' is also a delimiter, so "Layers = 1" yields the tokens "Layers" and "1".
			st = new StringTokenizer(line, "#= ");	//just to ignore the head '#' of the name line
			st.nextToken();
			segments = Integer.parseInt(st.nextToken());
			
			depthMin = new double[segments];
			depthMax = new double[segments];
			q = new double[segments][][]; //[第一层序号][第一列序号][距离-校正值，两元素数组]
			
			//read in calibration pair for each depth segment
			for(int i = 0; i < segments; i++)
			{
				line = br.readLine(); //NData and range line
				// Expects the format "Segments0: NData0= 7 Depth= 0 -- 30(Km)". The unit suffix in
				// parentheses is split off the depth max token.
				st = new StringTokenizer(line, "#=() "); //ignore the first "#", "Ndata", "="
				st.nextToken(); //ignore the segment label
				st.nextToken();
				int ndel = Integer.parseInt(st.nextToken()); //get the data number of this segment
				st.nextToken(); //ignore the "Depth"
				depthMin[i] = Double.parseDouble(st.nextToken()); //get depth min value
				st.nextToken(); //ignore the "--"
				depthMax[i] = Double.parseDouble(st.nextToken()); //get depth max value

				double [][]qn = new double[ndel][2]; //temporary Q array
				
				//read in each calibration pair for each delta
				for(int j = 0; j < ndel; j++)
				{
					line = br.readLine(); //each delta value and calibration Q value
					st = new StringTokenizer(line, " ");
					qn[j][0] = Double.parseDouble(st.nextToken());
					qn[j][1] = Double.parseDouble(st.nextToken());
				}	

				//add to q array
				q[i] = qn;
			}
			br.close();
		}
		catch(IOException e)
		{
			// On a read failure the fields stay null or zero, so getQValue returns NaN because no
			// segments are searched.
			logger.warn(e.getMessage(),e);
		}		
	}
	
	/**
	 * Get calibration value based on distance and depth.
	 * @param delta Distance value in degree.
	 * @param depth Depth value in km.
	 * @return Correction value if exists.
	 */
	public double getQValue(double delta, double depth)		
	{
		//depends on source's depth to determine which level is choosed!
		int nd = -1;
		for(int i = 0; i < segments; i++)
		{
			// The first segment whose range includes the depth wins; bounds are inclusive at both
			// ends.
			if(depthMin[i] <= depth && depth <= depthMax[i])
			{
				nd = i;
				break;
			}
		}
		
		//no segment covers this depth
		if(nd == -1)
			return Double.NaN;
		
		//binary search delta value
        int min=0;// to search the min index
        int max=q[nd].length;//to search the max index
		
		//calibration pairs of the depth segment
		double [][]qn;
		qn=q[nd];
		
		//to search the record number by binary-search
        do
        {
            // A binary search that keeps the largest index whose distance is <= delta. There is no
            // interpolation: the value steps at each table row.
            if(delta<qn[min+(max-min)/2][0])
                max=min+(max-min)/2;
            else
                min+=(max-min)/2;
        }while(min+1<max);		
        
        //use lower value
        
        if(min >= q[nd].length) //out of range
        	return Double.NaN;
        
        // A delta smaller than the first distance in the segment gives NaN. A delta beyond the
        // last row returns the last value.
        if(q[nd][min][0] > delta) //out of range
        	return Double.NaN;
        
        return q[nd][min][1];
	}

	/**
	 * Get magnitude type name, such as ML, mb and et al.
	 * @return Magnitude type name.
	 */
	public String getMagName() {
		return magName;
	}
	
	/**
	 * Get the number of depth segments of the calibration curve.
	 * @return The int value of the number of depth segments.
	 */
	public int getSegments() {
		return segments;
	}

	/**
	 * Get the calibration curve first column units.
	 * @return The first column unit name, such as Distance(Km).
	 */
	public String getUnits1() {
		return units1;
	}

	/**
	 * Get the calibration curve second column units.
	 * @return The second column unit name, such as R.
	 */
	public String getUnits2() {
		return units2;
	}
	
	/**
	 * Test code for magnitude package.
	 * @param args
	 */
	public static void main(String[] args) 
	{
		CalibrationCurve a = new CalibrationCurve("c_P_h");
		System.out.println(a.getQValue(1, 20));
	}
}
