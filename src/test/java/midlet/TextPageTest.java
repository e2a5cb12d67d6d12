/*
 * Reads the Documents readme in chunks and checks them against the file itself: the first chunk,
 * Next Page, Current Page, the wrap back to the first chunk, and the message when the site is
 * down. page picks an option, waits for the TextPage titled with the chunk number, returns its
 * text and goes back to the options menu, so the next call can choose from that menu directly.
 */
package midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import app.browser.OptionsMenu;
import app.lyrics.TextPage;
import app.player.TextScreen;

public class TextPageTest
{
	static String text;

	@BeforeClass
	public static void launch() throws Exception
	{
		// Set here because PlayTest.choose reads it.
		PlayTest.browser = Phone.startAtRoot();
		text = new String(Files.readAllBytes(new File("stubs/site/files/docs/readme.txt").toPath()), "UTF-8");
	}

	/** Chooses the text option, waits for the chunk and goes back to the options. */
	static String page(String option, String title) throws Exception
	{
		if(Phone.current() instanceof OptionsMenu)
		{
			OptionsMenu menu = (OptionsMenu)Phone.current();
			while(!option.equals(menu.getSelectedText()))
				Phone.key(-2);
			Phone.key(-5);
		}
		else
			PlayTest.choose("Documents/", "Read me", option);
		TextPage page = Phone.waitFor(TextPage.class);
		Phone.waitUntil(title, () -> title.equals(page.getTitle()) && Phone.current() == page);
		Thread.sleep(200);
		String shown = (String)Phone.field(page, TextScreen.class, "text");
		Phone.key(-7);
		Phone.waitFor(OptionsMenu.class);
		return shown;
	}

	@Test
	public void chunksFromTheStartNextCurrentAndAroundAgain() throws Exception
	{
		String first = page("Show text from start", "Read me(1)");
		assertTrue(first.endsWith("..."));
		String body = first.substring(0, first.length() - 3);
		assertTrue(text.startsWith(body));
		// The first chunk is longer than 250 characters and ends on a non-letter before the "...".
		assertTrue(body.length() > 250 && !Character.isLetter(body.charAt(body.length() - 1)));
		String second = page("Next Page", "Read me(2)");
		// The second chunk starts with "..." and the file's next character after the first chunk.
		assertTrue(second.startsWith("..." + text.charAt(body.length())));
		assertEquals(second, page("Current Page", "Read me(2)"));
		String third = page("Next Page", "Read me(3)");
		assertTrue(third.startsWith("...") && text.endsWith(third.substring(3)));
		// Next Page after the last chunk wraps to chunk 1.
		assertEquals(first, page("Next Page", "Read me(1)"));
		Phone.key(-7);
	}

	@Test
	public void unreadableFileSaysSo() throws Exception
	{
		Phone.site.stop(0);
		// With the site down, the page still opens as chunk 1 and says that the file cannot be
		// read.
		assertEquals("Unable to read file!", page("Show text from start", "Read me(1)"));
		Phone.startSite(new File("stubs/site"));
		Phone.key(-7);
	}
}
