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
		for(int i = bytes.length - 1; i >= 0; i--)
			for(int j = 8; j > 0; j--)
				if((bytes[i] & 1 << (j - 1)) == 0)
					value <<= 1;
				else
					value = value << 1 | 1;
		return value;
	}

	/**
	 * Fills entries from two resources; read errors keep whatever was parsed so far.
	 */
	public static void load()
	{
		boolean flag;
		StringBuffer stringbuffer = new StringBuffer();
		StringBuffer stringbuffer1 = new StringBuffer();
		flag = true;

		// key/value pairs separated by 0x01 bytes; key characters are shifted by 9,
		// value characters by the length of their key
		InputStream inputstream = (resourceClass != null ? resourceClass : (resourceClass = loadClass("app.core.ResourceStrings"))).getResourceAsStream("/data/0000.dat");
		int count = 0;
		String string[] = null;
		int i;
		try
		{
			while((i = inputstream.read()) != -1)
			{
				if(i == 1)
				{
					if(!flag)
					{
						entries.put(stringbuffer.toString(), stringbuffer1.toString());
						stringbuffer.setLength(0);
						stringbuffer1.setLength(0);
					}
					flag = !flag;
					continue;
				}
				if(flag)
				{
					stringbuffer.append((char)(i - 9));
				}
				else
				{
					// Shift equals the key length, so a value under a 3-character key has every
					// byte lowered by 3.
					stringbuffer1.append((char)(i - stringbuffer.length()));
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
		InputStream stream = (resourceClass != null ? resourceClass : (resourceClass = loadClass("app.core.ResourceStrings"))).getResourceAsStream("/data/0001.dat");
		int i1;

		try
		{
			stringbuffer.setLength(0);
			stringbuffer1.setLength(0);

			i1 = 0;
			while((i = stream.read()) != -1)
				if(i == 1)
				{
					if(flag)
					{
						i1 = 0;
						// The count is one raw byte, so at most 255 elements; each element ends
						// with a 0x01 byte.
						count = stream.read();
						string = new String[count];
						flag = false;
					}
					else
					{
						string[i1] = stringbuffer1.toString();
						if(++i1 == count)
						{
							entries.put(stringbuffer.toString(), string);
							stringbuffer.setLength(0);
							flag = true;
						}
						stringbuffer1.setLength(0);
					}
				}
				else if(flag)
				{
					stringbuffer.append((char)(i - 8));
				}
				else
				{
					stringbuffer1.append((char)(i - stringbuffer.length()));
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

	/**
	 * Throws if the key is missing or not an array, or the index is out of range.
	 */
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


	private static Class loadClass(String s)
	{
		Class class1;
		try
		{
			class1 = Class.forName(s);
		}
		catch(ClassNotFoundException classnotfoundexception)
		{
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
		return class1;
	}

	private static Hashtable entries = new Hashtable();

	private static Class resourceClass;
}
