/*
 * Builds the startup screen as a lazily created single instance. The constructor loads the bundled
 * title picture, fades every pixel to a fixed partial alpha and keeps the result as the logo.
 * Painting draws the shared base background first, then centres the logo and places a large
 * heading and a medium subtitle just below the vertical midline.
 */
package app.player;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.SoftKeyCanvas;
import app.core.ResourceStrings;
import app.core.Theme;

/**
 * This is the startup screen
 */
public final class TitleScreen extends SoftKeyCanvas {
    
    /** Instance of this class */
    private static TitleScreen instance;
    
    /** Logo of canvas */
    private Image logo;
    
    /** Creates the title screen */
    protected TitleScreen() {
        super(ResourceStrings.getString("TITLE_ME_NAME"));
        try{
            Image image = Image.createImage("/title.jpg");
            
            // Pictures taller than 135 or wider than 175 pixels are swapped for a 1x1 image, so an
            // oversized logo never covers the screen.
            if(image.getHeight() > 135 || image.getWidth() > 175) {
                image = Image.createImage(1,1);
            }
            int rgbBuffer[] = new int[image.getHeight() * image.getWidth()];
            image.getRGB(rgbBuffer, 0, image.getWidth(), 0, 0,
                    image.getWidth(), image.getHeight());
            // Only the width and height of this image are read, just before the field is replaced
            // by the RGB image.
            logo = Image.createImage(image.getWidth(), image.getHeight());
            for (int i = 0; i < rgbBuffer.length; i++) {
                // Keeps the colour bits and forces the alpha byte to 0x88; since processAlpha is
                // true below, the logo is drawn partly see-through.
                rgbBuffer[i] = (rgbBuffer[i]&0xFFFFFF | 0x88000000);
            }
            logo = Image.createRGBImage(rgbBuffer, logo.getWidth(),
                    logo.getHeight(), true);

        }catch(IOException io){}
    }
    
    /** Gets instance of this class */
    public static synchronized TitleScreen getInstance() {
        // The synchronized getter keeps concurrent first calls from building two screens.
        if (instance == null) {
            instance = new TitleScreen();
        }
        
        return instance;
    }
    
    /**
     * Paints this Canvas
     */
    protected final void paint(Graphics g) {
        super.paint(g);
        Font logoFont = Font.getFont(
                Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        g.drawImage(logo, screenWidth/2 - logo.getWidth()/2, screenHeight/2 - logo.getHeight()/2, Graphics.TOP | Graphics.LEFT);
        g.setFont(logoFont);
        g.setColor(Theme.colorLight);
        // The heading's top edge sits at the vertical centre, over the lower half of the logo, and
        // the subtitle is placed one large-font line lower.
        g.drawString(ResourceStrings.getString("TITLE_MEDIA_PLAYER"),
                (screenWidth - logoFont.stringWidth(ResourceStrings.getString("TITLE_MEDIA_PLAYER")))/2,
                screenHeight/2, Graphics.TOP | Graphics.LEFT);
        Font subtitleFont = Font.getFont(
                Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        g.setFont(subtitleFont);
        g.drawString(ResourceStrings.getString("SUBTITLE_MEDIA_PLAYER"),
                (screenWidth - subtitleFont.stringWidth(ResourceStrings.getString("SUBTITLE_MEDIA_PLAYER")))/2,
                screenHeight/2 + logoFont.getHeight(), Graphics.TOP | Graphics.LEFT);
    }
}
