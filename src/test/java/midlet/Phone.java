package midlet;

import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs the MIDlet on MicroEmulator's headless device, with the site stand-in when asked, and
 * presses its keys. Each test class runs in a JVM of its own, as the pages are singletons.
 */
final class Phone
{
	static HttpServer site;

	static void startSite(File folder) throws Exception
	{
		site = server.SiteServer.start(47801, folder);
	}

	/** Starts the MIDlet the way the start command does, without waiting for startApp. */
	static void launch()
	{
		new File(System.getProperty("user.home"), ".microemulator/filesystem/c").mkdirs();
		new File(System.getProperty("user.home"), ".microemulator/filesystem/e").mkdirs();
		new Thread(() -> Headless.main(new String[] {"--usesystemclassloader",
			"--impl", "org.microemu.cldc.file.FileSystem", "midlet.SiteBrowserMIDlet"})).start();
	}

	static Displayable current()
	{
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		return access == null || access.getDisplayAccess() == null ? null : access.getDisplayAccess().getCurrent();
	}

	/** Waits up to ten seconds for a page of the class to be shown. */
	static <T> T waitFor(Class<T> page) throws InterruptedException
	{
		for(int i = 0; i < 200; i++)
		{
			if(page.isInstance(current()))
				return page.cast(current());
			Thread.sleep(50);
		}
		throw new AssertionError("Not shown: " + page.getSimpleName() + ", shown: " + current());
	}

	static void key(int code)
	{
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
	}

	/** The text a page shows, read from its private field. */
	static Object field(Object of, Class<?> declaring, String name) throws Exception
	{
		Field field = declaring.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(of);
	}
}
