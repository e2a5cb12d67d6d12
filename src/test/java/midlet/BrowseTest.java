package midlet;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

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
		Phone.keys(-2, -2, -2, -5);
		Phone.waitRows(browser, "[.., Read me, Apps/]");
		Phone.keys(-2, -2, -5);
		Phone.waitRows(browser, "[.., Game]");
		Phone.key(-7);
		Phone.waitRows(browser, "[.., Read me, Apps/]");
		Phone.key(-5);
		Phone.waitRows(browser, Phone.ROOT);
		Phone.key(-7);
		Thread.sleep(300);
		Phone.waitRows(browser, Phone.ROOT);
	}

	@Test
	public void foldersFromTheRecordStore() throws Exception
	{
		Phone.startSite(new File("stubs/site"));
		enterAndLeaveFolders();
		assertTrue(SoftKeyCanvas.enabled);
	}
}
