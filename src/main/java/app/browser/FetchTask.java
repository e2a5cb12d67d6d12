package app.browser;

import app.player.ImageViewer;
import app.player.ItemListCanvas;

/**
 * Loads the image selected in the options menu's owner into the image viewer, with the menu's
 * code as the view to apply.
 */
final class FetchTask implements Runnable {

    private final OptionsMenu menu;
    FetchTask(OptionsMenu menu) { this.menu = menu; }

    public final void run() {
        ItemListCanvas owner = OptionsMenu.getOwner(OptionsMenu.getInstance());
        // The viewer is stored on the menu before loading starts.
        OptionsMenu.setViewer(menu, ImageViewer.getInstance(owner, owner.getSelectedText()));
        // The selected row's data is the image url; the menu's selected code picks the view.
        OptionsMenu.getViewer(menu).loadImage((String) owner.getSelectedData(), menu.getSelectedCode());
    }
}
