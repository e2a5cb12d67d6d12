package midlet;

import java.io.File;

import org.junit.Test;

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
	}
}
