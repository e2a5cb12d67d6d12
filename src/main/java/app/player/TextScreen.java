package app.player;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.SoftKeyCanvas;
import app.core.Theme;

/**
 * This abstract class simplifies displaying text
 */
public abstract class TextScreen extends SoftKeyCanvas {
    
    /** Image with text */
    protected Image textImage;
    
    /** Visible part of text */
    private Image visibleImage;
    
    /** Offset from beginning */
    private int offset;
    
    /** Text itself */
    private String text;
    
    /** Alignment */
    private int alignment;
    
    /** Text area specifications */
    private int textArea, visibleArea;
    
    /** Mid-point of scroller's scrollbar */
    private int midpoint;
    
    /**
     * Creates a new instance of this canvas with specified style
     * @param title of the canvas
     * @param alignment of text(0 for left, otherwise horizontal center)
     */
    protected TextScreen(String title, int alignment) {
        super(title);

        this.alignment = alignment;
        // By default the text starts one line below the top bar. The visible height leaves two
        // font lines plus 12 pixels for the bars.
        this.textArea = font.getHeight() + 7;
        this.visibleArea = screenHeight - (font.getHeight() << 1) - 12;
    }
    
    /**
     * Paints this Canvas
     * @param g Graphics context used for painting this Canvas
     */
    protected void paint(Graphics g) {
        super.paint(g);
        
        g.setColor(Theme.colorPale);
        g.fillRect(0, font.getHeight() + 5, screenWidth, screenHeight - (font.getHeight() << 1) - 10);
        g.setColor(Theme.colorClear);
        g.drawRect(screenWidth - 3, textArea, 3, visibleArea);
        
        if (textImage == null) return;
        
        g.drawImage(visibleImage, 5, textArea, Graphics.TOP | Graphics.LEFT);
        // When all of the text fits, the scrollbar fills the whole track and midpoint is set to
        // -1, which turns off pointer paging.
        if (visibleImage.getHeight() == textImage.getHeight()) {
            g.drawLine(screenWidth - 2, textArea, screenWidth - 2, textArea + visibleArea);
            midpoint = -1;
        } else {
            // The thumb is placed at offset/total and sized visible/total of the track, both
            // scaled by the visible image height.
            g.drawLine(screenWidth - 2, (offset * visibleImage.getHeight()) /
                textImage.getHeight() + textArea, screenWidth - 2,
            (visibleArea * visibleImage.getHeight()) / textImage.getHeight() +
                (offset * visibleImage.getHeight()) / textImage.getHeight() + textArea);
            // midpoint is the centre of the thumb. A pointer above it scrolls up and a pointer
            // below it scrolls down.
            midpoint = ((visibleArea * visibleImage.getHeight()) /
                textImage.getHeight()) / 2 + (offset * visibleImage.getHeight()) /
            textImage.getHeight() + textArea;
        }
    }
    
    /**
     * Handles non-gameplay key presses
     * @param keyCode key being pressed
     */
    protected void keyPressed(int keyCode) {
        /* Save and exit */
        if (keyCode == Canvas.KEY_POUND ||
                keyCode == -11 ||
                keyCode == -8) {
            midlet.saveAndExit();
        }
        
        // The pound key and codes -11 and -8 exit first, and the game action checks still run
        // afterwards.
        int action = getGameAction(keyCode);
        
        /* Switch pages on right keypresses */
        if (action == Canvas.RIGHT) {
            midlet.nextPage(); return;
        } else if (action == Canvas.LEFT) {
            midlet.previousPage(); return;
        } 
        /* When down pressed */
        else if (action == Canvas.DOWN && textImage.getHeight() > visibleArea) {
            // Scrolling moves one font line at a time and is clamped, so offset never exceeds
            // textHeight - visibleArea.
            if (offset + font.getHeight() <= textImage.getHeight() - visibleArea) {
                offset += font.getHeight();
            } else {
                offset = textImage.getHeight() - visibleArea;
            }
            advanceProgress();
            repaint();
            serviceRepaints();
            return;
        }
        /* Same for up key */
        else if (action == Canvas.UP) {
            if (offset - font.getHeight() >= 0) {
                offset -= font.getHeight();
            } else {
                offset = 0;
            }
            advanceProgress();
            repaint();
            serviceRepaints();
        }
    }
    
    /**
     * Handles non-gameplay key repeats
     * @param keyCode key being pressed
     */
    protected void keyRepeated(int keyCode) {
        // Holding pound reaches the base class exit.
        super.keyRepeated(keyCode);
        
        /* For up and down */
        int gameAction = getGameAction(keyCode);
        if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
             keyPressed(keyCode);
        }
    }
    
    /**
     * Handles pointer pressing. Also presses command if it was pointed.
     */
    protected void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        /* Apply scrollbar, if present */
        if (contains(x, y, screenWidth - 3, textArea, 3, visibleArea - 1) &&
                midpoint != -1) {
            /* If pressed above the midpoint */
            if (y <= midpoint) {
                if (offset - font.getHeight() >= 0) {
                    offset -= font.getHeight();
                } else {
                    offset = 0;
                }
                advanceProgress();
                repaint();
                serviceRepaints();
            /* Same for down */
            } else if (textImage.getHeight() > visibleArea) {
                if (offset + font.getHeight() <= textImage.getHeight() - visibleArea) {
                    offset += font.getHeight();
                } else {
                    offset = textImage.getHeight() - visibleArea;
                }
                advanceProgress();
                repaint();
                serviceRepaints();
            }
        } else {
            super.pointerPressed(x, y);
        }
    }
    
    /**
     * Handles pointer dragging
     */
    protected void pointerDragged(int x, int y) {
        /* Apply scrollbar, if present */
        if (contains(x, y, screenWidth - 3, textArea, 3, visibleArea - 1) &&
                midpoint != -1) {
            /* If dragged above the midpoint */
            if (y <= midpoint) {
                if (offset - font.getHeight() >= 0) {
                    offset -= font.getHeight();
                } else {
                    offset = 0;
                }
                advanceProgress();
                repaint();
                serviceRepaints();
            /* Same for down */
            } else if (textImage.getHeight() > visibleArea) {
                if (offset + font.getHeight() <= textImage.getHeight() - visibleArea) {
                    offset += font.getHeight();
                } else {
                    offset = textImage.getHeight() - visibleArea;
                }
                advanceProgress();
                repaint();
                serviceRepaints();
            }
        } else {
            // Outside the scrollbar, a drag of one font line scrolls. This threshold is much
            // smaller than the half-screen page swipe.
            if (y - pointerY > font.getHeight()) {
                keyPressed(this.getKeyCode(UP));
                pointerY = y; return;
            } else if (pointerY - y > font.getHeight()) {
                keyPressed(this.getKeyCode(DOWN));
                pointerY = y; return;
            }
            super.pointerDragged(x, y);
        }
    }
    
    /**
     * Splits text by given width and its alignment into image with
     * text inside
     */
    public void layoutText() {
        StringBuffer lineText = new StringBuffer("");
        Vector lines = new Vector();
        int offset = 0;
        int nextWhiteSpace = 0;
        
        /* Make text resized to screen size by width */
        for (int i = 0; i < text.length(); i ++) {
            // lineText collects the characters of the current line. It is cleared each time a line is
            // emitted.
            lineText.append(text.charAt(i));
        
            /* Break words by comma's, spaces or end, or reached end */
            if (text.charAt(i) == ',' || text.charAt(i) == ' ' ||
                    text.charAt(i) == '\t' || text.charAt(i) == '\n' ||
                    i == text.length() - 1) {
                // nextWhiteSpace points just past the last break character, which is the preferred
                // place to wrap.
                nextWhiteSpace = i + 1;
            }
                
            /* Determine if next string would span more than the maximum width
             * of the screen */
            if (font.stringWidth(text.substring(offset, i+1)) >
                    screenWidth - 14 ||
                    /* When reached new line */
                    text.charAt(i) == '\n' ||
                    /* or reached end */
                    i == text.length() - 1) {
                /* If increasing of offset is not required */
                if (offset == nextWhiteSpace) {
                    offset = i + 1;
                    nextWhiteSpace = i + 1;
                    lines.addElement(lineText.toString().trim());
                } else {
                    lines.addElement(text.substring(offset, nextWhiteSpace).trim());
                    offset = nextWhiteSpace;
                    // The loop goes back to the break point, so the characters after it are
                    // scanned again as the start of the next line.
                    i = nextWhiteSpace - 1;
                }
                lineText.setLength(0);
            }
        }
        /* Keep at least one line */
        if (lines.size() == 0) {
            // An empty text still produces one blank line, so the image height is never zero.
            lines.addElement("");
        }
        
        /* Draw lines */
        textImage = Image.createImage(screenWidth - 10,
                lines.size() * font.getHeight());
        Graphics gC = textImage.getGraphics();
        gC.setColor(Theme.colorPale);
        gC.fillRect(0, 0, screenWidth - 10,
                lines.size() * font.getHeight());
        gC.setColor(Theme.colorText);
        gC.setFont(font);
        for (int i = 0; i < lines.size(); i ++) {
            /* Left */
            if (alignment == 0) {
                gC.drawString((String)lines.elementAt(i), 0,
                        i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
            /* Otherwise center */
            } else {
                gC.drawString((String)lines.elementAt(i),
                        textImage.getWidth()/2 -
                        font.stringWidth((String)lines.elementAt(i)) / 2,
                        i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
        // A new layout always resets scrolling to the top.
        this.offset = 0;
        advanceProgress();
    }
    
    /** Cuts the visible part of the text image at the current offset */
    protected final void advanceProgress() {
        // Near the end, or for a text shorter than the visible area, the rest from the offset is
        // copied. Otherwise only a window of visibleArea rows is cut out.
        if (textImage.getHeight() - offset >= visibleArea) {
            visibleImage =
                    Image.createImage(textImage, 0, offset, textImage.getWidth(),
                    visibleArea, Sprite.TRANS_NONE);
        } else {
            visibleImage =
                    Image.createImage(textImage, 0, offset, textImage.getWidth(),
                    textImage.getHeight() - offset, Sprite.TRANS_NONE);
        }
    }
    
    /** Sets text to be shown */
    public final void setText(String text) {
        // Setting the same text again does not trigger a new layout. A null text throws here.
        if (!text.equals(this.text)) {
            this.text = text;
            layoutText();
        }
    }
    
    /** Sets area where to draw text */
    public final void setContentArea(int y, int heightArea) {
        // The new area takes effect on the next paint and scroll. The visible image is not cut
        // again until then.
        this.visibleArea = heightArea;
        this.textArea = y;
    }
}
