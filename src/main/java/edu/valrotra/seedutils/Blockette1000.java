package edu.valrotra.seedutils;

/**
 * Data blockette type 1000.
 */
public class Blockette1000 extends DataBlockette {
	/**
	 * Constructor for class, that builds a new DataBlockette from
	 * the header and full blockette byte array.
	 *
	 * @param header The DataBlocketteHeader object to build from.
	 * @param data   The blockette byte[] to build from.
	 */
	public Blockette1000(DataBlocketteHeader header, byte[] data) {
		super(header, data);
	}

	/**
	 * Returns the integer encoding format for the data blockette.
	 */
	public short getEncodingFormat() {
		// Each field is one byte of the blockette; bytes are signed, so values above 127 come back
		// negative.
		return (short)blktBytes[4];
	}

	/**
	 * Returns the word order of the data
	 */
	public short getWordOrder() {
		return (short)blktBytes[5];
	}

	/**
	 * Returns the data record length field of this blockette.
	 */
	public short getRecordLength() {
		// This is the raw byte as stored, not a length in bytes; it is not converted here.
		return (short)blktBytes[6];
	}

	/**
	 * Returns the reserved byte for this blockette.
	 */
	public byte getReserved() {
		return blktBytes[7];
	}

	/**
	 * Return a detailed info String for this blockette. Gives details
	 * for each field.
	 */
	public String toString() {
		int formatCode = getEncodingFormat();

		String dataFormat = "                     encoding format: ";
		switch (formatCode) {
			case 1:
				dataFormat += "16 bit integers";
				break;
			case 2:
				dataFormat += "24 bit integers";
				break;
			case 3:
				dataFormat += "32 bit integers";
				break;
			case 4:
				dataFormat += "IEEE floating point";
				break;
			case 5:
				dataFormat += "IEEE double precision floating point";
				break;
			case 10:
				dataFormat += "STEIM (1) Compression";
				break;
			case 11:
				dataFormat += "STEIM (2) Compression";
				break;
			case 12:
				dataFormat += "GEOSCOPE Multiplexed Format 24 bit integer";
				break;
			case 13:
				dataFormat += "GEOSCOPE Multiplexed Format 16 bit gain-ranged, 3 bit exponent";
				break;
			case 14:
				dataFormat += "GEOSCOPE Multiplexed Format 16 bit gain-ranged, 4 bit exponent";
				break;
			case 15:
				dataFormat += "US National Network compression";
				break;
			case 16:
				dataFormat += "CDSN 16 bit gain ranged";
				break;
			case 17:
				dataFormat += "Graefenberg 16 bit gain ranged";
				break;
			case 18:
				dataFormat += "IPG - Strasbourg 16 bit gain ranged";
				break;
			case 19:
				dataFormat += "STEIM (3) Compression";
				break;
			case 30:
				dataFormat += "SRO Format";
				break;
			case 31:
				dataFormat += "HGLP Format";
				break;
			case 32:
				dataFormat += "DWWSSN gain ranged format";
				break;
			case 33:
				dataFormat += "RSTN 16 bit gain ranged";
				break;
			default:
				// Codes not listed are shown with their number so unknown encodings are still
				// visible.
				dataFormat += "Unrecognized Data Format (" + formatCode + ")";
				break;
		}

		String wordOrder = "                          word order: ";

		// Any value other than 1, including 0 and out-of-range bytes, is reported as VAX/8086
		// order.
		if (getWordOrder() == 1) {
			wordOrder += "68000/SPARC word order";
		}
		else {
			wordOrder += "VAX/8086 word order";
		}

		String recordLength = "                  data record length: " + getRecordLength();

		String reservedString = "                            reserved: " + SeedDataRecord.buildFlagString(getReserved());

		return (blktHeader.toString() + "\n" +
			dataFormat + "\n" +
			wordOrder + "\n" +
			recordLength + "\n" +
			reservedString);
	}
}
