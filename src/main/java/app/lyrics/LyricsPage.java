package app.lyrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.player.NowPlayingScreen;
import app.player.TextScreen;
import app.browser.AddMediaScreen;
import app.core.ResourceStrings;
import app.core.ScrollBanner;
import app.model.ResponseBuffer;
import app.model.StreamState;

/**
 * A fullscreen text applet used to display lyrics and subtitles. <p/>
 * 
 * <code>lrc</code> contains a model of pairs of timestamps and lyrics, stored as an
 * Integer key (timestamp) and a String value (lyrics at the time). It also consists of a text
 * buffer containing lyrics with indeterminate timestamps. <p/> <code>srt</code> is a
 * member variable so that streaming is possible -- each parse reads the next subtitle from
 * the stream.
 */
public final class LyricsPage extends TextScreen {

    /**
     * Builds the URL from the file name: the path and extension are dropped and "lrc" or "srt" is
     * appended, so "/music/song.mp3" becomes the base URL plus "song.lrc". Other media types leave
     * the URL unchanged.
     */
    public void buildSubtitleUrl(String title) {
        if (AddMediaScreen.getMediaType(title) == 1) {
            this.downloadUrl = ResourceStrings.getString("COMMON_DOWNLOAD_URL") + title.substring(title
                    .lastIndexOf('/') + 1, title.lastIndexOf('.') + 1)
                    + "lrc";
        } else if (AddMediaScreen.getMediaType(title) == 2) {
            this.downloadUrl = ResourceStrings.getString("COMMON_DOWNLOAD_URL") + title.substring(title
                    .lastIndexOf('/') + 1, title.lastIndexOf('.') + 1)
                    + "srt";
        }
    }

    /** Singleton, so make constructor protected */
    protected LyricsPage() {
        super("Lyrics/Video", 1);
        setText("Lyrics not available");
    }

    public static synchronized LyricsPage getInstance() {
        if (instance == null) {
            instance = new LyricsPage();
        }
        return instance;
    }

    public final void layoutText() {
        super.layoutText();

        // The player screen builds this page, so it is not asked while this page is being built.
        if (instance != null && NowPlayingScreen.getInstance().isVideoMode()) {
        	
            // In video mode the text takes a band at the bottom, below the video, leaving room for
            // three font lines, the banner and fixed margins.
            setContentArea(screenHeight - font.getHeight() * 3 - 17
                    - navigator.getBuffer().getHeight(), font.getHeight() * 2 + 12 + navigator.getBuffer()
                    .getHeight());

        } else {
            // Otherwise the text fills the space between the title line and the playback bar.
            setContentArea(font.getHeight() + 7, screenHeight - font.getHeight() * 2 - 12);
        }
    }

    /**
     * Nothing is drawn in fullscreen mode; the playback bar only outside video mode
     */
    protected final void paint(Graphics g) {
        NowPlayingScreen nps = NowPlayingScreen.getInstance();
        if (nps.isFullscreen()) {
            return;
        }

        super.paint(g);

        if (!nps.isVideoMode()) {
            drawPlaybackBar(g);
        }
    }

    protected final void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);

        if ((keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) || action == Canvas.LEFT
                || action == Canvas.RIGHT || keyCode == -5
                || keyCode == -6 || keyCode == -10) {
            NowPlayingScreen nps = NowPlayingScreen.getInstance();

            /** Keys other than the keypad digits return to the Now Playing screen */
            if (keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9) {
                midlet.reset(0);
                midlet.showPage(nps);
            }

            /** All but left/right keypresses are passed on to the Now Playing screen */
            if (action != Canvas.LEFT && action != Canvas.RIGHT) {
                nps.hideMenu(false);
                nps.keyPressed(keyCode);
            }

            return;
        }

        super.keyPressed(keyCode);
    }

    protected final void keyRepeated(int keyCode) {
        // Only keys 1, 3, 7 and 9 repeat on the Now Playing screen; repeated up and down scroll as
        // single presses.
        if (keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM3 || keyCode == Canvas.KEY_NUM7
                || keyCode == Canvas.KEY_NUM9) {
            NowPlayingScreen nps = NowPlayingScreen.getInstance();
            nps.keyRepeated(keyCode);
        } else {
            int action = getGameAction(keyCode);
            // Other digits keep their single-press meaning on the Now Playing screen.
            if ((action == Canvas.UP || action == Canvas.DOWN)
                    && (keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9))
                keyPressed(keyCode);
        }
    }

    protected final void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
    }

    public void loadLrc() {
        new Thread(new LrcLoader(this)).start();
    }

    /**
     * Display the lyric at the given timestamp. <p/> If no lyric is stored for the timestamp,
     * the current text stays displayed.
     */
    public void showLyricAt(int timestamp) {
        // Only an exact whole-second match changes the text; untimed text is appended after a
        // blank line.
        if (this.lrc != null) {

            final Hashtable timedLines = this.lrc.getTimedLines();
            final StringBuffer untimedText = this.lrc.getUntimedText();

            String value;
            if ((value = (String) timedLines.get(new Integer(timestamp))) != null) {
                if (untimedText.toString().length() != 0)
                    setText(value + "\n\n" + untimedText.toString());
                else
                    setText(value);

                repaintNow();

            }
        }
    }

    public void loadSrt() {
        new Thread(new SrtLoader(this)).start();
    }

    /**
     * Display the subtitle text at the given timestamp. <p/> If the timestamp lies past the
     * loaded subtitle, further subtitles are read from the stream.
     */
    public void seekSubtitle(int timestamp) {
        // In srt the start and end times of the loaded subtitle are in seconds.
        if (this.srt != null) {

            /** Reload the subtitle text from the current stream position */
            if (timestamp > srt.getEnd()) {
                int lastEnd = srt.getEnd();
                parseSrt();
                /** Stop when no further subtitle could be read */
                if (srt == null || srt.getEnd() == lastEnd)
                    return;
                seekSubtitle(timestamp);
                if (srt == null)
                    return;
            }

            // At the exact start second the subtitle is shown; at the exact end second the text is
            // cleared and the next block is read.
            if (timestamp == srt.getStart()) {
                setText(srt.getText());
                repaintNow();
            } else if (timestamp == srt.getEnd()) {
                int lastEnd = srt.getEnd();
                setText("");
                parseSrt();
                if (srt != null && srt.getEnd() != lastEnd)
                    seekSubtitle(timestamp);
                repaintNow();
            }
        }
    }

    /**
     * Reads one SRT block: a counter line, a time line "from --> to", then text lines up to a
     * blank line. The flag marks that the previous line was a counter.
     */
    private synchronized void parseSrt() {
        int ch = 0;

        InputStream is = this.srt.getStream();

        int start = -1, end = -1;

        StringBuffer body = new StringBuffer();

        boolean counterRead = false;
        try {
            do {
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                for (int i = 0; (ch = is.read()) != -1 && ch != '\n'; i++) {
                    line.write(ch);
                }
                // The line's bytes are UTF-8 text.
                StringBuffer sb = new StringBuffer(new String(line.toByteArray(), "UTF-8"));

                // A blank line ends the block.
                if (sb.toString().trim().equals(""))
                    break;

                /** The line after a counter holds the time range */
                if (counterRead) {
                    int from = parseTimestamp(sb.toString().substring(0,
                        sb.toString().indexOf("-->")).trim());
                    int to = parseTimestamp(sb.toString().substring(
                        sb.toString().indexOf("-->") + 3).trim());

                    start = from;
                    end = to;
                }

                try {
                    // A number is the block's counter only before its time line; after it, text.
                    if (start != -1)
                        throw new NumberFormatException();
                    Integer.parseInt(sb.toString().trim());
                    counterRead = true;
                } catch (NumberFormatException nfe) {
                    // Text lines are collected; the time line right after a counter is skipped by
                    // clearing the flag.
                    if (counterRead == false) {
                        body.append(sb);
                        body.append('\n');
                    } else {
                        counterRead = false;
                    }
                }

                // At end of stream the stream is closed; the block read last is still kept below,
                // and srt stays set for the callers.
                if (ch == -1) {
                    is.close();
                    break;
                }
            } while (true);

            // State is updated only when a time line was parsed.
            if (!(start == -1 || end == -1)) {
                this.srt.setStart(start);
                this.srt.setEnd(end);
                this.srt.setText(body.toString());
            }
        } catch (Exception ex) {
            closeStreams();
            setText("");
            repaintNow();
        }
    }

    /**
     * Turns "HH:MM:SS,mmm" into whole seconds and rounds up above 500 ms: "00:01:02,750" gives 63.
     */
    private static int parseTimestamp(String time) {
        int hrs = Integer.parseInt(time.substring(0, time.indexOf(':')));
        int mins =
                Integer.parseInt(time.substring(time.indexOf(':') + 1, time.indexOf(':', time
                        .indexOf(':') + 1)));
        int secs =
                Integer.parseInt(time.substring(time.indexOf(':', time.indexOf(':') + 1) + 1, time
                        .indexOf(',', time.indexOf(':', time.indexOf(':') + 1) + 1)));
        int millies =
                Integer.parseInt(time.substring(time.indexOf(',', time.indexOf(':',
                    time.indexOf(':') + 1) + 1) + 1));
        int result = (hrs * 60 * 60) + (mins * 60) + secs;

        if (millies > 500) {
            result++;
        }

        return result;
    }

    /**
     * Close the input streams to free up memory when not needed.
     */
    public void closeStreams() {
        InputStream is;

        // Lyrics are dropped as well, so showLyricAt does nothing until the next load.
        this.lrc = null;

        if (this.srt != null) {
            if ((is = this.srt.getStream()) != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                }
            }
            this.srt = null;
        }

        if (this.connection != null) {
            try {
                this.connection.close();
            } catch (IOException ioe) {
            }
            this.connection = null;
        }
    }

    static String getDownloadUrl(LyricsPage page) {
        return page.downloadUrl;
    }

    static ResponseBuffer setLrc(LyricsPage page, ResponseBuffer lrc) {
        page.lrc = lrc;
        return lrc;
    }

    static ResponseBuffer getLrc(LyricsPage page) {
        return page.lrc;
    }

    static ScrollBanner getNotifier() {
        return navigator;
    }

    static StreamState setSrt(LyricsPage page, StreamState srt) {
        page.srt = srt;
        return srt;
    }

    static HttpConnection setConnection(LyricsPage page, HttpConnection connection) {
        page.connection = connection;
        return connection;
    }

    static StreamState getSrt(LyricsPage page) {
        return page.srt;
    }

    static void reloadSubtitles(LyricsPage page) {
        page.parseSrt();
    }

    /**
     * URL of the lyrics or subtitle file
     */
    private String downloadUrl;

    /**
     * Lyrics buffer -- only one allowed
     */
    private ResponseBuffer lrc;

    /**
     * Subtitle buffer -- only one allowed
     */
    private StreamState srt;

    /**
     * Connection of the subtitle stream
     */
    private HttpConnection connection;

    /** Initialized lazily */
    private static LyricsPage instance;
}
