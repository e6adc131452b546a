/*
 * Describes how a searched address matched: an ISO code, a match type, a confidence score,
 * postcode and address action codes, and three long info words, all read-only through getters. The
 * int results are compared with the constants below, and toString prints the long words in hex.
 */
package com.peltetia.batch;

import java.io.Serializable;

/** Returns match information about a formatted address
 *
 */
public final class MatchInfo implements Serializable
{
	public String getIsoCode()
	{
		return isoCode;
	}
	
	public String getMatchType()
	{
		return matchType;
	}
	
	public int getConfidence()
	{
		return confidence;
	}
	
	public int getPostalCodeAction()
	{
		return postcodeAction;
	}
	
	public int getAddressAction()
	{
		return addressAction;
	}

	public long getGenericInfo()
	{
		return genericInfo;
	}
	
	public long getCountryInfo()
	{
		return countryInfo;
	}
	
	public long getExtendedCountryInfo()
	{
		return extendedCountryInfo;
	}
	
	public String toString()
	{
		//Returns the object as a string
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getName());
		sb.append("@");
		sb.append(isoCode);
		sb.append(",");
		sb.append(matchType);
		sb.append(",");
		sb.append(confidence);
		sb.append(",");
		sb.append(postcodeAction);
		sb.append(",");
		sb.append(addressAction);
		sb.append(",");
		// Long.toHexString treats the value as unsigned and adds no 0x prefix or padding, so 0
		// prints as 0 and -1 prints as ffffffffffffffff.
		sb.append(Long.toHexString(genericInfo));
		sb.append(",");
		sb.append(Long.toHexString(countryInfo));
		sb.append(",");
		sb.append(Long.toHexString(extendedCountryInfo));
		return sb.toString();
	}

	//Match action constants
	public static final int postcodeaction_CORRECTED = 3;
	/**
	 * Postcode action codes rise from NONE 0 to CORRECTED 3 and are exact values to test
	 * getPostalCodeAction against with ==.
	 */
	public static final int postcodeaction_ADDED = 2;
	public static final int postcodeaction_OK = 1;
	public static final int postcodeaction_NONE = 0;
	
	/**
	 * Address action codes reuse the numbers 0 to 3, so comparing getAddressAction with a
	 * postcodeaction_ constant compiles and can match without any error.
	 */
	public static final int addressaction_CORRECTED = 3;
	public static final int addressaction_ENHANCED = 2;
	public static final int addressaction_REFORMATTED = 1;
	public static final int addressaction_NONE = 0;
	
	//Confidence thresholds
	public static final int NO_CONFIDENCE = 0;
	/**
	 * The thresholds are ordered, so a score can be ranked with >=: a confidence of 7 meets
	 * AVERAGE_CONFIDENCE but not HIGH_CONFIDENCE.
	 */
	public static final int AVERAGE_CONFIDENCE = 5;
	public static final int HIGH_CONFIDENCE = 9;
	
	private String isoCode = "";
	private String matchType = "";
	private int confidence = 0;
	private int postcodeAction = 0;
	private int addressAction = 0;
	private long genericInfo = 0;
	private long countryInfo = 0;
	private long extendedCountryInfo = 0;
}
