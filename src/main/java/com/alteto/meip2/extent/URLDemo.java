package com.alteto.meip2.extent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Standalone fetch of a URL (the first argument, else a fixed one) that prints the body with lines joined.
 */
public class URLDemo {
  public static void main(String[] args) throws IOException{
	  URL url = null;
	  BufferedReader br = null;
	  
	  url = new URL(args.length > 0 ? args[0] : "http://203.0.113.10:8080/FAIR/servlet/MainServlet?sms=hrw");
	  
	  // The reader is never closed, so the connection stays open until the process exits.
	  br = new BufferedReader(new InputStreamReader(url.openStream())); //read from server
	  
	  String readLine = null;
	  String serverSms = "";
	  while ((readLine = br.readLine()) != null) {
		  serverSms += readLine;
	  }
	  System.out.print(serverSms);
  }

}
