/*
 * Drives the app's media features through Phone against the site served from stubs/site: player
 * keys and menu, seeking in media shorter than a second, timed lyrics and subtitles, missing
 * lyrics, platform requests, unplayable media and download to a drive. choose walks from the root
 * list to a folder, then a row, then an option of its OptionsMenu. play builds on choose and waits
 * until a new player is prefetched. The static browser and screen fields are shared by the tests;
 * screen keeps the last NowPlayingScreen so play can tell the new player from the previous one.
 */
package midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.BeforeClass;
import org.junit.Test;

import app.SoftKeyCanvas;
import app.browser.AddMediaScreen;
import app.browser.DriveSelectScreen;
import app.browser.OptionsMenu;
import app.core.ScrollBanner;
import app.lyrics.ErrorPage;
import app.lyrics.LyricsPage;
import app.player.NowPlayingScreen;
import app.player.TextScreen;

public class PlayTest
{
	/**
	 * TextPageTest also assigns this field, because it calls choose, which reads the selected row
	 * from it.
	 */
	static AddMediaScreen browser;
	/**
	 * Null until the first play, so play reads no old player on its first call.
	 */
	static NowPlayingScreen screen;

	@BeforeClass
	public static void launch() throws Exception
	{
		browser = Phone.startAtRoot();
	}

	/** Opens the row's options in the folder and chooses the option. */
	static void choose(String folder, String row, String option) throws Exception
	{
		Phone.waitFor(AddMediaScreen.class);
		// Presses -7 at most three times, pausing 300 ms after each, while a '..' row shows the
		// list is inside a folder; this lets choose start from within a folder before waitRows
		// demands the root list.
		for(int i = 0; i < 3 && Phone.rows(browser).contains(".."); i++)
		{
			Phone.key(-7);
			Thread.sleep(300);
		}
		Phone.waitRows(browser, Phone.ROOT);
		// There is no limit on these presses, so the folder must be a row of the root list.
		while(!folder.equals(browser.getSelectedText()))
			Phone.key(-2);
		Phone.key(-5);
		// Reads the folder's rows while holding browser's lock, until the wanted row appears.
		Phone.waitUntil(row, () -> {
			synchronized(browser)
			{
				return Phone.rows(browser).contains(row);
			}
		});
		while(!row.equals(browser.getSelectedText()))
			Phone.key(-2);
		Phone.key(-5);
		OptionsMenu menu = Phone.waitFor(OptionsMenu.class);
		while(!option.equals(menu.getSelectedText()))
			Phone.key(-2);
		Phone.key(-5);
	}

	static Player player() throws Exception
	{
		return (Player)Phone.field(screen, NowPlayingScreen.class, "player");
	}

	static long seconds() throws Exception
	{
		// Media time is in microseconds, and integer division keeps whole seconds: 4,999,000 reads
		// as 4, so exact assertions hold while the clock runs within a second.
		return player().getMediaTime() / 1000000;
	}

	static String lyrics() throws Exception
	{
		return (String)Phone.field(LyricsPage.getInstance(), TextScreen.class, "text");
	}

	static void play(String folder, String row) throws Exception
	{
		// The old player is captured before choosing, so the wait needs a different instance;
		// otherwise the previous player, already PREFETCHED, would end the wait at once.
		Player old = screen == null ? null : player();
		choose(folder, row, "Play (Not recommended)");
		screen = Phone.waitFor(NowPlayingScreen.class);
		Phone.waitUntil("loaded", () -> player() != old && player() != null && player().getState() == Player.PREFETCHED);
	}

	@Test
	public void playerKeysAndMenu() throws Exception
	{
		play("Music/", "Instrumental");
		assertEquals("morning.wav", Phone.field(screen, NowPlayingScreen.class, "mediaTitle"));
		assertEquals(12000000L, player().getDuration());
		// '2' toggles playing: this press starts the player, and a later press pauses it.
		Phone.key('2');
		assertEquals(Player.STARTED, player().getState());
		// The asserted seconds pin the seek keys: '9' takes 0 to 10, '1' takes 10 to 5, '3' takes
		// 5 to 10, '7' goes to 0 and '8' to 3.
		Phone.key('9');
		assertEquals(10, seconds());
		Phone.key('1');
		assertEquals(5, seconds());
		Phone.key('3');
		assertEquals(10, seconds());
		Phone.key('7');
		assertEquals(0, seconds());
		Phone.key('8');
		assertEquals(3, seconds());
		// A held key moves differently from a press: a held '9' takes 3 to 5, and a held '1' takes
		// 5 to 4.
		Phone.hold('9');
		assertEquals(5, seconds());
		Phone.hold('1');
		assertEquals(4, seconds());
		Phone.key('2');
		assertEquals(Player.PREFETCHED, player().getState());
		Phone.key('5');
		assertEquals(0, seconds());

		VolumeControl volume = (VolumeControl)player().getControl("VolumeControl");
		// Two presses of -2 leave 80, and four of -1 only reach 100, so the volume is capped
		// there.
		Phone.keys(-2, -2);
		assertEquals(80, screen.getVolume());
		Phone.keys(-1, -1, -1, -1);
		assertEquals(100, screen.getVolume());
		// '0' mutes and '2' plays again; the VolumeControl is muted but keeps level 100.
		Phone.key('0');
		Phone.key('2');
		assertTrue(volume.isMuted());
		assertEquals(100, volume.getLevel());

		// -5 opens the menu, and a second -5 runs the entry selected on opening, which leaves the
		// started player PREFETCHED.
		Phone.key(-5);
		assertEquals(true, Phone.field(screen, NowPlayingScreen.class, "menuOpen"));
		Phone.key(-5);
		assertEquals(Player.PREFETCHED, player().getState());
		Phone.keys(-5, -2, -2, -5);
		assertEquals(Player.PREFETCHED, player().getState());
		// The entry five presses of -1 up returns to the browser with the menu closed.
		Phone.keys(-5, -1, -1, -1, -1, -1, -5);
		Phone.waitFor(AddMediaScreen.class);
		assertEquals(false, Phone.field(screen, NowPlayingScreen.class, "menuOpen"));
	}

	@Test
	public void tapAndDragOnTheBarOfMediaUnderASecondSeekForward() throws Exception
	{
		Path site = Files.createTempDirectory("site");
		copy(new File("stubs/site").toPath(), site);
		byte[] wav = Files.readAllBytes(site.resolve("files/music/morning.wav"));
		// Keeps the 44-byte header and 4000 data bytes, so the player's rest * 1000000 / byteRate
		// gives 500000 µs, which implies a byte rate of 8000.
		Files.write(site.resolve("files/music/morning.wav"), Arrays.copyOf(wav, 44 + 4000));
		Phone.site.stop(0);
		Phone.startSite(site.toFile());
		play("Music/", "Instrumental");
		assertEquals(500000L, player().getDuration());
		// Half a second shows as 0 whole seconds in the screen's duration field.
		Phone.waitUntil("duration in whole seconds", () -> Long.valueOf(0).equals(Phone.field(screen, NowPlayingScreen.class, "duration")));
		// The seek bar's y is the screen height less two font heights and 10 pixels.
		int bar = SoftKeyCanvas.getScreenHeight() - SoftKeyCanvas.getFont().getHeight() * 2 - 10;
		Phone.tap(SoftKeyCanvas.getScreenWidth() / 2, bar);
		// A tap at half the width of media under a second seeks to 500000, the whole length, not
		// to 0.
		assertEquals(500000L, player().getMediaTime());
		Phone.key('5');
		Phone.drag(SoftKeyCanvas.getScreenWidth() / 2, bar);
		assertEquals(500000L, player().getMediaTime());
		Phone.key(-4);
		Phone.site.stop(0);
		Phone.startSite(new File("stubs/site"));
	}

	static void copy(Path from, Path to) throws Exception
	{
		// Files.walk lists each directory before its contents, so Files.copy creates the directory
		// before its files; the root is skipped because the temp directory already exists.
		try(Stream<Path> files = Files.walk(from))
		{
			for(Path file : (Iterable<Path>)files::iterator)
				if(!file.equals(from))
					Files.copy(file, to.resolve(from.relativize(file).toString()));
		}
	}

	@Test
	public void lyricsFollowThePlayingSecond() throws Exception
	{
		play("Music/", "Morning Song");
		// Before playing, the page shows the untimed lyrics, which start with their ti: tag.
		Phone.waitUntil("untimed lyrics", () -> lyrics().startsWith("ti:Morning Song"));
		Phone.key('*');
		Phone.waitFor(LyricsPage.class);
		Phone.key('2');
		// While playing, the current timed line is put above that text and replaced as the clock
		// passes the next line's time.
		Phone.waitUntil("first line", () -> lyrics().startsWith("The sun comes up\n\nti:Morning Song"));
		Phone.waitUntil("second line", () -> lyrics().startsWith("over the hill to the caf\u00e9\n"));
		Phone.key('9');
		// After the '9' seek, the end of media leaves the player PREFETCHED at the 12 s duration.
		Phone.waitUntil("end of media", () -> player().getState() == Player.PREFETCHED);
		assertEquals(12, seconds());
		Phone.keys(-4, -4);
	}

	@Test
	public void rowsWithoutLyricsOrWithoutLrc() throws Exception
	{
		play("Music/", "Instrumental");
		assertEquals("Lyrics not available", lyrics());
		Phone.key(-4);
		// Samples the banner text into a concurrent set under the banner's lock, so a message
		// replaced before the test polls is still recorded.
		Set<String> banner = ConcurrentHashMap.newKeySet();
		Thread watch = new Thread(() -> {
			while(!Thread.interrupted())
				synchronized(ScrollBanner.getInstance())
				{
					banner.add(ScrollBanner.getInstance().getText());
				}
		});
		watch.start();
		play("Music/", "Night Song");
		// An unreadable night.lrc only names its URL in the banner, and the page still says that
		// lyrics are not available.
		Phone.waitUntil("banner naming the lrc", () -> banner.contains("Unable to read http://localhost:47801/files/night.lrc"));
		watch.interrupt();
		assertEquals("Lyrics not available", lyrics());
		Phone.key(-4);
	}

	@Test
	public void videoShowsSubtitlesUntilFullscreen() throws Exception
	{
		play("Videos/", "Clip");
		assertTrue(screen.isVideoMode());
		Phone.key('2');
		Phone.waitFor(LyricsPage.class);
		Phone.waitUntil("first subtitle", () -> lyrics().equals("First subtitle\n"));
		Phone.waitUntil("second subtitle", () -> lyrics().equals("Second subtitle\n"));
		Phone.waitUntil("last subtitle, at the end of the file", () -> lyrics().equals("Third subtitle\n"));
		Phone.key(-5);
		Phone.waitFor(NowPlayingScreen.class);
		// menuIndex is a byte, so it is compared with a boxed Byte; entry 6 turns on fullscreen.
		while(!Byte.valueOf((byte)6).equals(Phone.field(screen, NowPlayingScreen.class, "menuIndex")))
			Phone.key(-1);
		Phone.key(-5);
		Phone.waitFor(LyricsPage.class);
		assertTrue(screen.isFullscreen());
		// After 2.5 s in fullscreen, the last subtitle is still the page's text.
		Thread.sleep(2500);
		assertEquals("Third subtitle\n", lyrics());
		Phone.keys(-4, '5', -4);
	}

	@Test
	public void rtspGoesToThePhoneAndUnfetchableMediaFails() throws Exception
	{
		Phone.recordRequests();
		choose("Videos/", "Live Stream", "Watch Online Video");
		// The rtsp row's online option becomes a platform request for its URL rather than in-app
		// playback.
		Phone.waitUntil("platform request", () -> Phone.requests.contains("rtsp://localhost:47802/live.3gp"));
		Phone.key(-7);
		choose("Music/", "Lost Song", "Play (Not recommended)");
		ErrorPage error = Phone.waitFor(ErrorPage.class);
		assertEquals("Cannot play media!", Phone.field(error, TextScreen.class, "text"));
		Phone.key('5');
		Phone.waitFor(AddMediaScreen.class);
	}

	@Test
	public void downloadAndPlayFromTheMemoryCard() throws Exception
	{
		choose("Music/", "Morning Song", "Download n Play");
		DriveSelectScreen drives = Phone.waitFor(DriveSelectScreen.class);
		Phone.waitRows(drives, "[c/, e/]");
		Phone.key(-5);
		screen = Phone.waitFor(NowPlayingScreen.class);
		Phone.waitUntil("playing the saved file", () -> "file:///c/morning.wav".equals(screen.getMediaPath()));
		assertTrue(new File(System.getProperty("user.home"), ".microemulator/filesystem/c/morning.wav").isFile());
		// Lyrics still come from the row's original URL, not from the saved file.
		Phone.waitUntil("lyrics of the original url", () -> lyrics().startsWith("ti:Morning Song"));
		Phone.key(-4);
	}
}
