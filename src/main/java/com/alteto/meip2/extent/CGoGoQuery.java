/*
 * Answers an incoming SMS by putting its text into a configured URL template, fetching that URL
 * over HTTP and sending the joined response lines back to the sender through
 * ExtentManager.returnToMobile. The URL and the reply length cap are read from configuration once,
 * in the constructor. doWhenRecieveSms then calls doQuery and shortens or replaces the result
 * before handing it on.
 */
package com.alteto.meip2.extent;

import com.alteto.meip2.main.Main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class CGoGoQuery implements QueryModeListener {
	String urlString = null;

	int maxQueryResultLength = 255;

	public CGoGoQuery() {
		urlString = Main.getCfg().readString("QueryMode_CGogo_Url");
		maxQueryResultLength = Main.getCfg().readInt(
				"QueryMode_CGogo_Max_Length", 255);
	}

	public void doWhenRecieveSms(String content, String upNumExtent,
			String fromMobile) throws Exception {

		if ((content != null && content.trim().length() > 0)
				|| (fromMobile != null && fromMobile.trim().length() > 0)) {
			String queryResult = doQuery(content);
			if (queryResult == null) {
				queryResult = "查询引擎忙，请稍候再查！";
			} else if (queryResult.length() > maxQueryResultLength) {
				// Overlong replies keep maxQueryResultLength - 3 characters plus "...", so with
				// the default 255 a 300-character reply becomes 252 characters and an ellipsis;
				// Math.max stops a cap below 3 from giving a negative index.
				queryResult = queryResult.substring(0,
						Math.max(0, maxQueryResultLength - 3)) + "...";
			}
			ExtentManager.returnToMobile(queryResult, upNumExtent, fromMobile);
		}
	}

	private String doQuery(String queryContent) throws Exception {
		URL url = null;
		BufferedReader br = null;
		InputStreamReader isr = null;

		// The configured URL must contain {:queryContent}; without it indexOf gives -1 and
		// substring(0, -1) throws.
		int pos1 = urlString.indexOf("{:queryContent}");

		// String.valueOf turns a null content into the text "null" before it is URL-encoded as
		// UTF-8.
		String currentUrlStr = urlString.substring(0, pos1)
				+ URLEncoder.encode(String.valueOf(queryContent), "UTF-8")
				+ urlString.substring(pos1 + "{:queryContent}".length());

		String serverSms = "";
		try {
			url = new URL(currentUrlStr);
			URLConnection connection = url.openConnection();
			// receiveSms holds its lock while this runs, so a server that never answers must not
			// keep it for ever
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);
			isr = new InputStreamReader(connection.getInputStream());
			br = new BufferedReader(isr); // read from server
			String readLine = null;
			while ((readLine = br.readLine()) != null) {
				serverSms = serverSms + readLine;
			}
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
			}
			try {
				if (isr != null) {
					isr.close();
				}
			} catch (Exception e) {
			}
		}
		return serverSms;
	}
	
	private String doQueryTest(String queryContent) throws Exception {
		
		System.out.println(queryContent);
		return "test";
	}
}
