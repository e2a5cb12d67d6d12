/*
 * Exercises site search: typing a query with multi-tap keys or the on-screen keypad, listing and
 * opening results, failures that fall back to the browser, and a search row prepared inside a
 * folder. openSearch backs out to the root list and opens its 'Search the site' row, and typed
 * reads the text entered so far.
 */
package midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import app.SoftKeyCanvas;
import app.browser.AddMediaScreen;
import app.browser.OptionsMenu;
import app.browser.SearchResultsScreen;
import app.core.ScrollBanner;
import app.player.MultiTapInput;
import app.search.SearchScreen;

public class SearchTest
{
	static AddMediaScreen browser;

	@BeforeClass
	public static void launch() throws Exception
	{
		browser = Phone.startAtRoot();
	}

	static SearchScreen openSearch() throws Exception
	{
		// -7 first, so the search can be opened from inside a folder.
		Phone.key(-7);
		Phone.waitRows(browser, Phone.ROOT);
		while(!"Search the site".equals(browser.getSelectedText()))
			Phone.key(-2);
		Phone.key(-5);
		return Phone.waitFor(SearchScreen.class);
	}

	static String typed() throws Exception
	{
		// Read with no instance, from MultiTapInput, and turned into a String.
		return Phone.field(null, MultiTapInput.class, "text").toString();
	}

	@Test
	public void searchRowTypesSendsListsResultsAndReturns() throws Exception
	{
		SearchScreen search = openSearch();
		assertEquals("Enter query", Phone.field(search, MultiTapInput.class, "prompt"));
		// The query starts as "search" while the prompt asks for one.
		assertEquals("search", Phone.field(search, SearchScreen.class, "query"));
		// Four presses of '7' give s and three of '6' give o; the 1200 ms pause commits the o, so
		// the next '6' presses begin a new letter, n, rather than cycling on from o.
		Phone.keys('7', '7', '7', '7', '6', '6', '6');
		Thread.sleep(1200);
		Phone.keys('6', '6', '4');
		assertEquals("song", typed());
		Phone.key(-5);
		SearchResultsScreen results = Phone.waitFor(SearchResultsScreen.class);
		// -5 on a result opens its options menu with four entries; three presses of -2 reach
		// Cancel, which returns to the results.
		Phone.waitRows(results, "[Morning Song, Night Song, Lost Song, All songs]");
		Phone.key(-5);
		OptionsMenu menu = Phone.waitFor(OptionsMenu.class);
		Phone.waitRows(menu, "[Download n Play, Download, Play (Not recommended), Cancel]");
		Phone.keys(-2, -2, -2, -5);
		Phone.waitFor(SearchResultsScreen.class);
		Phone.key(-7);
		Phone.waitFor(AddMediaScreen.class);
	}

	@Test
	public void resultFoldersOpenAndClose() throws Exception
	{
		openSearch();
		// Changing key commits the previous letter without a pause: m, u, s, i, c.
		Phone.keys('6', '8', '8', '7', '7', '7', '7', '4', '4', '4', '2', '2', '2');
		assertEquals("music", typed());
		Phone.key(-5);
		SearchResultsScreen results = Phone.waitFor(SearchResultsScreen.class);
		Phone.waitRows(results, "[Music/]");
		// -5 on the folder result lists its rows inside the results screen, and -5 on '..' closes
		// it again; -7 inside the folder also returns to the folder result.
		Phone.key(-5);
		Phone.waitRows(results, "[.., Morning Song, Night Song, Instrumental, Lost Song, All songs]");
		Phone.key(-5);
		Phone.waitRows(results, "[Music/]");
		Phone.key(-5);
		Phone.key(-7);
		Phone.waitRows(results, "[Music/]");
		Phone.key(-7);
		Phone.waitFor(AddMediaScreen.class);
	}

	@Test
	public void emptyQueryOrSilentSiteSaysUnableAndShowsTheBrowser() throws Exception
	{
		openSearch();
		Phone.key(-5);
		Phone.waitFor(AddMediaScreen.class);
		assertEquals("Unable to search.", ScrollBanner.getInstance().getText());
		// The banner is reset so the second check cannot pass on the first message.
		ScrollBanner.getInstance().setText("-");
		openSearch();
		Phone.key('2');
		// The site is stopped after typing a query, so the search itself fails.
		Phone.site.stop(0);
		Phone.key(-5);
		Phone.waitFor(AddMediaScreen.class);
		assertEquals("Unable to search.", ScrollBanner.getInstance().getText());
		Phone.startSite(new File("stubs/site"));
	}

	@Test
	public void multiTapKeysAndOnScreenKeypad() throws Exception
	{
		SearchScreen search = openSearch();
		Phone.keys('2', '2');
		assertEquals("b", typed());
		Thread.sleep(1200);
		Phone.keys('2', '*', '0', '1', -7);
		assertEquals("ba 0", typed());
		// However many spaces are added, the text plus its cursor stays within the screen width
		// less 14 pixels.
		for(int i = 0; i < 60; i++)
			Phone.key('*');
		assertTrue(SoftKeyCanvas.getFont().stringWidth(typed() + "_") <= SoftKeyCanvas.getScreenWidth() - 14);

		// The keypad is ten cells wide: for a 240-pixel screen, cell is (240 + 3) / 10 = 24.
		int row = SoftKeyCanvas.getFont().getHeight(), cell = (SoftKeyCanvas.getScreenWidth() + 3) / 10;
		int keypad = SoftKeyCanvas.getScreenHeight() - (row * 3 + 18) - (row << 1) - 3 + 2;
		// A tap near the top left shows the keypad; its top-left cell types q, and the last cell
		// of the third row hides it again.
		Phone.tap(20, row + 10);
		assertEquals(true, Phone.field(search, MultiTapInput.class, "keypadShown"));
		Phone.keys(-7, -7, -7);
		Phone.tap(2, keypad);
		assertTrue(typed().endsWith("q"));
		Phone.tap(9 * cell + 2, keypad + 2 * (row + 5));
		assertEquals(false, Phone.field(search, MultiTapInput.class, "keypadShown"));
		Phone.tap(20, row + 10);
		// With the keypad shown again, the last cell of its second row leaves the search for the
		// browser.
		Phone.tap(9 * cell + 2, keypad + row + 5);
		Phone.waitFor(AddMediaScreen.class);
	}

	@Test
	public void preparedSearchRowShowsItsResults() throws Exception
	{
		Phone.key(-7);
		Phone.waitRows(browser, Phone.ROOT);
		while(!"Music/".equals(browser.getSelectedText()))
			Phone.key(-2);
		Phone.key(-5);
		Phone.waitRows(browser, "[.., Morning Song, Night Song, Instrumental, Lost Song, All songs]");
		// The row reached by one press of -1 is a prepared search, and -5 opens its results as a
		// SearchResultsScreen.
		Phone.key(-1);
		Phone.key(-5);
		SearchResultsScreen results = Phone.waitFor(SearchResultsScreen.class);
		Phone.waitRows(results, "[Morning Song, Night Song, Lost Song, All songs]");
		Phone.keys(-1, -7);
		Phone.waitFor(AddMediaScreen.class);

		// results without rows keep no selection of the last results
		openSearch();
		Phone.keys('9', '9', -5);
		Phone.waitRows(results, "[]");
		Phone.waitFor(SearchResultsScreen.class);
		assertNull(results.getSelectedText());
		Phone.key(-7);
		Phone.waitFor(AddMediaScreen.class);
	}
}
