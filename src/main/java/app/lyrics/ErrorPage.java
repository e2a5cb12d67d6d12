package app.lyrics;

import javax.microedition.lcdui.Graphics;

import app.SoftKeyCanvas;
import app.player.TextScreen;

/**
 * A fullscreen text applet used to display informational messages. 
 */
public final class ErrorPage extends TextScreen {
	/** Singleton, so make constructor protected */
	protected ErrorPage(){
		super("Error", 1);
	}
	
	/**
	 * Reuses the single instance; each call rebinds the return page and the message, so only the
	 * latest caller is returned to.
	 */
	public static synchronized ErrorPage show(SoftKeyCanvas parent, String message){
		if (instance == null)
			instance = new ErrorPage();
		
		instance.returnTo = parent;
		instance.setText(message);

		return instance;
	}
	
	protected final void paint(Graphics g){
		super.paint(g);
		drawPlaybackBar(g);
	}
	
	/** 
	 * Any key returns to the upstream page, or exits when there is none
	 */
	protected final void keyPressed(int keyCode){
		// With no upstream page there is nothing to go back to, so any key ends the MIDlet.
		if (returnTo != null)
			midlet.showPage(returnTo);
		else midlet.notifyDestroyed();
	}
	
	protected final void pointerPressed(int x, int y){
		super.pointerPressed(x, y);
	}
	
	/** 
	 * Contains a reference to the upstream page 
	 */
	private SoftKeyCanvas returnTo;
	
	/** Initialized lazily */
	private static ErrorPage instance;

}
