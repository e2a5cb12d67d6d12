package app.core;

/**
 * Letters of the keypad keys 2 to 9 in multi-tap order, each followed by its digit, and the
 * on-screen keypad grid.
 */
public final class KeyGroups
{
	private KeyGroups()
	{
	}

	/** Index 0 is key 2; ItemListCanvas jumps and MultiTapInput cycles through the same letters. */
	public static final char[][] letters =
	{
		{'a', 'b', 'c', '2'}, {'d', 'e', 'f', '3'}, {'g', 'h', 'i', '4'}, {'j', 'k', 'l', '5'},
		{'m', 'n', 'o', '6'}, {'p', 'q', 'r', 's', '7'}, {'t', 'u', 'v', '8'}, {'w', 'x', 'y', 'z', '9'}
	};

	/**
	 * The same array, so a change through either name shows in both.
	 */
	public static final char[][] groups = letters;

	/** Row 1 ends with the back cell '#', row 2 with '<', '>' and the close cell. */
	public static final char[][] grid =
	{
		"qwertyuiop".toCharArray(), "asdfghjkl#".toCharArray(), "zxcvbnm<> ".toCharArray()
	};
}
