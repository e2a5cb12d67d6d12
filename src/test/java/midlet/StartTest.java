/*
 * Starts the site from stubs/site and launches the app, expecting the title screen and then the
 * site's root rows. It then checks that the right half of the title bar's last pixel row is a
 * single colour.
 */
package midlet;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.SoftKeyCanvas;
import app.browser.AddMediaScreen;
import app.player.TitleScreen;

public class StartTest
{
	@Test
	public void titleThenRootFolderOfTheSite() throws Exception
	{
		Phone.startSite(new File("stubs/site"));
		Phone.launch();
		Phone.waitFor(TitleScreen.class);
		AddMediaScreen browser = Phone.waitFor(AddMediaScreen.class);
		Phone.waitRows(browser, "[Music/, Videos/, Pictures/, Documents/, Project page, Search the site, Exit]");

		// the title bar's last row, right of the title and dots, is one colour
		int width = SoftKeyCanvas.getScreenWidth();
		// Half the screen width, read from x = width - half at y = font height + 4.
		int[] row = new int[width / 2];
		((Image)Phone.field(null, SoftKeyCanvas.class, "bkg")).getRGB(row, 0, row.length, width - row.length, SoftKeyCanvas.getFont().getHeight() + 4, row.length, 1);
		for(int pixel : row)
			assertEquals(row[0], pixel);
	}
}
