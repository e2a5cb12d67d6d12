/*
 * From the root, four downs select Project page, whose URL is handed to platformRequest. Two more
 * downs select Exit, which ends the MIDlet and saves volume 100, theme 0 and filter 0.
 */
package midlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import app.browser.AddMediaScreen;

public class LinkAndExitTest
{
	@Test
	public void linkRowGoesToThePhoneExitRowSavesAndExits() throws Exception
	{
		AddMediaScreen browser = Phone.startAtRoot();
		Phone.recordRequests();
		Phone.keys(-2, -2, -2, -2, -5);
		Phone.waitUntil("platform request", () -> !Phone.requests.isEmpty());
		assertEquals(Arrays.asList("http://localhost:47801/files/docs/readme.txt"), Phone.requests);
		Phone.keys(-2, -2, -5);
		Phone.waitUntil("exit", Phone::exited);
		assertArrayEquals(new byte[] {100, 0, 0}, Phone.savedSettings());
	}
}
