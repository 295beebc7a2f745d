package cn.org.ralrivel.liss.port;

import java.util.Date;

// the time is saved once and can be visited by several instances.

public class TimeInDataFrame {

   private static TimeInDataFrame  myTime;
   /**
    * The date is static, so every instance reads and writes the same value. Getters and setters
    * lock different instances, though, so they do not exclude each other across instances.
    */
   private static Date date=new Date();
   /**
    * The lazy creation is not synchronized, so two threads racing here can each create an
    * instance.
    */
   public static TimeInDataFrame getTimeInDataFrame(){
       if(myTime==null){
           myTime=new TimeInDataFrame();
       }
       return myTime;
   }
   public synchronized Date getDate(){
       return date;
   }
   public synchronized void setDate(Date newDate){
       date=newDate;
   }
   public static void main(String[] args){
       new TimeInDataFrame();
   }
}
