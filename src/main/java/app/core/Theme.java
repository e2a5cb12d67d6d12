/*
 * Holds the colours as public static ints with built-in defaults, so every reader sees the latest
 * loaded theme. loadTheme reads /themes.dat, where themes are stored back to back at 68 bytes
 * each. It skips index × 68 bytes, then reads 17 four-byte little-endian values, decoded with
 * ResourceStrings.bytesToInt, into eleven named colours and then the six palette entries in row
 * order. Any exception stops loading silently, so values read before the failure keep their new
 * contents and the rest keep their previous ones.
 */
package app.core;

import java.io.InputStream;

public final class Theme
{

	private Theme()
	{
	}

	public static synchronized Theme getInstance()
	{
		if(instance == null)
			instance = new Theme();
		return instance;
	}

	public final void loadTheme(byte index)
	{
		try
		{
			InputStream is = getClass().getResourceAsStream("/themes.dat");

			// each theme takes 68 bytes: 17 values of 4 bytes each
			for(int i = 0; i < (index * 68); i++)
				is.read();

			byte[] temp = new byte[4];

			for(int i = 0; i < temp.length; i++)
				temp[i] = (byte)is.read();

			colorLight = ResourceStrings.bytesToInt(temp);

			for(int i = 0; i < temp.length; i++)
				temp[i] = (byte)is.read();

			colorMid = ResourceStrings.bytesToInt(temp);

			for(int i = 0; i < temp.length; i++)
				temp[i] = (byte)is.read();

			colorDeep = ResourceStrings.bytesToInt(temp);

			for(int i = 0; i < temp.length; i++)
				temp[i] = (byte)is.read();

			colorPale = ResourceStrings.bytesToInt(temp);

			for(int i = 0; i < temp.length; i++)
				temp[i] = (byte)is.read();

			colorText = ResourceStrings.bytesToInt(temp);

			for(int i = 0; i < temp.length; i++)
				temp[i] = (byte)is.read();

			colorClear = ResourceStrings.bytesToInt(temp);

			for(int i = 0; i < temp.length; i++)
				temp[i] = (byte)is.read();

			colorBlue = ResourceStrings.bytesToInt(temp);

			for(int i = 0; i < temp.length; i++)
				temp[i] = (byte)is.read();

			colorNavy = ResourceStrings.bytesToInt(temp);

			for(int i = 0; i < temp.length; i++)
				temp[i] = (byte)is.read();

			colorLabel = ResourceStrings.bytesToInt(temp);

			for(int i = 0; i < temp.length; i++)
				temp[i] = (byte)is.read();

			colorSelect = ResourceStrings.bytesToInt(temp);

			for(int i = 0; i < temp.length; i++)
				temp[i] = (byte)is.read();

			colorFocus = ResourceStrings.bytesToInt(temp);

			for(int i = 0; i < temp.length; i++)
				temp[i] = (byte)is.read();

			palette[0][0] = ResourceStrings.bytesToInt(temp);

			for(int i = 0; i < temp.length; i++)
				temp[i] = (byte)is.read();

			palette[0][1] = ResourceStrings.bytesToInt(temp);

			for(int i = 0; i < temp.length; i++)
				temp[i] = (byte)is.read();

			palette[0][2] = ResourceStrings.bytesToInt(temp);

			for(int i = 0; i < temp.length; i++)
				temp[i] = (byte)is.read();

			palette[1][0] = ResourceStrings.bytesToInt(temp);

			for(int i = 0; i < temp.length; i++)
				temp[i] = (byte)is.read();

			palette[1][1] = ResourceStrings.bytesToInt(temp);

			for(int i = 0; i < temp.length; i++)
				temp[i] = (byte)is.read();

			palette[1][2] = ResourceStrings.bytesToInt(temp);

			is.close();
		}
		catch(Exception e)
		{
			return;
		}
	}


	/**************************************************************************/


	public static int colorClear = 0x000000;

	public static int colorBlue = 0x0000ff;

	public static int colorNavy = 0x1450ff;

	public static int colorLight = 0xf0f0ff;

	public static int colorMid = 0x9696ff;

	public static int colorDeep = 0x9696ff;

	public static int colorPale = 0xf0f0f5;

	public static int colorSelect = 0xcc9696ff;

	/**
	 * Like colorSelect, its default has a nonzero top byte, which ScrollBanner.createBuffer uses
	 * as alpha.
	 */
	public static int colorFocus = 0xcc9696ff;

	public static int colorLabel = 0x000000;

	public static int colorText = 0x00ae;

	private static Theme instance;

	/**
	 * Two rows of three values, which loadTheme overwrites in row order after the named colours.
	 */
	public static int[][] palette = new int[][]
	{
		{
			180, 180, 255
		}, {
			255, 255, 255
		}
	};
}
