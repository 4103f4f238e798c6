/*
 * Checks KeyMapper's two static lookups, from a key code and from a touch key name, to a bit mask.
 * Codes 53 and -5 share mask 128, -21 and "L" share 32, and an unknown code or name gives 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyMapperTest {
	@Test
	public void mapsKeyCodesAndTouchNamesToTheirMasks() {
		assertEquals(128, KeyMapper.keyCodeToMask(53));
		assertEquals(128, KeyMapper.keyCodeToMask(-5));
		assertEquals(32, KeyMapper.keyCodeToMask(-21));
		assertEquals(64, KeyMapper.keyCodeToMask(-7));
		assertEquals(4096, KeyMapper.keyCodeToMask(48));
		assertEquals(32, KeyMapper.keyNameToMask("L"));
		assertEquals(1024, KeyMapper.keyNameToMask("RIGHT"));
		assertEquals(4, KeyMapper.keyNameToMask("7"));
	}

	@Test
	public void anUnknownKeyOrNameMapsToNothing() {
		assertEquals(0, KeyMapper.keyCodeToMask(99));
		assertEquals(0, KeyMapper.keyNameToMask("Q"));
	}
}
