/*
 * Tests QASSearch, both its command line main and the instance calls batchStart, getAddress and
 * batchStop. main's printed output is captured by run, which points System.out at a buffer and
 * restores it afterwards. The instance tests check that lookups fail after a stop and that a
 * failed start can be followed by a good one.
 */
package org.talend.qasbatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.peltetia.batch.QasException;
import com.peltetia.batch.QuickAddress;

public class QASSearchTest
{
	private static final String INI = "stubs/qaworld.ini";

	private static String run(String... args) throws QasException
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush is turned on so everything main prints reaches the buffer before it is read.
		System.setOut(new PrintStream(buffer, true));
		try
		{
			QASSearch.main(args);
		}
		finally
		{
			// Restoring in finally keeps later tests printing to the console even when main
			// throws.
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	public void mainCleansTheAddressFiveTimes() throws QasException
	{
		// Each of the five rounds prints the first twelve characters of the return code, then the
		// formatted lines, then a dashed separator.
		String block = "T9310000000F\n5 rue des Sapin s\nSenningerberg\nL-2513\nLuxembourg\n-------\n";
		assertEquals(block.repeat(5), run("5  rue   des   Sapin  sL-2513, Senningerberg LUXEMBOURG", "LUX", INI));
		// A newly built QuickAddress is expected to report not running once main has returned.
		QasException stopped = assertThrows(QasException.class, () -> new QuickAddress().layoutCount(INI));
		assertEquals(QasException.qaerr_NOTRUNNING, stopped.getErrorNumber());
	}

	@Test
	public void mainFailureBranches() throws QasException
	{
		// With fewer than three arguments main prints a usage message; errors print their text
		// followed by the error number in brackets.
		assertTrue(run("address", "LUX").startsWith("not enough args"));
		assertEquals("The layout is not in the ini file [-8625]\n", run("address", "XXX", INI));
		assertEquals("The ini file could not be opened [-1010]\n", run("address", "LUX", "missing.ini"));
		// When nothing is found, only the separators are printed.
		assertEquals("-------\n".repeat(5), run("nothing to find here", "LUX", INI));
	}

	@Test
	public void callerStartsLooksUpAndStops() throws QasException
	{
		QASSearch search = new QASSearch();
		search.setLayout("FRA");
		assertTrue(search.batchStart(INI));
		// getAddress returns the short return code first, followed by the formatted lines.
		assertArrayEquals(new String[] { "T9110000001B", "12 avenue des Champs", "Paris", "75008", "France" },
			search.getAddress("c/o Marie Dupont, 12 avenue des Champs, 75008 Paris, france"));
		assertTrue(search.batchStop());
		assertThrows(QasException.class, () -> search.getAddress("75008 Paris"));
		// A second batchStop reports false rather than throwing.
		assertFalse(search.batchStop());
	}

	@Test
	public void startAgainAfterAFailedStart() throws QasException
	{
		QASSearch search = new QASSearch();
		search.setLayout("XXX");
		// A start with a layout missing from the ini file returns false and leaves the object
		// ready for another start.
		assertFalse(search.batchStart(INI));
		search.setLayout("LUX");
		assertTrue(search.batchStart(INI));
		assertEquals(3, search.getAddress("L-2513 Senningerberg").length);
	}
}
