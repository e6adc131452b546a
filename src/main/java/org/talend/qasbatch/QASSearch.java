/*
 * Cleans one free-text address through a batch address library and returns the formatted result
 * lines. `main` takes an input address, a layout and an ini path, cleans the same address five
 * times while printing each result, then closes. `batchStart` starts the library and opens the ini
 * with the stored layout, keeping the library object and open handle in fields that `getAddress`
 * and `batchStop` rely on. Calls must go `setLayout`, `batchStart`, any number of `getAddress`,
 * then `batchStop`.
 */
package org.talend.qasbatch;

import com.peltetia.batch.CleanResult;
import com.peltetia.batch.QasException;
import com.peltetia.batch.QuickAddress;
import com.peltetia.batch.UnusedInput;

public class QASSearch 
{
	/**
	 * Null means no open session; `batchStart` puts it back to null after any failed open so a
	 * later call retries.
	 */
	private QuickAddress qbatch;

	private String layout;

	/**
	 * Value returned by `open`; only 0 counts as success in `batchStart`, while `batchStop` closes
	 * it whenever it is not negative.
	 */
	private int handle;

	private boolean debug = false;

	/**
	 * 
	 * args
	 * 1 = inputaddress
	 * 2 = layout
	 * 3 = qaworld.ini
	 * 
	 * 5  rue   des   Sapin  sL-2513, Senningerberg LUXEMBOURG
	 * D:/Batchapi4.70/qaworld.ini
	 * 
	 */

	public static void main(String[] args) throws QasException
	{

		// Fewer than three arguments prints usage and stops; arguments after the third are
		// ignored.
		if (args.length < 3) 
		{
			System.out.println("not enough args, should be three ==> \n First: inputaddress (5  rue   des   Sapin  sL-2513, Senningerberg LUXEMBOURG), \n Second: layout (LUX), \n Third: fullpath of qaworld.ini (D:/Batchapi4.70/qaworld.ini)");
			return;
		} 
		else 
		{
			QASSearch qasSearch = new QASSearch();

			qasSearch.setLayout(args[1]);

			if (qasSearch.batchStart(args[2])) 
			{
				// The same address is looked up five times, each result followed by a separator
				// line.
				for (int i = 0; i < 5; i++) {
					for (String line : qasSearch.getAddress(args[0])) {
						System.out.println(line);
					}

					System.out.println("-------");

				}
				qasSearch.batchStop();
			}

		}

	}

	public void setLayout(String layout) 
	{
		this.layout = layout;
	}

	public boolean  batchStart(String iniFileFullPath) 
	{
		// Once a start has succeeded, later calls return true without reopening, so a new ini path
		// or layout is ignored.
		if (qbatch == null) 
		{
			try 
			{
				qbatch = new QuickAddress(0L);
				qbatch.shutdown();
				qbatch.startup(0L);
				// open uses layout, so setLayout must be called before batchStart.
				handle = qbatch.open(iniFileFullPath, layout, QuickAddress.qabwvflags_NONE);

				if (debug)
					System.out.println("slqas.stage.open" + handle + "slqas.stage.layout" + layout);
				// Any nonzero handle is reported as a data file error and the session is dropped.
				switch (handle)
				{ 
				case 0:
					return true;
				default:
					System.err.println("slqas.error.datafiles" + handle);

					qbatch = null;
					return false;
				} 


			} 
			catch (Exception ex)
			{
				// Exceptions from construction, startup or open also clear `qbatch` and report
				// false instead of propagating.
				System.out.println(ex.getMessage());
				qbatch = null;
				return false;
			}     
		}  
		else
		{
			return true;
		}

	}

	public boolean batchStop() 
	{
		// If `close` fails, false is returned and `shutdown` is never reached.
		if (handle > -1) 
		{
			try 
			{
				qbatch.close(handle);
			} 
			catch (QasException qEx) 
			{
				System.out.println(qEx.getMessage());
				return false;
			}
		}

		try 
		{
			qbatch.shutdown();
			return true;
		} 
		catch (QasException qEx) 
		{
			System.out.println(qEx.getMessage());
			return false;
		}

	}

	public String[] getAddress(String input) throws QasException
	{
		// A QasException goes on to the caller, so a failure is not taken for no match.
		return performLookup(handle, input);
	}

	private String[] performLookup(int handle, String input)
			throws QasException
	{
		String[] resultAddress;
		if (debug)
		{
			System.out.println();
			System.out.println("Supplied: " + input);

		}

		CleanResult cleanResult = qbatch.clean(handle, input);
		String resultCode = cleanResult.getReturnCode();

		if (debug)
		{
			// The return code splits at fixed positions: 0–11 generic, 12–19 and 20 onward country
			// info.
			System.out.println("Generic result code: " + resultCode.substring(0, 12));
			System.out.println("Country info: " + resultCode.substring(12, 20) + "-" + resultCode.substring(20));
			System.out.println("Country code: " + cleanResult.getIsoCode());
			System.out.println("Postal code: " + cleanResult.getPostalCode());
			System.out.println();
		}

		// Compared by character code, so a code starting at 'L' or later yields an address and 'K'
		// or earlier yields an empty array.
		if (resultCode.charAt(0) > 'K') 
		{
			int count = qbatch.formattedLineCount(cleanResult.getSearchHandle());

			// Slot 0 holds the 12-character generic code and lines follow from slot 1, so 4
			// formatted lines give an array of 5.
			resultAddress = new String[count + 1];
			resultAddress[0] = resultCode.substring(0, 12);
			if (debug)
			{
				System.out.println("Address returned:");
				System.out.println();

			}
			for (int i = 0; i < count; i++) {
				resultAddress[i + 1] = qbatch.getFormattedLine(cleanResult.getSearchHandle(), i);
				if (debug)
				{
					System.out.println(qbatch.getFormattedLine(cleanResult.getSearchHandle(), i));
				}
			}
			if (debug)
			{
				System.out.println();
				System.out.println("Lines unused:");
				System.out.println();
				// Unused input parts are only inspected and printed in debug mode; they never
				// reach the returned array.
				int unusedCount = qbatch.unusedLineCount(cleanResult.getSearchHandle());
				UnusedInput unused;
				for (int i = 0; i < unusedCount; i++)
				{
					unused = qbatch.getUnusedInput(cleanResult.getSearchHandle(), i);
					System.out.print(unused.getUnusedLine() + " ");
					if (unused.getLineCompleteness() == UnusedInput.unusedcompleteness_COMPLETE)
						System.out.print(" [NOT USED]");
					else
						if (unused.getLineCompleteness() == UnusedInput.unusedcompleteness_PARTIAL)
							System.out.print(" [PARTIALLY USED]");
					if (unused.getLineType() == UnusedInput.unusedtype_ADDRESS)
						System.out.print(" [ADDRESS DATA]");
					else
						if (unused.getLineType() == UnusedInput.unusedtype_NAME)
							System.out.print(" [NAMES DATA]");
					if (unused.getLinePosition() == UnusedInput.unusedstreet_PRESTREET)
						System.out.print(" [PRECEDES STREET]");
					else
						if (unused.getLinePosition() == UnusedInput.unusedstreet_POSTSTREET)
							System.out.print(" [FOLLOWS STREET]");
					if (unused.isCareOf()) {
						System.out.print(" [\"CARE OF\" PREFIX]");
					}
					if (unused.isPremiseSuffix()) {
						System.out.print(" [PREMISE SUFFIX]");
					}
					System.out.println();
					System.out.println();
				}
			}

		}
		else
		{
			resultAddress = new String[0];
		}

		// The search is ended on both match and no-match paths, but not if an earlier library call
		// throws.
		qbatch.endSearch(cleanResult.getSearchHandle());
		return resultAddress;
	}
}
