/*
 * Checksum contract for verifiers, which share one lookup table fetched when the class
 * initializes.
 */
package cn.org.ralrivel.liss.port.geotech;

abstract class AbstractCRCVerifier
{
 public abstract boolean verifyData(byte data[], long checkSum );
 public abstract long getCheckSum(byte data[] );

 public static CRCTable table = CRCTable.getInstance();
}
