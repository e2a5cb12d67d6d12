package app.core.playback;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import app.player.NowPlayingScreen;

/**
 * Follows the player's events: while it plays, the lyrics position is updated and the screen
 * repainted twice a second; when it stops, ends or closes the updates stop and the screen is
 * repainted once.
 */
public final class PlaybackListener implements PlayerListener, Runnable
{
	public PlaybackListener(NowPlayingScreen screen)
	{
		this.screen = screen;
	}

	public final synchronized void playerUpdate(Player player, String event, Object eventData)
	{
		// After release every event is ignored, so a late STARTED cannot restart the updates.
		if(released)
			return;
		if(PlayerListener.STARTED.equals(event))
		{
			// Only one ticker: a repeated STARTED while it runs starts no second thread.
			if(ticker == null)
			{
				ticker = new Thread(this);
				ticker.start();
			}
		}
		else if(PlayerListener.STOPPED.equals(event) || PlayerListener.END_OF_MEDIA.equals(event)
				|| PlayerListener.CLOSED.equals(event))
		{
			// The thread is not interrupted; clearing ticker ends its loop at the next check,
			// within 500 ms.
			ticker = null;
			screen.repaint();
		}
	}

	public final void run()
	{
		Thread self = Thread.currentThread();
		// A thread replaced by a newer ticker after a stop and restart exits here; volatile makes
		// the change visible to it.
		while(self == ticker)
		{
			screen.updateLyricsPosition();
			screen.repaint();
			try
			{
				Thread.sleep(500L);
			}
			catch(InterruptedException oops)
			{
				// An interrupt also ends the updates.
				return;
			}
		}
	}

	/** Stops the updates for good; later events are ignored. */
	public final synchronized void release()
	{
		released = true;
		ticker = null;
	}

	private final NowPlayingScreen screen;
	private volatile Thread ticker;
	private boolean released;
}
