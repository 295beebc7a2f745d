package ca.syberia.packet;

import ca.syberia.util.Format;

/**
* Encodes the model name as an instrument ID number.
*<P>
* Instrument model numbers, {@link #modelName}, are packed into an
* instrument ID number along with a 11 bit unit number (0-2047).
* The unit number is the lower 11 bits of the instrument ID number,
* and the model number occupies the upper 5 bits (0-31).
* @see ChannelKey
**/
public class Instrument {
    /** HRD unit **/
    public static final int HRD			= 0;
    /** Orion **/
    public static final int ORION		= 1;
    /** RM3 **/
    public static final int RM3            	= 2;
    /** RM4 **/
    public static final int RM4            	= 3;
    /** Lynx digital station controller **/
    public static final int LYNX		= 4;
    /** Cygnus ruggedized digital station controller **/
    public static final int CYGNUS		= 5;
    /** Europa earthquake monitor **/
    public static final int EUROPA		= 6;
    /** Carina V-Sat station module **/
    public static final int CARINA		= 7;
    /** External NMX Bus time server **/
    public static final int TIMESERVER		= 8;
    /** Trident time server out/in **/
    public static final int TRIDENT		= 9;
    /** Janus digitizer/controller **/
    public static final int JANUS		= 10;
    /** Taurus earthquake monitor **/
    public static final int TAURUS		= 11;

    /**
     * Model names mapped by model numbers above.
     **/
    public static final String[] modelName = {
	    "HRD",
	    "Orion",
	    "RM3",
	    "RM4",
        "LYNX",
        "Cygnus",
        "Europa",
        "Carina",
		"TimeServer",
		"Trident",
		"Janus",
        "Taurus"
    };

    /** short names corresponding to model number. **/
    static final String[] shortName = { 
	    "HRD",
	    "ORN",
	    "RM3",
	    "RM4",
        "LNX",
        "CYG",
        "EUR",
        "CAR",
        "TIM",
        "TRI",
        "JAN",
        "TAU"
    };

    /** UNK means unknown model number **/
    static final String unknownModel = "UNK";


    /**
     * The unit number takes the low 11 bits, 0 to 2047.
     */
    static final int UNIT_MASK	 = 0x07FF;
    /**
     * The model takes the next 5 bits, 0 to 31; bits above 15 are never used in an ID.
     */
    static final int MODEL_MASK  = 0xF800;
    static final int MODEL_SHIFT = 11;


    /**
     * Model numbers with no entry in modelName give "UNK" rather than failing.
     */
    public static String getModelNameFromId(int id) {
		int model = getModelOf(id);
		return getModelNameOf(model);
    }

	
    public static String getModelNameOf(int model) {
		if ((model >= 0) && (model < modelName.length)) {
			return modelName[model];
		}
		else return unknownModel;
    }

    /**
     * Returns the short name of the given model.
     **/
    protected static String getShortNameOf(int model) {
	// The bound is taken from modelName, so shortName must stay the same length as modelName or
	// this index overflows.
	if ((model >= 0) && (model < modelName.length)) {
	    return shortName[model];
	}
	else return unknownModel;
    }

    /**
     * Returns the model number of the given model name.  Returns
     * -1 (not a valid model number) if no match found.
     **/
    public static int getModelOf(String name) {
	// Both the full and the short name are matched, ignoring case; a null name throws
	// NullPointerException.
	for (int i = 0; i < modelName.length; i++) {
	    if (name.equalsIgnoreCase(modelName[i]) ||
		name.equalsIgnoreCase(getShortNameOf(i))) {
		return i;
	    }
	}
	// If this -1 reaches getIDOf, it is masked to model 31 rather than being rejected.
	return -1;
    }


    /**
     * Returns instrument ID corresponding to given model name
     * and unit number.
     **/
    public static int getIDOf(String modelName, int unit) {
        return Instrument.getIDOf(Instrument.getModelOf(modelName), unit);
    }

    /**
     * Returns instrument ID corresponding to given model and
     * unit numbers.
     **/
    public static int getIDOf(int model, int unit) {
	// Both fields are masked, so out-of-range values wrap silently. For example, model 4 and unit
	// 101 give (4<<11)|101 = 8293, and unit 2100 keeps only 2100 & 0x7FF = 52.
	return ((model << MODEL_SHIFT) & MODEL_MASK) | (unit & UNIT_MASK);
    }

    /**
     * Returns the model number from the instrument ID.
     **/
    public static int getModelOf(int ID) {
	// Any bits above 15 are discarded, so the result is always between 0 and 31.
	return (ID & MODEL_MASK) >> MODEL_SHIFT;
    }

    /**
     * Returns the unit number from the instrument ID.
     **/
    public static int getUnitOf(int ID) {
	return ID & UNIT_MASK;
    }

    /**
     * Returns instrument short name for given ID.
     **/
    public static String getNameOf(int ID) {
        int model = getModelOf(ID);
        int unit = getUnitOf(ID);
        Format fmt = new Format("%03d");
	// The unit is padded to three digits, so LYNX unit 7 gives "LNX007", while unit 1234 gives the
	// four digits as they are.
	return (getShortNameOf(model) + fmt.form(unit));
    }

    /**
     * Returns the full model name, a space and the unpadded unit, for example "Lynx 7" becomes
     * "LYNX 7".
     */
    public static String getFullNameOf(int ID) {
        int model = getModelOf(ID);
        int unit = getUnitOf(ID);
	return getModelNameOf(model) + " " + unit;
    }


    public static boolean hasInternalHrd(int ID) {
	int model = getModelOf(ID);

	// These are the models counted as having an internal HRD.
	if ((model == HRD) ||
			(model == ORION) ||
			(model == LYNX) ||
			(model == EUROPA))
	    return true;
	else
	    return false;
    }
	
    /**
     * Returns true if the instrument is a V-Sat module, otherwise
     * returns false.
     **/
    public static boolean isVSat(int ID) {
	int model = getModelOf(ID);
	if ((model == CARINA) ||
	    (model == CYGNUS) ||
	    (model == LYNX)) {
	    return true;
	}
	else {
	    return false;
	}
    }


    /**
     * Returns true if the instrument is a V-Sat remote, otherwise
     * returns false.
     **/
    public static boolean isVSatRemote(int ID) {
	int model = getModelOf(ID);
	if ((model == CYGNUS) ||
	    (model == LYNX)) {
	    return true;
	}
	else {
	    return false;
	}
    }


	/**
	 * Returns true if the instrument is a module on the NMX Bus
	 * but not the master, i.e. a Trident in the system.
	 **/
	public static boolean isNmxBusDevice(int ID) {
		int model = getModelOf(ID);
		if ((model == Instrument.TIMESERVER) ||
			(model == Instrument.TRIDENT)) {
				return true;
		}
		else {
			return false;
		}
	}

    /**
     * Returns true if the instrument is a controller; either a
     * V-Sat module, a signle-channel exciter, or an RM/station
     * controller.
     **/
    public static boolean isController(int ID) {
	int model = getModelOf(ID);
	if ((model == CARINA) ||
	    (model == CYGNUS) ||
	    (model == LYNX) ||	    
	    (model == EUROPA) ||    
	    (model == JANUS)) {
	    return true;
	}
	else {
	    return false;
	}
    }


	/**
	 * Returns true if the instrument is a Taurus seismometer.
	 **/
	public static boolean isTaurus(int ID) {
		int model = getModelOf(ID);
		if (model == Instrument.TAURUS)
			return true;
		return false;
	}
}
