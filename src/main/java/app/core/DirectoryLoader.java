/*
 * Downloads a folder-tree document over HTTP and answers listing requests one folder at a time, in
 * one of two modes that refreshStructure picks and records in the shared flag
 * SoftKeyCanvas.enabled. If the response length is unknown or larger than the record store's free
 * space, the flag is cleared and parseFolder builds the whole tree in memory under rootNode.
 * Otherwise the flag is set and the body is saved as a single record. listFolder checks the flag
 * and either walks rootNode or re-parses the stored record, using skipFolder to pass over folders
 * it does not need.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import app.SoftKeyCanvas;
import core.model.FolderNode;
import lib.xml.parser.ParseNode;
import lib.xml.parser.TokenParser;

public final class DirectoryLoader
{
	public static void refreshStructure()
	{
		try
		{
			HttpConnection in = null;

			InputStream stream = null;

			RecordStore store = null;

			try
			{
				in = (HttpConnection)Connector.open(ResourceStrings.getString("DIR_STRUCT_URL"));

				/*
				 * delete the old record store if it exists:
				 */
				try
				{
					// A missing store makes the delete throw; that is swallowed, and the open
					// below creates the store.
					RecordStore.deleteRecordStore("$dSRecordStore$");
					store = RecordStore.openRecordStore("$dSRecordStore$", true);

				}
				catch(Exception arse)
				{
				}
				finally
				{
					if(store != null)
						try
						{
							store.closeRecordStore();
						}
						catch(Exception arrrrr)
						{
						}
				}

				// reopen the freshly created record store
				store = RecordStore.openRecordStore("$dSRecordStore$", true);

				// getLength returns -1 when the server sends no length, and that case also takes
				// the streaming branch.
				if(in.getLength() < 0 || in.getLength() > store.getSizeAvailable())
				{ // too large for the record store, or of unknown length: parse straight from the
					// connection into a new tree in memory
					SoftKeyCanvas.enabled = false;
					ParseNode node;

					FolderNode root = rootNode = new FolderNode();

					InputStreamReader reader;

					TokenParser doc = new TokenParser(reader = new InputStreamReader(stream = in.openInputStream()));
					node = null;
					doc.skip();
					// The outermost d node is consumed here, so parseFolder starts among its
					// entries and stops at its matching type-16 d node.
					ParseNode header = doc.read(64, null, "d");

					// Name "" and target "/" match the "/" that listFolder starts its path from,
					// so listFolder("/") returns these children directly.
					root.setName("");
					root.setTarget("/");

					parseFolder(root, header, doc);
				}
				else
				{
					SoftKeyCanvas.enabled = true;
					// The buffer is sized to the declared length, and exactly that many bytes are
					// read. Newline, tab and carriage return are dropped, so only the first count
					// bytes are stored; an 8-byte body of "<d>", a newline and "</d>" is stored as
					// 7 bytes.
					byte[] backingArray = new byte[(int)in.getLength()];
					InputStream inputStream = stream = in.openInputStream();

					int count = 0, next;

					for(int i = 0; i < backingArray.length; i++)
					{
						if((char)(next = inputStream.read()) == '\n' || (char)next == '\t' || (char)next == '\r')
						{
							continue;
						}

						backingArray[count++] = (byte)next;
					}

					store.addRecord(backingArray, 0, count);
				}

			}
			finally
			{
				try
				{
					if(stream != null) stream.close();

					if(in != null) in.close();

					if(store != null)
						try
						{
							store.closeRecordStore();
						}
						catch(Exception arrrrr)
						{
						}
				}
				catch(IOException snap)
				{
				}
			}
		}
		catch(Throwable thrown)
		{
			// sneakyThrow rethrows whatever was raised, including checked IO and record-store
			// exceptions, even though this method declares none.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Returns the entries directly inside folder, a path that starts with "/" and ends each name
	 * with "/". Example: for "/docs/old/", the walk follows child "docs" because "/docs/" is a
	 * prefix of the request, then child "old" because "/docs/old/" equals it, which ends the loop.
	 */
	public static Vector listFolder(String folder)
	{
		StringBuffer buff = new StringBuffer("/");

		if(!SoftKeyCanvas.enabled)
		{
			FolderNode node = rootNode;

			// walk the in-memory tree down to the requested folder
			while(!buff.toString().equals(folder))
			{
				for(int i = 0; i < node.getChildren().size(); i++)
				{
					FolderNode candidate = (FolderNode)node.getChildren().elementAt(i);
					String potential = buff.toString() + candidate.getName() + "/";

					if(folder.indexOf(potential) == 0)
					{
						buff.append(candidate.getName()).append('/');
						node = candidate;
						break;
					}
				}
			}

			return node.getChildren();
		}

		// Stays empty when the store has no record or any exception is raised, because the catch
		// below swallows it.
		Vector v = new Vector();
		byte[] backingArray;
		RecordStore store = null;

		try
		{
			RecordEnumeration renum;
			if((renum = (store = RecordStore.openRecordStore("$dSRecordStore$", true)).enumerateRecords(null, null, false)).hasNextElement())
			{
				InputStreamReader reader;

				backingArray = renum.nextRecord();

				TokenParser parser = new TokenParser(reader = new InputStreamReader(new ByteArrayInputStream(backingArray)));

				ParseNode node = null;
				parser.skip();
				parser.read(64, null, "d");

				// skip forward to the start tag of the requested folder
				while(!buff.toString().equals(folder))
				{
					// Type-64 d nodes outside the requested path are consumed with all their
					// contents; other nodes are passed over one at a time.
					if(((node = parser.read()).getType() == 64) && node.getName().equals("d"))
					{
						String potential = buff.toString() + node.getAttribute("n").getValue() + "/";

						if(folder.indexOf(potential) == 0)
						{
							buff.append(node.getAttribute("n").getValue()).append('/');

						}
						else
						{
							skipFolder(parser, node);
						}
					}
				}

				boolean moar = true;
				FolderNode gax;

				while(moar) // read the entries until the folder's end tag
				{
					// Only direct entries are listed. Unlike parseFolder, any type-64 node becomes
					// an entry here, so an unrecognised name yields an entry with only its name
					// set.
					if((node = parser.read()).getType() == 64)
					{
						String name = node.getName();

						gax = new FolderNode();

						gax.setName(node.getAttribute("n").getValue());

						if(name.equals("f"))
						{
							gax.setType(1);
							gax.setTarget(node.getAttribute("u").getValue());
							if(node.getAttribute("b") != null)
							{
								gax.setMarked(node.getAttribute("b").getValue().equalsIgnoreCase("true"));
							}

						}
						else if(name.equals("d"))
						{
							gax.setType(0);
							gax.setTarget(node.getAttribute("n").getValue() + "/");
							if(node.getAttribute("b") != null)
							{
								gax.setMarked(node.getAttribute("b").getValue().equalsIgnoreCase("true"));
							}

							// This consumes the nested contents so they are not listed. Afterwards
							// node still holds the start node, so the end check below does not
							// stop on it.
							skipFolder(parser, node);

						}
						else if(name.equals("l"))
						{
							gax.setType(2);
							gax.setTarget(node.getAttribute("u").getValue());
						}
						else if(name.equals("s"))
						{
							gax.setType(3);
							gax.setTarget(node.getAttribute("u").getValue());
						}
						else if(name.equals("a"))
						{
							gax.setType(4);
							gax.setTarget(node.getAttribute("u").getValue());
						}

						v.addElement(gax);
					}

					if((node.getType() == 16) && node.getName().equals("d"))
					{
						moar = false;
					}
				}
			}
		}
		catch(Exception e)
		{
		}
		finally
		{
			if(store != null)
				try
				{
					store.closeRecordStore();
				}
				catch(Exception arrrr)
				{
				}
		}

		return v;
	}

	/**
	 * Consumes nodes up to the type-16 d node that closes the folder already opened. Each nested
	 * type-64 d recurses first, so an inner closing d cannot end the outer skip.
	 */
	private static void skipFolder(TokenParser doc, ParseNode startTag) throws IOException
	{
		ParseNode node;
		boolean moar = true;

		while(moar)
		{
			if(((node = doc.read()).getType() == 64) && node.getName().equals("d"))
			{
				skipFolder(doc, node);
			}
			if((node.getType() == 16) && node.getName().equals("d"))
			{
				moar = false;
			}
		}
	}

	/**
	 * Appends each recognised child of the open folder to node until that folder's type-16 d node,
	 * recursing into nested d nodes. Names other than f, d, l, s and a are ignored.
	 */
	public static void parseFolder(FolderNode node, ParseNode startTag, TokenParser doc) throws IOException
	{
		boolean moar = true;
		ParseNode inside;

		while(moar)
		{
			if((inside = doc.read()).getType() == 64)
			{
				String kind;

				if((kind = inside.getName()).equals("f"))
				{

					FolderNode gax = new FolderNode();
					gax.setType(1);
					gax.setName(inside.getAttribute("n").getValue());
					gax.setTarget(inside.getAttribute("u").getValue());
					if(inside.getAttribute("b") != null)
					{
						gax.setMarked(inside.getAttribute("b").getValue().equalsIgnoreCase("true"));
					}
					node.getChildren().addElement(gax);

				}
				else if(kind.equals("d"))
				{
					FolderNode gax = new FolderNode();
					gax.setType(0);
					gax.setName(inside.getAttribute("n").getValue());

					gax.setTarget(inside.getAttribute("n").getValue() + "/");
					if(inside.getAttribute("b") != null)
					{
						gax.setMarked(inside.getAttribute("b").getValue().equalsIgnoreCase("true"));
					}
					node.getChildren().addElement(gax);
					// After the recursion, inside is still the start node, so the end check below
					// cannot match the closing node the recursion consumed.
					parseFolder(gax, inside, doc);

				}
				else if(kind.equals("l"))
				{
					FolderNode gax = new FolderNode();
					gax.setType(2);
					gax.setName(inside.getAttribute("n").getValue());
					gax.setTarget(inside.getAttribute("u").getValue());
					node.getChildren().addElement(gax);

				}
				else if(kind.equals("s"))
				{
					FolderNode gax = new FolderNode();
					gax.setType(3);
					gax.setName(inside.getAttribute("n").getValue());
					gax.setTarget(inside.getAttribute("u").getValue());
					node.getChildren().addElement(gax);

				}
				else if(kind.equals("a"))
				{
					FolderNode gax = new FolderNode();
					gax.setType(4);
					gax.setName(inside.getAttribute("n").getValue());
					gax.setTarget(inside.getAttribute("u").getValue());
					node.getChildren().addElement(gax);
				}
			}
			if((inside.getType() == 16) && inside.getName().equals("d"))
			{
				moar = false;
			}
		}
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is erased at run time, so any Throwable passes through as itself; the
		// RuntimeException return type lets callers write throw sneakyThrow(...).
		throw (T)thrown;
	}


	/**
	 * Root of the in-memory tree, read by listFolder only while SoftKeyCanvas.enabled is false.
	 */
	private static FolderNode rootNode = new FolderNode();
}
