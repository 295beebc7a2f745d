/*
 * Reads the file named by args[0], or work/chan6, through DataFrameInputStream and prints the
 * first DataFrame of each read to standard error in a loop that stops only when an exception is
 * thrown.
 */
package cn.org.ralrivel.liss.port.edas;

import cn.org.ralrivel.liss.port.DataFrame;

import java.io.FileInputStream;
import java.io.IOException;

public class TestDecompressEDAS{
	
	public static void main(String[] args) throws IOException{
	  FileInputStream fis = new FileInputStream(args.length > 0 ? args[0] : "work/chan6");
	  String[] cDis = {"TJ/ANK/01/SHZ:SHE:SHN","TJ/ANK/01/SHZ:SHE:SHN"}; 
	  DataFrameInputStream dfIS = new DataFrameInputStream(fis, "/dev/null", cDis);
	  DataFrame[] dfs = null;
	  while(true){
	    dfs=dfIS.readDataFrame();
	    System.err.println(dfs[0]);
	  }
	}
}
