/*
 * Fetches a global score list over HTTP on its own thread and draws up to five name and score rows
 * over the owner menu's background. The constructor starts run, which polls every 60 ms; while
 * state is 0 it idles, and the pass that sees state 1 makes one request and splits the reply with
 * parseScores. draw reads rows and rowCount as that thread sets them, and handleKey closes the
 * connection and returns to the menu.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

final class ScoreboardScreen extends GameScreen implements Runnable {
	private MenuScreen owner;
	int state;
	private Thread thread;
	private String responseText;
	private HttpConnection connection;
	private String[] rows;
	private int rowCount;

	ScoreboardScreen(MenuScreen owner) {
		this.owner = owner;
		state = 0;
		thread = new Thread(this);
		thread.start();
	}

	private void parseScores() {
		try {
			// The number after the first '{' is the claimed row count, clamped to the number of ~~
			// separators so no slot is left unfilled. Example: "A-5~~B-3~~{2" gives rows A-5 and
			// B-3. Without a '{' the whole text fails to parse and rows keep their previous value.
			int count = Integer.parseInt(responseText.substring(responseText
					.indexOf('{') + 1, responseText.length()));
			int available = countRows(responseText);
			if (count < 0 || count > available)
				count = available;
			String[] parsed = new String[count];
			int row = 0;
			while (row < count && responseText.indexOf("~~") != -1) {
				parsed[row] = responseText.substring(0, responseText.indexOf("~~"));
				responseText = responseText.substring(responseText
						.indexOf("~~") + 2);
				row++;
			}
			// rows is assigned before rowCount, and draw also bounds by rows.length, so a frame
			// drawn between the two assignments stays in range.
			rows = parsed;
			rowCount = count;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static int countRows(String text) {
		int count = 0;
		int at = text.indexOf("~~");
		while (at != -1) {
			count++;
			// Searching from at + 2 counts non-overlapping pairs: "~~~~" holds two separators,
			// "~~~" one.
			at = text.indexOf("~~", at + 2);
		}
		return count;
	}

	public final void run() {
		for (;;) {
			if (state == 1) {
				try {
					responseText = "";
					connection = (HttpConnection) Connector
							.open("http://www.scores.example/backend/globalhighscore1.asp?game=UraniumInc&series=N60&name="
									+ ScoreSubmitForm.encode(UraniumIncMIDlet.playerName)
									+ "&email="
									+ ScoreSubmitForm.encode(UraniumIncMIDlet.playerEmail));
					InputStream is = connection.openInputStream();
					connection.getResponseCode();

					int next;
					while ((next = is.read()) != -1) {
						// Each byte becomes one char, so only single-byte text is reproduced as
						// sent.
						responseText += (char) next;
					}
					is.close();
					parseScores();
				} catch (Exception e) {
					owner.state = 2;
					UraniumIncMIDlet.display.setCurrent(null);
					e.printStackTrace();
				} finally {
					if (connection != null)
						try {
							connection.close();
						}
						catch (Exception ex) {
						}
				}
			}
			// Moving state past 1 makes the request run once; afterwards the thread keeps polling.
			if (state > 0)
				state++;
			try {
				Thread.sleep(60L);
			}

			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public final void onShow() {
		owner.loadImages();
	}

	public final void draw(Graphics surface) {
		surface.setClip(0, 0, 176, 208);
		surface.drawImage(owner.bg, 0, 0, Graphics.LEFT
				| Graphics.TOP);
		surface.setColor(0xffffff); // Outer table cell border
		surface.drawRect(6, 52, 164, 109); // Start y offset of 52
		
		surface.setColor(0x000000); // Black Highlight colour
		surface.fillRect(7, 53, 163, 18);
		surface.setColor(0x3e3e3e);
		
		// Three lighter 18-pixel bands at y 71, 107 and 143 alternate with darker ones at 89 and
		// 125, matching the 18-pixel text rows from y 75.
		for (int i = 0; i < 3; i++) {	// Highscore row colour
			surface.fillRect(7, 71 + i * 36, 163, 18);
	
		}
		surface.setColor(0x2a2a2a); // Darker row colour
	
		for (int i = 0; i < 2; i++) {		
			surface.fillRect(7, 89 + i * 36, 163, 18);
		}
		UraniumIncMIDlet.font.drawString(surface, "Name", 31, 61, Graphics.TOP | Graphics.HCENTER);
		UraniumIncMIDlet.font.drawString(surface, "Score", 110, 61, Graphics.TOP | Graphics.HCENTER);
		surface.setColor(0xffffff); // Note: The number of rows is hardcoded to 5.
		surface.drawLine(99, 52, 99, 160);

		UraniumIncMIDlet.font.drawString(surface, "GLOBAL SCORECARD", 88, 37, Graphics.TOP
				| Graphics.HCENTER);
		String[] rows = this.rows;
		for (int i = 0; rows != null && i < rowCount && i < rows.length; ++i) {
			if (i < 5) {
				// A first row without a comma is drawn at the bottom and score rows are read from
				// i + 2; otherwise rows start at 0 under a fixed rank line. A row's name ends at
				// its first comma, or at the dash without one, and its score follows the dash:
				// "Ann,UK-120" shows Ann and 120.
				if (rows[0].indexOf(",") == -1) {
					if (i + 2 >= rows.length)
						break;
					System.out.println(rows[i + 2]);
					if (rows[i + 2].indexOf(",") != -1)
						UraniumIncMIDlet.font.drawString(surface, rows[i + 2]
									.substring(0, rows[i + 2].indexOf(",")),14,
							75 + i * 18, Graphics.TOP | Graphics.LEFT);
					else
						UraniumIncMIDlet.font.drawString(surface, rows[i + 2]
									.substring(0, rows[i + 2].indexOf("-")),14,
							75 + i * 18, Graphics.TOP | Graphics.LEFT);
					UraniumIncMIDlet.font.drawString(surface, rows[i + 2]
								.substring(rows[i + 2].indexOf("-") + 1), 113,
							75 + i * 18, Graphics.TOP | Graphics.LEFT);
					UraniumIncMIDlet.font.drawString(surface, rows[0], 88, 178, Graphics.TOP
							| Graphics.HCENTER);
				} else {
					if (rows[i].indexOf(",") != -1)
						UraniumIncMIDlet.font.drawString(surface, rows[i]
									.substring(0, rows[i].indexOf(",")),14,
							75 + i * 18, Graphics.TOP | Graphics.LEFT);
					else
						UraniumIncMIDlet.font.drawString(surface, rows[i]
									.substring(0, rows[i].indexOf("-")),14,
							75 + i * 18, Graphics.TOP | Graphics.LEFT);
					UraniumIncMIDlet.font.drawString(surface, rows[i]
								.substring(rows[i].indexOf("-") + 1), 113,
							75 + i * 18, Graphics.TOP | Graphics.LEFT);
					UraniumIncMIDlet.font.drawString(surface, "your rank is:--", 88, 178, Graphics.TOP
							| Graphics.HCENTER);
				}
			}
		}

		surface.setColor(0);
		surface.fillRect(0, 193, 176, 15);
		UraniumIncMIDlet.font.drawString(surface, "BACK", 171, 203, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * Keys -5, -7, 35 and 53 close any open connection and return to the menu in state 2; every
	 * other key does nothing.
	 */
	public final void handleKey(int keyCode) {
		switch (keyCode) {
		case -5:
		case -7:
		case 35:
		case 53:
			try {
				if (connection != null)
					connection.close();
				System.gc();
				owner.state = 2;
				DisplayUtil.show(UraniumIncMIDlet.menuScreen, false, true, true);
			}

			catch (Exception e) {
				e.printStackTrace();
			}
			//$FALL-THROUGH$
		case -1:
		case 50:
		case -2:
		case 56:
		case 42:
		default:
			return;
		}
	}

	public final void onHide() {
		owner.unloadImages();
	}
}
