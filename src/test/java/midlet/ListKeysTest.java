/*
 * Checks list keys at the root. Up wraps from the first row to Exit, and down wraps back. Key '7'
 * cycles through rows starting with p, q, r or s. Taps select a row only inside the rows, and a
 * second tap on the selected row opens it.
 */
package midlet;

import static org.junit.Assert.assertEquals;


import org.junit.Test;

import app.SoftKeyCanvas;
import app.browser.AddMediaScreen;

public class ListKeysTest
{
	@Test
	public void arrowsWrapKeypadJumpsAndPointerMoves() throws Exception
	{
		AddMediaScreen browser = Phone.startAtRoot();
		Phone.key(-1);
		assertEquals("Exit", browser.getSelectedText());
		Phone.key(-2);
		assertEquals("Music/", browser.getSelectedText());
		Phone.key('7');
		assertEquals("Pictures/", browser.getSelectedText());
		// The second press lands on Project page; two more pass through Search the site and wrap
		// back to Pictures/.
		Phone.key('7');
		assertEquals("Project page", browser.getSelectedText());
		Phone.keys('7', '7');
		assertEquals("Pictures/", browser.getSelectedText());

		// Rows start one font height plus 7 pixels down; a tap 2 pixels into row 3 selects
		// Documents/.
		int row = SoftKeyCanvas.getFont().getHeight(), top = row + 7;
		Phone.tap(50, top + 3 * row + 2);
		assertEquals("Documents/", browser.getSelectedText());
		// Row 9 lies past the seven root rows, so the selection does not change.
		Phone.tap(50, top + 9 * row + 2);
		assertEquals("Documents/", browser.getSelectedText());
		Phone.drag(50, top + 9 * row + 2 - SoftKeyCanvas.getScreenHeight() / 2 - 1);
		assertEquals("Project page", browser.getSelectedText());

		Phone.tap(50, top + 0 * row + 2);
		Phone.tap(50, top + 0 * row + 2);
		Phone.waitRows(browser, "[.., Morning Song, Night Song, Instrumental, Lost Song, All songs]");
		Phone.key('6');
		assertEquals("Morning Song", browser.getSelectedText());
		Phone.key('6');
		assertEquals("Night Song", browser.getSelectedText());
		// Key '1' selects the .. row here.
		Phone.key('1');
		assertEquals("..", browser.getSelectedText());
	}
}
