/*
 * Opens the subtitle URL on a background thread and gives the connection to the lyrics page. It
 * also gives the page a new StreamState holding the stream, then has the page parse the first
 * subtitle block before blanking the text. On any failure the page's streams are closed and a
 * not-available message is shown.
 */
package app.lyrics;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import app.model.StreamState;

final class SrtLoader implements Runnable {

    private final LyricsPage page;

    SrtLoader(LyricsPage page) {
        this.page = page;
    }

    public final void run() {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        InputStream is = null;
        try {
            // The page keeps the connection with the stream and closes both in closeStreams.
            HttpConnection c = LyricsPage.setConnection(page, (HttpConnection) Connector.open(LyricsPage.getDownloadUrl(page), Connector.READ));
            if ((is = c.openInputStream()) != null) {
                LyricsPage.setSrt(page, new StreamState());
                LyricsPage.getSrt(page).setStream(is);

                // Parsing now fills start, end and text, so seekSubtitle has a block to compare
                // timestamps against.
                LyricsPage.reloadSubtitles(page);
                page.setText("");
                page.repaintNow();
            }
        } catch (Exception e) {

            page.closeStreams();
            page.setText("Lyrics not available");
            LyricsPage.getNotifier().setText("Unable to read " + LyricsPage.getDownloadUrl(page));
        }
    }
}
