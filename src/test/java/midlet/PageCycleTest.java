/*
 * Left and right cycle four pages. From the browser at index 1, -4 moves through indexes 2, 3, 0
 * and back to 1, and -3 runs the other way. A tap on the top bar shows the player. Key '#' exits
 * with the default settings saved.
 */
package midlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.microemu.MIDletBridge;

import app.browser.AddMediaScreen;
import app.browser.SettingsMenu;
import app.lyrics.AboutPage;
import app.player.NowPlayingScreen;

public class PageCycleTest
{
	/**
	 * Waits for the page, then checks the MIDlet's current index for it.
	 */
	static void shows(Class<?> page, int dot) throws Exception
	{
		Phone.waitFor(page);
		assertEquals(dot, ((SiteBrowserMIDlet)MIDletBridge.getCurrentMIDlet()).getCurrentIndex());
	}

	@Test
	public void leftAndRightCycleTheFourPagesTopBarShowsPlayerPoundExits() throws Exception
	{
		Phone.startAtRoot();
		Phone.key(-4);
		shows(SettingsMenu.class, 2);
		Phone.key(-4);
		shows(AboutPage.class, 3);
		Phone.key(-4);
		shows(NowPlayingScreen.class, 0);
		Phone.key(-4);
		shows(AddMediaScreen.class, 1);
		Phone.key(-3);
		shows(NowPlayingScreen.class, 0);
		Phone.key(-3);
		shows(AboutPage.class, 3);
		Phone.key(-3);
		shows(SettingsMenu.class, 2);
		// A tap 3 pixels from the top hits the top bar, which shows the player page.
		Phone.tap(60, 3);
		shows(NowPlayingScreen.class, 0);
		Phone.key(-4);
		shows(AddMediaScreen.class, 1);

		Phone.key('#');
		Phone.waitUntil("exit", Phone::exited);
		assertArrayEquals(new byte[] {100, 0, 0}, Phone.savedSettings());
	}
}
