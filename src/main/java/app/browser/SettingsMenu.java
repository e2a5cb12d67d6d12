package app.browser;

import app.SoftKeyCanvas;
import app.player.ItemListCanvas;
import app.player.MultiTapInput;
import app.player.TextScreen;
import app.core.Theme;

import javax.microedition.lcdui.Graphics;

// theme items start at index 2, filter items at themeNames.length + 4
public final class SettingsMenu extends ItemListCanvas {

    // singleton instance
    private static SettingsMenu instance;
    // currently selected theme
    private static byte themeIndex = 0;
    // currently selected filter option
    private static byte filterIndex = 0;
    // name of the themes for setting
    private static String themeNames[] = {"Blue theme", "Orange theme", "Pink theme", "Black theme"};
    /**
     * Indexes here match filterIndex; 0 is on and 1 is off.
     */
    private static String filterNames[] = {"Filter: ON", "Filter: OFF"};
    private boolean dirty = false;

    // constructor
    protected SettingsMenu() {
        super("Setting");
        showCommands = true;
        rightLabel = "";

        clearItems();

        // menu for setting themes and filter
        addItem("Settings:", null, -1, "/icons/settings.jpg", false);
        // Layout: 0 and 1 headers, then themes, a blank, a filter header, then filters; the index
        // math below depends on this order.
        addItem("Select Theme", null, -1, "/icons/settings.jpg", false);

        // draw items for selecting themes
        for (int i = 0; i < themeNames.length; ++i) {
            addItem(themeNames[i], null, -1, null, false);
        }

        // The blank and the next header are the two rows skipped by the +4 offset for filter
        // items.
        addItem("", null, -1, null, false);

        // draws items for filtering search results
        addItem("Filter Results", null, -1, "/icons/settings.jpg", false);
        for (int i = 0; i < filterNames.length; ++i) {
            addItem(filterNames[i], null, -1, null, false);
        }

        rebuildListImage();
    }

    // constructor-creator method for a singleton instance
    public static synchronized SettingsMenu getInstance() {
        if (instance == null) {
            instance = new SettingsMenu();
        }
        return instance;
    }

    protected final void paint(Graphics g) {
        super.paint(g);
        drawPlaybackBar(g);
    }


    public final void show() {
        super.show();
        // Both ticks are placed each time the menu is shown, and the theme is selected last so it
        // has the cursor.
        instance.selectIndex(filterIndex + themeNames.length + 4);
        updateTick(true);
        instance.selectIndex(themeIndex + 2);
        updateTick(true);
    }

    // changes theme when fire button is pressed on the item of a theme
    protected final void keyPressed(int keyCode) {
        if (keyCode == -5 || keyCode == -6 || keyCode == -10) { // if any of the soft keys are pressed
            // if different theme is selected, make it active
            if (getSelectedIndex() - 2 != themeIndex && getSelectedIndex() >= 2 && getSelectedIndex() < themeNames.length + 2) {
                byte index = themeIndex;

                // load the selected theme
                Theme theme = Theme.getInstance();
                // The row index minus the two header rows gives the theme number, e.g. row 3 gives
                // theme 1.
                themeIndex = (byte) (getSelectedIndex() - 2);
                theme.loadTheme(themeIndex);

                // rebuild background, selector and key pad images
                SoftKeyCanvas.buildBackground(true);
                ItemListCanvas.initSelectorImage(true);
                MultiTapInput.buildKeypadImage(true);

                navigator.createBuffer();

                // update all UI components to reflect the change in theme
                for (int i = 0; i < instances.size(); ++i) {
                    if (instances.elementAt(i) instanceof ItemListCanvas) {
                        ((ItemListCanvas) instances.elementAt(i)).rebuildListImage();
                    } else if (instances.elementAt(i) instanceof TextScreen) {
                        ((TextScreen) instances.elementAt(i)).layoutText();
                    }
                }
                // The tick is removed from the old row first, then added to the new one.
                selectIndex(index + 2);
                updateTick(false);
                selectIndex(themeIndex + 2);
                updateTick(true);
            } else
                if (getSelectedIndex() - 4 - themeNames.length != filterIndex && getSelectedIndex() >= 4 + themeNames.length && getSelectedIndex() < themeNames.length + filterNames.length + 4) // selected to filter or not
                {
                    byte index = filterIndex;
                    filterIndex = (byte) (getSelectedIndex() - 4 - themeNames.length); // change filter
                    selectIndex(index + 4 + themeNames.length);
                    updateTick(false);
                    selectIndex(filterIndex + 4 + themeNames.length);
                    updateTick(true);
                    // Cached browser items are dropped so the next listing is loaded again with
                    // the new filter.
                    AddMediaScreen.getAddMediaInstance().discardItems(null); // clear the browser
                }
        } else {
            super.keyPressed(keyCode);
            return;
        }
        repaintNow();
    }

    protected final void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
    }

    // gets currently selected theme
    public static byte getThemeIndex() {
        return themeIndex;
    }

    // sets index of the currently selected theme
    public static void setThemeIndex(byte index) {
        // Invalid indexes are ignored so a stored value cannot select a missing theme.
        if (index >= themeNames.length || index < 0) // do nothing if index is invalid
        {
            return;
        }

        themeIndex = index;
    }

    // updates tick mark to show currently selected theme
    private void updateTick(boolean add) {
        String imgPath = null;
        if (add) {
            imgPath = ("/icons/tick.jpg");
        }
        // Replacing the row keeps its text, data and code and only changes the tick icon.
        instance.replaceSelectedItem(instance.getSelectedText(), instance.getSelectedData(), instance.getSelectedCode(), imgPath, false);
        rebuildListImage();
    }

    // makes sure that header items are not selected
    protected final void showSelectedStatus() {
        super.showSelectedStatus();
        // Header rows are skipped: moving up from the first theme lands on the header and wraps to
        // the last item.
        if (getSelectedIndex() == 1) {
            selectIndex(getItemCount() - 1);
        } else if (getSelectedIndex() == 0 || getSelectedIndex() == themeNames.length + 2) {
            selectIndex(getSelectedIndex() + 2);
        } else if (getSelectedIndex() == themeNames.length + 3) {
            selectIndex(getSelectedIndex() - 2);
        }
    }


    public static byte getFilterIndex() { return filterIndex; }

    /**
     * Unlike setThemeIndex this does not check the range; callers must pass 0 or 1.
     */
    public static void setFilterIndex(byte index) { filterIndex = index; }
}
