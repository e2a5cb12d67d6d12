/*
 * Uses file record stores to change the volume, theme and filter, then holds '#', which exits and
 * saves 80, 1 and 1. The restart keeps the stores. It checks the title theme colour, the volume
 * and both indexes through reflection, since the restarted MIDlet loads classes of its own.
 */
package midlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import app.browser.AddMediaScreen;
import app.browser.SettingsMenu;
import app.player.NowPlayingScreen;

public class PersistTest
{
	@Test
	public void heldPoundSavesVolumeThemeAndFilterForTheNextStart() throws Exception
	{
		Phone.startSite(new File("stubs/site"));
		Phone.launch("--rms", "file");
		Phone.waitRows(Phone.waitFor(AddMediaScreen.class), Phone.ROOT);
		Phone.key(-3);
		Phone.waitFor(NowPlayingScreen.class);
		// Two downs on the player take the volume from 100 to 80, then two rights reach the
		// settings page.
		Phone.keys(-2, -2, -4, -4);
		Phone.waitFor(SettingsMenu.class);
		// These keys set theme and filter to index 1, then -3 returns to the browser.
		Phone.keys(-2, -5, -1, -1, -5, -3);
		Phone.waitFor(AddMediaScreen.class);
		Phone.hold('#');
		Phone.waitUntil("exit", Phone::exited);
		assertArrayEquals(new byte[] {80, 1, 1}, Phone.savedSettings());

		Phone.restart("--rms", "file");
		Phone.waitUntil("title", () -> Phone.current() != null && Phone.current().getClass().getName().equals("app.player.TitleScreen"));
		// Loaded through the running page's class loader, because the test's own copies of these
		// classes are not the restarted MIDlet's.
		Class<?> theme = Phone.current().getClass().getClassLoader().loadClass("app.core.Theme");
		assertEquals(0xfff0e0, theme.getField("colorLight").get(null));
		Phone.waitUntil("browser", () -> Phone.current().getClass().getName().equals("app.browser.AddMediaScreen"));
		Class<?> player = Phone.current().getClass().getClassLoader().loadClass("app.player.NowPlayingScreen");
		assertEquals((byte)80, player.getMethod("getVolume").invoke(player.getMethod("getInstance").invoke(null)));
		Class<?> menu = Phone.current().getClass().getClassLoader().loadClass("app.browser.SettingsMenu");
		assertEquals((byte)1, menu.getMethod("getFilterIndex").invoke(null));
		assertEquals((byte)1, menu.getMethod("getThemeIndex").invoke(null));
	}
}
