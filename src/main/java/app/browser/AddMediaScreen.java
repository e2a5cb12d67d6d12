package app.browser;

import app.core.DirectoryLoader;
import app.player.ItemListCanvas;
import core.model.FolderNode;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import midlet.SiteBrowserMIDlet;

/**
 * The browser page: lists one folder of the site's tree at a time.
 */
public final class AddMediaScreen extends ItemListCanvas {

    // singleton instance
    private static AddMediaScreen instance;
    // path of the listed folder, starting and ending with '/'
    private final StringBuffer path = new StringBuffer("/");

    // constructor
    protected AddMediaScreen() {
        super("Browser");
    }

    // constructor-creator method for a singleton instance
    public static synchronized AddMediaScreen getAddMediaInstance() {
        if (instance == null) {
            instance = new AddMediaScreen();
        }
        return instance;
    }

    // lists the given folder; painting waits for the whole listing
    public final synchronized void navigate(String folder) {
        // The path is replaced, not appended to, so the folder passed in must be the full path,
        // starting and ending with '/'.
        path.setLength(0);
        path.append(folder);
        clearItems();
        // A ".." row only below the root, an "Exit" row only at the root; selectIndex(0) then
        // lands on ".." in every subfolder.
        if (!"/".equals(folder)) {
            addItem("..", null, 0, null, false);
        }
        addNodes(this, DirectoryLoader.listFolder(folder));
        if ("/".equals(folder)) {
            addItem("Exit", null, 12, null, false);
        }
        rebuildListImage();
        selectIndex(0);
        repaint();
    }

    /**
     * Adds a row per entry: folders by their target with code 0, files by name with their url and
     * media type, links 8, searches 9, prepared searches 10. With the filter on (index 0) files of
     * unknown type are left out.
     */
    static void addNodes(ItemListCanvas list, Vector nodes) {
        for (int i = 0; i < nodes.size(); ++i) {
            FolderNode node = (FolderNode) nodes.elementAt(i);
            switch (node.getType()) {
                case 0:
                    list.addItem(node.getTarget(), node, 0, null, node.isMarked());
                    break;
                case 1:
                    int code = getMediaType(node.getTarget());
                    // A file of unknown type (-1) is listed only when the filter index is not 0.
                    if (code != -1 || SettingsMenu.getFilterIndex() != 0)
                        list.addItem(node.getName(), node.getTarget(), code, null, node.isMarked());
                    break;
                default:
                    // Other entry types map to type + 6: link 2 gives 8, search 3 gives 9,
                    // prepared search 4 gives 10.
                    list.addItem(node.getName(), node.getTarget(), node.getType() + 6, null, false);
            }
        }
    }

    // lists the current folder again when the items were discarded or never loaded
    public final void advanceProgress() {
        if (getItems() == null) {
            navigate(path.toString());
        }
    }

    protected final synchronized void paint(Graphics g) {
        super.paint(g);
        drawPlaybackBar(g);
    }

    protected final void keyPressed(int keyCode) {
        // -5, -6 and -10 act on the selected row; -7 goes up, and does nothing at the root, where
        // the path is just "/".
        if (keyCode == -5 || keyCode == -6 || keyCode == -10) {
            // The row is handled on its own thread so the key handler returns at once.
            new Thread(new ItemTask(this, getSelectedText())).start();
        } else if (keyCode == -7) {
            if (path.length() > 1) {
                new Thread(new GoUpTask(this)).start();
            }
        } else {
            super.keyPressed(keyCode);
        }
    }

    /**
     * Media type by extension: 1 audio, 2 video, 3 image, 4 text, 7 application, -1 unknown.
     */
    public static int getMediaType(String url) {
        String ext = url.substring(url.lastIndexOf('/') + 1);
        ext = ext.indexOf('.') == -1 ? "" : ext.substring(ext.lastIndexOf('.') + 1).toLowerCase();
        if (inList(ext, "wav au mid kar mp3 jts amr awb imy")) return 1;
        if (inList(ext, "3gp 3gpp mp4")) return 2;
        if (inList(ext, "jpg jpeg png gif")) return 3;
        if (ext.equals("txt")) return 4;
        if (inList(ext, "jar jad")) return 7;
        return -1;
    }

    private static boolean inList(String ext, String list) {
        // Padding both sides with spaces matches whole words only, so "mp" is not found inside
        // "mp3"; the length check keeps an empty extension out.
        return ext.length() > 0 && (" " + list + " ").indexOf(" " + ext + " ") != -1;
    }

    static StringBuffer getPath(AddMediaScreen screen) { return screen.path; }
    static SiteBrowserMIDlet getMidlet() { return midlet; }
}
