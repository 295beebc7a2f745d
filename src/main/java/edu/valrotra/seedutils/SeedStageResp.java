package edu.valrotra.seedutils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Provides the structure for parsing seed stage response information.
 *
 * @see SeedVolume
 */
public class SeedStageResp extends ArrayList {
    
    /**
     * Parses a single stage response file, populates the SeedLookupMap, and 
     * returns the pointer to a <code>SeedStageResp</code> object.
     *
     * @param stageRespFileName the name of the response file to be parsed.
     * @param lm a <code>SeedLookupMap</code> object reference for dealing
     * with blockette and lookup table associations.
     * @return the pointer to a <code>SeedStageResp</code> object.
     */
    public static SeedStageResp parseStageResp(String stageRespFileName, SeedLookupMap lm) {
        SeedStageResp seedStageResp = new SeedStageResp();
        BufferedReader rd = null;
        
        try {
            int testVal;
            char[] cbuf = new char[B_LENGTH];
            rd = new BufferedReader(new InputStreamReader(new FileInputStream(stageRespFileName)));
            
            // Check for some minimum reqs
            rd.mark(B_LENGTH);
            while ((testVal = rd.read(cbuf, 0, B_LENGTH)) != -1) {
                // The whole 4-char buffer is used even if fewer characters were read, so a short
                // read keeps stale characters from the previous read.
                String line = new String(cbuf);
                
                if (!line.startsWith("#") && !line.startsWith("B")) {
                    // Only comment lines starting with "#" or blockette lines starting with "B"
                    // are accepted.
                    throw new ParseStageException("illegal prefix found while parsing '" + line + rd.readLine() + "'");
                }
                else if (line.startsWith("#")) {
                    // Skip comment lines
                    rd.reset();
                    // Reset then readLine consumes the whole comment line, not just the 4 peeked
                    // characters.
                    rd.readLine();
                    rd.mark(B_LENGTH);
                    continue;
                }
                else {
                    // Process BLOCKETTES OF INTEREST
                    if (line.startsWith("B053")) {
                        rd.reset();
                        seedStageResp.add(new Blockette53(rd, lm, 53));
                    }
                    else if (line.startsWith("B054")) {
                        rd.reset();
                        seedStageResp.add(new Blockette54(rd, lm, 54));
                    }
                    else if (line.startsWith("B055")) {
                        rd.reset();
                        seedStageResp.add(new Blockette55(rd, lm, 55));
                    }
                    else if (line.startsWith("B056")) {
                        throw new ParseStageException("Corner frequency/slope filters not yet implemented");
                    }
                    else if (line.startsWith("B057")) {
                        rd.reset();
                        seedStageResp.add(new Blockette57(rd, lm, 57));
                    }
                    else if (line.startsWith("B058")) {
                        rd.reset();
                        seedStageResp.add(new Blockette58(rd, lm, 58));
                    }
                    else if (line.startsWith("B061")) {
                        // If we're down here then we've found one of the
                        // processed blockettes 
                        rd.reset();
                        seedStageResp.add(new Blockette61(rd, lm, 61));
                    }
                    else if (line.startsWith("B060")) {
                        throw new ParseStageException("Response lookups not yet implemented");
                    }
                    else {
                        throw new ParseStageException("Unrecognized response blockette found  while parsing\n'" + line + "'");
                    }
                }
                
                // Otherwise we must have processed the right blockettes
                // to get here, so go ahead and mark again
                rd.mark(B_LENGTH);
            }
            
            rd.close();
        }
        catch (ParseStageException pe) {
            pe.printStackTrace();
            System.err.println("  while parsing '" + stageRespFileName +"'");
            // Every failure returns null instead of throwing, so callers must check for null.
            seedStageResp = null;
        }
        catch (FileNotFoundException fe) {
            fe.printStackTrace();
            seedStageResp = null;
        }
        catch (IOException ie) {
            ie.printStackTrace();
            seedStageResp = null;
            try {
                // The reader is closed on an I/O error, but it stays open on a parse error.
                if (rd != null) rd.close();
            }
            catch (IOException ie1) {
                ie1.printStackTrace();
            }
        }
        
        return seedStageResp;
    }
    
    // Length of the blockette prefix read ahead on each line
    private static final int B_LENGTH = 4;
    
    // version id for serialization
    private static final long serialVersionUID = 1L;
}
