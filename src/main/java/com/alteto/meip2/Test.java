/*
 * Starts a thread that prints a line every two seconds without end. getList always holds two
 * items, so it always throws, and getList2 always rethrows.
 */
package com.alteto.meip2;

import java.util.ArrayList;
import java.util.List;

public class Test extends Thread{
	
	public static void main(String [] arg){
		try {
			Test a = new Test();
			a.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void run(){
		System.out.println("go......");
		while (true) {
			try {
				Thread.sleep(2000);
			} catch (Exception e) {}
			System.out.println("to......");
		}
	}
	
	/**
	 * 得到list，如果大小为2，抛出异常
	 */
	 public static List getList() throws Exception {
		 	List l =new ArrayList();
			l.add("aa");
			l.add("ss");
			if(l.size()==2){
				throw new Exception("aa");
			}
			return l; 
	 }

	public static List getList2() throws Exception{
		List list = null;
		try {
			list = getList();
		} catch (Exception e) {
			System.out.println("getMessage2==="+e.getMessage());
			// The new exception carries only the message, so the print below is not reached.
			throw new Exception(e.getMessage());
		}
		System.out.println("ssssssssssssssss");
		return list;
	}
}
