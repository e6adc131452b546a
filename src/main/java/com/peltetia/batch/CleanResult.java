/*
 * Holds the outcome of one clean call as a read-only value with getters and no setters: a search
 * handle, the search string, a postal code, an ISO code and a return code. toString joins them
 * with commas, so a default instance prints com.peltetia.batch.CleanResult@,Search handle: -1,,,.
 */
package com.peltetia.batch;

import java.io.Serializable;

/** Returns search information
 *
 */
public final class CleanResult implements Serializable
{
	public int getSearchHandle()
	{
		return searchHandle;
	}
	
	public String getSearchString()
	{
		return searchString;
	}
	
	public String getPostalCode()
	{
		return postcode;
	}
	
	public String getIsoCode()
	{
		return isoCode;
	}
	
	public String getReturnCode()
	{
		return returnCode;
	}
	
	public String toString()
	{
		//Returns the object as a string
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getName());
		sb.append("@");
		sb.append(searchString);
		sb.append(",");
		sb.append("Search handle: ");
		sb.append(searchHandle);
		sb.append(",");
		sb.append(postcode);
		sb.append(",");
		sb.append(isoCode);
		sb.append(",");
		sb.append(returnCode);
		return sb.toString();
	}
	
	/**
	 * Starts at -1 while every string field starts empty, so in a default instance's toString only
	 * the handle shows a value.
	 */
	private int searchHandle = -1;
	private String searchString = "";
	private String postcode = "";
	private String isoCode = "";
	private String returnCode = "";
}
