package app;

import app.player.NowPlayingScreen;
import app.core.ResourceStrings;
import app.core.ScrollBanner;
import app.core.Theme;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import midlet.SiteBrowserMIDlet;

/**
 * Base canvas with a themed background, a player title bar and soft key labels
 */
public abstract class SoftKeyCanvas extends Canvas {
    
    /** Current midlet instance to call helper functions. */
    protected static SiteBrowserMIDlet midlet;
    
    /** Scrolling banner drawn on the canvases */
    protected static ScrollBanner navigator;
    
    /* Style of shown text */
    protected static final Font font = Font.getFont(
                Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    /* Background for all canvases */
    private static Image bkg;
    
    /* Title of canvas */
    protected String title;
    
    /* Canvas dimensions */
    protected static int screenHeight, screenWidth;
    
    /* Pointer position */
    protected static int pointerX, pointerY;
    
    /* List of instances */
    protected static Vector instances = new Vector();
    
    /**
     * Whether to show the soft label
     */
    protected boolean showCommands;
    
    /**
     * Left and right soft key labels
     */
    protected String leftLabel = "Select";
    protected String rightLabel = "Cancel";
    
    /**
     * Shared enabled flag
     */
    public static boolean enabled = true;
    
    /**
     * Creates a new instance of this canvas and sets up dimensions and scroll
     * banner.
     * @param title of the canvas
     */
    protected SoftKeyCanvas(String title) {
        // The title is kept per instance, while the height, width and background are static and
        // shared by every canvas, so the last constructed canvas sets the sizes that all of them
        // use.
        this.title = title;
        // Full screen mode has to be set before the size is read, because the size reported before
        // and after the switch can differ.
        setFullScreenMode(true);
        screenHeight = getHeight();
        screenWidth = getWidth();
        
        /* Get back the banner */
        navigator = ScrollBanner.getInstance();
        
        /* Build background */
        buildBackground(false);
        // Every constructed canvas is appended here and is never removed, so this list only grows.
        instances.addElement(this);
    }

    /**
     * Builds background for canvases
     * @param forceCreate true to rebuild background
     */
    protected synchronized static void buildBackground(boolean forceCreate) {
        // The background is built once and shared, so later constructors reuse it unless a rebuild
        // is forced, as after a theme or size change.
        if (bkg != null && !forceCreate) {
            return;
        }
        
        /* Initalize graphics object and apply gradients */
        Graphics tG = (bkg = Image.createImage(screenWidth, screenHeight)).getGraphics();
        tG.setFont(font);
        // The gradient covers the title bar (font height plus 5) and then half the screen. For
        // example, a 14 pixel font on a 320 pixel screen gives 19 + 160 = 179 rows.
        int iDegree = font.getHeight() + 5 + screenHeight / 2;
        
        // Row i gets the colour primary[0] + i * (primary[1] - primary[0]) / iDegree on each
        // channel. The integer division keeps every channel between the two end colours.
        for (int i = 0; i < iDegree; i++) {
            tG.setColor(
                Theme.palette[0][0] + i * (Theme.palette[1][0] - Theme.palette[0][0])/iDegree,
                Theme.palette[0][1] + i * (Theme.palette[1][1] - Theme.palette[0][1])/iDegree,
                Theme.palette[0][2] + i * (Theme.palette[1][2] - Theme.palette[0][2])/iDegree);
            tG.drawLine(0, i, screenWidth, i);
        }
        
        /* Bottom panel */
        for (int i = 0; i < font.getHeight() + 5; i++) {
            tG.setColor(
                Theme.palette[0][0] + i * (Theme.palette[1][0] - Theme.palette[0][0])/(font.getHeight() + 5),
                Theme.palette[0][1] + i * (Theme.palette[1][1] - Theme.palette[0][1])/(font.getHeight() + 5),
                Theme.palette[0][2] + i * (Theme.palette[1][2] - Theme.palette[0][2])/(font.getHeight() + 5));
            // The bottom panel repeats the same gradient upward from the bottom edge over the soft
            // key strip, one horizontal row at a time.
            tG.drawLine(0, screenHeight - i, screenWidth, screenHeight - i);
        }
        
        /* Base glow ellipse and rectangle */
        tG.setColor(Theme.colorPale);
        // The arc is centred on the left edge and spans a quarter from 0 to 90 degrees, giving the
        // glow curve under the title bar.
        tG.fillArc(-screenWidth, font.getHeight() + 5, (screenWidth << 1) + 1, screenHeight, 0, 90);
        // This fills the area between the top gradient and the bottom panel in the same pale
        // colour.
        tG.fillRect(0, iDegree, screenWidth, screenHeight - iDegree - font.getHeight() - 3);
        
        /* Design bubbles at top left */
        tG.setColor(Theme.colorDeep);
        tG.fillArc(6, font.getHeight() + 25, 5, 5, 0, 360);
        tG.fillArc(8, font.getHeight() + 33, 12, 12, 0, 360);
        tG.fillArc(17, font.getHeight() + 45, 20, 20, 0, 360);

        /* Title and dots */
        tG.setColor(Theme.colorLight);
        tG.setFont(Font.getFont(
                Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        tG.drawString(ResourceStrings.getString("PLAYER_TITLE"), 5, 3, Graphics.TOP | Graphics.LEFT);
        
        tG.setColor(Theme.colorPale);
        // The dots start 2 pixels after the bold title. The same formula is used in paint, so the
        // highlighted dot lands on one of these four.
        int menuX = 7 + Font.getFont(
                Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL).stringWidth(
                ResourceStrings.getString("PLAYER_TITLE"));
        for (int i = 0; i < 4; i++) {
            // Four dots are spaced evenly across the remaining width, one per page index from 0 to
            // 3.
            tG.fillArc(menuX + i * ((screenWidth - menuX)/4), 6, 3, 3, 0, 360);
        }
    }
    
    /**
     * Paints the Canvas
     * @param g Graphics context used for painting this Canvas
     */
    protected void paint(Graphics g) {
        // The cached background is drawn first, and everything else is painted on top of it each
        // frame.
        g.drawImage(bkg, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setFont(font);
        g.setColor(Theme.colorLight);
       
        // With the commands hidden, the title is shown centred with half-ellipse tabs on each
        // side. These tabs are also the pointer targets for left and right.
        if (!showCommands) {
            /* Title */
            g.drawString(title, (screenWidth - font.stringWidth(title)) / 2,
                        screenHeight - font.getHeight() - 2,
                        Graphics.TOP | Graphics.LEFT);
            
            /* Draw the line highlight */
            g.setColor(Theme.colorDeep);
            // The left tab starts 15 pixels before the title and is 20 wide, so it overlaps the
            // first 5 pixels of the text.
            g.fillArc((screenWidth - font.stringWidth(title)) / 2 - 15,
                        screenHeight - font.getHeight() - 2,
                        20, font.getHeight(), 90, 180);
            g.fillArc((screenWidth - font.stringWidth(title)) / 2 + font.stringWidth(title) - 5,
                        screenHeight - font.getHeight() - 2,
                        20, font.getHeight(), 270, 180);
        } else {
            /* Option key */
            g.drawString(leftLabel, 0, screenHeight - font.getHeight() - 2,
                        Graphics.TOP | Graphics.LEFT);
            /* Back key */
            g.drawString(rightLabel,
                        screenWidth - font.stringWidth(rightLabel),
                        screenHeight - font.getHeight() - 2,
                        Graphics.TOP | Graphics.LEFT);
        }
        
        // An index of -1 means no page is selected, so no dot is highlighted. Any other value must
        // be 0 to 3 to land on one of the four dots.
        if (midlet.getCurrentIndex() != -1) {
            int menuX = 7 + Font.getFont(
                Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL).stringWidth(
                ResourceStrings.getString("PLAYER_TITLE"));
            g.setColor(Theme.colorNavy);
            g.fillArc(menuX + midlet.getCurrentIndex() * ((screenWidth - menuX)/4),
                6, 3, 3, 0, 360);
        }
    }
        
    /**
     * Calls the midlet's save and exit when the pound key is repeated.
     *
     * @param keyCode the key code of the key that was repeated
     */
    protected void keyRepeated(int keyCode) {
        // Holding the pound key saves and exits from any canvas that does not override this
        // method.
        if (keyCode == Canvas.KEY_POUND) {
            midlet.saveAndExit();
        }
    }
    
    /**
     * Handles pointer pressing. Also presses command if it was pointed.
     */
    protected void pointerPressed(int x, int y) {
        // The press position is stored so that pointerDragged can measure how far the pointer has
        // travelled since.
        pointerX = x;
        pointerY = y;
        try {
            /* Show Player if Player bar is clicked */
            if (y <= font.getHeight() + 5) {
                NowPlayingScreen nowPlaying = NowPlayingScreen.getInstance();
                midlet.reset(0);
                midlet.showPage(nowPlaying);
                return;
            }
            /* Check if left was pressed and 'handle' it like KEY_PRESSED */
            if (!showCommands &&
                    contains(x, y, (screenWidth - font.stringWidth(title)) / 2 - 15,
                    screenHeight - font.getHeight() - 2,
                    20, font.getHeight())) {
                // Tapping a tab is turned into the key code of the LEFT game action, so the
                // subclass keyPressed handles it as it would the key.
                keyPressed(this.getKeyCode(LEFT));
            /* Do the same for right */
            } else if (!showCommands &&
                    contains(x, y,
                    (screenWidth - font.stringWidth(title)) / 2 + font.stringWidth(title) - 5,
                    screenHeight - font.getHeight() - 2,
                    20, font.getHeight())) {
                keyPressed(this.getKeyCode(RIGHT));
            /* Soft key areas when the commands are shown */
            } else if (showCommands &&
                    contains(x, y, 0, screenHeight - font.getHeight(), screenWidth/2, font.getHeight())) {
                // Fixed key codes -6 and -7 are sent for the left and right soft key halves of the
                // bottom strip.
                keyPressed(-6);
            } else if (showCommands &&
                    contains(x, y, screenWidth/2, screenHeight - font.getHeight(), screenWidth/2, font.getHeight())) {
                keyPressed(-7);
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Checks whether point is touching the rectangle
     * @param x position
     * @param y position
     * @param rX for left
     * @param rY for top
     * @param rW for width
     * @param rH for height
     */
    protected static boolean contains(int x, int y, int rX, int rY, int rW, int rH) {
        // Both edges count as inside, so the tested area is rW+1 by rH+1 pixels.
        return (x >= rX && x <= rX + rW &&
                y >= rY && y <= rY + rH);
    }
    
    /**
     * Handles pointer drag
     */
    protected void pointerDragged(int x, int y) {
        // A drag must exceed half the screen width before it counts as a page swipe. The reference
        // point is then moved so one long drag can fire again.
        if (x - pointerX > screenWidth/2) {
            keyPressed(this.getKeyCode(LEFT));
            pointerX = x; return;
        } else if (pointerX - x > screenWidth/2) {
            keyPressed(this.getKeyCode(RIGHT));
            pointerX = x; return;
        } else if (y - pointerY > screenHeight/2) {
            // Dragging downward sends UP, which scrolls the content toward its start.
            keyPressed(this.getKeyCode(UP));
            pointerY = y; return;
        } else if (pointerY - y > screenHeight/2) {
            keyPressed(this.getKeyCode(DOWN));
            pointerY = y; return;
        }
    }
    
    /**
     * Shows this Canvas and attaches it to the banner
     */
    public void show() {
        // This hands the shared banner to this canvas as its renderer.
        navigator.setRenderer(this);
    }
    
    /**
     * Draws playback bar
     * @param gC context
     */
    protected static void drawPlaybackBar(Graphics gC) {
        /* Don't draw anything when state is 0 or 3 */
        if (navigator.getScrollState() == 0) {
        
        /* Draw static content or single line */
        } else if (navigator.getScrollState() == 1) {
            // State 1 crops the banner buffer to its top offset rows and places that strip just
            // above the soft key line.
            gC.drawImage(
                    Image.createImage(navigator.getBuffer(), 0, 0,
                    navigator.getBuffer().getWidth(), navigator.getOffset(),
                    Sprite.TRANS_NONE),
                    0, screenHeight - font.getHeight() - navigator.getOffset() - 5, Graphics.TOP | Graphics.LEFT);
            
        /* Draw sliding text */
        } else if (navigator.getScrollState() == 2) {
            // State 2 draws the full buffer and then the text shifted left by the offset, which
            // makes it slide.
            gC.drawImage(navigator.getBuffer(),
                    0, screenHeight - font.getHeight() - 4 -
                    navigator.getBuffer().getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            gC.setColor(Theme.colorSelect);
            gC.drawString(navigator.getText(), screenWidth - navigator.getOffset(),
                screenHeight - (font.getHeight() << 1) - 5, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    /* ************ Getters/Setters ************* */
    
    public static int getScreenHeight() {
        return screenHeight;
    }
    
    public static int getScreenWidth() {
        return screenWidth;
    }
    
    public static Font getFont() {
        return font;
    }
    
    public static void setMidlet(SiteBrowserMIDlet midlet) {
        SoftKeyCanvas.midlet = midlet;
    }
    
    /** Redraws the canvas immediately. */
    public final void repaintNow() {
        repaint();
        // serviceRepaints blocks until the pending paint has finished.
        serviceRepaints();
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
}
