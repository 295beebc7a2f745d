/*
 * Overwrites bytes of a file in place by seeking to offset and writing fix; "rw" mode creates a
 * missing file, and failures surface as IOException.
 */
package cn.org.ralrivel.util;

import java.io.IOException;
import java.io.RandomAccessFile;

public class Patch {
	private Patch() {
	}

        public static boolean patch(String file, long offset, byte[] fix)throws IOException {                   
                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                raf.seek(offset);
                raf.write(fix);
                raf.close();
                return true;        
        }       
}
