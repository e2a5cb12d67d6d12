/*
 * Stand-in for the phone's media engine (a device): it comes before the emulator's Manager on the
 * class path. A locator is not opened here, so the caller opens the stream itself; a stream gives
 * a StandInPlayer.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager
{
	private Manager()
	{
	}

	/**
	 * Always throws, unlike MMAPI, which opens locators.
	 */
	public static Player createPlayer(String locator) throws IOException, MediaException
	{
		throw new MediaException("No player for " + locator);
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException
	{
		return new StandInPlayer(stream, type);
	}
}
