/*
 * Checks the picture options, a failed image load, downloads to a chosen root, and an application
 * download. The tests share one MIDlet started before the class and reach rows through
 * PlayTest.choose. Each test ends by returning with -7.
 */
package midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import app.browser.AddMediaScreen;
import app.browser.DriveSelectScreen;
import app.browser.OptionsMenu;
import app.core.ScrollBanner;
import app.player.ImageViewer;

public class ImagesAndDownloadsTest
{
	@BeforeClass
	public static void launch() throws Exception
	{
		// PlayTest.choose works on this shared browser.
		PlayTest.browser = Phone.startAtRoot();
	}

	static ImageViewer view(String option) throws Exception
	{
		PlayTest.choose("Pictures/", "Sunset", option);
		ImageViewer viewer = Phone.waitFor(ImageViewer.class);
		Phone.settle();
		return viewer;
	}

	static String size(ImageViewer viewer) throws Exception
	{
		// Reads the viewer's private displayImage field by reflection.
		Image image = (Image)Phone.field(viewer, ImageViewer.class, "displayImage");
		return image.getWidth() + "x" + image.getHeight();
	}

	static File saved(String root, String name)
	{
		// Root "c" and name "readme.txt" map to .microemulator/filesystem/c/readme.txt in the
		// user's home.
		return new File(System.getProperty("user.home"), ".microemulator/filesystem/" + root + "/" + name);
	}

	@Test
	public void imageOptionsFetchZoomFlipRotateAndPan() throws Exception
	{
		ImageViewer viewer = view("Preview(Fit Screen)");
		// The 480x320 picture fitted to 176 pixels of width is 320*176/480, rounded down to 117,
		// pixels high.
		assertEquals("176x117", size(viewer));
		Phone.key(-7);
		viewer = view("Preview");
		assertEquals("480x320", size(viewer));
		Phone.key('6');
		// Here each of keys '6' and '3' moves offsetX 48 pixels further left.
		assertEquals(-48, Phone.field(viewer, ImageViewer.class, "offsetX"));
		Phone.key('3');
		assertEquals(-96, Phone.field(viewer, ImageViewer.class, "offsetX"));
		Phone.key(-7);
		// Zoom out gives 0.9 of 480x320. Zoom in then gives 1.1 of that, 475.2 by 316.8, cut to
		// 475x316, so the zoom carries from one view to the next.
		assertEquals("432x288", size(view("Zoom out")));
		Phone.key(-7);
		assertEquals("475x316", size(view("Zoom in")));
		Phone.key(-7);
		// Compares the top-left pixel before the flip with the top-right one after it.
		Image before = (Image)Phone.field(viewer, ImageViewer.class, "displayImage");
		int[] left = new int[1], right = new int[1];
		before.getRGB(left, 0, 1, 0, 0, 1, 1);
		Image flipped = (Image)Phone.field(view("Flip"), ImageViewer.class, "displayImage");
		flipped.getRGB(right, 0, 1, flipped.getWidth() - 1, 0, 1, 1);
		assertEquals(left[0], right[0]);
		Phone.key(-7);
		// Rotating swaps 475x316 into 316x475, and the anticlockwise turn swaps it back.
		assertEquals("316x475", size(view("Rotate Clockwise")));
		Phone.key(-7);
		assertEquals("475x316", size(view("Rotate Anticlockwise")));
		Phone.key(-7);
		// Refresh brings back the unscaled 480x320 picture.
		assertEquals("480x320", size(view("Refresh Image")));
		Phone.key(-7);
	}

	@Test
	public void failedImageLoadSaysSoAndReturns() throws Exception
	{
		// With the site stopped, loading Preview fails: the banner gives its message and the
		// browser returns. The site is started again for later tests.
		Phone.site.stop(0);
		PlayTest.choose("Pictures/", "Sunset", "Preview(Fit Screen)");
		Phone.waitFor(ImageViewer.class);
		Phone.key(-7);
		PlayTest.choose("Pictures/", "Sunset", "Preview");
		Phone.waitUntil("banner", () -> "Unable to load image.".equals(ScrollBanner.getInstance().getText()));
		Phone.waitFor(AddMediaScreen.class);
		Phone.startSite(new File("stubs/site"));
	}

	@Test
	public void downloadsSaveToTheChosenRoot() throws Exception
	{
		// A second download of the same name is saved as "(1)readme.txt" and does not replace the
		// first file.
		for(String name : new String[] {"readme.txt", "(1)readme.txt"})
		{
			PlayTest.choose("Documents/", "Read me", "Download");
			DriveSelectScreen drives = Phone.waitFor(DriveSelectScreen.class);
			// These are the c and e folders that relaunch creates.
			Phone.waitRows(drives, "[c/, e/]");
			Phone.key(-5);
			Phone.waitUntil(name, () -> saved("c", name).isFile() && Phone.current() instanceof OptionsMenu);
			assertTrue(Arrays.equals(java.nio.file.Files.readAllBytes(new File("stubs/site/files/docs/readme.txt").toPath()),
				java.nio.file.Files.readAllBytes(saved("c", name).toPath())));
			assertEquals("File downloaded successfully.", ScrollBanner.getInstance().getText());
			Phone.key(-7);
		}
		PlayTest.choose("Pictures/", "Sunset", "Download");
		Phone.waitFor(DriveSelectScreen.class);
		// One down selects e/.
		Phone.keys(-2, -5);
		Phone.waitUntil("saved image", () -> saved("e", "sunset.png").isFile() && Phone.current() instanceof OptionsMenu);
		assertEquals(176, ImageIO.read(saved("e", "sunset.png")).getWidth());
		Phone.key(-7);
	}

	@Test
	public void applicationDownloadGoesToThePhone() throws Exception
	{
		Phone.recordRequests();
		// Cancel leaves Read me selected, so one down and select enter Apps/.
		PlayTest.choose("Documents/", "Read me", "Cancel");
		Phone.keys(-2, -5);
		Phone.waitRows(PlayTest.browser, "[.., Game]");
		// Selecting Game opens its options, and the first one hands the jad URL to
		// platformRequest.
		Phone.keys(-2, -5);
		Phone.waitFor(OptionsMenu.class);
		Phone.key(-5);
		Phone.waitUntil("platform request", () -> Phone.requests.contains("http://localhost:47801/files/apps/game.jad"));
		Phone.key(-7);
	}
}
