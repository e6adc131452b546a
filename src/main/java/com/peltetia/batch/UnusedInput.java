/*
 * Describes one input line that a search did not use: the line text, three long codes for
 * completeness, type and street position, and two booleans, all read-only through getters.
 * toString joins them after the class name, so a default instance prints
 * com.peltetia.batch.UnusedInput@,0,0,0,false,false.
 */
package com.peltetia.batch;

import java.io.Serializable;

/** Returns unused line information
 *
 */
public final class UnusedInput implements Serializable
{
	public String getUnusedLine()
	{
		return unusedLine;
	}

	public long getLineCompleteness()
	{
		return lineCompleteness;
	}
	
	public long getLineType()
	{
		return lineType;
	}
	
	public long getLinePosition()
	{
		return linePosition;
	}
	
	public boolean isCareOf()
	{
		return careOf;
	}
	
	public boolean isPremiseSuffix()
	{
		return premiseSuffix;
	}
	
	public String toString()
	{
		//Returns the object as a string
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getName());
		sb.append("@");
		sb.append(unusedLine);
		sb.append(",");
		sb.append(lineCompleteness);
		sb.append(",");
		sb.append(lineType);
		sb.append(",");
		sb.append(linePosition);
		sb.append(",");
		sb.append(careOf);
		sb.append(",");
		sb.append(premiseSuffix);
		return sb.toString();
	}
		
	//Unused line parsing completeness flags
	public static final long unusedcompleteness_NONE = 0;
	public static final long unusedcompleteness_COMPLETE = 1;
	public static final long unusedcompleteness_PARTIAL = 2;

	//Unused line data type flags
	public static final long unusedtype_ADDRESS = 1;
	/**
	 * Type codes start at 1, unlike the completeness and street groups, which each begin with a
	 * NONE value of 0.
	 */
	public static final long unusedtype_NAME = 2;

	//Unused line street position flags
	public static final long unusedstreet_NONE = 0;
	public static final long unusedstreet_PRESTREET = 1;
	public static final long unusedstreet_POSTSTREET = 2;

	//Data
	private String unusedLine = "";
	/**
	 * The default of 0 equals unusedcompleteness_NONE and the position default equals
	 * unusedstreet_NONE, but the lineType default of 0 matches neither unusedtype_ADDRESS 1 nor
	 * unusedtype_NAME 2.
	 */
	private long lineCompleteness = 0;
	private long lineType = 0;
	private long linePosition = 0;
	private boolean careOf = false;
	private boolean premiseSuffix = false;
}
