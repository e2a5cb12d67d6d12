/*
 * Shows the resource text stored under INFORMATION as one shared about screen, with the playback
 * bar drawn over it. Keypad digits go to the Now Playing screen so playback keys work here, and
 * other keys go to the base text screen. After each layout, the cached picture is stacked above
 * the rendered text image, but only when it exists and is no larger than 70 by 70.
 */
package app.lyrics;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.player.NowPlayingScreen;
import app.player.TextScreen;
import app.core.ImageCache;
import app.core.ResourceStrings;
import app.core.Theme;

public final class AboutPage extends TextScreen {

	private static AboutPage instance;
	
	protected AboutPage() {
		super("About", 1);
		
		setText(ResourceStrings.getString("INFORMATION"));
	}
	
	public static synchronized  AboutPage getInstance(){
		if(instance == null)
			instance = new AboutPage();
		
		return instance;
	}
	
	protected final void paint(Graphics g){
		super.paint(g);
		drawPlaybackBar(g);
	}
	
	protected final void keyPressed(int keyCode){
		if(keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9){
			NowPlayingScreen nps = NowPlayingScreen.getInstance();
			nps.keyPressed(keyCode);
			return;
		}
		
		super.keyPressed(keyCode);
	}
	
	protected final void pointerPressed(int x, int y){
		super.pointerPressed(x, y);
	}

	 public final void layoutText() {
	        super.layoutText();
	        /** Place a small picture above the laid-out text */
	        Image img;
	        if ((img = ImageCache.getInstance().getImage("/janedoe.jpg")) == null
	                || (img.getHeight() > 70) || (img.getWidth() > 70)) {
	            return;
	        }
	        Image cropped = textImage;
	        // The composite has the text image's width and is taller by the picture's height. For
	        // example, text 176x300 and a 60x60 picture give 176x360, with the picture at x = 88 -
	        // 30 = 58.
	        Image synthetic = Image.createImage(cropped.getWidth(), cropped.getHeight()
	                + img.getHeight());
	        Graphics g = synthetic.getGraphics();
	        g.setColor(Theme.colorPale);
	        // Only the band above the text is filled, so the picture sits on the theme colour.
	        g.fillRect(0, 0, synthetic.getWidth(), img.getHeight());
	        g.drawImage(img, cropped.getWidth() / 2 - img.getWidth() / 2, 0, 0);
	        g.drawImage(cropped, 0, img.getHeight(), 0);

	        textImage = synthetic;

	        advanceProgress();
	    }
}
