package app.lyrics;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.SoftKeyCanvas;
import app.player.TextScreen;
import midlet.SiteBrowserMIDlet;

/**
 * A fullscreen text applet used to display a remote text file chunk by chunk.
 */
public final class TextPage extends TextScreen {
	/** Singleton, so make constructor private */
	private TextPage(String title) {
		super(title, 0);
	}

	/**
	 * Reuses the single instance; the message becomes the title and the return page is rebound on
	 * every call.
	 */
	public static synchronized TextPage show(SoftKeyCanvas parent,
			String message) {
		if (instance == null){
			instance = new TextPage(message);
		}
		else
			instance.title = message;
		
		instance.returnTo = parent;

		return instance;
	}

	protected final void paint(Graphics g) {
		super.paint(g);
		drawPlaybackBar(g);
	}

	/**
	 * Selection, back, left/right and pound keys return to the upstream page
	 */
	protected final void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);

		// These key codes and game actions all leave the page; any other key is handled by the
		// text screen, such as scrolling.
		if (keyCode == -5 || keyCode == -6
				|| keyCode == -10 || action == Canvas.FIRE
				|| keyCode == -7 || action == Canvas.RIGHT
				|| action == Canvas.LEFT || keyCode == -11
				|| keyCode == -8 || keyCode == Canvas.KEY_POUND) {
			midlet.showPage(returnTo);
		} else
			super.keyPressed(keyCode);
	}

	protected final void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
	}

	public void loadPage(int status, String url) {
		/** Cases fall through until the next chunk gets loaded */
		switch (status) {
		// While a chunk is loaded, status 5 only shows the page again with the chunk number added
		// to the title.
		case 5:
			if(chunk != 0){
				title = new StringBuffer().append(title).append("(").append(
						chunk + ")").toString();
				midlet.showPage(instance);
				break;
			}
		// At chunk 1, status 4 only shows the page again; otherwise the connection is closed,
		// which resets chunk to 0, and the case falls into 6.
		case 4:
			if(chunk == 1){
				title = new StringBuffer().append(title).append("(").append(
						chunk + ")").toString();
				midlet.showPage(instance);
				break;
			}
			
			close();
		case 6:
			if(chunk == 1 && stream == null){
				title = new StringBuffer().append(title).append("(").append(
						chunk + ")").toString();
				midlet.showPage(instance);
				break;
			}
			
			// Without an open stream, numbering restarts so that the fetch below becomes chunk 1.
			if(stream == null)
				chunk = 0;
			
			title = new StringBuffer().append(title).append("(").append(
					++chunk + ")").toString();
			// Loading runs off the UI thread; ChunkLoader shows the page when it finishes.
			new Thread(new ChunkLoader(this, url)).start();
			break;

		default:
		}
	}

	/**
	 * Close the input stream and the http connection.
	 * 
	 * @see java.io.InputStream#close()
	 */
	public void close() {
		// Resetting chunk makes the next load start numbering at 1.
		chunk = 0;

		/** Close the input stream */
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException ioe) {
			}
			stream = null;
		}

		/** Close the http connection */
		if (connection != null) {
			try {
				connection.close();
			} catch (IOException ioe) {
			}
		}
	}

	static InputStream getStream(TextPage page) {
		return page.stream;
	}

	static HttpConnection setConnection(TextPage page, HttpConnection connection) {
		page.connection = connection;
		return connection;
	}

	static HttpConnection getConnection(TextPage page) {
		return page.connection;
	}

	static InputStream setStream(TextPage page, InputStream stream) {
		page.stream = stream;
		return stream;
	}

	static int getChunk(TextPage page) {
		return page.chunk;
	}

	static int resetChunk(TextPage page, int chunk) {
		page.chunk = 0;
		return 0;
	}

	static SiteBrowserMIDlet getMidlet() {
		return midlet;
	}

	/**
	 * Contains a reference to the upstream page
	 */
	private SoftKeyCanvas returnTo;

	/**
	 * HttpConnection used to resume HTTP data abstracts
	 */
	private HttpConnection connection;

	/**
	 * InputStream used to resume HTTP data abstracts.
	 */
	private InputStream stream = null;

	/**
	 * Number of the currently retrieved chunk of text
	 */
	private int chunk = 0;


	/** Initialized lazily */
	private static TextPage instance;

}
