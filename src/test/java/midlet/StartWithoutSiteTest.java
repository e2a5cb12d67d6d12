/*
 * With no site running, launch ends on an ErrorPage that cannot connect, and '5' there ends the
 * app, so after 500 ms the current MIDlet is no longer a SiteBrowserMIDlet.
 */
package midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.lyrics.ErrorPage;
import app.player.TextScreen;

public class StartWithoutSiteTest
{
	@Test
	public void unreachableSiteEndsOnErrorPageThatExits() throws Exception
	{
		Phone.launch();
		ErrorPage error = Phone.waitFor(ErrorPage.class);
		assertEquals("Unable to connect.", Phone.field(error, TextScreen.class, "text"));
		Phone.key('5');
		Thread.sleep(500);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof SiteBrowserMIDlet);
	}
}
