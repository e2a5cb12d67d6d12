/*
 * Checks the settings filter. Turned off, it lets Documents/ list the "Data file" row, whose type
 * is unknown. Turned on again, that row is left out. Key -4 opens the settings page and -3 returns
 * to the browser, which then shows the folder listed anew.
 */
package midlet;


import org.junit.Test;

import app.browser.AddMediaScreen;
import app.browser.SettingsMenu;

public class FilterTest
{
	@Test
	public void filterOffListsFilesOfUnknownTypeAfterTheListingIsDiscarded() throws Exception
	{
		AddMediaScreen browser = Phone.startAtRoot();
		Phone.keys(-2, -2, -2, -5);
		Phone.waitRows(browser, "[.., Read me, Apps/]");
		Phone.key(-4);
		SettingsMenu settings = Phone.waitFor(SettingsMenu.class);
		while(!"Filter: OFF".equals(settings.getSelectedText()))
			Phone.key(-2);
		Phone.key(-5);
		Phone.key(-3);
		Phone.waitRows(Phone.waitFor(AddMediaScreen.class), "[.., Read me, Data file, Apps/]");
		Phone.key(-4);
		while(!"Filter: ON".equals(settings.getSelectedText()))
			Phone.key(-1);
		Phone.key(-5);
		Phone.key(-3);
		Phone.waitRows(Phone.waitFor(AddMediaScreen.class), "[.., Read me, Apps/]");
	}
}
