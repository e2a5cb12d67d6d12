/*
 * Runs a search off the UI thread. It builds a URL from the screen's query path and typed text,
 * parses the XML reply into a FolderNode and shows it on a results screen. Any failure, including
 * blank input, shows "Unable to search." and returns to the parent screen. OptionsMenu.busy is
 * held for the whole run and cleared in finally.
 */
package app.search;

import app.browser.SearchResultsScreen;
import app.core.DirectoryLoader;
import app.core.ResourceStrings;
import core.model.FolderNode;

import lib.xml.parser.TokenParser;
import lib.xml.parser.ParseNode;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class SearchTask implements Runnable {

    private final SearchScreen owner;
    SearchTask(SearchScreen owner) { this.owner = owner; }

    public final void run() {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        app.browser.OptionsMenu.busy = true;
        HttpConnection conn = null;
        InputStream stream = null;
        TokenParser parser = null;
        try {
            // Blank or whitespace-only input throws so that it takes the same error path as a
            // network failure.
            if (SearchScreen.getTextBuffer().toString().trim().equals("")) {
                throw new Exception();
            }

            // Spaces are turned into plus signs: typed text " red car " trims to "red car" and is
            // sent as "?q=red+car".
            String uri = ResourceStrings.getString("DYNAMIC_PATH")+ SearchScreen.getQuery(owner) + "?q=" + SearchScreen.getTextBuffer().toString().trim().replace(' ', '+');
            conn = (HttpConnection) Connector.open(uri);
            parser = new TokenParser(new InputStreamReader(stream = conn.openInputStream()));
            ParseNode node = null;
            // Skips to the content before reading the "d" element, whose children describe the
            // results.
            parser.skip();

            // read the "d" element
            node = parser.read(64, null, "d");

            // create the tree for browser
            FolderNode folder = new FolderNode();
            // Fills the new folder from the parser before the results screen is built, so the
            // screen gets a complete tree.
            DirectoryLoader.parseFolder(folder, node, parser);
            SearchResultsScreen resultScreen = SearchResultsScreen.show(SearchScreen.getParent(owner), folder);
            SearchScreen.getMidlet().showPage(resultScreen);
        } catch (Exception ex) { // on error show a message and go back
            SearchScreen.getNotifier().setText("Unable to search.");
            SearchScreen.getMidlet().showPage(SearchScreen.getParent(owner));
        } finally {
            // Cleared here so a failed search still lets the next one start.
            app.browser.OptionsMenu.busy = false;
            try {
                if (stream != null) stream.close();
                if (conn != null) conn.close();
            } catch (Exception e) {
            }
        }
    }
}
