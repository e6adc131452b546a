/*
 * Exposes a native address-cleaning library to Java: each public method calls a private native
 * counterpart and turns a failure to link it into a QasException with qaerr_LINKERROR at error
 * level. Methods returning one object or string also turn a null result into
 * qaerr_UNEXPECTEDRESPONSE at warning level, while a QasException thrown from the native side
 * passes through unchanged, since only UnsatisfiedLinkError is caught. open returns an int work
 * handle that the country, DataSet, licence, layout-line and clean methods take; the search
 * methods take a search handle, which CleanResult exposes through getSearchHandle. The static
 * block loads the library when the class is initialised.
 */
package com.peltetia.batch;

import java.io.Serializable;

/** QuickAddress takes address data as input, determines any corrections that
    should be made to the postcode and/or address, then returns the postcode and
    address in a specific format. The work is done by a native library.
 *
 */

public class QuickAddress implements Serializable
{
	//Constructors
	public QuickAddress() throws QasException
	{
		//Empty constructor - call startup() with appropriate flags
	}

	/**
	 * Calling startup here means a link failure or native error surfaces as a QasException from
	 * new, whereas the no-argument constructor leaves startup to the caller.
	 */
	public QuickAddress(long lFlags) throws QasException
	{
		//Constructor that accepts flags defined in the class
		startup(lFlags);
	}

	//Core methods
	public void startup(long lFlags) throws QasException
	{
		try
		{
			// Only UnsatisfiedLinkError is caught; the JVM raises it when a native method has no
			// bound implementation, which is the case if the static block failed to load the
			// library.
			startupNative(lFlags);
		}
		catch (UnsatisfiedLinkError exc)
		{
			// exc.toString() becomes the message, so it reads java.lang.UnsatisfiedLinkError: ...
			// [-5115], with qaerr_LINKERROR both in the brackets and as the error number.
			throw new QasException(exc.toString(), QasException.qaerr_LINKERROR, QasException.qaerrlvl_error);
		}
	}

	private native void startupNative(long lFlags) throws QasException;

	public void shutdown() throws QasException
	{
		try
		{
			shutdownNative();
		}
		catch (UnsatisfiedLinkError exc)
		{
			// Same conversion as in startup; every public method repeats this try/catch, so any
			// change to the error handling has to be made in each of them.
			throw new QasException(exc.toString(), QasException.qaerr_LINKERROR, QasException.qaerrlvl_error);
		}
	}

	private native void shutdownNative() throws QasException;

	//Layout methods
	public int layoutCount(String sIniFile) throws QasException
	{
		try
		{
			// The count is returned as the native side gives it, with no check on its sign or
			// size.
			return layoutCountNative(sIniFile);
		}
		catch (UnsatisfiedLinkError exc)
		{
			throw new QasException(exc.toString(), QasException.qaerr_LINKERROR, QasException.qaerrlvl_error);
		}
	}

	private native int layoutCountNative(String sIniFile) throws QasException;

	public String getLayout(String sIniFile, int iLayoutIndex) throws QasException
	{
		try
		{
		    String sGetLayout = getLayoutNative(sIniFile, iLayoutIndex);
		    // The null check sits inside the try, but the QasException it throws is not an
		    // UnsatisfiedLinkError, so it leaves the method unchanged with
		    // qaerr_UNEXPECTEDRESPONSE at warning level.
		    if (sGetLayout == null)
		        throw new QasException("The layout could not be returned", QasException.qaerr_UNEXPECTEDRESPONSE, QasException.qaerrlvl_warning);
		    return sGetLayout;
		}
		catch (UnsatisfiedLinkError exc)
		{
			throw new QasException(exc.toString(), QasException.qaerr_LINKERROR, QasException.qaerrlvl_error);
		}
	}

	private native String getLayoutNative(String sIniFile, int iLayoutIndex) throws QasException;

	public String[] getLayouts(String sIniFile) throws QasException
	{
		try
		{
			// Unlike getLayout, a null array from the native side goes back to the caller as null
			// rather than being raised as an error.
			return getLayoutsNative(sIniFile);
		}
		catch (UnsatisfiedLinkError exc)
		{
			throw new QasException(exc.toString(), QasException.qaerr_LINKERROR, QasException.qaerrlvl_error);
		}
	}

	private native String[] getLayoutsNative(String sIniFile) throws QasException;

	//Workspace functions
	public int open(String sIniFile, String sLayout, long lWorkFlags) throws QasException
	{
		try
		{
			// The returned int is the work handle later passed as iWorkHandle; lWorkFlags is
			// forwarded untouched, so passing qabwvflags_PRIORITISEPOSTCODE sends 0x20000000.
			return openNative(sIniFile, sLayout, lWorkFlags);
		}
		catch (UnsatisfiedLinkError exc)
		{
			throw new QasException(exc.toString(), QasException.qaerr_LINKERROR, QasException.qaerrlvl_error);
		}
	}

	private native int openNative(String sIniFile, String sLayout, long lWorkFlags) throws QasException;

	public void close(int iWorkHandle) throws QasException
	{
		try
		{
			// This class keeps no record of open handles, so pairing each open with a close on the
			// same handle is up to the caller.
			closeNative(iWorkHandle);
		}
		catch (UnsatisfiedLinkError exc)
		{
			throw new QasException(exc.toString(), QasException.qaerr_LINKERROR, QasException.qaerrlvl_error);
		}
	}

	private native void closeNative(int iWorkHandle) throws QasException;

	//Country methods
	public int countryCount(int iWorkHandle) throws QasException
	{
		try
		{
			return countryCountNative(iWorkHandle);
		}
		catch (UnsatisfiedLinkError exc)
		{
			throw new QasException(exc.toString(), QasException.qaerr_LINKERROR, QasException.qaerrlvl_error);
		}
	}

	private native int countryCountNative(int iWorkHandle) throws QasException;

	public Country getCountry(int iWorkHandle, int iCountryIndex) throws QasException
	{
		try
		{
		    // iCountryIndex is not checked here against countryCount before being passed on.
		    Country country = getCountryNative(iWorkHandle, iCountryIndex);
		    if (country == null)
		        throw new QasException("The country information could not be returned", QasException.qaerr_UNEXPECTEDRESPONSE, QasException.qaerrlvl_warning);
			return country;
		}
		catch (UnsatisfiedLinkError exc)
		{
			throw new QasException(exc.toString(), QasException.qaerr_LINKERROR, QasException.qaerrlvl_error);
		}
	}

	private native Country getCountryNative(int iWorkHandle, int iCountryIndex) throws QasException;

	public Country[] getCountries(int iWorkHandle) throws QasException
	{
		try
		{
			// Returned without a null check, the same as getLayouts.
			return getCountriesNative(iWorkHandle);
		}
		catch (UnsatisfiedLinkError exc)
		{
			throw new QasException(exc.toString(), QasException.qaerr_LINKERROR, QasException.qaerrlvl_error);
		}
	}

	private native Country[] getCountriesNative(int iWorkHandle) throws QasException;

	//DataSet methods
	public DataSetInfo dataSetInfo(int iWorkHandle, String sIsoCode) throws QasException
	{
		try
		{
		    // sIsoCode is forwarded exactly as given; no Java-side check is made on it.
		    DataSetInfo dataSetInfo = dataSetInfoNative(iWorkHandle, sIsoCode);
		    if (dataSetInfo == null)
		        throw new QasException("The DataSet information could not be returned", QasException.qaerr_UNEXPECTEDRESPONSE, QasException.qaerrlvl_warning);
			return dataSetInfo;
		}
		catch (UnsatisfiedLinkError exc)
		{
			throw new QasException(exc.toString(), QasException.qaerr_LINKERROR, QasException.qaerrlvl_error);
		}
	}

	private native DataSetInfo dataSetInfoNative(int iWorkHandle, String sIsoCode) throws QasException;

	public int licenceInfoCount(int iWorkHandle, String sIsoCode) throws QasException
	{
		try
		{
			return licenceInfoCountNative(iWorkHandle, sIsoCode);
		}
		catch (UnsatisfiedLinkError exc)
		{
			throw new QasException(exc.toString(), QasException.qaerr_LINKERROR, QasException.qaerrlvl_error);
		}
	}

	private native int licenceInfoCountNative(int iWorkHandle, String sIsoCode) throws QasException;

	public String getLicenceInfo(int iWorkHandle, String sIsoCode, int iLicenceInfoIndex) throws QasException
	{
		try
		{
			// iLicenceInfoIndex is not checked here against licenceInfoCount, and a null string is
			// raised as qaerr_UNEXPECTEDRESPONSE.
			String sGetLicenceInfo = getLicenceInfoNative(iWorkHandle, sIsoCode, iLicenceInfoIndex);
			if (sGetLicenceInfo == null)
			    throw new QasException("The licence information could not be returned", QasException.qaerr_UNEXPECTEDRESPONSE, QasException.qaerrlvl_warning);
			return sGetLicenceInfo;
		}
		catch (UnsatisfiedLinkError exc)
		{
			throw new QasException(exc.toString(), QasException.qaerr_LINKERROR, QasException.qaerrlvl_error);
		}
	}

	private native String getLicenceInfoNative(int iWorkHandle, String sIsoCode, int iLicenceInfoIndex) throws QasException;

	public String[] getAllLicenceInfo(int iWorkHandle, String sIsoCode) throws QasException
	{
		try
		{
			// Unlike getLayouts and getCountries, this array method rejects a null result.
			String[] sGetAllLicenceInfo = getAllLicenceInfoNative(iWorkHandle, sIsoCode);
			if (sGetAllLicenceInfo == null)
			    throw new QasException("The licence information could not be returned", QasException.qaerr_UNEXPECTEDRESPONSE, QasException.qaerrlvl_warning);
			return sGetAllLicenceInfo;
		}
		catch (UnsatisfiedLinkError exc)
		{
			throw new QasException(exc.toString(), QasException.qaerr_LINKERROR, QasException.qaerrlvl_error);
		}
	}

	private native String[] getAllLicenceInfoNative(int iWorkHandle, String sIsoCode) throws QasException;

	public String[] qaSystemInfo() throws QasException
	{
		try
		{
			// Takes no handle, and nothing in the Java code stops it being called before startup
			// or open.
			String[] sQaSystemInfo = qaSystemInfoNative();
			if (sQaSystemInfo == null)
			    throw new QasException("The system information could not be returned", QasException.qaerr_UNEXPECTEDRESPONSE, QasException.qaerrlvl_warning);
			return sQaSystemInfo;
		}
		catch (UnsatisfiedLinkError exc)
		{
			throw new QasException(exc.toString(), QasException.qaerr_LINKERROR, QasException.qaerrlvl_error);
		}
	}

	private native String[] qaSystemInfoNative() throws QasException;

	//Searching methods
	public CleanResult clean(int iWorkHandle, String sSearch) throws QasException
	{
		try
		{
		    // Each search method below takes an iSearchHandle, and CleanResult is the only type
		    // here that exposes one; a null result is raised as qaerr_UNEXPECTEDRESPONSE.
		    CleanResult cleanResult = cleanNative(iWorkHandle, sSearch);
		    if (cleanResult == null)
		        throw new QasException("The clean results could not be returned", QasException.qaerr_UNEXPECTEDRESPONSE, QasException.qaerrlvl_warning);
			return cleanResult;
		}
		catch (UnsatisfiedLinkError exc)
		{
			throw new QasException(exc.toString(), QasException.qaerr_LINKERROR, QasException.qaerrlvl_error);
		}
	}

	private native CleanResult cleanNative(int iWorkHandle, String sSearch) throws QasException;

	public void endSearch(int iSearchHandle) throws QasException
	{
		try
		{
			// Nothing in this class ends a search on its own; the caller decides when this runs.
			endSearchNative(iSearchHandle);
		}
		catch (UnsatisfiedLinkError exc)
		{
			throw new QasException(exc.toString(), QasException.qaerr_LINKERROR, QasException.qaerrlvl_error);
		}
	}

	private native void endSearchNative(int iSearchHandle) throws QasException;

	public MatchInfo getMatchInfo(int iSearchHandle) throws QasException
	{
		try
		{
		    MatchInfo matchInfo = getMatchInfoNative(iSearchHandle);
		    if (matchInfo == null)
		        throw new QasException("The match information could not be returned", QasException.qaerr_UNEXPECTEDRESPONSE, QasException.qaerrlvl_warning);
			return matchInfo;
		}
		catch (UnsatisfiedLinkError exc)
		{
			throw new QasException(exc.toString(), QasException.qaerr_LINKERROR, QasException.qaerrlvl_error);
		}
	}

	private native MatchInfo getMatchInfoNative(int iSearchHandle) throws QasException;

	public int formattedLineCount(int iSearchHandle) throws QasException
	{
		try
		{
			return formattedLineCountNative(iSearchHandle);
		}
		catch (UnsatisfiedLinkError exc)
		{
			throw new QasException(exc.toString(), QasException.qaerr_LINKERROR, QasException.qaerrlvl_error);
		}
	}

	private native int formattedLineCountNative(int iSearchHandle) throws QasException;

	public String getFormattedLine(int iSearchHandle, int iFormatIndex) throws QasException
	{
		try
		{
		    // Lines are fetched one index at a time here, while getFormattedAddress returns them
		    // all in one array and does not check that array for null.
		    String sGetFormattedLine = getFormattedLineNative(iSearchHandle, iFormatIndex);
		    if (sGetFormattedLine == null)
		        throw new QasException("The formatted line could not be returned", QasException.qaerr_UNEXPECTEDRESPONSE, QasException.qaerrlvl_warning);
			return sGetFormattedLine;
		}
		catch (UnsatisfiedLinkError exc)
		{
			throw new QasException(exc.toString(), QasException.qaerr_LINKERROR, QasException.qaerrlvl_error);
		}
	}

	private native String getFormattedLineNative(int iSearchHandle, int iFormatIndex) throws QasException;

	public String[] getFormattedAddress(int iSearchHandle) throws QasException
	{
		try
		{
			// A null array is handed back to the caller as is.
			return getFormattedAddressNative(iSearchHandle);
		}
		catch (UnsatisfiedLinkError exc)
		{
			throw new QasException(exc.toString(), QasException.qaerr_LINKERROR, QasException.qaerrlvl_error);
		}
	}

	private native String[] getFormattedAddressNative(int iSearchHandle) throws QasException;

	//Layout methods
	public LayoutLineElements layoutLineElements(int iWorkHandle, String sIsoCode, int iLayoutIndex) throws QasException
	{
		try
		{
		    // Takes a work handle from open plus an ISO code; a null result is raised as
		    // qaerr_UNEXPECTEDRESPONSE.
		    LayoutLineElements layoutLineElements = layoutLineElementsNative(iWorkHandle, sIsoCode, iLayoutIndex);
		    if (layoutLineElements == null)
		        throw new QasException("The layout line elements could not be returned", QasException.qaerr_UNEXPECTEDRESPONSE, QasException.qaerrlvl_warning);
			return layoutLineElements;
		}
		catch (UnsatisfiedLinkError exc)
		{
			throw new QasException(exc.toString(), QasException.qaerr_LINKERROR, QasException.qaerrlvl_error);
		}
	}

	private native LayoutLineElements layoutLineElementsNative(int iWorkHandle, String sIsoCode, int iLayoutIndex) throws QasException;

	public int unusedLineCount(int iSearchHandle) throws QasException
	{
		try
		{
			// Pairs with getUnusedInput, whose index is not checked here against this count.
			return unusedLineCountNative(iSearchHandle);
		}
		catch (UnsatisfiedLinkError exc)
		{
			throw new QasException(exc.toString(), QasException.qaerr_LINKERROR, QasException.qaerrlvl_error);
		}
	}

	private native int unusedLineCountNative(int iSearchHandle) throws QasException;

	public UnusedInput getUnusedInput(int iSearchHandle, int iUnusedIndex) throws QasException
	{
		try
		{
		    UnusedInput unusedInput = getUnusedInputNative(iSearchHandle, iUnusedIndex);
		    if (unusedInput == null)
		        throw new QasException("The unused input could not be returned", QasException.qaerr_UNEXPECTEDRESPONSE, QasException.qaerrlvl_warning);
			return unusedInput;
		}
		catch (UnsatisfiedLinkError exc)
		{
			throw new QasException(exc.toString(), QasException.qaerr_LINKERROR, QasException.qaerrlvl_error);
		}
	}

	private native UnusedInput getUnusedInputNative(int iSearchHandle, int iUnusedIndex) throws QasException;
	
	public UnusedInput[] getAllUnusedInput(int iSearchHandle) throws QasException
	{
		try
		{
			// The native array is returned unchecked, so a caller may receive null as well as an
			// empty array.
			return getAllUnusedInputNative(iSearchHandle);
		}
		catch (UnsatisfiedLinkError exc)
		{
			throw new QasException(exc.toString(), QasException.qaerr_LINKERROR, QasException.qaerrlvl_error);
		}
	}

	private native UnusedInput[] getAllUnusedInputNative(int iSearchHandle) throws QasException;

	/**
	 * Declared before the static block, and static initialisers run in text order, so the name is
	 * already set when loadLibrary runs; System.loadLibrary maps it to a platform file such as
	 * QuickAddress.dll on Windows or libQuickAddress.so on Linux.
	 */
	private static String sLibraryName = "QuickAddress";

	//Load QuickAddress Java library
	static
	{
		try
		{
			// Any Error is caught and printed, so the class still loads without the library; each
			// native call then fails with an UnsatisfiedLinkError that the wrappers turn into
			// qaerr_LINKERROR.
			System.loadLibrary(sLibraryName);
		}
		catch (Error err)
		{
			// Printed to standard error only, and no field records the failure, so the first
			// native call is where calling code learns of it.
			System.err.println(err);
		}
	}

	//QuickAddress workspace open options
	public static final long qabwvflags_NONE  = 0x00000000L;
	/**
	 * The two priority options are separate bits, so OR-ing them gives 0x60000000, while
	 * qabwvflags_NONE at 0 leaves any value unchanged.
	 */
	public static final long qabwvflags_PRIORITISEPOSTCODE = 0x20000000L;
	public static final long qabwvflags_PRIORITISELOCALITY = 0x40000000L;
}
