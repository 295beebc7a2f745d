/*
 * Repeatedly checks every data source held in a table that maps each DataSourceObject to its
 * IHTMLChecker, then waits the configured interval before the next round. checkDataSource fetches
 * the page content through HtmlPageChecker. It passes non-null content to the checker's changed
 * method, or any exception to its onException method.
 */
package com.alteto.meip2.thread;

import com.alteto.meip2.http.DataSourceObject;
import com.alteto.meip2.http.HtmlPageChecker;
import com.alteto.meip2.http.HttpMonitorManager;
import com.alteto.meip2.http.IHTMLChecker;
import com.alteto.meip2.main.Main;
import com.haibo.log.TraceFactory;
import com.haibo.thread.ThreadBase;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 
 * 完成对于URL的检查的大类，会定时的完成对于url的读取和 处理
 * 
 */
public class URLCheckingThread extends ThreadBase {

	/**
	 * Keys are DataSourceObject instances and values their IHTMLChecker; the table is enumerated
	 * afresh on every round.
	 */
	private Hashtable ht_urls = null;// 用来存放url的地址。

	/**
	 * 构造方法
	 */
	public URLCheckingThread(Hashtable ht) {
		ht_urls = ht;
	}

	/**
	 * 构造方法
	 */
	public URLCheckingThread() {
		ht_urls = HttpMonitorManager.getHandlers();
	}

	/**
	 * 对于一个url进行检查并通知相应的处理线程进行处理
	 * 
	 * @param dso
	 *            DataSourceObject 数据源
	 * @param idh
	 *            IHTMLChecker 处理者
	 */
	private void checkDataSource(DataSourceObject dso, IHTMLChecker idh) {
		if (dso == null || idh == null) {
			return;
		}
		try {
			String new_content = HtmlPageChecker.getInstance().getContent(dso);// 得到内容

			if (new_content != null) {
				idh.changed(dso, new_content);// 相应的处理器进行处理
			}
		} catch (Exception e) {
			idh.onException(dso, e);
		}
		return;

	}

	/**
	 * 线程的执行体
	 */
	public void run() {

		Enumeration enumeration = null;
		DataSourceObject dso = null;
		IHTMLChecker idh = null;
		while (!bTerminal) {

			if (ht_urls != null) {
				enumeration = ht_urls.keys();
				while (enumeration.hasMoreElements()) {
					dso = (DataSourceObject) enumeration.nextElement();// 取出一个DataSourceObject
					if (dso == null || ht_urls == null) {
						continue;
					}
					idh = (IHTMLChecker) ht_urls.get(dso);
					checkDataSource(dso, idh);
				}
				enumeration = null;
			}
			int nc;
			int nTotal;
			// The interval is read in seconds, default 1200, and re-read each round. It is slept
			// as 5000 slices, e.g. 1,200,000 ms gives 240 ms slices, so termination is noticed
			// within one slice.
			try {
				nc = 5000;
				nTotal = 1200000; // 默认20分钟
				try {
					nTotal = Main.getCfg().readInt(
							"URL_CHECKING_INTERVAL", 20 * 60);
					nTotal *= 1000; // 改为毫秒

				} catch (Exception e) {
					TraceFactory.getTrace().trace(
							"Parse URL_CHECKING_INTERVAL failed.", 2);
					TraceFactory.getTrace().trace(e, 8);
				}
				int ep = nTotal / nc;

				int i = 0;// 等待一定的时间后再进行下一次的处理
				for (i = 0; i < nc && !bTerminal; i++)
					Thread.sleep(ep);

				// A full wait starts the next round. Leaving the wait early on termination, or any
				// exception such as an interrupt, falls through to break and ends the thread.
				if (i >= nc) {
					continue;
				}
			} catch (Exception e) {
			}
			break;
		}
		TraceFactory
				.getTrace()
				.trace(
						"URLCheckingThread abnormal exit ***********************",
						2);
	}
}
