/*
 * Stand-in for a player of the phone's media engine (a device): it plays nothing aloud, but keeps
 * the states, a clock for the media time, the duration of a WAV stream, the listener events and,
 * for video, a VideoControl.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

final class StandInPlayer implements Player, Runnable
{
	StandInPlayer(InputStream stream, String type) throws IOException
	{
		this.type = type;
		byte[] head = new byte[44];
		int n = 0, r;
		while(n < head.length && (r = stream.read(head, n, head.length - n)) > 0)
			n += r;
		long rest = 0;
		byte[] buffer = new byte[8192];
		while((r = stream.read(buffer)) > 0)
			rest += r;
		stream.close();
		// RIFF header: byte rate at 28, data starts at 44
		if(n == 44 && head[0] == 'R' && head[1] == 'I' && head[8] == 'W')
		{
			long byteRate = le(head, 28);
			if(byteRate > 0)
				duration = rest * 1000000L / byteRate;
		}
	}

	private static long le(byte[] b, int at)
	{
		return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (long)(b[at + 3] & 0xff) << 24;
	}

	public synchronized void realize() throws MediaException
	{
		check();
		if(state == UNREALIZED)
			state = REALIZED;
	}

	public synchronized void prefetch() throws MediaException
	{
		realize();
		if(state == REALIZED)
			state = PREFETCHED;
	}

	public void start() throws MediaException
	{
		synchronized(this)
		{
			prefetch();
			if(state == STARTED)
				return;
			startedAt = System.currentTimeMillis();
			state = STARTED;
			new Thread(this).start();
		}
		fire(PlayerListener.STARTED, new Long(getMediaTime()));
	}

	public void stop() throws MediaException
	{
		synchronized(this)
		{
			check();
			if(state != STARTED)
				return;
			offset = getMediaTime();
			state = PREFETCHED;
		}
		fire(PlayerListener.STOPPED, new Long(offset));
	}

	/** Ends the media when the clock passes the duration. */
	public void run()
	{
		while(true)
		{
			synchronized(this)
			{
				if(state != STARTED)
					return;
				if(duration != TIME_UNKNOWN && getMediaTime() >= duration)
				{
					offset = duration;
					state = PREFETCHED;
					break;
				}
			}
			try
			{
				Thread.sleep(50L);
			}
			catch(InterruptedException e)
			{
				return;
			}
		}
		fire(PlayerListener.END_OF_MEDIA, new Long(duration));
	}

	/**
	 * In this stub a CLOSED player is left as it is, whereas a JSR-135 player throws
	 * IllegalStateException from deallocate once closed.
	 */
	public synchronized void deallocate()
	{
		if(state == STARTED)
		{
			offset = getMediaTime();
			state = PREFETCHED;
		}
		if(state == PREFETCHED)
			state = REALIZED;
	}

	public void close()
	{
		synchronized(this)
		{
			if(state == CLOSED)
				return;
			state = CLOSED;
		}
		fire(PlayerListener.CLOSED, null);
	}

	public synchronized long setMediaTime(long now) throws MediaException
	{
		check();
		if(state == UNREALIZED)
			throw new IllegalStateException();
		offset = Math.max(0, duration == TIME_UNKNOWN ? now : Math.min(now, duration));
		startedAt = System.currentTimeMillis();
		return offset;
	}

	public synchronized long getMediaTime()
	{
		if(state == STARTED)
			return offset + (System.currentTimeMillis() - startedAt) * 1000L;
		return offset;
	}

	public synchronized int getState()
	{
		return state;
	}

	public long getDuration()
	{
		return duration;
	}

	public String getContentType()
	{
		return type;
	}

	/**
	 * The count is ignored in this stub, so media plays once, whereas a JSR-135 player repeats it
	 * the set number of times.
	 */
	public void setLoopCount(int count)
	{
	}

	public synchronized void addPlayerListener(PlayerListener listener)
	{
		listeners.addElement(listener);
	}

	public synchronized void removePlayerListener(PlayerListener listener)
	{
		listeners.removeElement(listener);
	}

	public Control[] getControls()
	{
		return type.startsWith("video/") ? new Control[] {volume, video} : new Control[] {volume};
	}

	public Control getControl(String name)
	{
		if(name.endsWith("VolumeControl"))
			return volume;
		if(name.endsWith("VideoControl") && type.startsWith("video/"))
			return video;
		return null;
	}

	private void check() throws MediaException
	{
		if(state == CLOSED)
			throw new IllegalStateException("closed");
	}

	private void fire(String event, Object data)
	{
		Vector copy;
		synchronized(this)
		{
			copy = (Vector)listeners.clone();
		}
		for(int i = 0; i < copy.size(); i++)
			((PlayerListener)copy.elementAt(i)).playerUpdate(this, event, data);
	}

	/** Keeps the level and the mute flag. */
	private static final class Volume implements VolumeControl
	{
		/**
		 * Neither setMute nor setLevel sends VOLUME_CHANGED to the player's listeners in this
		 * stub, unlike a JSR-135 VolumeControl.
		 */
		public void setMute(boolean mute)
		{
			muted = mute;
		}

		public boolean isMuted()
		{
			return muted;
		}

		public int setLevel(int value)
		{
			level = Math.max(0, Math.min(100, value));
			return level;
		}

		public int getLevel()
		{
			return level;
		}

		private boolean muted;
		private int level = 100;
	}

	/** Keeps the size and visibility of the video, which is not drawn. */
	private static final class Video implements VideoControl
	{
		/**
		 * In this stub every mode returns null, whereas a JSR-135 VideoControl returns the GUI
		 * object that shows the video for USE_GUI_PRIMITIVE.
		 */
		public Object initDisplayMode(int mode, Object arg)
		{
			return null;
		}

		public void setDisplayLocation(int x, int y)
		{
		}

		public void setDisplaySize(int width, int height) throws MediaException
		{
			if(width <= 0 || height <= 0)
				throw new MediaException("size");
			this.width = width;
			this.height = height;
		}

		public void setVisible(boolean visible)
		{
			this.visible = visible;
		}

		int width, height;
		boolean visible;
	}

	private final String type;
	private final Vector listeners = new Vector();
	private final Volume volume = new Volume();
	private final Video video = new Video();
	private int state = UNREALIZED;
	private long duration = TIME_UNKNOWN;
	private long offset;
	private long startedAt;
}
