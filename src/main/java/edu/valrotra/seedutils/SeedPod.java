package edu.valrotra.seedutils;

import java.io.RandomAccessFile;

/**
 * Defines limited set of methods for parsing out given Dataless Seed data
 * using a pattern provide via an input Seed abbreviation file.
 */
public interface SeedPod {

    /**
     * Opens a SEED dataless volume.

     * @param seedVolName The name of the SEED volume to be opened.
     * @return RandomAccessFile The random access pointer into the SEED volume 
     */
    public RandomAccessFile openSeedVolume(String seedVolName) throws SeedFormatException;

    /**
     * Reads a one logical record, based on the pattern provided via the input
     * abbreviations file.

     * @param podVolume The random access pointer to the SEED volume.
     * @return The Logical Record Type/SubType.
     */
    public char readLogicalRecord(RandomAccessFile podVolume);

    /**
     * Retrieves the contents of a logical record temporary buffer.

     * @param podVolume The SEED volume pointer.
     * @return String The contents of a logical record temporary buffer.
     */
    public String getSeedBlkt(RandomAccessFile podVolume);

    /**
     * Places a logical record into a temporary record buffer.

     * @param podVolume The pointer to the SEED volume.
     * @param tempRecord The logical record to be placed.
     * @return boolean Flag that indicates the success of the parse routine.
     */
    public boolean putSeedBlkt(RandomAccessFile podVolume, String tempRecord);

    /**
     * Closes a SEED dataless Volume.

     * @param podVolume The pointer to the SEED volume.
     */
    public void closeSeedVolume(RandomAccessFile podVolume);


    /**
     * Returns the most recent extracted pod blockette information string.

     * @param podVolume The SEED volume pointer.
     * @return String The most recent extracted pod blockette information string.
     */
    public String getPodBlkt(RandomAccessFile podVolume);



    /**
     * Place the pod blockette information, extracted from the logical record 
     * buffer, into the pod pool for later display.

     * @return boolean Flag that indicates the success of the put routine.
     */
    public boolean putPodBlkt(String recPoolName);
}
