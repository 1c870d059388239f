/*
 * Plays level 1 in the emulator, pressing keys as a player would and checking the level's fields,
 * with private ones such as timeLeft read by reflection. Each test reaches the level through
 * Emulator.startGame from the main menu. The MIDlet runs once per JVM, so every test takes over
 * whatever state the previous one left. Waits poll every 5 ms and fail after 60 s.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameTest {
	private GameLevel game;

	@Test
	public void startGameBuildsLevelOneAndShowsItsScreen() throws Exception {
		game = Emulator.startGame();
		assertEquals(1, game.level);
		assertEquals(0, game.score);
		assertNotNull("the level's images are loaded", game.boxImages);
		assertNull("the menu's images are freed", UraniumIncMIDlet.menuScreen.bg);
		// The 100 ms sleep spans about twenty of the emulator's 5 ms frame delays, enough for the
		// frame counter to move.
		int frame = game.frame;
		Thread.sleep(100);
		assertTrue("the level is drawn", game.frame != frame);
	}

	@Test
	public void switchedJunctionsSendABoxToItsStationAndTheNextToAWrongOne() throws Exception {
		game = Emulator.startGame();
		// the cursor starts on the junction at row 9, column 20; 6 moves it to row 9, column 26
		assertEquals("straight on down", 10, game.tracks[9][20]);
		Emulator.press(Emulator.SELECT);
		assertEquals("switched to the left", 9, game.tracks[9][20]);
		Emulator.press(Emulator.RIGHT);
		Emulator.press(Emulator.SELECT);
		assertEquals(9, game.tracks[9][26]);
		// the red box now turns left twice and reaches the red station
		waitForScore(50);
		// Delivering the red box leaves its station's cell at 20, closed; the green box sent there
		// next takes the score from 50 down to 30.
		assertEquals("the red station is closed", 20, game.tracks[9][13]);
		// the green box takes the same way to the closed station
		waitForScore(30);
	}

	@Test
	public void pauseFreezesTheLevelAndPauseMenuItemsDoWhatTheySay() throws Exception {
		game = Emulator.startGame();
		Emulator.press(Emulator.POUND);
		assertTrue(game.paused);
		int frame = game.frame;
		Thread.sleep(100);
		assertEquals("frozen", frame, game.frame);
		Emulator.press(Emulator.POUND);
		assertFalse(game.paused);

		Emulator.press(Emulator.STAR);
		Emulator.menuState(4);
		int time = Emulator.intField(game, "timeLeft");
		Emulator.press(Emulator.SELECT); // Continue
		waitForGame();
		// The ints widen to the double overload with a tolerance of 1, which allows one tick of
		// the clock while the menu closes.
		assertEquals("where it was", time, Emulator.intField(game, "timeLeft"), 1);

		Emulator.press(Emulator.STAR);
		Emulator.menuState(4);
		// The pause menu lists Continue, New Game and Main Menu, and the cursor starts on
		// Continue, so two DOWNs reach Main Menu.
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.SELECT); // Main Menu
		Emulator.menuState(2);
		assertNotNull(UraniumIncMIDlet.menuScreen.bg);
	}

	@Test
	public void aFinishedLevelGoesOnToTheNextWithItsBonusAndNewGameStartsOver() throws Exception {
		game = Emulator.startGame();
		// red: left at row 9, column 20 and at row 9, column 26
		Emulator.press(Emulator.SELECT);
		Emulator.press(Emulator.RIGHT);
		Emulator.press(Emulator.SELECT);
		Emulator.waitForBox(9, 25, 21);
		// green: down again at column 26, then on down to the green station
		Emulator.press(Emulator.SELECT);
		Emulator.waitForBox(14, 26, 22);
		// blue: right at row 13, column 26, then down to the blue station
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.SELECT);
		Emulator.waitForLevelEnd();
		// Three boxes delivered to their own stations, at 50 points each.
		assertEquals(150, game.score);
		// The expected bonus is 120 minus the clock left at the end; with 90 left it would be 30.
		int bonus = 120 - Emulator.intField(game, "timeLeft");
		assertEquals(bonus, Emulator.intField(game, "timeBonus"));
		Emulator.press(Emulator.STAR); // Next
		assertEquals(2, game.level);
		assertEquals(150 + bonus, game.score);
		Emulator.waitFor("level 2 through the transition screen", new Emulator.Check() {
			public boolean ok() {
				return UraniumIncMIDlet.transition.currentScreen == game && !game.nextLevelPending && game.boxImages != null;
			}
		});
		Emulator.waitForPan();

		Emulator.press(Emulator.STAR);
		Emulator.menuState(4);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.SELECT); // New Game
		waitForGame();
		// The test holds the same level object throughout, so these checks show New Game resets it
		// to level 1 with no score.
		assertEquals(1, game.level);
		assertEquals(0, game.score);
	}

	@Test
	public void whenTheClockRunsOutNextGoesToTheFinalScreen() throws Exception {
		game = Emulator.startGame();
		// With no key pressed, the level runs until its clock reaches 0.
		Emulator.waitForLevelEnd();
		assertEquals(0, Emulator.intField(game, "timeLeft"));
		Emulator.press(Emulator.STAR); // Next
		Emulator.menuState(13);
		assertNotNull(UraniumIncMIDlet.menuScreen.bg);
	}

	private void waitForGame() throws Exception {
		Emulator.waitFor("the level again", new Emulator.Check() {
			public boolean ok() {
				return game.boxImages != null && UraniumIncMIDlet.menuScreen.bg == null;
			}
		});
	}

	private void waitForScore(final int score) throws Exception {
		Emulator.waitFor("score " + score, new Emulator.Check() {
			public boolean ok() {
				return game.score == score;
			}
		});
	}
}
