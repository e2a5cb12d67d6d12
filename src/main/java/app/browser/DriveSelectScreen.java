/*
 * Lets the user pick a file system root and downloads a URL there on a background thread. open
 * reuses the single instance: it stores the parent page, URL and code, then refills the rows from
 * FileSystemRegistry's roots. A select key records the chosen root and starts run on a new thread.
 * run shows the downloader page and downloads. For code 19 it then builds the subtitle URL and
 * hands the saved file to the parent. Any exception shows an error page that leads back to the
 * parent.
 */
package app.browser;

import app.SoftKeyCanvas;
import app.fetch.FileDownloader;
import app.lyrics.ErrorPage;
import app.lyrics.LyricsPage;
import app.player.ItemListCanvas;

import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Graphics;

/**
 * Lists the memory card roots and downloads the file to the chosen one; code 19 plays it after.
 */
public final class DriveSelectScreen extends ItemListCanvas implements Runnable {

    // singleton instance
    private static DriveSelectScreen instance;
    /**
     * Page shown again by key -7, and the page the downloader and error page are built for.
     */
    private SoftKeyCanvas parent;
    /**
     * URL and code are replaced by each open call and read later by run on the download thread.
     */
    private String url;
    private int code;
    /**
     * Set by keyPressed just before the thread starts, so run sees the row chosen at that moment.
     */
    private String root;

    // constructor
    protected DriveSelectScreen() {
        super("Select Drive");
        showCommands = true;
    }

    // constructor-creator method for a singleton instance
    public static synchronized DriveSelectScreen open(SoftKeyCanvas parent, String url, int code) {
        if (instance == null) {
            instance = new DriveSelectScreen();
        }
        instance.parent = parent;
        instance.url = url;
        instance.code = code;
        instance.clearItems();
        for (Enumeration roots = FileSystemRegistry.listRoots(); roots.hasMoreElements();) {
            // A row holds only the root's name, such as "c/", with no data and code -1.
            instance.addItem((String) roots.nextElement(), null, -1, null, false);
        }
        instance.rebuildListImage();
        instance.selectIndex(0);
        return instance;
    }

    protected final void paint(Graphics g) {
        super.paint(g);
        drawPlaybackBar(g);
    }

    protected final void keyPressed(int keyCode) {
        // A download only starts when a row text is selected.
        if ((keyCode == -5 || keyCode == -6 || keyCode == -10) && getSelectedText() != null) {
            root = getSelectedText();
            new Thread(this).start();
        } else if (keyCode == -7) {
            midlet.showPage(parent);
        } else {
            super.keyPressed(keyCode);
        }
    }

    // downloads to the chosen root, then plays the saved file for Download n Play
    public final void run() {
        try {
            FileDownloader downloader = FileDownloader.create(parent, url, "file:///" + root);
            // The downloader page is shown first, because download blocks this thread until the
            // file is saved.
            midlet.showPage(downloader);
            String saved = downloader.download();
            // For this code, the parent is cast to OptionsMenu so it can open the saved file.
            if (code == 19) {
                LyricsPage.getInstance().buildSubtitleUrl(url);
                ((OptionsMenu) parent).openUrl(saved);
            }
        } catch (Exception e) {
            // Every failure, including one from the cast above, ends on the same error page.
            midlet.showPage(ErrorPage.show(parent, "Cannot download!"));
        }
    }
}
