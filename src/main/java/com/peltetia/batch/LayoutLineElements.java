package com.peltetia.batch;

import java.io.Serializable;

/** Returns layout line elements information
 *
 */
public final class LayoutLineElements implements Serializable
{
	public String getLineLabel()
	{
		return lineLabel;
	}

	public long getLineFlags()
	{
		return flags;
	}
	
	public String toString()
	{
		//Returns the object as a string
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getName());
		sb.append("@");
		sb.append(lineLabel);
		sb.append(",");
		sb.append(flags);
		return sb.toString();
	}
	
	//Layout line contributor types
	public static final long element_ADDRESS = 0;
	/**
	 * These are consecutive values, not single bits: 3 is 1 | 2 and 0 sets no bit, so a bitwise
	 * test cannot tell them apart.
	 */
	public static final long element_NAME = 1;
	public static final long element_DATAPLUS = 2;
	public static final long element_ANCILLARY = 3;

	private String lineLabel = "";
	private long flags = 0;
}
