/*
 * Singleton that shows a one-line banner cycling through the "message" array in ResourceStrings.
 * Each scroll runs offset from 1 up to the font height (state 1), then across text width plus
 * screen width in steps of 5 (state 2), then back down (state 1). It then schedules a RefreshTask
 * twelve seconds later and returns to state 0. The SoftKeyCanvas given to setRenderer reads the
 * state and offset on each repaintNow, so it must be set before any scroll. setText can shorten,
 * restart or trigger a pass.
 */
package app.core;

import java.util.Timer;

import javax.microedition.lcdui.Image;

import app.SoftKeyCanvas;
import app.browser.OptionsMenu;

public final class ScrollBanner extends Thread
{

	private ScrollBanner()
	{
		messageIndex = 0;
		// The first message is shown now, so the first scroll moves on to the next one.
		text = ResourceStrings.getStringAt("message", messageIndex++);
		// Example: with three messages the index is 1 after this, so the first scroll shows
		// message 1.
		messageIndex %= ResourceStrings.getCount("message");
		if(timer == null)
			timer = new Timer();
		createBuffer();
	}

	public static synchronized ScrollBanner getInstance()
	{
		if(instance == null)
			instance = new ScrollBanner();
		return instance;
	}

	public final void startThread()
	{
		Thread thread;
		(thread = new Thread(this)).start();
	}

	public final void run()
	{
		if(state == 0)
		{
			// This task is created but not scheduled, so the cancel at the start of scroll always
			// has a task to act on.
			task = new RefreshTask(this);
			if(!OptionsMenu.busy)
				scroll();
		}
	}

	public final void scroll()
	{
		try
		{
			state = 1;
			task.cancel();
			for(offset = 1; offset < SoftKeyCanvas.getFont().getHeight(); offset++)
			{
				renderer.repaintNow();
				Thread.sleep(10L);
			}

			state = 2;
			// Example: a 176-pixel screen and 100-pixel text give offsets 1, 6, … 271, which is 55
			// steps of 100 ms. The loop stops early once OptionsMenu.busy is set.
			for(offset = 1; offset < SoftKeyCanvas.getFont().stringWidth(text) + SoftKeyCanvas.getScreenWidth(); offset += 5)
				if(OptionsMenu.busy)
					break;
				else
				{
					renderer.repaintNow();
					Thread.sleep(100L);
				}

			state = 1;
			for(offset = (short)SoftKeyCanvas.getFont().getHeight(); offset > 0; offset--)
			{
				renderer.repaintNow();
				Thread.sleep(10L);
			}

			task = new RefreshTask(this);
			timer.schedule(task, 12000L);
			state = 0;
			text = ResourceStrings.getStringAt("message", messageIndex);
			messageIndex++;
			messageIndex %= ResourceStrings.getCount("message");
			renderer.repaintNow();

		}
		catch(InterruptedException interruptedexception)
		{
			// An interrupted pass ends without scheduling another, and state stays at 1 or 2.
			return;
		}
	}

	/**
	 * A null text jumps state 2 to its final offset and advances the message during state 1. A
	 * non-null text is ignored until run has created a task; in state 2 it restarts the horizontal
	 * loop, and in state 0 it cancels the pending task and scrolls at once.
	 */
	public final synchronized void setText(String text)
	{
		if(text == null)
		{
			if(state == 2)
			{
				offset = (short)(SoftKeyCanvas.getScreenWidth() + SoftKeyCanvas.getFont().stringWidth(this.text));
				return;
			}
			if(state == 1)
			{
				this.text = ResourceStrings.getStringAt("message", messageIndex);
				messageIndex++;
				messageIndex %= ResourceStrings.getCount("message");
			}
			return;
		}
		if(task == null)
			return;
		this.text = text;
		if(state == 2)
		{
			offset = 1;
			return;
		}
		if(state == 0)
		{
			task.cancel();
			startThread();
			return;
		}
	}

	/**************************************************************************/

	/**
	 * creates and fills the image buffer
	 */
	public final void createBuffer()
	{
		// One font-height strip as wide as the screen. Because alpha is processed, the top byte of
		// Theme.colorFocus is used as opacity: the default 0xcc gives 204 of 255. The colour is
		// read at call time.
		int[] buff = new int[SoftKeyCanvas.getScreenWidth() * SoftKeyCanvas.getFont().getHeight()];
		int max = buff.length;

		for(int i = 0; i < max; i++)
		{
			buff[i] = Theme.colorFocus;
		}

		buffer = Image.createRGBImage(buff, SoftKeyCanvas.getScreenWidth(), SoftKeyCanvas.getFont().getHeight(), true);

	}

	public final short getOffset()
	{
		return offset;
	}

	public final byte getScrollState()
	{
		return state;
	}

	public final String getText()
	{
		return text;
	}

	public final Image getBuffer()
	{
		return buffer;
	}


	public final void setRenderer(SoftKeyCanvas renderer)
	{
		this.renderer = renderer;
	}


	/**************************************************************************/


	private static ScrollBanner instance;
	private byte state;
	private byte messageIndex;
	private short offset;
	private String text;
	private Timer timer;
	private RefreshTask task;
	private SoftKeyCanvas renderer;
	private Image buffer;


}
