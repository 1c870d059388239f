import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
	/** The image at that resource path, or null (with a message) when it can't be read. */
	public static Image load(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			// Only IOException is caught. Other failures propagate.
			System.out.println("Can't load image " + path);
			return null;
		}
	}
}
