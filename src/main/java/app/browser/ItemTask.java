/*
 * Acts on the browser's selected item by its code when run. The ".." entry goes to the parent
 * folder, code 0 opens a folder, code 8 passes the selected data to the platform as a URL, code 9
 * opens a search prompt, code 10 starts an ItemSearchTask thread, code 12 saves and exits, and
 * every other code opens the shared options menu for the browser.
 */
package app.browser;

import app.search.SearchScreen;

import javax.microedition.io.ConnectionNotFoundException;

final class ItemTask implements Runnable {

    private final AddMediaScreen browser;
    private final String itemName;

    ItemTask(AddMediaScreen browser, String itemName) { this.browser = browser; this.itemName = itemName; }

    public final void run() {
        if (!"..".equals(itemName)) {
            if (browser.getSelectedCode() == 0) // entry of a folder
            {
                // The name is appended to the shared path buffer in place, so navigate receives
                // the extended path.
                AddMediaScreen.getPath(browser).append(itemName);
                browser.navigate(AddMediaScreen.getPath(browser).toString());
            } else if (browser.getSelectedCode() == 8) // a URL
            {
                try { // load current URL
                    AddMediaScreen.getMidlet().platformRequest((String) browser.getSelectedData());
                } catch (ConnectionNotFoundException ce) {
                }
            } else if(browser.getSelectedCode() == 9) // search
            {
                SearchScreen searchScreen = SearchScreen.create(browser, (String) AddMediaScreen.getAddMediaInstance().getSelectedData());
                searchScreen.setPrompt("Enter query");
                AddMediaScreen.getMidlet().showPage(searchScreen);
            } else if(browser.getSelectedCode() == 10)
            {
                // The shared busy flag keeps a second search thread from starting while a
                // background job is marked as running.
                if (!OptionsMenu.busy) {
                    Thread th = new Thread(new ItemSearchTask(this));
                    th.start();
                }
            } else if(browser.getSelectedCode() == 12) // EXIT
            {
                AddMediaScreen.getMidlet().saveAndExit();
            } else { // other menu actions
                OptionsMenu option = OptionsMenu.create(AddMediaScreen.getAddMediaInstance());
                AddMediaScreen.getMidlet().showPage(option);
            }
        } else { // load parent folder
            browser.navigate(AddMediaScreen.getPath(browser).toString().substring(0, AddMediaScreen.getPath(browser).toString().lastIndexOf('/', AddMediaScreen.getPath(browser).length() - 2) + 1));
        }
    }

    /**
     * Gives other classes in the package access to the browser through a task.
     */
    static AddMediaScreen getScreen(ItemTask task) { return task.browser; }
}
