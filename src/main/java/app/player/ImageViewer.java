/*
 * Shows one image on a canvas that the user can zoom, rotate, mirror and pan, and returns to the
 * screen that opened it when they leave. All callers share a single instance from getInstance,
 * which also records that owner screen. loadImage either shows an ImageLoader page to fetch a new
 * image or only reapplies a zoom step. originalImage stays at full size (only rotations change
 * it), while displayImage is the copy that paint draws at offsetX/offsetY with size
 * displayWidth×displayHeight. Key, drag and tap handlers only move those offsets by a tenth of the
 * displayed size, or hand a format step to applyZoom.
 */
package app.player;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.SoftKeyCanvas;
import app.fetch.ImageLoader;
import app.core.Theme;

public final class ImageViewer extends SoftKeyCanvas {
    /**
     * Single shared viewer. loadImage and applyZoom read its fields, so getInstance must have run
     * before either is called.
     */
    private static ImageViewer instance;

    /**
     * original size
     */
    private Image originalImage;
    
    /**
     * current image instance
     */
    private Image displayImage;
    
    /**
     * current image size
     */
    private int displayHeight;
    private int displayWidth;

    private int offsetX;
    private int offsetY;

    private String imageName;

    /**
     * Format from the last load that did not throw. loadImage compares against it to decide
     * whether a format 7 or 8 request needs a reload.
     */
    private int imageFormat;
    /**
     * Stores 7 whatever the argument is. A later loadImage with format 8 then counts as a change
     * and reloads, while format 7 with the same name only re-zooms.
     */
    public final void resetFormat(int sg)
	{
    	imageFormat=7;
	}
    private SoftKeyCanvas owner;

    private ImageViewer(String regionTitle) {
        super(regionTitle);
    }

    /**
     * The first call builds the viewer with the given title. Later calls change the title only
     * when a non-null one is passed, but always replace owner, which is the screen that the pound
     * and return keys go back to.
     */
    static synchronized public ImageViewer getInstance(SoftKeyCanvas owner, String regionTitle) {
        if (instance == null)
            instance = new ImageViewer(regionTitle);
        else if (regionTitle != null)
            instance.title = regionTitle;

        instance.owner = owner;
        return instance;
    }
    
    /**
     * Reloads for a new name, for format 9, or for a switch between formats 7 and 8. Any other
     * format, such as 10 with the same name, goes straight to applyZoom. Format 9 reloads with the
     * remembered format and leaves that format unchanged.
     */
    public final void loadImage(String imageName, int imageFormat) {
        // format 9 reloads the image with the current format
        if (!imageName.equals(instance.imageName) || imageFormat == 9
            || (imageFormat != instance.imageFormat && (imageFormat == 7 || imageFormat == 8))) {
            // The loader is bound to this viewer and shown as the current page before loading
            // starts.
            ImageLoader imageLoader = ImageLoader.create(instance);
            midlet.showPage(imageLoader);

            if (imageFormat != 9) {
                try {
                    imageLoader.loadImage(imageName, imageFormat);
                    // Set only after the load returns without throwing, so a failed load keeps the
                    // earlier format for the next comparison.
                    instance.imageFormat = imageFormat;
                } catch (Exception e) {
                    instance.originalImage = null;
                    // On a failed load with an explicit format, the message is set and the owner
                    // screen comes back.
                    navigator.setText("Unable to load image.");
                    midlet.showPage(owner);
                }
            } else {
                try {
                    imageLoader.loadImage(imageName, instance.imageFormat);
                } catch (Exception e) {
                    instance.originalImage = null;
                    navigator.setText("Unable to load image.");
                    // On a failed format 9 reload, the message is set but the loader page stays
                    // shown.
                    return;
                }
            }
        } else {
            instance.applyZoom(imageFormat);
        }
    }

    /**
     * The drawable area is the screen minus the bottom title bar of font height plus 2.
     */
    protected void paint(Graphics g) {
        super.paint(g);

        g.setColor(Theme.colorMid);

        if (displayImage != null) {
            // An image smaller than that area is centred on that axis on every repaint, which
            // overrides any panning. With screenHeight 320, font height 16 and image height 100,
            // the area is 302 and offsetY = 151 - 50 = 101.
            if (displayImage.getHeight() < screenHeight-font.getHeight()-2)
                offsetY = (screenHeight-font.getHeight()-2)/2-displayImage.getHeight()/2;
            if (displayImage.getWidth() < screenWidth)
                offsetX = screenWidth/2-displayImage.getWidth()/2;

            g.drawImage(displayImage, offsetX, offsetY, 0);

            g.drawString(title, (screenWidth-font.stringWidth(title))/2, screenHeight-font.getHeight()-2, 0);
            // Two half-discs in the deeper colour cap the title: the left arc sweeps 90 to 270
            // degrees and the right one -90 to 90.
            g.setColor(Theme.colorDeep);
            g.fillArc((screenWidth-font.stringWidth(title))/2 - 15, screenHeight-font.getHeight()-2,
                    20, font.getHeight(), 90, 180);
            g.fillArc((screenWidth-font.stringWidth(title))/2 + font.stringWidth(title)-5, screenHeight-font.getHeight()-2,
                    20, font.getHeight(), -90, 180);
        }

        drawPlaybackBar(g);   
    }

    protected final void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);

        // Each pan step is a tenth of the displayed size, and the edge is pinned instead of
        // overshooting. Down moves the image up while its bottom stays below the screen bottom.
        // With displayHeight 600 and screenHeight 320, offsetY goes 0, -60, ..., -240, then is
        // pinned at 320 - 600 = -280.
        if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
            if (offsetY-displayHeight/10+displayHeight > screenHeight)
                offsetY -= displayHeight/10;
            else
                offsetY = screenHeight-displayHeight;
            
            repaint();
            serviceRepaints();
        } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
            if (offsetX-displayWidth/10+displayWidth > screenWidth)
                offsetX -= displayWidth/10;
            else
                offsetX = screenWidth-displayWidth;
            
            repaint();
            serviceRepaints();
        } else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
            // Up moves the image down until its top reaches 0, then holds it there.
            if (offsetY+displayHeight/10 < 0)
                offsetY += displayHeight/10;
            else
                offsetY = 0;
            
            repaint();
            serviceRepaints();
        } else if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
            if (offsetX+displayWidth/10 < 0)
                offsetX += displayWidth/10;
            else
                offsetX = 0;

            repaint();
            serviceRepaints();
        } else if (keyCode == Canvas.KEY_NUM5) {
            // Mirrors only the displayed copy, so size and pan position are kept.
            scaleImages(Sprite.TRANS_MIRROR);

            repaint();
            serviceRepaints();
        } else if (keyCode == Canvas.KEY_NUM1) {
            // Keys 1, 3, 7 and 9 combine one vertical and one horizontal step with the same clamps
            // as the single-direction keys.
            if (offsetX+displayWidth/10 < 0)
                offsetX += displayWidth/10;
            else
                offsetX = 0;

            if (offsetY+displayHeight/10 < 0)
                offsetY += displayHeight/10;
            else
                offsetY = 0;
            
            repaint();
            serviceRepaints();
            return;
        } else if (keyCode == Canvas.KEY_NUM3) {
            if (offsetY+displayHeight/10 < 0)
                offsetY += displayHeight/10;
            else
                offsetY = 0;

            if (offsetX-displayWidth/10+displayWidth > screenWidth)
                offsetX -= displayWidth/10;
            else
                offsetX = screenWidth-displayWidth;

            repaint();
            serviceRepaints();
        } else if (keyCode == Canvas.KEY_NUM7) {
            if (offsetY-displayHeight/10+displayHeight > screenHeight)
                offsetY -= displayHeight/10;
            else
                offsetY = screenHeight-displayHeight;

            if (offsetX+displayWidth/10 < 0)
                offsetX += displayWidth/10;
            else
                offsetX = 0;

            repaint();
            serviceRepaints();
        } else if (keyCode == Canvas.KEY_NUM9) {
            if (offsetY-displayHeight/10+displayHeight > screenHeight)
                offsetY -= displayHeight/10;
            else
                offsetY = screenHeight-displayHeight;

            if (offsetX-displayWidth/10+displayWidth > screenWidth)
                offsetX -= displayWidth/10;
            else
                offsetX = screenWidth-displayWidth;
            
            repaint();
            serviceRepaints();
        } else if (keyCode == Canvas.KEY_POUND) {
            midlet.showPage(owner);
        } else if (keyCode == -10 || keyCode == -11 || keyCode == -8 || keyCode == -6
            || keyCode == -7 || keyCode == -5) {
            // these codes return to the owner screen
            midlet.showPage(owner);
        } else {
            // other keys go to the base class

            if (gameAction == Canvas.FIRE) {
                // fire returns to the owner like the keys above
                keyPressed(-6);
            }
            
            super.keyPressed(keyCode);
        }
    }

    /**
     * Holding any of keys 1 to 9 except 5 repeats the pan. Key 5 is left out so a held key does
     * not keep flipping the mirror.
     */
    protected final void keyRepeated(int keyCode) {
        super.keyReleased(keyCode);

        if ((keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) && keyCode != Canvas.KEY_NUM5)
            keyPressed(keyCode);
    }

    /**
     * The press point becomes the reference that pointerDragged measures movement from.
     */
    protected final void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;

        // When the image reaches up into the header band, a tap there is swallowed so it cannot
        // close the viewer.
        if (y <= font.getHeight()+5 && offsetY < font.getHeight()+5) {
            // header covered by the image: the tap is ignored
        } else if (contains(x, y, 0, screenHeight-font.getHeight()-2, screenWidth, font.getHeight()+2)) {
            // bottom title bar
            keyPressed(-6);
        } else if (y <= font.getHeight()+5) {
            // exit image viewer
            keyPressed(Canvas.KEY_POUND);
        } else {
            // no areas handled
            // -> send to super class
            super.pointerPressed(x, y);
        }
    }

    /**
     * A drag inside the image becomes one pan step per event on each axis once the movement passes
     * one font height. The reference is then reset, so each further font height of travel gives
     * another step. Dragging down sends key 2, which moves the image down with the finger.
     */
    protected final void pointerDragged(int x, int y) {
        if (contains(x, y, offsetX, offsetY, displayWidth, displayHeight)) {
            if (y-pointerY > font.getHeight()) {
                keyPressed(Canvas.KEY_NUM2);
                pointerY = y;
            }
            if (pointerY-y > font.getHeight()) {
                keyPressed(Canvas.KEY_NUM8);
                pointerY = y;
            }
            if (x-pointerX > font.getHeight()) {
                keyPressed(Canvas.KEY_NUM4);
                pointerX = x;
            }
            if (pointerX-x > font.getHeight()) {
                keyPressed(Canvas.KEY_NUM6);
                pointerX = x;
            }
        } else {
            // no areas handled
            // -> send to super class
            super.pointerDragged(x, y);
        }
        
    }

    /**
     * Resamples by nearest neighbour to displayWidth×displayHeight. The row buffer holds only w1
     * entries while drawRGB reads displayWidth of them, so the target width must not exceed the
     * source width; applyZoom keeps enlargement below the original size.
     */
    private Image scaleImage(Image srcImg) {
        int w1 = srcImg.getWidth();                 //original width
        int h1 = srcImg.getHeight();                //original height
        Image tempImg = Image.createImage(            //temp image
                displayWidth
                , displayHeight);
        Graphics g = tempImg.getGraphics();         //obtain the Graphics
        int cnt = 0;                                //counter
        int arry[] = new int[ w1 ];                 //RGB data of one source row, used by drawRGB
        int arrx[] = new int[ displayWidth ];            //source column for each target column
        // Builds the column map with an integer error accumulator that starts at minus half the
        // source width. For w1 = 4 and displayWidth = 2, sum runs 0, 2 (target column 1 takes
        // source 1), 0, 2 (index reaches 2, break), giving arrx = [0, 1]. Column 0 always uses
        // source column 0.
        for(int i=cnt,sum=-(w1>>1);cnt<w1;cnt++){   //calculate arrx for each source pixel
            sum +=displayWidth;
            if(sum <<1 >= w1){                      //the current source pixel maps to the next target column
                if(++i == displayWidth) break;
                arrx[ i ] = cnt;
                sum -= w1;
            }
        }
        for(int i = 0; i < displayHeight; i++){        //for each target row
            // Target row i samples source row i*h1/displayHeight. For example, h1 = 600 and
            // displayHeight = 300 read rows 0, 2, 4 and so on.
            srcImg.getRGB(arry , 0 , w1 , 0 , (i*h1)/displayHeight , w1 , 1);    //get the original RGB values
            for(int j = 1; j < displayWidth; j++)      //throw off the pixels which we don't need
                arry[j] = arry[arrx[j]] ;
            g.drawRGB(arry, 0, displayWidth, 0, i, displayWidth, 1, false);  //paint the current line pixels on the image
        }
        return tempImg;
    }

    /**
     * Applies a transform to the displayed image and, unless mirroring, to the original image too
     * @param transType the transform
     */
    private void scaleImages(int transType)
    {
        displayImage = Image.createImage(displayImage, 0, 0,
                displayImage.getWidth(), displayImage.getHeight(), transType);

        // A rotation changes both copies so later zooms start from the rotated original. It also
        // re-reads the size, because 90° turns swap width and height, and moves back to the
        // top-left.
        if (transType != Sprite.TRANS_MIRROR)
        {
            originalImage = Image.createImage(originalImage, 0, 0,
                    originalImage.getWidth(), originalImage.getHeight(), transType);

            displayHeight = displayImage.getHeight();
            displayWidth = displayImage.getWidth();

            offsetX = 0;
            offsetY = 0;
        }
    }

    public final void setOriginalImage(Image image)
    {
        originalImage = image;
    }

    /**
     * Formats 7, 8 and 9 reset to the full original at the top-left. Format 10 grows by a tenth
     * while both sides stay below the original; for an 800×600 original, 400×300 becomes 440×330,
     * and a step that would reach the full size switches to the original itself. Format 11 shrinks
     * by a tenth. Formats 12, 13 and 14 mirror, rotate 90° and rotate 270°. Nothing changes when
     * no original is set.
     */
    public final void applyZoom(int actionFormat) {
        if (originalImage != null) {
            if (actionFormat == 7 ||
                actionFormat == 8 || actionFormat == 9) {
                displayHeight = originalImage.getHeight();
                displayWidth = originalImage.getWidth();
                
                displayImage = originalImage;

                offsetX = 0;
                offsetY = 0;
            } else if (actionFormat == 10) {
                if (displayHeight+displayHeight/10 < originalImage.getHeight() && displayWidth+displayWidth/10 < originalImage.getWidth()) {
                    displayHeight += displayHeight/10;
                    displayWidth += displayWidth/10;

                    displayImage = scaleImage(instance.originalImage);
                } else {
                    displayHeight = originalImage.getHeight();
                    displayWidth = originalImage.getWidth();

                    displayImage = originalImage;
                }
            } else if (actionFormat == 11) {
                displayHeight -= displayHeight/10;
                displayWidth -= displayWidth/10;

                displayImage = scaleImage(originalImage);

                // After shrinking, the offset is pulled back so the right or bottom edge does not
                // end left of or above the screen edge. For example, with screenWidth 240,
                // displayWidth 270 and offsetX -60, offsetX becomes -30.
                if (offsetX < screenWidth-displayWidth)
                    offsetX = screenWidth-displayWidth;

                if (offsetY < screenHeight-displayHeight)
                    offsetY = screenHeight-displayHeight;
            } else if (actionFormat == 12) {
                scaleImages(Sprite.TRANS_MIRROR);
            } else if (actionFormat == 13) {
                scaleImages(Sprite.TRANS_ROT90);
            } else if (actionFormat == 14) {
                scaleImages(Sprite.TRANS_ROT270);
            }
        }

        // The viewer is shown even when no image could be zoomed.
        midlet.showPage(instance);
    }

    public final void setImageName(String imageName) {
        this.imageName = imageName;
    }
    

    /**
     * The display size must match displayImage for the pan clamps, drag hit test and scaleImage to
     * line up.
     */
    public final void setDisplayHeight(int displayHeight) {
        this.displayHeight = displayHeight;
    }

    public final void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }

    public final void setDisplayImage(Image displayImage) {
        this.displayImage = displayImage;
    }
}
