/*
 * Stand-in for the XML pull parser (outside code that is not served). It hands the parsing on to
 * the JDK's StAX reader and hands out only start tags (64) and end tags (16); an empty element
 * gives both.
 */
package lib.xml.parser;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import app.parse.ParseFailure;

public final class TokenParser
{
	public TokenParser(Reader reader) throws IOException
	{
		try
		{
			xml = XMLInputFactory.newInstance().createXMLStreamReader(reader);
		}
		catch(XMLStreamException e)
		{
			throw failure(e.getMessage(), e);
		}
	}

	/** Passes the prolog and white space, up to the first tag. */
	public void skip() throws IOException
	{
		try
		{
			while(!xml.isStartElement() && !xml.isEndElement() && xml.hasNext())
				xml.next();
		}
		catch(XMLStreamException e)
		{
			throw failure(e.getMessage(), e);
		}
	}

	/** The next start or end tag. */
	public ParseNode read() throws IOException
	{
		try
		{
			if(pending)
				xml.next();
			pending = true;
			while(!xml.isStartElement() && !xml.isEndElement())
			{
				if(!xml.hasNext())
					throw failure("Unexpected end of document", null);
				xml.next();
			}
			Hashtable attributes = new Hashtable();
			if(xml.isStartElement())
				for(int i = 0; i < xml.getAttributeCount(); i++)
					attributes.put(xml.getAttributeLocalName(i), xml.getAttributeValue(i));
			return new ParseNode(xml.isStartElement() ? 64 : 16, xml.getLocalName(), attributes);
		}
		catch(XMLStreamException e)
		{
			throw failure(e.getMessage(), e);
		}
	}

	/** The next tag, which must be of the given type and name. */
	public ParseNode read(int type, String namespace, String name) throws IOException
	{
		ParseNode node = read();
		if(node.getType() != type || !node.getName().equals(name))
			throw failure("Expected " + name + " but found " + node.getName(), null);
		return node;
	}

	private ParseFailure failure(String message, Exception cause)
	{
		int line = xml == null ? -1 : xml.getLocation().getLineNumber();
		int column = xml == null ? -1 : xml.getLocation().getColumnNumber();
		return new ParseFailure(message, cause, line, column);
	}

	private final XMLStreamReader xml;
	private boolean pending;
}
