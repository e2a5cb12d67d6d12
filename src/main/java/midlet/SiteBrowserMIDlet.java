package midlet;

import app.SoftKeyCanvas;
import app.browser.AddMediaScreen;
import app.browser.SettingsMenu;
import app.core.DirectoryLoader;
import app.core.ResourceStrings;
import app.core.ScrollBanner;
import app.core.Theme;
import app.lyrics.AboutPage;
import app.lyrics.ErrorPage;
import app.player.NowPlayingScreen;
import app.player.TitleScreen;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class SiteBrowserMIDlet
  extends MIDlet
{
  /**
   * The pages cycled through by nextPage and previousPage.
   */
  private SoftKeyCanvas[] pages;

  /**
   * Index of the currently displayed page.
   */
  private int currentIndex = -1;

  /**
   * The Display- essential mobile device main control.
   */
  private Display display;

  /**
   * Set once the splash delay has elapsed.
   */
  private boolean ready;

  /**
   * Constructs the SiteBrowserMIDlet object.
   */
  public SiteBrowserMIDlet()
  {
    this.ready = false;
  }

  protected void startApp()
  {
    byte[] data = null;
    RecordStore rs = null;
    try
    {
      rs = RecordStore.openRecordStore("settingRecordStore", true);
      final RecordEnumeration r = rs.enumerateRecords(null, null, false);
      while(r.hasNextElement())
      {
        data = r.nextRecord();
        // Only a three-byte record is accepted: volume, theme index, filter index, in that order
        // as written by saveAndExit.
        if(data != null && data.length == 3)
        {
          final Theme theme = Theme.getInstance();
          // The theme is applied before any screen is shown so the title uses it.
          theme.loadTheme(data[1]);
          break;
        }
      }
    }
    catch (Exception oops)
    {
      // Ignored...
    }
    finally
    {
      if(rs != null)
      {
        try
        {
          rs.closeRecordStore();
        }
        catch (Exception oops)
        {
          // Ignored...
        }
      }
    }

    ResourceStrings.load();

    final Display display = Display.getDisplay(this);
    this.display = display;

    final TitleScreen title = TitleScreen.getInstance();

    // Gives the pages a reference back to this MIDlet.
    SoftKeyCanvas.setMidlet(this);

    showPage(title);

    // The splash thread starts only after the title page is current, so the title stays up for its
    // two seconds.
    final SplashThread splashThread = new SplashThread(this);
    splashThread.start();

    try
    {
      DirectoryLoader.refreshStructure();

      this.pages = new SoftKeyCanvas[]
      {
        NowPlayingScreen.getInstance(),
        AddMediaScreen.getAddMediaInstance(),
        SettingsMenu.getInstance(),
        AboutPage.getInstance()
      };

      // Stored settings are applied only after the pages exist, since volume goes to pages[0].
      if(data != null && data.length == 3)
      {
        // NowPlayingScreen index [0]
        ((NowPlayingScreen)this.pages[0]).setVolume(data[0]);

        // SettingsMenu index [2]
        SettingsMenu.setThemeIndex(data[1]);
        SettingsMenu.setFilterIndex(data[2]);
      }

      // Checking ready under the thread's lock keeps a notify issued before this wait from being
      // lost; if the splash already finished, no wait happens.
      synchronized (splashThread)
      {
        try
        {
          if (!this.ready)
          {
            splashThread.wait();
          }
        }
        catch (InterruptedException oops)
        {
          // Ignored...
        }
      }

      // The index is set to the media page before showing it, so showPage advances its progress
      // and nextPage or previousPage continue from there.
      this.currentIndex =1;
      showPage(AddMediaScreen.getAddMediaInstance());

      ScrollBanner.getInstance().startThread();
    }
    catch(Exception oops)
    {
      final ErrorPage errorPage = ErrorPage.show(null,
        "Unable to connect.");

      showPage(errorPage);
    }
  }

  /**
   * @overrides {MIDlet.pauseApp}
   */
  protected void pauseApp(){/*Nothing...*/}

  /**
   * @overrides {MIDlet.destroyApp}
   */
  protected void destroyApp(boolean unconditional)
  {
    saveAndExit();
  }

  /**
   * Moves to the next page, wrapping around to the first.
   */
  public final void nextPage()
  {
    // Wraps with modulo, e.g. from index 3 of four pages back to 0.
    this.currentIndex = (this.currentIndex + 1) % this.pages.length;
    showPage(this.pages[this.currentIndex]);
  }

  /**
   * Moves to the previous page, wrapping around to the last.
   */
  public final void previousPage()
  {
    if(this.currentIndex == 0)
    {
      this.currentIndex = this.pages.length- 1;
    }
    else
    {
      --this.currentIndex;
    }
    showPage(this.pages[this.currentIndex]);
  }

  /**
   * Shows the given page. While the media screen (index 1) is current,
   * {@link AddMediaScreen#advanceProgress} is invoked on it first.
   */
  public final void showPage(SoftKeyCanvas page)
  {
    // Uses the index current before the switch, so the progress step runs when leaving or
    // re-showing the media page.
    if(this.currentIndex == 1)
    {
      ((AddMediaScreen)this.pages[this.currentIndex]).advanceProgress();
    }
    page.show();
    this.display.setCurrent(page);
  }

  public final int getCurrentIndex() { return this.currentIndex; }

  public final SoftKeyCanvas getCurrentPage() { return this.pages[this.currentIndex]; }

  /**
   * Resets the current page index to the first page; the argument is unused.
   */
  public final void reset(int count)
  {
    this.currentIndex = 0;
  }

  public final void saveAndExit()
  {
    // If startup never built the pages there is nothing to save.
    if(this.pages == null)
    {
      notifyDestroyed();
      return;
    }

    final NowPlayingScreen playingScreen = (NowPlayingScreen)this.pages[0];

    // Layout must match what startApp reads: volume, theme, filter.
    final byte[] data = new byte[3];
    data[0] = playingScreen.getVolume();
    data[1] = SettingsMenu.getThemeIndex();
    data[2] = SettingsMenu.getFilterIndex();

    // Recreates the record store; the new one is only opened if the delete succeeded.
    RecordStore rss = null;
    try
    {
      // The old store is deleted so the single settings record is the only one enumerated on next
      // start.
      RecordStore.deleteRecordStore("settingRecordStore");
      rss = RecordStore.openRecordStore("settingRecordStore", true);
    }
    catch (Exception oops)
    {
      // Ignored...
    }
    if(rss != null)
    {
      try
      {
        rss.closeRecordStore();
      }
      catch (Exception oops)
      {
        // Ignored...
      }
    }

    // Reopened separately so the record is still written if the delete failed, e.g. on first run
    // when no store exists.
    RecordStore rs = null;
    try
    {
      rs = RecordStore.openRecordStore("settingRecordStore", true);
      rs.addRecord(data,0,data.length);
    }
    catch (Exception oops)
    {
      // Ignored...
    }
    finally
    {
      if(rs != null)
      {
        try
        {
          rs.closeRecordStore();
        }
        catch (Exception oops)
        {
          // Ignored...
        }
      }
    }

    // The player is released only after settings are saved, since the volume was read from it.
    playingScreen.releasePlayer();
    notifyDestroyed();
  }

  /**
   * Used internally by SplashThread.
   */
  static boolean markReady(SiteBrowserMIDlet midlet, boolean status)
  {
    // The status argument is ignored; ready is always set true.
    return (midlet.ready = true);
  }
}
