import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A bitmap font for ASCII 32..126. The font file is text: the glyph height on the first line, then
 * for each character in order that many lines of '#' (ink) and '.' (blank), as wide as the glyph's
 * advance. Each palette entry {body colour, edge colour} gets one image holding every glyph, its
 * ink in the body colour with a one-pixel edge around it.
 */
public final class BitmapFont {
	/**
	 * Characters 32..126 are the printable ASCII range, 95 of them.
	 */
	private static final int FIRST = 32;
	private static final int COUNT = 95;

	private final int height;
	private final int[] widths = new int[COUNT];
	private final int[] offsets = new int[COUNT];
	private final Image[] images;
	private int colorIndex;

	private BitmapFont(String[] lines, int[][] palette) {
		height = Integer.parseInt(lines[0].trim());
		int stripWidth = 0;
		for (int c = 0; c < COUNT; c++) {
			widths[c] = lines[1 + c * height].length();
			offsets[c] = stripWidth;
			// Each cell is two pixels wider than the glyph to hold the edge. For widths 3 and 5,
			// the offsets are 0 and 5.
			stripWidth += widths[c] + 2;
		}
		int stripHeight = height + 2;
		// 1 where a glyph has ink, 2 on the pixels around it
		byte[] mask = new byte[stripWidth * stripHeight];
		for (int c = 0; c < COUNT; c++) {
			for (int y = 0; y < height; y++) {
				String row = lines[1 + c * height + y];
				// A row shorter than the first row is blank past its end. A longer row is cut.
				for (int x = 0; x < widths[c] && x < row.length(); x++) {
					if (row.charAt(x) == '#') {
						// The +1 steps past the edge column and row. A neighbour at ±1 then always
						// stays inside this glyph's own cell.
						int at = offsets[c] + x + 1 + (y + 1) * stripWidth;
						mask[at] = 1;
						for (int dy = -stripWidth; dy <= stripWidth; dy += stripWidth) {
							for (int dx = -1; dx <= 1; dx++) {
								// Only blank pixels become edge, so ink is never overwritten.
								if (mask[at + dy + dx] == 0) {
									mask[at + dy + dx] = 2;
								}
							}
						}
					}
				}
			}
		}
		images = new Image[palette.length];
		int[] argb = new int[mask.length];
		for (int p = 0; p < palette.length; p++) {
			for (int i = 0; i < mask.length; i++) {
				// Mask 1 takes palette[p][0] (body) and mask 2 takes palette[p][1] (edge), both
				// opaque. Mask 0 stays transparent.
				argb[i] = mask[i] == 0 ? 0 : 0xff000000 | palette[p][mask[i] - 1];
			}
			images[p] = Image.createRGBImage(argb, stripWidth, stripHeight, true);
		}
	}

	public static BitmapFont load(String path, int[][] palette) throws IOException {
		InputStream in = BitmapFont.class.getResourceAsStream(path);
		if (in == null) {
			throw new IOException(path);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int next;
		while ((next = in.read()) != -1) {
			// Dropping '\r' lets CRLF files split into the same lines.
			if (next != '\r') {
				bytes.write(next);
			}
		}
		in.close();
		String text = new String(bytes.toByteArray());
		// Lines are newlines plus one, so a trailing newline adds an empty last line.
		int count = 1;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				count++;
			}
		}
		String[] lines = new String[count];
		int start = 0;
		for (int i = 0; i < count; i++) {
			int end = text.indexOf('\n', start);
			if (end == -1) {
				end = text.length();
			}
			lines[i] = text.substring(start, end);
			start = end + 1;
		}
		return new BitmapFont(lines, palette);
	}

	/** Picks the palette entry that the next strings are drawn in. */
	public void setColorIndex(int index) {
		colorIndex = index;
	}

	public void drawString(Graphics g, String text, int x, int y, int anchor) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			width += widths[glyph(text.charAt(i))];
		}
		if ((anchor & Graphics.HCENTER) != 0) {
			// Anchors other than HCENTER/RIGHT and VCENTER/BOTTOM draw from x, y as top-left.
			x -= width / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= width;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= height / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= height;
		}
		for (int i = 0; i < text.length(); i++) {
			int c = glyph(text.charAt(i));
			// The whole cell is drawn one pixel up and left, so the ink lands at x, y. The advance
			// leaves out the edge, so neighbouring edges overlap.
			g.drawRegion(images[colorIndex], offsets[c], 0, widths[c] + 2, height + 2,
					Sprite.TRANS_NONE, x - 1, y - 1, Graphics.TOP | Graphics.LEFT);
			x += widths[c];
		}
	}

	private static int glyph(char ch) {
		// Characters outside 32..126 draw as '?'.
		return ch >= FIRST && ch < FIRST + COUNT ? ch - FIRST : '?' - FIRST;
	}
}
