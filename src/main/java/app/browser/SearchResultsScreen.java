package app.browser;

import app.SoftKeyCanvas;
import app.player.ItemListCanvas;
import core.model.FolderNode;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Lists a search result tree the way the browser lists a folder.
 */
public final class SearchResultsScreen extends ItemListCanvas {

    // singleton instance
    private static SearchResultsScreen instance;
    // page returned to from the top of the results
    private SoftKeyCanvas parent;
    // folders opened from the top of the results, the listed one last
    private final Vector folders = new Vector();

    // constructor
    protected SearchResultsScreen() {
        super("Results");
    }

    // constructor-creator method for a singleton instance
    public static synchronized SearchResultsScreen show(SoftKeyCanvas parent, FolderNode results) {
        if (instance == null) {
            instance = new SearchResultsScreen();
        }
        instance.parent = parent;
        // The stack is cleared on every show, so a new search starts at the top of its results.
        instance.folders.removeAllElements();
        instance.open(results);
        return instance;
    }

    // lists the given folder of the results
    private void open(FolderNode folder) {
        // Each open pushes its folder; ".." is offered only when a folder lies above it.
        folders.addElement(folder);
        clearItems();
        if (folders.size() > 1) {
            addItem("..", null, 0, null, false);
        }
        AddMediaScreen.addNodes(this, folder.getChildren());
        rebuildListImage();
        selectIndex(0);
        repaint();
    }

    // lists the folder above, or returns to the parent page from the top
    private void goUp() {
        // Example: [top, A, B] drops B, then also drops A because open pushes it again, giving
        // [top, A].
        if (folders.size() > 1) {
            folders.removeElementAt(folders.size() - 1);
            FolderNode folder = (FolderNode) folders.lastElement();
            folders.removeElementAt(folders.size() - 1);
            open(folder);
        } else {
            midlet.showPage(parent);
        }
    }

    protected final void paint(Graphics g) {
        super.paint(g);
        drawPlaybackBar(g);
    }

    protected final void keyPressed(int keyCode) {
        if (keyCode == -5 || keyCode == -6 || keyCode == -10) {
            // The ".." row carries code 0 with null data, so it has to be checked before the
            // folder case.
            if ("..".equals(getSelectedText())) {
                goUp();
            } else if (getSelectedCode() == 0) {
                open((FolderNode) getSelectedData());
            } else if (getItemCount() > 0) {
                midlet.showPage(OptionsMenu.create(this));
            }
        } else if (keyCode == -7) {
            // At the top, -7 returns to the page the search came from.
            goUp();
        } else {
            super.keyPressed(keyCode);
        }
    }
}
