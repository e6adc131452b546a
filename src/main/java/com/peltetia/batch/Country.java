/*
 * Pairs an ISO code with a country description as a read-only value with getters only; toString
 * joins them after the class name and @, so a default instance prints
 * com.peltetia.batch.Country@,.
 */
package com.peltetia.batch;

import java.io.Serializable;

/** Returns information about a country
 *
 */
public final class Country implements Serializable
{
	public String getIsoCode()
	{
		return isoCode;
	}
	
	public String getCountryDescription()
	{
		return countryDescription;
	}
	
	public String toString()
	{
		//Returns the object as a string
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getName());
		sb.append("@");
		sb.append(isoCode);
		sb.append(",");
		sb.append(countryDescription);
		return sb.toString();
	}
	
	private String isoCode = "";
	private String countryDescription = "";
}
