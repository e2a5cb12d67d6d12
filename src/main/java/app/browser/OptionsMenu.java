/*
 * Builds and runs a context menu for the item selected on an owner list screen. create refills one
 * shared instance with actions chosen by the owner's selected code and always ends the list with
 * Cancel. keyPressed then maps the menu's own selected code to an action: text pages, a FetchTask
 * thread for image views, playback, a drive chooser for downloads, or a URL handed to the
 * platform. The static busy flag is also set by download and search code; while it is true no
 * FetchTask starts and the playback bar is not drawn.
 */
package app.browser;

import app.player.ImageViewer;
import app.player.ItemListCanvas;
import app.player.NowPlayingScreen;
import app.lyrics.ErrorPage;
import app.lyrics.LyricsPage;
import app.lyrics.TextPage;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class OptionsMenu extends ItemListCanvas {

    /**
     * One menu is reused, and create resets its owner and items on every call.
     */
    private static OptionsMenu instance;
    /**
     * The screen whose selected item the menu acts on; goBack returns to it.
     */
    private ItemListCanvas owner;
    private ImageViewer viewer;
    /**
     * Public so other classes can mark a background job; create and goBack reset it to false.
     */
    public static boolean busy = false;

    // constructor
    protected OptionsMenu() {
        super("Options");
        showCommands = true;
    }

    // constructor-creator method for a singleton instance
    public static synchronized OptionsMenu create(ItemListCanvas owner) {
        if (instance == null) {
            instance = new OptionsMenu();
        }
        instance.owner = owner;
        // The reused instance still holds the previous owner's items, so they are cleared before
        // new ones are added.
        instance.clearItems();
        // Owner codes with no case here, such as 0 or 8, get only the Cancel item.
        switch (instance.owner.getSelectedCode()) {
            case -1:
                instance.addItem("Download", null, 16, null, false);
                break;
            case 1:
            case 2: // media file
                if (((String)instance.owner.getSelectedData()).indexOf("rtsp://")!=0)
                {
                    instance.addItem("Download n Play", null, 19, null, false);
                    instance.addItem("Download", null, 16, null, false);
                } else
                    instance.addItem("Watch Online Video", null, 18, null, false);
                instance.addItem("Play (Not recommended)", null, 15, null, false);
                break;
            case 3: // image file
                instance.addItem("Download", null, 16, null, false);
                instance.addItem("Preview(Fit Screen)", null, 7, null, false);
                instance.addItem("Preview", null, 8, null, false);
                instance.addItem("Zoom in", null, 10, null, false);
                instance.addItem("Zoom out", null, 11, null, false);
                instance.addItem("Flip", null, 12, null, false);
                instance.addItem("Rotate Clockwise", null, 13, null, false);
                instance.addItem("Rotate Anticlockwise", null, 14, null, false);
                instance.addItem("Refresh Image", null, 9, null, false);
                break;
            case 4:
            case 5:
            case 6:
            case 11: // text pages
                instance.addItem("Show text from start", null, 4, null, false);
                instance.addItem("Current Page", null, 5, null, false);
                instance.addItem("Next Page", null, 6, null, false);
                // For text pages, Download is offered only when the owner's selected item is
                // enabled.
                if(instance.owner.isSelectedEnabled())
                    instance.addItem("Download", null, 16, null, false);
                break;
            case 7:
                // Uses code 17 rather than 16, so the URL goes straight to the platform instead of
                // through the drive chooser.
                instance.addItem("Download", null, 17, null, false);
                break;
        }
        instance.addItem("Cancel", null, 1, null, false);
        instance.rebuildListImage();
        // Selects the first item, which is Cancel when the owner's code added nothing.
        instance.selectIndex(0);
        busy = false;
        return instance;
    }

    // draws screen
    protected final void paint(Graphics g) {
        super.paint(g);
        // The playback bar is left out while a background job holds busy.
        if (!busy) {
            drawPlaybackBar(g);
        }
    }

    // sends commands in response to soft keys
    protected final void keyPressed(int keyCode) {
        int op = getGameAction(keyCode);
        // -5, -6 and -10 act as select keys, as on the other screens in this package. Right soft
        // key, left, right, # and codes -8 and -11 go back, and any other key falls through to
        // list navigation.
        if (keyCode == -5 || keyCode == -6 || keyCode == -10) {
            // Switches on the menu's own item code, not the owner's.
            switch (instance.getSelectedCode()) {
                case 1:  // back to previous menu
                    goBack();
                    break;
                case 4: //text from start
                case 5: //current page
                case 6: //next page
                    TextPage tv = TextPage.show(instance, instance.owner.getSelectedText());
                    // The menu code 4, 5 or 6 tells loadPage which page to show, and the owner's
                    // selected data is the text source.
                    tv.loadPage(instance.getSelectedCode(), (String) instance.owner.getSelectedData());
                    tv.repaintNow();
                    break;
                case 9: //refresh
                case 7: //fit screen
                case 8: //preview
                case 10: //zoom in
                case 11: //zoom out
                case 13: //rotate clockwise
                case 14: //rotate anticlockwise
                case 12: //flip
                    // All image actions start the same FetchTask, and the busy check stops a
                    // second one from starting while a job runs.
                    if (!busy) {
                        Thread thread = new Thread(new FetchTask(this));
                        thread.setPriority(Thread.MAX_PRIORITY);
                        thread.start();
                    }
                    break;
                case 15: // play media from url
                    String media_url = (String) instance.owner.getSelectedData(); // url of the media
                    // The subtitle URL is derived from the media URL before the player loads it.
                    LyricsPage.getInstance().buildSubtitleUrl(media_url);
                    openUrl(media_url);
                    break;
                case 16: // download
                case 19: // play after download
                    {
                        // Owners showing text pages have their text page closed before the drive
                        // chooser opens.
                        if(instance.owner.getSelectedCode()==4 || instance.owner.getSelectedCode()==5 || instance.owner.getSelectedCode()==6)
                            TextPage.show(this, null).close();
                        // Passes on the menu code, 16 or 19, so the drive screen can tell a plain
                        // download from download-and-play.
                        DriveSelectScreen dsScreen = DriveSelectScreen.open(this, (String) instance.owner.getSelectedData(), instance.getSelectedCode());
                        midlet.showPage(dsScreen);
                        break;
                    }
                case 18: // view online video
                    String video_rtsp_url = (String) instance.owner.getSelectedData(); // url of the media
                    try {
                        midlet.platformRequest(video_rtsp_url);
                    } catch (ConnectionNotFoundException ce) {
                        // If the platform cannot handle the stream URL, an error page is shown
                        // instead.
                        ErrorPage error = ErrorPage.show(this, "Cannot play media! ");
                        midlet.showPage(error);
                    }
                    break;
                case 17: // download single file
                    String file_url = (String) instance.owner.getSelectedData(); // url of the media
                    try {
                        midlet.platformRequest(file_url);
                    } catch (Exception ce) {
                        ErrorPage error = ErrorPage.show(this, "Cannot download!");
                        midlet.showPage(error);
                    }
                    break;
            }
        } else if(keyCode == -7 || op == Canvas.LEFT || op == Canvas.RIGHT || keyCode == Canvas.KEY_POUND || keyCode == -11 || keyCode==-8)
            goBack();
        else
            super.keyPressed(keyCode);
    }

    /**
     * Loads the URL into the shared NowPlayingScreen with the owner item's enabled state, calls
     * reset(0) on the midlet and then shows the player.
     */
    public final void openUrl(String url) {
        NowPlayingScreen screen = NowPlayingScreen.getInstance();
        screen.loadLyrics(url, true, false, owner.isSelectedEnabled());
        midlet.reset(0);
        midlet.showPage(screen);
    }

    // returns to the owner screen
    private void goBack() {
        // Leaving the menu clears busy, whether or not a job was running.
        busy = false;
        if(instance.owner.getSelectedCode()==4 || instance.owner.getSelectedCode()==5 || instance.owner.getSelectedCode()==6)
            TextPage.show(this, null).close();
        midlet.showPage(owner);
    }

    public final void show()
    {
        super.show();
    }

    protected final void pointerPressed(int x, int y) {
        super.pointerPressed(x,y);
    }


    /**
     * Returns the viewer it stores so the caller can use it in the same expression.
     */
    static ImageViewer setViewer(OptionsMenu optionsMenu, ImageViewer viewer) { optionsMenu.viewer = viewer; return viewer; }
    static OptionsMenu getInstance() { return instance; }
    static ItemListCanvas getOwner(OptionsMenu optionsMenu) { return optionsMenu.owner; }
    static ImageViewer getViewer(OptionsMenu optionsMenu) { return optionsMenu.viewer; }

}
