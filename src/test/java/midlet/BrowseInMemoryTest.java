package midlet;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import app.SoftKeyCanvas;

public class BrowseInMemoryTest
{
	/** A structure larger than the file record store's megabyte is kept as a tree in memory. */
	@Test
	public void foldersFromTheTreeInMemory() throws Exception
	{
		Path site = Files.createTempDirectory("site");
		StringBuilder archive = new StringBuilder("<d n=\"Archive\">");
		// File rows are appended until the folder text passes 1,200,000 characters, over a
		// megabyte.
		for(int i = 0; archive.length() < 1200000; i++)
			archive.append("<f n=\"Old recording number ").append(i).append("\" u=\"http://localhost:47801/files/old").append(i).append(".wav\"/>");
		String structure = new String(Files.readAllBytes(new File("stubs/site/structure.xml").toPath()), "UTF-8");
		// The archive folder is inserted before the Sunset row, so the rest of the structure still
		// lists as usual.
		Files.write(site.resolve("structure.xml"), structure.replace("<f n=\"Sunset\"", archive + "</d><f n=\"Sunset\"").getBytes("UTF-8"));
		Phone.startSite(site.toFile());
		BrowseTest.enterAndLeaveFolders("--rms", "file");
		// The flag stays off when the tree is kept in memory.
		assertFalse(SoftKeyCanvas.enabled);

		// a resume loads the structure again into a new tree
		BrowseTest.resumeAndListTheRoot(Phone.ROOT);
	}
}
