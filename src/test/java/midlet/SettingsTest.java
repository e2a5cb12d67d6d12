/*
 * Checks the settings menu opened from the browser with -4: ticks mark the chosen theme and
 * filter, a new theme recolours the cached images of pages not on screen, and header rows are
 * passed over. It also checks the About page reached with -3 pressed twice.
 */
package midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import app.browser.AddMediaScreen;
import app.browser.SettingsMenu;
import app.core.ResourceStrings;
import app.core.Theme;
import app.lyrics.AboutPage;
import app.model.ResourceKey;
import app.player.ItemListCanvas;
import app.player.NowPlayingScreen;
import app.player.TextScreen;

public class SettingsTest
{
	@BeforeClass
	public static void launch() throws Exception
	{
		Phone.startAtRoot();
	}

	static String tick(SettingsMenu settings, int row)
	{
		// A row's url holds the tick icon path when the row is chosen and null otherwise.
		return ((ResourceKey)settings.getItems().elementAt(row)).getUrl();
	}

	static int pixel(Object page, Class<?> declaring, String image) throws Exception
	{
		int[] rgb = new int[1];
		((Image)Phone.field(page, declaring, image)).getRGB(rgb, 0, 1, 0, 0, 1, 1);
		// Reads the image's top-left pixel and drops the alpha byte, giving 0xRRGGBB.
		return rgb[0] & 0xffffff;
	}

	@Test
	public void themeAndFilterTicksMoveThemeRepaintsPagesHeadersAreSkipped() throws Exception
	{
		Phone.key(-4);
		SettingsMenu settings = Phone.waitFor(SettingsMenu.class);
		assertEquals("Blue theme", settings.getSelectedText());
		assertEquals("/icons/tick.jpg", tick(settings, 2));
		Phone.keys(-2, -5);
		assertNull(tick(settings, 2));
		assertEquals("/icons/tick.jpg", tick(settings, 3));
		assertEquals(0xfff5eb, Theme.colorPale);
		// Both cached images already show the new pale colour, though neither page is on screen.
		assertEquals(0xfff5eb, pixel(AddMediaScreen.getAddMediaInstance(), ItemListCanvas.class, "listImage"));
		assertEquals(0xfff5eb, pixel(AboutPage.getInstance(), TextScreen.class, "textImage"));

		// From row 3, two presses of -1 reach 'Filter: OFF' and one of -2 returns to 'Blue theme';
		// one -1 from 'Filter: ON' reaches 'Black theme', so the header between them takes no
		// press.
		Phone.keys(-1, -1);
		assertEquals("Filter: OFF", settings.getSelectedText());
		Phone.key(-2);
		assertEquals("Blue theme", settings.getSelectedText());
		Phone.keys(-2, -2, -2, -2);
		assertEquals("Filter: ON", settings.getSelectedText());
		Phone.key(-1);
		assertEquals("Black theme", settings.getSelectedText());
		Phone.keys(-2, -2, -5);
		assertNull(tick(settings, 8));
		assertEquals("/icons/tick.jpg", tick(settings, 9));
		assertEquals(1, SettingsMenu.getFilterIndex());
		Phone.key(-3);
		Phone.waitFor(AddMediaScreen.class);
	}

	@Test
	public void aboutShowsTheInformationScrollsAndPassesDigitsToThePlayer() throws Exception
	{
		Phone.keys(-3, -3);
		AboutPage about = Phone.waitFor(AboutPage.class);
		assertEquals(ResourceStrings.getString("INFORMATION"), Phone.field(about, TextScreen.class, "text"));
		Phone.key(-2);
		// -2 scrolls the text, so the offset grows past 0.
		assertTrue((Integer)Phone.field(about, TextScreen.class, "offset") > 0);
		// '0' on the About page reaches the player and mutes it.
		Phone.key('0');
		assertEquals(true, Phone.field(NowPlayingScreen.getInstance(), NowPlayingScreen.class, "muted"));
		Phone.key(-4);
		Phone.waitFor(NowPlayingScreen.class);
		Phone.key(-4);
		Phone.waitFor(AddMediaScreen.class);
	}
}
