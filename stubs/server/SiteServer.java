/*
 * Stand-in for the web site (a server that cannot be had here): a small HTTP server on localhost
 * that serves a site folder: the structure XML, the files under files/ (GET, and the empty POST
 * the text reader sends), the search under dyn/ computed from the structure, and the image resize
 * service computed from the stored image.
 */
package server;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class SiteServer
{
	public static void main(String[] args) throws IOException
	{
		start(args.length > 0 ? Integer.parseInt(args[0]) : 47801, new File(args.length > 1 ? args[1] : "stubs/site"));
	}

	/** Serves the site folder on localhost at the port until stopped. */
	public static HttpServer start(int port, final File site) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try
			{
				handle(exchange, site);
			}
			catch(Exception e)
			{
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			}
			finally
			{
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange, File site) throws Exception
	{
		while(exchange.getRequestBody().read() != -1)
			;
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		File files = new File(site, "files");
		if(path.equals("/structure.xml"))
			sendFile(exchange, new File(site, "structure.xml"), "text/xml");
		else if(path.startsWith("/files/") && !path.contains(".."))
			sendFile(exchange, new File(files, path.substring("/files/".length())), "application/octet-stream");
		else if(path.equals("/resize") && query.containsKey("f"))
			resize(exchange, files, query);
		else if(path.equals("/dyn/search"))
			send(exchange, 200, "text/xml", search(new File(site, "structure.xml"), query.getOrDefault("q", "")));
		else
			send(exchange, 404, "text/plain", "Not found".getBytes("UTF-8"));
	}

	/** The image named by f (its last path part, looked up anywhere under files/), scaled to fit w by h. */
	private static void resize(HttpExchange exchange, File files, Map<String, String> query) throws IOException
	{
		String name = query.get("f").substring(query.get("f").lastIndexOf('/') + 1);
		File found = find(files, name);
		BufferedImage image = found == null ? null : ImageIO.read(found);
		if(image == null)
		{
			send(exchange, 404, "text/plain", "Not found".getBytes("UTF-8"));
			return;
		}
		int w = Integer.parseInt(query.getOrDefault("w", "" + image.getWidth()));
		int h = Integer.parseInt(query.getOrDefault("h", "" + image.getHeight()));
		double scale = Math.min((double)w / image.getWidth(), (double)h / image.getHeight());
		int width = Math.max(1, (int)(image.getWidth() * scale)), height = Math.max(1, (int)(image.getHeight() * scale));
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String format = name.toLowerCase(Locale.ROOT).matches(".*\\.jpe?g") ? "jpg" : "png";
		ImageIO.write(scaled, format, out);
		send(exchange, 200, "image/" + (format.equals("jpg") ? "jpeg" : "png"), out.toByteArray());
	}

	private static File find(File folder, String name)
	{
		File[] list = folder.listFiles();
		for(int i = 0; list != null && i < list.length; i++)
		{
			File found = list[i].isDirectory() ? find(list[i], name) : list[i].getName().equals(name) ? list[i] : null;
			if(found != null)
				return found;
		}
		return null;
	}

	/** A d element holding the entries, folders whole, whose names contain every word of q. */
	private static byte[] search(File structure, String q) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document in = factory.newDocumentBuilder().parse(structure);
		Document out = factory.newDocumentBuilder().newDocument();
		Element results = out.createElement("d");
		out.appendChild(results);
		String[] words = q.trim().toLowerCase(Locale.ROOT).split("\\s+");
		if(words[0].length() > 0)
			collect(in.getDocumentElement(), words, out, results);
		StringWriter text = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(out), new StreamResult(text));
		return text.toString().getBytes("UTF-8");
	}

	private static void collect(Element folder, String[] words, Document out, Element results)
	{
		for(Node child = folder.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if(!(child instanceof Element))
				continue;
			Element entry = (Element)child;
			String name = entry.getAttribute("n").toLowerCase(Locale.ROOT);
			boolean matches = true;
			for(String word : words)
				matches &= name.contains(word);
			if(matches)
				results.appendChild(out.importNode(entry, true));
			else if(entry.getTagName().equals("d"))
				collect(entry, words, out, results);
		}
	}

	private static Map<String, String> query(String raw) throws IOException
	{
		Map<String, String> map = new HashMap<>();
		for(String pair : raw == null ? new String[0] : raw.split("&"))
		{
			int at = pair.indexOf('=');
			if(at > 0)
				map.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
		}
		return map;
	}

	private static void sendFile(HttpExchange exchange, File file, String type) throws IOException
	{
		if(file.isFile())
			send(exchange, 200, type, Files.readAllBytes(file.toPath()));
		else
			send(exchange, 404, "text/plain", "Not found".getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try(OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
