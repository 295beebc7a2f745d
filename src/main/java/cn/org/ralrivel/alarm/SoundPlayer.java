/*
 * Plays audio files through the sun.audio player: open reads a file into an AudioData, play starts
 * a single pass and loop a repeating stream, and nowPlaying holds whichever stream is running so
 * stop can halt it. playEQWarring and playOneHourSound look up a file name in Main.cfg and loop
 * it, ending the process if the key is absent.
 */
package cn.org.ralrivel.alarm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import sun.audio.AudioData;
import sun.audio.AudioDataStream;
import sun.audio.AudioPlayer;
import sun.audio.AudioStream;
import sun.audio.ContinuousAudioDataStream;

/** 
 * 实现AudioStream和AudioData类的使用 
 * Play sound with AudioStream and AudioData 
 */ 
class SoundPlayer{ 
        public SoundPlayer(){
        } 
    public void open(String fname) {        
        try { 
                theFile = new File(fname); 
            if (theFile != null) 
            { 
                        //步骤1：创建AudioStream 
                FileInputStream fis = new FileInputStream(theFile); 
                AudioStream as = new AudioStream(fis); 
                        //步骤2：得到AudioStream中的AudioData 
                theData = as.getData(); 
            } 
        } 
                catch(IOException e) {
                    // On failure theData stays null, so the play or loop that called open starts
                    // nothing.
                    logger.warn(e);
                } 
    } 
    public void play(String fname) {
        // Stopping first keeps at most one stream tracked in nowPlaying.
        stop();
        // theData is loaded only once per instance, so a later call with a different fname replays
        // the first file.
        if (theData == null) {
      open(fname);
        }
        if (theData != null) {
            // 步骤3：运用AudioDataStream 
            AudioDataStream ads = new AudioDataStream(theData);
            // 步骤4：使用AudioPlayer音频设备播放   
            AudioPlayer.player.start(ads); 
            nowPlaying = ads;
        } 
     }
    public void stop() {
        if (nowPlaying != null) {
            AudioPlayer.player.stop(nowPlaying);
            nowPlaying = null;
        }
    }
    /**
     * Same as play but with a ContinuousAudioDataStream, which repeats the data until stop is
     * called.
     */
    public void loop(String fname) {
        stop();
        if (theData == null) {
            open(fname);
        }
        if (theData != null) {
            // 步骤3：运用AudioDataStream 
            ContinuousAudioDataStream cads = new ContinuousAudioDataStream(theData); 
            // 步骤4：使用AudioPlayer音频设备播放 
            AudioPlayer.player.start(cads); 
            nowPlaying = cads; 
        } 
    } 
        public void playEQWarring(){
                try{ 
                String fname = null;
                Properties attrib = new Properties();
                // Main.cfg is resolved against the working directory and reread on every call.
                attrib.load(new FileInputStream("Main.cfg"));
                fname=attrib.getProperty("Warring_Sound");
                if (  fname == null ) {
                    logger.fatal("\"Main.cfg\" did not include  \"Warring_Sound\" section !");
                    // A missing key ends the whole JVM, not just the alarm.
                    System.exit(-1);
                }
                this.loop(fname);
                }catch(IOException e) {
                        // A missing or unreadable Main.cfg is only logged, and no sound plays.
                        logger.warn(e);
                }
    }
    public void playOneHourSound(){
                try{ 
                String fname = null;
                Properties attrib = new Properties();
                attrib.load(new FileInputStream("Main.cfg"));
                fname=attrib.getProperty("OneHour_Sound");
                if (  fname == null ) {
                    logger.fatal("\"Main.cfg\" did not include  \"OneHour_Sound\" section !");
                    System.exit(-1);
                }
                this.loop(fname);
                }catch(IOException e) {
                        logger.warn(e);
                }
    }

  /** 
   * test for SoundFile
   * @param name A file name to test
   * @return true if the name has the .au extension. 
   */ 
  public boolean accept(String name) {
      // Lowercasing makes the extension test case-insensitive, so "ALARM.AU" is accepted.
      name = name.toLowerCase();
      if (name.endsWith(".au")) {
          return true;
      }
      return false;
  }
  AudioData theData = null;
  File theFile = null;
  InputStream nowPlaying = null; 

    static Logger logger =Logger.getLogger(SoundPlayer.class);

  /**
   * Manual check: plays one fixed file once, keeps it going while the dialog is open, then stops
   * and exits.
   */
  public static void main(String[] argv) { 
    // 测试：
    SoundPlayer sp=new SoundPlayer();
    sp.play("C:\\seis\\audio\\spacemusic.au");
    JOptionPane.showMessageDialog(null, "An earthquake is happening!");
    sp.stop();
    System.exit(0);
  } 
}
