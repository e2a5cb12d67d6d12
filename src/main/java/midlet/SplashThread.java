package midlet;

/**
 * Waits two seconds while the title screen is shown, then marks the MIDlet
 * ready and wakes the waiting startApp.
 */
final class SplashThread
  extends Thread
{
  /**
   * Caller.
   */
  private final SiteBrowserMIDlet owner;

  /**
   * Constructs the SplashThread object.
   */
  SplashThread(final SiteBrowserMIDlet owner)
  {
    this.owner = owner;
  }

  /**
   * @overrides {Thread.run}
   */
  public final void run()
  {
    // Sleeping while holding the lock means startApp cannot enter its check until the delay ends,
    // so ready and notify happen together.
    synchronized(this)
    {
      try
      {
        Thread.sleep(2000L);
      }
      catch (InterruptedException oops)
      {
        // Ignored...
      }

      // SiteBrowserMIDlet.startApp can now continue.
      SiteBrowserMIDlet.markReady(this.owner, true);
      // Wakes startApp if it is waiting; otherwise it sees ready already set.
      notify();
    }
  }
}
