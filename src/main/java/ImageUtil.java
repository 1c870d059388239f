/*
 * Copies an image's pixels into a new row-major ARGB int array, one entry per pixel.
 */
import javax.microedition.lcdui.Image;

public final class ImageUtil {
	public static int[] getPixels(Image image) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = new int[width * height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);
		return pixels;
	}
}
