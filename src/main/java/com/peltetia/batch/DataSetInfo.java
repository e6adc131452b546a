package com.peltetia.batch;

import java.io.Serializable;

/** Returns information about a DataSet
 *
 */
public final class DataSetInfo implements Serializable
{
	public String getIsoCode()
	{
		return isoCode;
	}

	public String getVersion()
	{
		return version;
	}
	
	public String getCopyright()
	{
		return copyright;
	}
	
	public int getDaysLeft()
	{
		return daysLeft;
	}
	
	public int getDataDaysLeft()
	{
		return dataDaysLeft;
	}
	
	public int getLicenceDaysLeft()
	{
		return licenceDaysLeft;
	}
	
	public String toString()
	{
		//Returns the object as a string
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getName());
		sb.append("@");
		sb.append(isoCode);
		sb.append(",");
		sb.append(version);
		sb.append(",");
		sb.append(copyright);
		sb.append(",");
		sb.append("Days left: ");
		sb.append(daysLeft);
		sb.append(",");
		sb.append("Data days left: ");
		sb.append(dataDaysLeft);
		sb.append(",");
		sb.append("Licence days left: ");
		sb.append(licenceDaysLeft);
		return sb.toString();
	}
	
	private String isoCode = "";
	private String version = "";
	private String copyright = "";
	/**
	 * The three counters start at 0, and toString prints that exactly as it would a real zero
	 * count.
	 */
	private int daysLeft = 0;
	private int dataDaysLeft = 0;
	private int licenceDaysLeft = 0;
}
