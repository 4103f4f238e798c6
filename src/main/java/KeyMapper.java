/**
 * Turns an integer key code or a key name into a single-bit mask, so several keys can be combined
 * with bitwise OR, and returns 0 for anything unmapped. Both methods give the same bit for shared
 * keys: code 50 and name "UP" both map to 256.
 */
public final class KeyMapper {
	public static int keyCodeToMask(int keyCode) {
		switch (keyCode) {
		case -1:
		case 50:
			return 256;
		case -2:
		case 56:
			return 2048;
		case -3:
		case 52:
			return 512;
		case -4:
		case 54:
			return 1024;
		case -5:
		case 53:
			return 128;
		// Some cases list two codes that return the same mask.
		case -21:
		case -6:
			return 32;
		case -22:
		case -7:
			return 64;
		case 49:
			return 1;
		case 51:
			return 2;
		case 55:
			return 4;
		case 57:
			return 8;
		case 42:
			return 16;
		case 48:
			return 4096;
		case 35:
			return 8192;
		}
		return 0;
	}

	/**
	 * Matching uses case-sensitive equals, so a null name throws NullPointerException, and no name
	 * returns 8192.
	 */
	public static int keyNameToMask(String name) {
		if (name.equals("1"))
			return 1;
		if (name.equals("3"))
			return 2;
		if (name.equals("7"))
			return 4;
		if (name.equals("9"))
			return 8;
		if (name.equals("0"))
			return 4096;
		if (name.equals("*"))
			return 16;

		if (name.equals("L"))
			return 32;
		if (name.equals("R"))
			return 64;

		if (name.equals("FIRE"))
			return 128;
		if (name.equals("UP"))
			return 256;
		if (name.equals("LEFT"))
			return 512;
		if (name.equals("DOWN"))
			return 2048;
		if (name.equals("RIGHT"))
			return 1024;
		return 0;
	}
}
