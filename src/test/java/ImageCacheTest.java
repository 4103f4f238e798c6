import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ImageCacheTest {
	@Test
	public void decodesAnRspIntoAnImageOfThePngsSize() throws Exception {
		Phone phone = Phone.start("ProbeMIDlet");
		phone.type("ImageCache").newInstance();
		int slot = ((Integer) phone.call("ImageCache", "acquireImage", "probe.png")).intValue();
		phone.call("ImageCache", "loadPending");
		Image image = ((Image[]) phone.get("ImageCache", "images"))[slot];
		assertEquals(12, image.getWidth());
		assertEquals(7, image.getHeight());
	}

	@Test
	public void aMissingNameGivesNoImage() throws Exception {
		Phone phone = Phone.start("ProbeMIDlet");
		phone.type("ImageCache").newInstance();
		int slot = ((Integer) phone.call("ImageCache", "acquireImage", "nothing_here")).intValue();
		phone.call("ImageCache", "loadPending");
		assertNull(((Image[]) phone.get("ImageCache", "images"))[slot]);
	}
}
