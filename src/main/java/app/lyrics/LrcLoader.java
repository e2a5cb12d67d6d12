/*
 * Downloads an LRC lyrics file on a background thread and splits it into timed and untimed text
 * for the lyrics page. Each line is decoded, and its timestamp tags become whole-second keys that
 * map to the line's text. Lines without a usable timestamp go to one untimed buffer. Both results
 * are stored in a new ResponseBuffer on the page, which first shows the untimed text and later
 * looks lines up by second. A failure clears the page's streams and shows a not-available message,
 * with the URL in the banner.
 */
package app.lyrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import app.model.ResponseBuffer;

final class LrcLoader implements Runnable {

    private final LyricsPage owner;

    LrcLoader(LyricsPage owner) {
        this.owner = owner;
    }

    public final void run() {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        InputStream is = null;
        HttpConnection c = null;
        try {
            c = (HttpConnection) Connector.open(LyricsPage.getDownloadUrl(this.owner), Connector.READ);
            is = c.openInputStream();
            Hashtable timedLines = new Hashtable();
            StringBuffer untimedText = new StringBuffer();

            int ch = 0;

            do {
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                // Reads one line up to '\n' or end of stream; ch keeps the last byte read so the
                // outer loop stops on -1. The line's bytes are UTF-8 text.
                for (int i = 0; (ch = is.read()) != -1 && ch != '\n'; i++) {
                    line.write(ch);
                }
                StringBuffer sb = new StringBuffer(new String(line.toByteArray(), "UTF-8"));

                StringBuffer lyric = new StringBuffer();
                Vector keys = new Vector();

                for (int i = 0; i < sb.length(); i++) {
                    if (sb.charAt(i) == '[') {
                        /** Tag of the form [mm:ss.xx]; tags that are no timestamp are kept as text */
                        try {
                            // minutes is cut before i moves. With no ':' after the '[', substring
                            // gets -1 and throws, and the catch below drops the '[' while the rest
                            // is scanned as text. With a ':' but no ']', everything up to the ':'
                            // is dropped.
                            String minutes = sb.toString().substring(i + 1, sb.toString().indexOf(':', i + 1));
                            if (sb.toString().indexOf(':', i + 1) != -1) {
                                i = sb.toString().indexOf(':', i + 1);
                            }

                            String seconds = sb.toString().substring(i + 1,
                                    sb.toString().indexOf(']', i + 1));
                            if ((sb.toString().indexOf(']', i + 1) != -1)) {
                                i = sb.toString().indexOf(']', i + 1);
                            }
                            try {
                                double conversion;
                                // A fractional part above one half rounds up; anything else is
                                // truncated. So [01:23.75] gives 60 + 84 = 144, and [01:23.40]
                                // gives 83.
                                if ((conversion = Double.parseDouble(seconds)) % 1 > 0.5)
                                    conversion = Math.ceil(conversion);
                                int value = (Integer.parseInt(minutes) * 60) + ((int)conversion);
                                keys.addElement(new Integer(value));
                            }
                            catch (NumberFormatException nfe) {
                                // Non-numeric tags such as [ar:Name] land in the untimed text as
                                // ar:Name on a line of their own.
                                untimedText.append(minutes + ":" + seconds);
                                untimedText.append('\n');
                            }

                        } catch (IndexOutOfBoundsException ioobe) {
                        }

                    } else if (sb.charAt(i) == '<') {
                        try {
                            int d = sb.toString().indexOf('>', i + 1);

                            // Angle-bracket tags are dropped whole; without a closing '>' only the
                            // '<' is lost.
                            if (d != -1)
                                i = d;
                        } catch (IndexOutOfBoundsException ioobe) {
                        }
                    } else {
                        lyric.append(sb.charAt(i));
                    }
                }

                // Blank untimed lines are skipped, so the buffer holds only text.
                if (keys.size() == 0) {
                    if (!"".equals(lyric.toString().trim())) {
                        untimedText.append(lyric.toString());
                        untimedText.append('\n');
                    }
                } else {
                    // A line with several tags is stored under each of their seconds, and a later
                    // line with the same second replaces the earlier one.
                    for (int i = 0; i < keys.size(); i++)
                        timedLines.put(keys.elementAt(i), lyric.toString());
                }
            } while (ch != -1);

            LyricsPage.setLrc(owner, new ResponseBuffer());
            LyricsPage.getLrc(owner).setUntimedText(untimedText);
            LyricsPage.getLrc(owner).setTimedLines(timedLines);
            owner.setText(untimedText.toString());
            owner.repaintNow();
        } catch (Exception e) {

            owner.closeStreams();
            owner.setText("Lyrics not available");
            LyricsPage.getNotifier().setText(
                    "Unable to read " + LyricsPage.getDownloadUrl(this.owner));
        } finally {
            try {
                if (is != null)
                    is.close();
                if (c != null)
                    c.close();
            } catch (IOException se) {
            }
        }
    }
}
