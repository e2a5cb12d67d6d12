package midlet;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import app.browser.AddMediaScreen;
import app.model.ResourceKey;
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
		List<String> rows = new ArrayList<>();
		Vector items = browser.getItems();
		for(int i = 0; i < items.size(); i++)
			rows.add(((ResourceKey)items.elementAt(i)).getKey());
		assertEquals("[Music/, Videos/, Pictures/, Documents/, Project page, Search the site, Exit]", rows.toString());
	}
}
