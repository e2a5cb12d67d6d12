/*
 * Singleton cache that loads images by resource path through Image.createImage and keeps each one
 * in a Hashtable keyed by that path.
 */
package app.core;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache
{
	private ImageCache()
	{
		images = new Hashtable();
	}

	public static synchronized ImageCache getInstance()
	{
		if(instance == null)
			instance = new ImageCache();
		return instance;
	}

	public final Image getImage(String s)
	{
		Image image;
		// A failed load returns null and caches nothing, so the next call tries again.
		if((image = (Image)images.get(s)) == null)
			try
			{
				image = Image.createImage(s);
				images.put(s, image);
			}
			catch(IOException ioexception)
			{
			}
		return image;
	}

	private static ImageCache instance;
	private Hashtable images;
}
