/*
 * Drives the score features end to end against ScoreServer, bound once per class to a free local
 * port that the JVM's http proxy properties point the game's connections at. Declining at the
 * final screen puts the score in the local top list. Accepting opens ScoreSubmitForm, which the
 * tests fill by setting its text fields and firing its okCommand through MicroEmulator's
 * DisplayAccess. Two tests swap the proxy port and restore it in finally, so later tests reach the
 * shared server.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ScoresTest {
	@BeforeClass
	public static void scoreServer() throws Exception {
		HttpServer server = ScoreServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Delivers the red and the green box of level 1, then lets the clock run out. */
	private static int playToTheFinalScreen() throws Exception {
		GameLevel game = Emulator.startGame();
		Emulator.press(Emulator.SELECT);
		Emulator.press(Emulator.RIGHT);
		Emulator.press(Emulator.SELECT);
		Emulator.waitForBox(9, 25, 21);
		Emulator.press(Emulator.SELECT);
		// The blue box is left unrouted, so the level ends when its clock runs out and Next leads
		// to the final screen, state 13.
		Emulator.waitForLevelEnd();
		Emulator.press(Emulator.STAR); // Next
		Emulator.menuState(13);
		assertTrue("some score to keep", game.score > 0);
		return game.score;
	}

	@Test
	public void aDeclinedGameShowsInTopScoreAndIsReadBackFromTheRecordStore() throws Exception {
		int score = playToTheFinalScreen();
		Emulator.press(Emulator.POUND); // NO
		Emulator.menuState(2);
		Emulator.choose(3);
		Emulator.menuState(24);
		// Item 3 opens Top Score (state 24), where the declined score heads the list.
		assertEquals(score, UraniumIncMIDlet.menuScreen.topScores[0]);
		Emulator.press(Emulator.SELECT); // BACK
		Emulator.menuState(2);

		// A new MenuScreen built after loadGame shows the same score, so the score was kept in
		// storage and not only in the running screen.
		ScoreSubmitForm.loadGame();
		assertEquals(score, new MenuScreen().topScores[0]);
	}

	@Test
	public void submittedScoresReachTheServerAndShowInTheGlobalScorecard() throws Exception {
		int first = playToTheFinalScreen();
		Form form = openForm();
		send(form, "Ann", "");
		assertSame("stays on the form", form, display().getCurrent());
		assertEquals("Please fill in name and e-mail\n", ((StringItem) form.get(form.size() - 1)).getText());
		send(form, "Ann", "ann@mail.example");
		backToTheMenu();
		// getResponseCode on a closed HttpConnection throws IOException, so getting a code back
		// means the form left its connection open.
		try {
			((HttpConnection) Emulator.field(form, "connection")).getResponseCode();
			fail("the submission's connection is left open");
		} catch (IOException closed) {
		}
		// a second submission in the same run, by a name that holds a URL's reserved character
		int second = playToTheFinalScreen();
		// ScoreServer splits its query on '&', so the name arrives whole only if the game
		// percent-encodes it.
		send(openForm(), "Tom&Jerry", "tom@mail.example");
		backToTheMenu();

		// Rows are the reply's '~~'-separated pieces; the ',-' with nothing between in the
		// expected rows shows each submission's country arrives empty.
		List<String> rows = Arrays.asList(openTheScorecard());
		assertTrue(rows.toString(), rows.get(0).startsWith("your rank is:"));
		assertEquals("the player's own row first", "Tom&Jerry,-" + second, rows.get(1));
		assertTrue(rows.toString(), rows.contains("Ann,-" + first));
		// Four rows: the rank line and the player's own row, then the board's two entries, Ann's
		// and Tom&Jerry's.
		assertEquals(4, rows.size());
		Emulator.press(Emulator.SELECT); // BACK
		Emulator.menuState(2);
		assertNotNull(UraniumIncMIDlet.menuScreen.bg);
	}

	@Test
	public void aSubmissionWithNoServerStillReturnsToTheMenu() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 and then closing the socket leaves a port with nothing listening, so the
		// submission's connection fails.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		try {
			playToTheFinalScreen();
			send(openForm(), "Cy", "cy@mail.example");
			backToTheMenu();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void theScorecardDrawsRowsWithAndWithoutACountry() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/backend/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// A fixed reply with a rank line, two rows with a country, one row without
				// (Bob-60) and the row count 4.
				byte[] body = "your rank is:2~~Ann,uk-50~~Bob-60~~Ann,uk-50~~{4".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			Emulator.mainMenu();
			openTheScorecard();
			((ScoreboardScreen) scoreboard()).draw(Image.createImage(176, 208).getGraphics());
			Emulator.press(Emulator.SELECT); // BACK
			Emulator.menuState(2);
		} finally {
			System.setProperty("http.proxyPort", port);
			server.stop(0);
		}
	}

	/** Global Scorecard, then CONTINUE: waits for the rows it fetched. */
	private static String[] openTheScorecard() throws Exception {
		// Item 4 is Global Scorecard; STAR on its state-5 screen fetches the rows into the
		// scoreboard's private rows field.
		Emulator.choose(4);
		Emulator.menuState(5);
		Emulator.press(Emulator.STAR); // CONTINUE
		Emulator.waitFor("the scorecard", new Emulator.Check() {
			public boolean ok() throws Exception {
				return scoreboard() != null && Emulator.field(scoreboard(), "rows") != null;
			}
		});
		return (String[]) Emulator.field(scoreboard(), "rows");
	}

	private static Object scoreboard() throws Exception {
		return Emulator.field(UraniumIncMIDlet.menuScreen, "scoreboard");
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** YES on the final screen opens the form. */
	private static Form openForm() throws Exception {
		Emulator.press(Emulator.STAR);
		Emulator.waitFor("the form", new Emulator.Check() {
			public boolean ok() {
				return display().getCurrent() instanceof ScoreSubmitForm;
			}
		});
		return (Form) display().getCurrent();
	}

	/** Types the name and e-mail into the form and presses OK. */
	private static void send(Form form, String name, String email) throws Exception {
		((TextField) form.get(0)).setString(name);
		((TextField) form.get(1)).setString(email);
		// Fires the form's private okCommand through the display, as the OK soft key would.
		display().commandAction((Command) Emulator.field(form, "okCommand"), form);
	}

	private static void backToTheMenu() throws Exception {
		Emulator.waitFor("the canvas again", new Emulator.Check() {
			public boolean ok() {
				return display().getCurrent() == UraniumIncMIDlet.canvas;
			}
		});
		Emulator.menuState(2);
	}
}
