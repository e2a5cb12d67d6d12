package app.search;

import app.SoftKeyCanvas;
import app.player.MultiTapInput;
import app.core.ScrollBanner;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import midlet.SiteBrowserMIDlet;

public final class SearchScreen extends MultiTapInput {

    /**
     * Kept across create() calls; create only swaps parent and query and clears the shared text
     * buffer.
     */
    private static SearchScreen instance;
    private SoftKeyCanvas parent;
    // url of the search
    private String query;

    // constructor
    protected SearchScreen() {
        super("Search");
    }

    // draws title and search query screen
    protected final void paint(Graphics g) {
        super.paint(g);
        drawPlaybackBar(g);
    }

    // sends search request when a soft key is pressed
    protected final void keyPressed(int keyCode) {
        // Checked before the superclass sees the key, so '#' never goes into the query text.
        if (keyCode == Canvas.KEY_POUND) { // '#' goes back to previous page
            midlet.showPage(parent);
            return;
        }

        super.keyPressed(keyCode);

        int op = getGameAction(keyCode);
        // Digits count as text input even if they map to a direction game action.
        if ((op != Canvas.UP && op != Canvas.RIGHT && op != Canvas.LEFT && op != Canvas.DOWN) || (keyCode >= '0' && keyCode <= '9')) {
            // send the search request
            if ((keyCode == -5 || keyCode == -6 || keyCode == -10) && !app.browser.OptionsMenu.busy) {
                // Set before the thread starts, so a second press cannot start another search.
                app.browser.OptionsMenu.busy = true;
                Thread th = new Thread(new SearchTask(this));
                th.start();
            }
            return;
        }
        // back to previous page if a direction key is pressed
        midlet.showPage(parent);
    }

    // constructor-creator method for a singleton instance
    public static synchronized SearchScreen create(SoftKeyCanvas parent, String query) {
        if (instance == null) {
            instance = new SearchScreen();
        }
        instance.parent = parent;
        instance.query = query;
        // The text buffer is static in the superclass, so clearing it also clears what other input
        // screens share.
        text.setLength(0);
        return instance;
    }

    static String getQuery(SearchScreen searchScreen) { return searchScreen.query; }
    static StringBuffer getTextBuffer() { return text; }
    static SoftKeyCanvas getParent(SearchScreen searchScreen) { return searchScreen.parent; }
    static SiteBrowserMIDlet getMidlet() { return midlet; }
    static ScrollBanner getNotifier() { return navigator; }
}
