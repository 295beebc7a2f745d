package cn.org.ralrivel.convert;

/**
 * Hand-written fixed-point formatting for double values, with optional thousands commas.
 */
public class DoubleFormat {
	private DoubleFormat(){};
    public static String toString(double inValue, int precision) {
		return toString (inValue, precision, false);
	}
	
    public static String toDollarString(double inValue, int precision) {
    	return new StringBuffer("$").append(toString (inValue, precision, true)).toString();
	}
    
    public static String toDollarString(double inValue) {
    	return new StringBuffer("$").append(toString (inValue, 2, true)).toString();
	}
    
    public static String toPercent(double inValue, int precision) {
		return new StringBuffer(toString (inValue, precision, true)).append("%").toString();
	}

	public static String toPercent(double inValue) {
		return new StringBuffer(toString (inValue, 2, true)).append("%").toString();
	}
    /**
     * A negative precision means "at most |precision| decimals" and strips trailing zeros. A
     * non-negative precision always prints exactly that many decimals.
     */
    public static String toString(double inValue, int precision, boolean use_comma) {
        double absval = Math.abs (inValue);
        boolean trailing_zero;
        if (precision < 0) {
            precision = -precision;
            trailing_zero = false;
        } else {
            trailing_zero = true;
        }

        String signStr = "";
        // The sign is taken from inValue, so a value that rounds to zero can still print as
        // "-0.00".
        if (inValue < 0) {
        	signStr="-";
        }

        long intDigit = (long) Math.floor (absval);
        long precDigit;
        String precDigitStr = "";

		//Round to nearest whole digit of desired precision.
        precDigit = Math.round ((absval - intDigit) * Math.pow (10, precision));
        // The fraction can round up to a full unit; e.g. 1.9996 at 3 digits gives precDigit 1000,
        // which becomes intDigit 2 with precDigit 0.
        if (precDigit >= Math.pow (10, precision)) {
            intDigit++;
            precDigit = Math.round (precDigit - Math.pow (10, precision));
        }
        //Convert integer digits and decimal digits separately.
        precDigitStr = (precision > 0) ? String.valueOf (precDigit) : "";
        String intDigitStr = String.valueOf (intDigit);

		//Do we have to try to break up the integer digits?
        if (use_comma) {
            int intDigitStrLen = intDigitStr.length ();
			//uncomma is the number of leading digits before the first comma, minus one.
            int uncomma = (intDigitStrLen - 1) % 3;
            int dig_index = uncomma + 1;
            String intCommaDigitStr = 
            		intDigitStr.substring (0, dig_index);
            for (; dig_index < intDigitStrLen; dig_index+=3) {
                intCommaDigitStr = new StringBuffer(intCommaDigitStr). append(",")
                		.append(intDigitStr.substring (dig_index, dig_index + 3)).toString();
            }
            intDigitStr = intCommaDigitStr;
        }

        //Fill precision digits with proper zeros.
        String zeroFilling = "";
        // Left-pads the fraction to the full precision; e.g. precDigit 5 at precision 3 becomes
        // "005".
        for (int i = 0; i < precision - precDigitStr.length (); i++) {
            zeroFilling = new StringBuffer(zeroFilling).append("0").toString();
        }
        precDigitStr = zeroFilling + precDigitStr;

        //Reconcile trailing zeros option with provided precision:
        //cut the string after the last non-zero digit.
        if (trailing_zero == false) {
            //index of the last non-zero digit, -1 if there is none
            int last_zero_index = precDigitStr.length () - 1;
            while (  (last_zero_index >= 0) &&
                     (precDigitStr.charAt (last_zero_index) == '0')) {
                last_zero_index--;
            }
            precDigitStr = precDigitStr.substring (0, last_zero_index + 1);
        }

		//Do we have decimals to report?  Determined by precDigitStr being non-empty.
        if (precDigitStr.equals ("")) {
            return new StringBuffer(signStr).append(intDigitStr).toString();
        } else {
            return new StringBuffer(signStr).append(intDigitStr).append(".").append(precDigitStr).toString();
        }
    }

}
