/*
 * Reads the next piece of a remote text file for the text page, on a background thread. The first
 * run opens a GET connection and stores the connection and stream in the page. Later runs keep
 * reading that same stream, so each run continues where the last one stopped. At end of stream the
 * page's stream is closed and its chunk count reset. Any failure shows an error text and resets
 * the count.
 */
package app.lyrics;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class ChunkLoader implements Runnable {

	private final TextPage page;
	private final String url;
	
	ChunkLoader(TextPage page, String url){
		this.page = page;
		this.url = url;
	}
	
	public final void run(){
		try {
			if (TextPage.getStream(page) == null) {
				TextPage.setConnection(page,
						(HttpConnection) Connector.open(url, Connector.READ_WRITE));
				TextPage.getConnection(page).setRequestMethod(HttpConnection.GET);
				TextPage.getConnection(page).setRequestProperty("Content-Language", "en-US");
				TextPage.getConnection(page).setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");

				OutputStream dout = TextPage.getConnection(page).openOutputStream();
				dout.flush();
				dout.close();

				int responseCode = TextPage.getConnection(page).getResponseCode();
				if (responseCode != HttpConnection.HTTP_OK)
					throw new IOException("Response Code:: " + responseCode);

				TextPage.setStream(page, TextPage.getConnection(page).openInputStream());
			}

			int j = 0, s = 0;
			StringBuffer sb = new StringBuffer();

			if (TextPage.getChunk(page) != 1)
				sb.append("...");

			// s is tested before each read, so at most 251 bytes are taken, each cast straight to
			// a char.
			while (s++ <= 250 && (j = TextPage.getStream(page).read()) != -1) {
				sb.append((char) j);
			}

			/** Finish the word that the chunk limit cut off */
			while ((Character.isDigit((char) j)
					|| ( Character.toLowerCase((char) j) >= 'a' && Character.toLowerCase((char) j) <= 'z')
					|| (char) j == '\'' || (char) j == '"') && j != -1) {
				j = TextPage.getStream(page).read();
				if (j != -1)
					sb.append((char) j);

			}

			if (j == -1) {
				page.close();
			} else {
				sb.append("...");
			}

			/** Update the display */
			page.setText(sb.toString());
		} catch (Exception e) {
			page.setText("Unable to read file!");
			TextPage.resetChunk(page, 0);
		}
		
		TextPage.getMidlet().showPage(page);

	}

}
