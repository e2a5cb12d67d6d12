package midlet;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

import app.browser.AddMediaScreen;
import app.model.ResourceKey;
import app.player.ItemListCanvas;

/**
 * Runs the MIDlet on MicroEmulator's headless device, with the site stand-in when asked, and
 * presses its keys. Each test class runs in a JVM of its own, as the pages are singletons.
 */
final class Phone
{
	/**
	 * Set by startSite. Tests stop it to make the site silent, then start it again for the tests
	 * that follow.
	 */
	static HttpServer site;

	/**
	 * The root folder's rows in the form List.toString gives, which is what waitRows compares.
	 */
	static final String ROOT = "[Music/, Videos/, Pictures/, Documents/, Project page, Search the site, Exit]";

	/** Starts the site stand-in and the MIDlet, and waits for the site's root folder. */
	static AddMediaScreen startAtRoot() throws Exception
	{
		startSite(new File("stubs/site"));
		launch();
		AddMediaScreen browser = waitFor(AddMediaScreen.class);
		waitRows(browser, ROOT);
		return browser;
	}

	static void startSite(File folder) throws Exception
	{
		// Port 47801 is where the MIDlet finds the site, as the banner URLs in the tests show.
		site = server.SiteServer.start(47801, folder);
	}

	/** Starts the MIDlet the way the start command does, without waiting for startApp. */
	static void launch(String... options)
	{
		// Empties each suite- folder so the MIDlet starts with no record stores. listFiles gives
		// null when the folder is absent.
		for(File suite : new File(System.getProperty("user.home"), ".microemulator").listFiles(File::isDirectory) == null ? new File[0]
			: new File(System.getProperty("user.home"), ".microemulator").listFiles((folder, name) -> name.startsWith("suite-")))
			for(File store : suite.listFiles())
				store.delete();
		relaunch(options);
	}

	/** Starts the MIDlet again, keeping the record stores, with classes of its own as the start command does. */
	static void restart(String... options)
	{
		// Unlike relaunch, it keeps the stores and saved files and leaves out
		// --usesystemclassloader.
		List<String> args = new ArrayList<>(Arrays.asList(options));
		args.addAll(Arrays.asList("--impl", "org.microemu.cldc.file.FileSystem", "midlet.SiteBrowserMIDlet"));
		// Headless.main runs on a thread of its own, so the caller goes on while the MIDlet
		// starts.
		new Thread(() -> Headless.main(args.toArray(new String[0]))).start();
	}

	private static void relaunch(String... options)
	{
		// Clears the files saved on the c and e drives, then makes both folders so the drive list
		// shows them.
		for(String root : new String[] {"c", "e"})
			for(File saved : new File(System.getProperty("user.home"), ".microemulator/filesystem/" + root).listFiles(File::isFile) == null ? new File[0] : new File(System.getProperty("user.home"), ".microemulator/filesystem/" + root).listFiles(File::isFile))
				saved.delete();
		new File(System.getProperty("user.home"), ".microemulator/filesystem/c").mkdirs();
		new File(System.getProperty("user.home"), ".microemulator/filesystem/e").mkdirs();
		List<String> args = new ArrayList<>(Arrays.asList(options));
		// --usesystemclassloader loads the MIDlet with the test's class loader, so the singletons
		// the tests read are the MIDlet's own.
		args.addAll(Arrays.asList("--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem", "midlet.SiteBrowserMIDlet"));
		new Thread(() -> Headless.main(args.toArray(new String[0]))).start();
	}

	/** The MIDlet's display, read once, or null when no MIDlet runs. */
	static DisplayAccess displayAccess()
	{
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		return access == null ? null : access.getDisplayAccess();
	}

	static Displayable current()
	{
		DisplayAccess display = displayAccess();
		return display == null ? null : display.getCurrent();
	}

	/** Waits up to ten seconds for a page of the class to be shown. */
	static <T> T waitFor(Class<T> page) throws InterruptedException
	{
		// 200 polls of 50 ms make the ten seconds.
		for(int i = 0; i < 200; i++)
		{
			if(page.isInstance(current()))
				return page.cast(current());
			Thread.sleep(50);
		}
		throw new AssertionError("Not shown: " + page.getSimpleName() + ", shown: " + current());
	}

	static void key(int code) throws InterruptedException
	{
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		settle();
	}

	/** Waits until the events sent so far, and the pages they show, have been handled; stops once the MIDlet has exited. */
	static void settle() throws InterruptedException
	{
		// callSerially runs after the events queued before it. The second round also waits for
		// what handling the first round queued.
		for(int round = 0; round < 2; round++)
		{
			CountDownLatch done = new CountDownLatch(1);
			DisplayAccess display = displayAccess();
			// A null display means the MIDlet has exited, so nothing is left to wait for.
			if(display == null)
				return;
			display.getDisplay().callSerially(done::countDown);
			done.await(3, TimeUnit.SECONDS);
		}
	}

	static void hold(int code) throws InterruptedException
	{
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyRepeated(code);
		settle();
	}

	static void keys(int... codes) throws InterruptedException
	{
		for(int code : codes)
			key(code);
	}

	static void tap(int x, int y) throws InterruptedException
	{
		MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(x, y);
		MIDletBridge.getMIDletAccess().getDisplayAccess().pointerReleased(x, y);
		settle();
	}

	static void drag(int x, int y) throws InterruptedException
	{
		MIDletBridge.getMIDletAccess().getDisplayAccess().pointerDragged(x, y);
		settle();
	}

	interface Condition
	{
		boolean holds() throws Exception;
	}

	/** Waits up to ten seconds for the condition. */
	static void waitUntil(String what, Condition condition) throws Exception
	{
		for(int i = 0; i < 200 && !condition.holds(); i++)
			Thread.sleep(50);
		// Checked once more, so a condition reached during the last sleep still passes.
		if(!condition.holds())
			throw new AssertionError("Not reached: " + what);
	}

	/** The texts of a list's rows. */
	static List<String> rows(ItemListCanvas list)
	{
		List<String> rows = new ArrayList<>();
		Vector items = list.getItems();
		// A null item vector counts as no rows. Each item must be a ResourceKey.
		for(int i = 0; items != null && i < items.size(); i++)
			rows.add(((ResourceKey)items.elementAt(i)).getKey());
		return rows;
	}

	/** Waits for the list to show the rows, as a list's toString, and for the browser's listing to end. */
	static void waitRows(ItemListCanvas list, String expected) throws Exception
	{
		try
		{
			waitUntil(expected, () -> {
				// Reads under the list's lock, so the rows are not read while code holding that
				// lock changes them.
				synchronized(list)
				{
					return rows(list).toString().equals(expected);
				}
			});
		}
		catch(AssertionError e)
		{
			throw new AssertionError("Rows " + rows(list) + " are not " + expected);
		}
	}

	/** The URLs handed to the phone with platformRequest, recorded from the launch on. */
	static final List<String> requests = new ArrayList<>();

	static void recordRequests()
	{
		MicroEmulator real = MIDletBridge.getMicroEmulator();
		// Every call goes on to the real emulator. Only platformRequest URLs are recorded, from
		// this call on, and the list is never cleared.
		MIDletBridge.setMicroEmulator((MicroEmulator)Proxy.newProxyInstance(Phone.class.getClassLoader(),
			new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
				if(method.getName().equals("platformRequest"))
					requests.add((String)args[0]);
				return method.invoke(real, args);
			}));
	}

	static boolean exited()
	{
		// Also true when no MIDlet runs at all.
		return !(MIDletBridge.getCurrentMIDlet() instanceof SiteBrowserMIDlet);
	}

	/** The settings record saved on exit: volume, theme, filter. */
	static byte[] savedSettings() throws Exception
	{
		// With false, a missing store throws instead of being created. The first record the
		// enumeration gives is read.
		RecordStore store = RecordStore.openRecordStore("settingRecordStore", false);
		byte[] data = store.enumerateRecords(null, null, false).nextRecord();
		store.closeRecordStore();
		return data;
	}

	/** The text a page shows, read from its private field. */
	static Object field(Object of, Class<?> declaring, String name) throws Exception
	{
		// getDeclaredField does not search superclasses, so declaring must be the class that
		// declares the field. of is null for a static field.
		Field field = declaring.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(of);
	}
}
