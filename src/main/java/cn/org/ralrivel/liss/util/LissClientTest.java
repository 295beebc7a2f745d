/*
 * Load-tests a LISS server's upload path. It logs in, opens a real-time store stream for two fixed
 * stations and endlessly sends a 512-byte record taken from a file, stamped with a sequence number
 * and an alternating station code. Progress is printed as the average rate since connecting. Any
 * IOException or LissException drops that connection, and the outer loop waits 10 seconds and
 * starts over with a new client.
 */
package cn.org.ralrivel.liss.util;

import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.client.LissException;
import cn.org.ralrivel.liss.client.LissOutputStream;
import cn.org.ralrivel.liss.client.LissTransferType;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;

public class LissClientTest {

    public static void main(String args[]) {
        // Needs host, user, password and a template file; extra arguments are ignored.
        if (args.length < 4) {
            System.out.println(args.length);
            usage();
            System.exit(1);
        }
        BufferedOutputStream bos = null;
        while (true) {
            try {
                
                String host = args[0];
                String user = args[1];
                String password = args[2];
                String filename = args[3];
                
                LissClient lissClient = new LissClient(host,5000);
                lissClient.login(user,password);
                System.out.println("Logged in");
                
                lissClient.setType(LissTransferType.BINARY);
                System.out.println("Set transfer type");
                lissClient.setRtServerPassiveMode(true);
                
                String[] stnCodes = { "SHT","MEZ" };
                
                LissOutputStream lissOutputStream = lissClient.storeRealTimeStream(stnCodes);                
                // The file is read once before sending, so a missing template fails before the
                // stream is used; a file shorter than 512 bytes leaves the rest of buf as zeros.
                FileInputStream fis =new FileInputStream(filename);
                byte[] buf=new byte[512];
                fis.read(buf);
                fis.close();
                bos=new BufferedOutputStream(lissOutputStream);

                long i=0;
                long bytes=0;
                Date now=new Date();
                Date now1=new Date();
                long count=0;
                DecimalFormat fmt = new DecimalFormat("000000");
                int times=-1;
                while(true){
                    // Each record starts from a fresh copy of the file's first 512 bytes.
                    fis =new FileInputStream(filename);
                    buf=new byte[512];
                    fis.read(buf);
                    fis.close();

                    // stamp a sequence number and alternate the station code
                    String sn=fmt.format(i++);
                    // Bytes 0-5 take the six-digit counter and bytes 8-10 the station code. The
                    // first record gets 000000 and, since i is already 1, MEZ; the second gets
                    // 000001 and SHT. From 1000000 on, only the first six digits are copied.
                    System.arraycopy(sn.getBytes(),0,buf,0,6);
                    if(i%2==0)
                        System.arraycopy(stnCodes[0].getBytes(),0,buf,8,3);
                    else
                        System.arraycopy(stnCodes[1].getBytes(),0,buf,8,3);
                    bos.write(buf);
                    bos.flush();
                    try {
                        Thread.sleep(0, 1);
                    } catch (InterruptedException e) {
                    }
                    count+=512;
                    // With 512 bytes per record this is true on the first record and then every
                    // 40th (20480 / 512), e.g. at count 512, 20992 and 41472.
                    if(count%(20*1024)==512){
                        now1=new Date();
                        System.out.println(new StringBuffer("send at ").append(now1).toString());
                        // The rate is bytes per second since this connection began; Math.max
                        // avoids dividing by zero in the first millisecond.
                        System.out
                                .println(new StringBuffer("send rate at ").append((
                                        count * 1000) / Math.max(1, now1.getTime() - now.getTime())).toString());
                    }
                }
            } catch (IOException ex) {
                System.out.println(new StringBuffer("Caught exception: ")
                        .append(ex.getMessage()).toString());
            }catch (LissException ex) {
                System.out.println(new StringBuffer("Caught exception: ")
                        .append(ex.getMessage()).toString());
            }

            try {
                // Reached only after an exception, giving a 10-second pause before reconnecting.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
            }
        }

    }

    
    public static void usage() {
        System.out.println("Usage: ");
        System.out
                .println("cn.org.ralrivel.liss.client.LissClientTest remotehost user password filename ");

    }
}
