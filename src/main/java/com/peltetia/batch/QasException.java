/*
 * Carries an address-library error as a checked exception: an int error number, an int severity
 * level and a message, with getters for the two ints. The three-argument constructor appends the
 * number in brackets to the message, and toString prints number, level and message after the class
 * name. QuickAddress raises it with qaerr_LINKERROR at qaerrlvl_error when a native method cannot
 * be linked, and with qaerr_UNEXPECTEDRESPONSE at qaerrlvl_warning when a native call returns
 * null. The remaining constants are the numbers a caller can compare getErrorNumber against.
 */
package com.peltetia.batch;

/** Returns error information
 *
 */
public class QasException extends Exception
{
	/**
	 * Leaves the message null, so toString ends in null: com.peltetia.batch.QasException@-1000,0,null.
	 */
	public QasException()
	{
		//Assume a generic error and ERROR level severity
		iQasErrorNumber = qaerr_FATAL;
		iQasErrorLevel = qaerrlvl_error;
	}
	
	public QasException(String sError, int iError, int iErrorLevel)
	{
		// The number is appended to the message, so ("The layout could not be returned", -9999, 1)
		// gives getMessage() of The layout could not be returned [-9999]; a null sError becomes
		// the text null [-9999] through string concatenation.
		super(sError + " [" + iError + "]");
		iQasErrorNumber = iError;
		iQasErrorLevel = iErrorLevel;
	}
	
	/**
	 * Returns the code exactly as given to the constructor; it is never parsed back out of the
	 * message text.
	 */
	public int getErrorNumber()
	{
		return iQasErrorNumber;
	}
	
	public int getErrorLevel()
	{
		return iQasErrorLevel;
	}

	public String toString()
	{
		//Returns the exception as a string
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getName());
		sb.append("@");
		sb.append(iQasErrorNumber);
		sb.append(",");
		sb.append(iQasErrorLevel);
		sb.append(",");
		// For three-argument instances the message already ends in the bracketed number, so the
		// number appears twice, as in com.peltetia.batch.QasException@-9999,1,The layout could not
		// be returned [-9999].
		sb.append(getMessage());
		return sb.toString();
	}

	//Error level constants
	public static final int qaerrlvl_error = 0;
	/**
	 * Levels are plain ints and the constructor does no range check, so any value passed in is
	 * stored and reported unchanged.
	 */
	public static final int qaerrlvl_warning = 1;
	
	//QAAPI return values
	public static final int qaerr_OK = 0;
	
	//Additional Java error return values
	//Unable to call the native method
	public static final int qaerr_LINKERROR = -5115;
	//Native method did not return a valid object
	public static final int qaerr_UNEXPECTEDRESPONSE = -9999;
	
	//QAAPI error return values
	//Data errors
	public static final int qaerr_NODEFAULTCOUNTRY = -8601;
	/**
	 * Every qaerr_ constant other than qaerr_OK is negative, including the Java-side -5115 and
	 * -9999, so a failure can be told from qaerr_OK by sign; the -86xx and -87xx values are not
	 * contiguous.
	 */
	public static final int qaerr_NOINSTALLEDCOUNTRIES = -8602;
	public static final int qaerr_DEFAULTNOTINSTALLED = -8603;
    public static final int qaerr_CALLPENDING = -8605;
    public static final int qaerr_NOTRUNNING = -8606;
    public static final int qaerr_APIABORTED = -8608;
    public static final int qaerr_RUNNING = -8609;
	//Handle errors
	public static final int qaerr_NOHANDLES = -8610;
    public static final int qaerr_BADHANDLE= -8611;
	//Search errors
	public static final int qaerr_NOSEARCHRESULTS = -8612;
	//Index errors
	public static final int qaerr_OUTOFRANGE = -8613;
	public static final int qaerr_NOCOUNTRYFILE = -8614;
    public static final int qaerr_COUNTRYRANGE = -8615;
	public static final int qaerr_NOCOUNTRIES = -8616;
    public static final int qaerr_LAYOUTRANGE = -8617;
	//Country errors
    public static final int qaerr_INVALIDCOUNTRY = -8618;
	public static final int qaerr_BADPARAMETER = -8620;
    public static final int qaerr_PARAMETERTRUNCATED = -8621;
    public static final int qaerr_INVALIDLAYOUT = -8625;
	public static final int qaerr_DATANOTINITIALISED = -8701;
    public static final int qaerr_COUNTRYALREADYINSTALLED = -8702;
    public static final int qaerr_NOSERVERFUNC = -8703;
	
	//Initialisation errors
	public static final int qaerr_FATAL = -1000;
	/**
	 * qaerr_FATAL is also the number the no-argument constructor assigns, so getErrorNumber cannot
	 * tell a default-built exception from one built with this code explicitly.
	 */
	public static final int qaerr_NOMEMORY = -1001;
	public static final int qaerr_INITINSTANCE = -1002;
    public static final int qaerr_BADINTERFACE = -1003;
	public static final int qaerr_INITOOLARGE = -1005;
	public static final int qaerr_ININOEXTEND = -1006;

	//File handling errors
	public static final int qaerr_FILETOOLARGE = -1008;
	public static final int qaerr_FILECHGDETECT = -1009;
	public static final int qaerr_FILEOPEN = -1010;
	public static final int qaerr_FILEEXIST = -1011;
	public static final int qaerr_FILEREAD = -1012;
	public static final int qaerr_FILEWRITE = -1013;
	public static final int qaerr_FILEDELETE = -1014;
	public static final int qaerr_FILEACCESS = -1016;
	public static final int qaerr_FILEVERSION = -1017;
	public static final int qaerr_FILEHANDLE = -1018;
	public static final int qaerr_FILECREATE = -1019;
	public static final int qaerr_FILERENAME = -1020;
	public static final int qaerr_FILEEXPIRED = -1021;
	public static final int qaerr_FILENOTDEMO = -1022;
	public static final int qaerr_FILETIMEGET = -1023;
	public static final int qaerr_FILETIMESET = -1024;
    public static final int qaerr_READFAIL = -1025;
    public static final int qaerr_WRITEFAIL = -1026;
	
	//Path errors
	public static final int qaerr_BADDRIVE = -1027;
	public static final int qaerr_BADDIR = -1028;
	public static final int qaerr_DIRCREATE = -1029;
	
	//Configuration errors
	public static final int qaerr_BADOPTION = -1030;
	public static final int qaerr_BADINIFILE = -1031;
	public static final int qaerr_BADLOGFILE = -1032;
	public static final int qaerr_BADMEMORY = -1033;
	public static final int qaerr_BADHOTKEY = -1034;
	public static final int qaerr_HOTKEYUSED = -1035;
	public static final int qaerr_BADRESOURCE = -1036;
	public static final int qaerr_BADDATADIR = -1037;
	public static final int qaerr_BADTEMPDIR = -1038;
    
	//Software assertion errors
	public static final int qaerr_NOTDEFINED = -1040;
	
	/**
	 * Constants are compared by value only, so a new code must not reuse an existing number such
	 * as -1041; nothing in this class detects a clash.
	 */
	public static final int qaerr_DUPLICATE = -1041;
	public static final int qaerr_BADACTION = -1042;
	
	public static final int qaerr_BADDATE = -1045;
	public static final int qaerr_BADTIMEZONE = -1046;
	
	//Copy control errors
	public static final int qaerr_CCFAILURE = -1050;
	public static final int qaerr_CCBADCODE = -1051;
	public static final int qaerr_CCACCESS = -1052;
	public static final int qaerr_CCNODONGLE = -1053;
	public static final int qaerr_CCNOUNITS = -1054;
	public static final int qaerr_CCNOMETER = -1055;
	public static final int qaerr_CCNOFEATURE = -1056;
	public static final int qaerr_CCINVALID = -1057;
	public static final int qaerr_CCINSTALL = -1060;
	public static final int qaerr_CCEXPIRED = -1061;
	public static final int qaerr_CCDATETIME = -1062;
	public static final int qaerr_CCUSERLIMIT = -1063;
	public static final int qaerr_CCACTIVATE = -1064;
	public static final int qaerr_CCBADDRIVE = -1065;
	public static final int qaerr_CCREGISTER = -1066;
	public static final int qaerr_UNAUTHORISED = -1070;
    
    //Locale related errors
    public static final int qaerr_NOLOCALEFILE = -1074;
    public static final int qaerr_BADLOCALEFILE = -1075;
    public static final int qaerr_BADLOCALE = -1076;
    public static final int qaerr_BADCODEPAGE = -1077;
    
    //Threading errors
    public static final int qaerr_RESOURCEFAIL  = -1078;
	public static final int qaerr_NOTHREAD = -1080;
	public static final int qaerr_NOTLSMEMORY = -1081;

    //Multi-tasking errors
	public static final int qaerr_NOTASK = -1090;
    
	//Run-time variables
	private int iQasErrorNumber = qaerr_OK;
	/**
	 * Both constructors assign the number and the level, so these initial values are replaced
	 * before any getter can run.
	 */
	private int iQasErrorLevel = qaerrlvl_error;
}
