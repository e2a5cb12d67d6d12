/*
 * For each file type, selects a row and checks the options menu it opens, then cancels back to the
 * browser. open always presses -7 first: at the root this changes nothing, and in a folder it
 * returns to the root. It then moves down to the named folder and enters it.
 */
package midlet;


import org.junit.Test;

import app.browser.AddMediaScreen;
import app.browser.OptionsMenu;

public class OptionsTest
{
	static AddMediaScreen browser;

	/** Selects the row, checks the options offered, then cancels back to the browser. */
	static void offers(String row, String options) throws Exception
	{
		// The wanted row must come later than the selected one, as only down is pressed.
		while(!row.equals(browser.getSelectedText()))
			Phone.key(-2);
		Phone.key(-5);
		OptionsMenu menu = Phone.waitFor(OptionsMenu.class);
		Phone.waitRows(menu, options);
		while(!"Cancel".equals(menu.getSelectedText()))
			Phone.key(-2);
		Phone.key(-5);
		Phone.waitFor(AddMediaScreen.class);
	}

	static void open(String folder, String rows) throws Exception
	{
		Phone.key(-7);
		Phone.waitRows(browser, Phone.ROOT);
		while(!folder.equals(browser.getSelectedText()))
			Phone.key(-2);
		Phone.key(-5);
		Phone.waitRows(browser, rows);
	}

	@Test
	public void eachFileTypeOffersItsOptionsAndCancelReturns() throws Exception
	{
		browser = Phone.startAtRoot();
		open("Music/", "[.., Morning Song, Night Song, Instrumental, Lost Song, All songs]");
		offers("Morning Song", "[Download n Play, Download, Play (Not recommended), Cancel]");
		open("Videos/", "[.., Clip, Live Stream]");
		offers("Clip", "[Download n Play, Download, Play (Not recommended), Cancel]");
		offers("Live Stream", "[Watch Online Video, Play (Not recommended), Cancel]");
		open("Pictures/", "[.., Sunset]");
		offers("Sunset", "[Download, Preview(Fit Screen), Preview, Zoom in, Zoom out, Flip, Rotate Clockwise, "
			+ "Rotate Anticlockwise, Refresh Image, Cancel]");
		open("Documents/", "[.., Read me, Apps/]");
		offers("Read me", "[Show text from start, Current Page, Next Page, Download, Cancel]");
		// Cancel leaves Read me selected; one down and select enter Apps/.
		Phone.keys(-2, -5);
		Phone.waitRows(browser, "[.., Game]");
		offers("Game", "[Download, Cancel]");
	}
}
