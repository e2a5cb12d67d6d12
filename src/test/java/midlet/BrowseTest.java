package midlet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

import app.SoftKeyCanvas;
import app.browser.AddMediaScreen;

public class BrowseTest
{

	/** Enters folders with select, leaves them with the .. row and with -7; the root has no .. row. */
	static void enterAndLeaveFolders(String... options) throws Exception
	{
		Phone.launch(options);
		AddMediaScreen browser = Phone.waitFor(AddMediaScreen.class);
		Phone.waitRows(browser, Phone.ROOT);
		// Three downs from Music/ select Documents/, and select enters it.
		Phone.keys(-2, -2, -2, -5);
		Phone.waitRows(browser, "[.., Read me, Apps/]");
		Phone.keys(-2, -2, -5);
		Phone.waitRows(browser, "[.., Game]");
		// Key -7 goes up one level, back to Documents/.
		Phone.key(-7);
		Phone.waitRows(browser, "[.., Read me, Apps/]");
		// After a listing the .. row is first and selected, so select goes up to the root.
		Phone.key(-5);
		Phone.waitRows(browser, Phone.ROOT);
		Phone.key(-7);
		// At the root the path is "/", so keyPressed starts no GoUpTask; the pause gives any
		// listing that was wrongly started time to show.
		Thread.sleep(300);
		Phone.waitRows(browser, Phone.ROOT);
	}

	/** Resumes the MIDlet, which loads the structure again, and lists the root anew through Music/. */
	static void resumeAndListTheRoot(String expected) throws Exception
	{
		// Pausing and starting again plays a resume, which loads the structure anew.
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		AddMediaScreen browser = Phone.waitFor(AddMediaScreen.class);
		// Music/ is selected first, and the .. row it lists first leads back to the root.
		Phone.key(-5);
		Phone.waitRows(browser, "[.., Morning Song, Night Song, Instrumental, Lost Song, All songs]");
		Phone.key(-5);
		Phone.waitRows(browser, expected);
	}

	@Test
	public void foldersFromTheRecordStore() throws Exception
	{
		Phone.startSite(new File("stubs/site"));
		enterAndLeaveFolders();
		assertTrue(SoftKeyCanvas.enabled);

		// a structure sent without a length, read again on resume
		Phone.site.stop(0);
		// Every l tag is removed, so the expected root has no Project page row.
		byte[] structure = new String(Files.readAllBytes(new File("stubs/site/structure.xml").toPath()), "UTF-8")
			.replaceAll("<l [^>]*>", "").getBytes("UTF-8");
		HttpServer site = HttpServer.create(new InetSocketAddress(47801), 0);
		site.createContext("/", exchange -> {
			// A length of 0 makes HttpServer send the body chunked, with no Content-Length header.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(structure);
			exchange.close();
		});
		site.start();
		resumeAndListTheRoot("[Music/, Videos/, Pictures/, Documents/, Search the site, Exit]");
		assertFalse(SoftKeyCanvas.enabled);
		site.stop(0);
	}
}
