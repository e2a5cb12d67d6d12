/*
 * Loads two packed resource files of shifted characters into one static Hashtable: single strings
 * from the first file and String arrays from the second. load must run before any getter.
 * getString casts the entry to String, while getStringAt and getCount cast it to String[], so
 * using the wrong getter for a key throws a ClassCastException; an absent key gives null from
 * getString and a NullPointerException from the other two.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class ResourceStrings
{
	// little-endian: the last byte ends up as the most significant one
	public static int bytesToInt(byte[] bytes)
	{
		int value = 0;
		// Example: bytes {0x01, 0x02} shift in 0x02 first and then 0x01, giving 0x0201. Four bytes
		// fill all 32 bits, and any further byte pushes the earliest bits out.
		for(int i = bytes.length - 1; i >= 0; i--)
			for(int j = 8; j > 0; j--)
				if((bytes[i] & 1 << (j - 1)) == 0)
					value <<= 1;
				else
					value = value << 1 | 1;
		return value;
	}

	public static void load()
	{
		boolean readingKey;
		StringBuffer key = new StringBuffer();
		StringBuffer value = new StringBuffer();
		readingKey = true;

		// key/value pairs separated by 0x01 bytes; key characters are shifted by 9,
		// value characters by the length of their key
		InputStream inputstream = ResourceStrings.class.getResourceAsStream("/data/0000.dat");
		int count = 0;
		String values[] = null;
		int i;
		try
		{
			while((i = inputstream.read()) != -1)
			{
				// Each 0x01 toggles between key and value, and a pair is stored at the 0x01 that
				// ends its value. Example: a key "ab" arrives as bytes 0x6A 0x6B, and the
				// characters of its value are then shifted by 2.
				if(i == 1)
				{
					if(!readingKey)
					{
						entries.put(key.toString(), value.toString());
						key.setLength(0);
						value.setLength(0);
					}
					readingKey = !readingKey;
					continue;
				}
				if(readingKey)
				{
					key.append((char)(i - 9));
				}
				else
				{
					value.append((char)(i - key.length()));
				}
			}
		}
		catch(IOException ioexception)
		{
		}
		finally
		{
			if(inputstream != null)
			{
				try
				{
					inputstream.close();
				}
				catch(IOException ioexception)
				{
				}
			}
		}

		// string arrays: after a key, a 0x01 byte and the element count start its values;
		// key characters are shifted by 8
		InputStream stream = ResourceStrings.class.getResourceAsStream("/data/0001.dat");
		int index;

		try
		{
			key.setLength(0);
			value.setLength(0);

			index = 0;
			while((i = stream.read()) != -1)
				if(i == 1)
				{
					// readingKey carries over from the first file, so it starts true only if that
					// file ended right after a value's closing 0x01.
					if(readingKey)
					{
						index = 0;
						// Example: key bytes, then 0x01, then the count 2, then "x" 0x01 "y" 0x01,
						// store a two-element array once the second 0x01 is read.
						count = stream.read();
						values = new String[count];
						readingKey = false;
					}
					else
					{
						values[index] = value.toString();
						if(++index == count)
						{
							entries.put(key.toString(), values);
							key.setLength(0);
							readingKey = true;
						}
						value.setLength(0);
					}
				}
				else if(readingKey)
				{
					key.append((char)(i - 8));
				}
				else
				{
					value.append((char)(i - key.length()));
				}

		}
		catch(IOException ioexception)
		{
		}
		finally
		{
			if(stream != null)
			{
				try
				{
					stream.close();
				}
				catch(IOException ioexception) {}
			}
		}
	}


	public static String getString(String key)
	{
		return (String)entries.get(key);
	}

	public static String getStringAt(String key, int index)
	{
		String[] val = (String[])entries.get(key);
		return val[index];
	}

	public static int getCount(String key)
	{
		String val[] = (String[])entries.get(key);
		return val.length;
	}


	/**************************************************************************/


	private static Hashtable entries = new Hashtable();
}
