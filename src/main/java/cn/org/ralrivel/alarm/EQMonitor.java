/*
 * Runs an endless polling loop around a subclass's detection check: every period seconds it calls
 * isEarthQuake and, on true, loops a warning sound behind a modal dialog until the user dismisses
 * it. With oneHourAlarm on, it also plays a chime and asks for a status check each time the clock
 * passes into a new whole hour.
 */
package cn.org.ralrivel.alarm;

import java.util.Date;

import javax.swing.JOptionPane;

abstract class EQMonitor implements Runnable {
    public EQMonitor() {
    }
    public void setPeriod(int newPeriod){
        period=newPeriod;
    }
    public void setOneHourAlarm(boolean alarm){
        oneHourAlarm=alarm;
    }
    public int getPeriod(){
        return period;
    }
    public abstract boolean isEarthQuake();
    public void run(){
    	while (true){
              try{
                  // Period is in seconds; an interrupted sleep is ignored and the check simply
                  // runs early.
                  Thread.sleep(period*1000);
              } catch(InterruptedException e){}
             if ( isEarthQuake() ) {
                  SoundPlayer sp=new SoundPlayer();
                  sp.playEQWarring();
 
                  JOptionPane.showMessageDialog(null, "An earthquake is happening!");
 
                  sp.stop();
            }
            if ( oneHourAlarm ){
                Date now =new Date();
                long tmpHours=now.getTime()/(3600*1000);
                if ( tmpHours > hours){
                    hours =tmpHours;
                    SoundPlayer sp=new SoundPlayer();
                    sp.playOneHourSound();
                    JOptionPane.showMessageDialog(null, "Please check system status.");
                    sp.stop();
                }
            }
        }
    } 

    long hours; 
    {
        Date currentDate=new Date();
        // Starting hours at the current whole hour since the epoch means the first chime comes at
        // the next hour boundary, not at startup.
        hours=currentDate.getTime()/(3600*1000);
    }
    private int period=1;  //Second
    boolean oneHourAlarm=false;
}
