/*
 * Timer task that, when run, makes its ScrollBanner perform one scroll.
 */
package app.core;

import java.util.TimerTask;

public final class RefreshTask extends TimerTask
{
	public RefreshTask(ScrollBanner owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		owner.scroll();
	}

	private ScrollBanner owner;
}
