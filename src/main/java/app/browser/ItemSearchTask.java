/*
 * Runs on its own thread for a prepared search row. It requests the dynamic path plus the row's
 * stored data over HTTP, parses the reply into a new FolderNode, and shows it in
 * SearchResultsScreen with the browser as parent. OptionsMenu.busy stays set for the whole run and
 * is cleared in finally. On any failure the banner says so and the browser is shown again.
 */
package app.browser;

import app.core.DirectoryLoader;
import app.core.ResourceStrings;
import app.core.ScrollBanner;
import core.model.FolderNode;

import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import lib.xml.parser.TokenParser;

/**
 * Runs the stored query of a prepared search row and shows its results.
 */
final class ItemSearchTask implements Runnable {

    private final ItemTask task;
    ItemSearchTask(ItemTask task) { this.task = task; }

    public final void run() {
        AddMediaScreen browser = ItemTask.getScreen(task);
        OptionsMenu.busy = true;
        HttpConnection conn = null;
        try {
            // The selected row's data is appended directly to the DYNAMIC_PATH string to form the
            // request URL.
            conn = (HttpConnection) Connector.open(ResourceStrings.getString("DYNAMIC_PATH") + browser.getSelectedData());
            TokenParser parser = new TokenParser(new InputStreamReader(conn.openInputStream()));
            parser.skip();
            FolderNode folder = new FolderNode();
            DirectoryLoader.parseFolder(folder, parser.read(64, null, "d"), parser);
            AddMediaScreen.getMidlet().showPage(SearchResultsScreen.show(browser, folder));
        } catch (Exception ex) { // on error show a message and go back
            ScrollBanner.getInstance().setText("Unable to search.");
            AddMediaScreen.getMidlet().showPage(browser);
        } finally {
            OptionsMenu.busy = false;
            try {
                // conn is still null when open failed; an error while closing is ignored.
                if (conn != null) conn.close();
            } catch (Exception ex) {
            }
        }
    }
}
