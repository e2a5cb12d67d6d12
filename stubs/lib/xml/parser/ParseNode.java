/*
 * Stand-in for the XML pull parser's event (outside code that is not served): a start tag (64)
 * or an end tag (16) with its name and, for a start tag, its attributes.
 */
package lib.xml.parser;

import java.util.Hashtable;

public final class ParseNode
{
	ParseNode(int type, String name, Hashtable attributes)
	{
		this.type = type;
		this.name = name;
		this.attributes = attributes;
	}

	public int getType()
	{
		return type;
	}

	public String getName()
	{
		return name;
	}

	/** Null when the tag has no such attribute. */
	public Attribute getAttribute(String name)
	{
		String value = (String)attributes.get(name);
		return value == null ? null : new Attribute(value);
	}

	public static final class Attribute
	{
		Attribute(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}

		private final String value;
	}

	private final int type;
	private final String name;
	private final Hashtable attributes;
}
