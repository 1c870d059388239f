import javax.microedition.lcdui.Graphics;

/**
 * The paged text's markers: "{" is an arrow pointing down (more lines follow below), "}" one
 * pointing up (more lines stand above). The callers place it by its top-left corner.
 */
public final class PageMarkers {
	static int markerColor;

	static void init() {
		markerColor = 0xffffff;
	}

	static void draw(Graphics g, String marker, int x, int y, int anchor, int colour) {
		g.setColor(colour);
		// Any marker but "{" draws the upward arrow. Both arrows fit 7 by 4 pixels from x, y.
		if (marker.equals("{")) {
			g.fillTriangle(x, y, x + 6, y, x + 3, y + 3);
		} else {
			g.fillTriangle(x, y + 3, x + 6, y + 3, x + 3, y);
		}
	}
}
