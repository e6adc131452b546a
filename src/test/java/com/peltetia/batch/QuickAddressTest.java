/*
 * Tests QuickAddress against the library data named by the ini path, covering layouts, installed
 * countries, data set and licence details, cleaning, match details, formatted and unused lines,
 * work handles and shutdown. Each test starts from the state that start() sets up: the library
 * restarted and one work handle opened with the LUX layout. Failures are checked through
 * assertFails, which tests both the error number and the error level. Day counts are worked out
 * from today with daysTo, so the expected values hold whatever day the tests run.
 */
package com.peltetia.batch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class QuickAddressTest
{
	private static final String INI = "stubs/qaworld.ini";

	private QuickAddress qa;

	private int workHandle;

	@Before
	public void start() throws QasException
	{
		// A QuickAddress built with 0L is already running, because the shutdown below would
		// otherwise throw NOTRUNNING. The shutdown and startup pair clears handles left by earlier
		// work, so open gives handle 0, which the handle numbering tests rely on.
		qa = new QuickAddress(0L);
		qa.shutdown();
		qa.startup(0L);
		workHandle = qa.open(INI, "LUX", QuickAddress.qabwvflags_NONE);
	}

	/**
	 * Runs the call and checks it throws QasException with the given number at error level; any
	 * other exception type, or no exception, fails the test.
	 */
	private static void assertFails(int code, ThrowingRunnable call)
	{
		QasException exc = assertThrows(QasException.class, call);
		assertEquals(code, exc.getErrorNumber());
		assertEquals(QasException.qaerrlvl_error, exc.getErrorLevel());
	}

	/**
	 * Signed whole days from today to an ISO yyyy-MM-dd date; it is negative once the date has
	 * passed and 0 on the day itself.
	 */
	private static int daysTo(String date)
	{
		return (int) ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(date));
	}

	/**
	 * Each call runs a new clean, so it leaves one more search open.
	 */
	private MatchInfo matchOf(String sSearch) throws QasException
	{
		return qa.getMatchInfo(qa.clean(workHandle, sSearch).getSearchHandle());
	}

	@Test
	public void layoutsOfTheIni() throws QasException
	{
		// Layout indexes start at 0: with two layouts, index 1 is FRA and index 2 is out of range.
		// getLayouts returns them in index order.
		assertEquals(2, qa.layoutCount(INI));
		assertEquals("FRA", qa.getLayout(INI, 1));
		assertArrayEquals(new String[] { "LUX", "FRA" }, qa.getLayouts(INI));
		assertFails(QasException.qaerr_LAYOUTRANGE, () -> qa.getLayout(INI, 2));
		assertFails(QasException.qaerr_FILEOPEN, () -> qa.getLayouts("missing.ini"));
	}

	@Test
	public void installedCountries() throws QasException
	{
		assertEquals(2, qa.countryCount(workHandle));
		// Country's toString joins the class name, ISO code and country name.
		assertEquals("com.peltetia.batch.Country@FRA,France", qa.getCountry(workHandle, 1).toString());
		assertEquals("LUX", qa.getCountries(workHandle)[0].getIsoCode());
		assertFails(QasException.qaerr_COUNTRYRANGE, () -> qa.getCountry(workHandle, 2));
	}

	@Test
	public void dataSetInfoCountsDaysLeft() throws QasException
	{
		DataSetInfo info = qa.dataSetInfo(workHandle, "FRA");
		assertEquals("FRA", info.getIsoCode());
		assertEquals("2026.10", info.getVersion());
		assertEquals("Stand-in data set, no postal data", info.getCopyright());
		assertEquals(daysTo("2027-04-30"), info.getDataDaysLeft());
		assertEquals(daysTo("2027-02-28"), info.getLicenceDaysLeft());
		// The overall days left matches the licence figure, which is the nearer of the two expiry
		// counts in this data set.
		assertEquals(daysTo("2027-02-28"), info.getDaysLeft());
		assertFails(QasException.qaerr_INVALIDCOUNTRY, () -> qa.dataSetInfo(workHandle, "DEU"));
	}

	@Test
	public void licenceInfo() throws QasException
	{
		String[] lines = qa.getAllLicenceInfo(workHandle, "LUX");
		assertEquals(qa.licenceInfoCount(workHandle, "LUX"), lines.length);
		// The last licence line reports the licence days left, and the index equal to the count is
		// the first one out of range.
		assertEquals("Licence days left: " + daysTo("2027-11-30"), qa.getLicenceInfo(workHandle, "LUX", lines.length - 1));
		assertFails(QasException.qaerr_OUTOFRANGE, () -> qa.getLicenceInfo(workHandle, "LUX", lines.length));
		assertFails(QasException.qaerr_INVALIDCOUNTRY, () -> qa.licenceInfoCount(workHandle, "DEU"));
	}

	@Test
	public void systemInfoTellsTheLibraryState() throws QasException
	{
		// Calling startup while already running replaces the flags and keeps the open work handle,
		// as the later lines show.
		qa.startup(5L);
		qa.clean(workHandle, "Senningerberg");
		String[] info = qa.qaSystemInfo();
		assertTrue(info[0].startsWith("Stand-in"));
		assertEquals("Startup flags: 0x5", info[1]);
		assertEquals("Open work handles: 1", info[2]);
		assertEquals("Open searches: 1", info[3]);
	}

	@Test
	public void matchInfoFollowsWhatWasFound() throws QasException
	{
		// The input runs the postal code into the street and adds extra spaces, yet the clean
		// still extracts the postal code.
		CleanResult result = qa.clean(workHandle, "5  rue   des   Sapin  sL-2513, Senningerberg LUXEMBOURG");
		assertEquals("T9310000000F0000000400000000", result.getReturnCode());
		assertEquals("L-2513", result.getPostalCode());
		assertEquals("com.peltetia.batch.MatchInfo@LUX,T,9,3,1,f,4,0", qa.getMatchInfo(result.getSearchHandle()).toString());

		MatchInfo plain = matchOf("5 rue des Sapin, Senningerberg, L-2513, Luxembourg");
		assertEquals(MatchInfo.postcodeaction_OK, plain.getPostalCodeAction());
		assertEquals(MatchInfo.addressaction_NONE, plain.getAddressAction());

		// Giving only a locality and country yields match type O, no postal code action and less
		// than average confidence.
		MatchInfo countryOnly = matchOf("Senningerberg, lux");
		assertEquals("O", countryOnly.getMatchType());
		assertEquals(MatchInfo.postcodeaction_NONE, countryOnly.getPostalCodeAction());
		assertTrue(countryOnly.getConfidence() < MatchInfo.AVERAGE_CONFIDENCE);

		// A return code starting with K goes with no confidence and no formatted lines.
		CleanResult none = qa.clean(workHandle, "Senningerberg");
		assertEquals('K', none.getReturnCode().charAt(0));
		assertEquals(MatchInfo.NO_CONFIDENCE, qa.getMatchInfo(none.getSearchHandle()).getConfidence());
		assertEquals(0, qa.formattedLineCount(none.getSearchHandle()));
	}

	@Test
	public void formattedAddressIsTheFormattedLines() throws QasException
	{
		int search = qa.clean(workHandle, "5 rue des Sapin, L-2513 Senningerberg, Luxembourg").getSearchHandle();
		String[] lines = qa.getFormattedAddress(search);
		assertArrayEquals(new String[] { "5 rue des Sapin", "Senningerberg", "L-2513", "Luxembourg" }, lines);
		// getFormattedLine with index i gives the same text as element i of getFormattedAddress.
		for (int i = 0; i < lines.length; i++)
			assertEquals(lines[i], qa.getFormattedLine(search, i));
		assertFails(QasException.qaerr_OUTOFRANGE, () -> qa.getFormattedLine(search, lines.length));
	}

	@Test
	public void unusedInputKeepsWhatDidNotFit() throws QasException
	{
		// Only three pieces of this input fit nowhere in the layout, so three unused lines are
		// expected.
		int search = qa.clean(workHandle, "c/o Jean Muller, 5 rue des Sapin, Batiment A, Etage 2, B, L-2513 Senningerberg, Luxembourg").getSearchHandle();
		UnusedInput[] unused = qa.getAllUnusedInput(search);
		assertEquals(3, qa.unusedLineCount(search));
		assertEquals("com.peltetia.batch.UnusedInput@c/o Jean Muller,1,2,1,true,false", unused[0].toString());
		assertEquals("com.peltetia.batch.UnusedInput@B,1,1,2,false,true", qa.getUnusedInput(search, 1).toString());
		assertEquals("com.peltetia.batch.UnusedInput@Senningerberg,2,1,2,false,false", unused[2].toString());
		assertFails(QasException.qaerr_OUTOFRANGE, () -> qa.getUnusedInput(search, 3));
	}

	@Test
	public void layoutLineElementsOfTheHandlesLayout() throws QasException
	{
		int france = qa.open(INI, "FRA", QuickAddress.qabwvflags_NONE);
		// Line index 3 is the fourth line of the FRA layout and the last valid index; index 4 is
		// out of range.
		LayoutLineElements line = qa.layoutLineElements(france, "FRA", 3);
		assertEquals("Address Line 4", line.getLineLabel());
		assertEquals(LayoutLineElements.element_ANCILLARY, line.getLineFlags());
		// The work handle was opened with the LUX layout, so asking it for FRA lines fails as an
		// invalid country.
		assertFails(QasException.qaerr_INVALIDCOUNTRY, () -> qa.layoutLineElements(workHandle, "FRA", 0));
		assertFails(QasException.qaerr_OUTOFRANGE, () -> qa.layoutLineElements(france, "FRA", 4));
	}

	@Test
	public void workspacesWithFlagsWorkSideBySide() throws QasException
	{
		// Handle 0 is taken by workHandle, so new handles come out as 1 and 2, and handles opened
		// with different flags can be used side by side.
		assertEquals(1, qa.open(INI, "FRA", QuickAddress.qabwvflags_PRIORITISEPOSTCODE));
		assertEquals(2, qa.open(INI, "FRA", QuickAddress.qabwvflags_PRIORITISELOCALITY));
		assertEquals("75008", qa.clean(2, "12 avenue des Champs, 75008 Paris").getPostalCode());
		assertEquals("L-2513", qa.clean(workHandle, "L-2513 Senningerberg").getPostalCode());
		qa.close(workHandle);
		assertFails(QasException.qaerr_BADHANDLE, () -> qa.clean(workHandle, "Senningerberg"));
		// Once handle 0 is closed, the next open reuses that number.
		assertEquals(0, qa.open(INI, "FRA", QuickAddress.qabwvflags_NONE));
	}

	@Test
	public void unknownHandlesAndNullStringsThrow()
	{
		// Handle 7 was never opened, so it is unknown both as a work handle and as a search
		// handle.
		assertFails(QasException.qaerr_BADHANDLE, () -> qa.close(7));
		assertFails(QasException.qaerr_BADHANDLE, () -> qa.getMatchInfo(7));
		assertFails(QasException.qaerr_BADPARAMETER, () -> qa.clean(workHandle, null));
		assertFails(QasException.qaerr_BADPARAMETER, () -> qa.dataSetInfo(workHandle, null));
		assertFails(QasException.qaerr_INVALIDLAYOUT, () -> qa.open(INI, null, QuickAddress.qabwvflags_NONE));
	}

	@Test
	public void shutdownEndsHandlesAndLaterCalls() throws QasException
	{
		int search = qa.clean(workHandle, "Senningerberg").getSearchHandle();
		qa.shutdown();
		// After shutdown, calls on existing handles and on ini files alike fail as not running,
		// and so does a second shutdown.
		assertFails(QasException.qaerr_NOTRUNNING, () -> qa.formattedLineCount(search));
		assertFails(QasException.qaerr_NOTRUNNING, () -> qa.layoutCount(INI));
		assertFails(QasException.qaerr_NOTRUNNING, () -> qa.shutdown());
		qa.startup(0L);
		// A restart does not bring back searches from before the shutdown; they now fail as bad
		// handles.
		assertFails(QasException.qaerr_BADHANDLE, () -> qa.endSearch(search));
		assertEquals(0, qa.open(INI, "LUX", QuickAddress.qabwvflags_NONE));
	}

	@Test
	public void missingLibraryGivesLinkError() throws Exception
	{
		// Runs QASSearch in a separate JVM with only target/classes on the classpath; it expects
		// exit status 0 and the link error number, in brackets, in the combined output.
		Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
			"org.talend.qasbatch.QASSearch", "Senningerberg", "LUX", INI).redirectErrorStream(true).start();
		String output = new String(child.getInputStream().readAllBytes());
		assertEquals(0, child.waitFor());
		assertTrue(output, output.contains("[" + QasException.qaerr_LINKERROR + "]"));
	}
}
