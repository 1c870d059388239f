import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the MIDlet headless in MicroEmulator inside the test's JVM and presses its keys. */
final class Emulator {
	/**
	 * RIGHT, STAR and POUND are Canvas.KEY_NUM6, KEY_STAR and KEY_POUND. The negative codes are
	 * passed to the canvas as they are.
	 */
	static final int SELECT = -5, UP = -1, DOWN = -2, RIGHT = 54, STAR = 42, POUND = 35;

	/** Starts the MIDlet (once per JVM) and waits for the intro after the loading bar. */
	static void start() throws Exception {
		// The emulator runs once per JVM, so every test begins wherever the previous one left the
		// MIDlet.
		if (UraniumIncMIDlet.instance == null) {
			// Set before launch so the canvas repaints every 5 ms and the waits are short.
			DisplayUtil.frameDelay = 5;
			// Run on its own thread so this one can poll for the intro.
			new Thread(new Runnable() {
				public void run() {
					Headless.main(new String[] {"--usesystemclassloader", "UraniumIncMIDlet"});
				}
			}).start();
			waitFor("the intro", new Check() {
				public boolean ok() {
					return UraniumIncMIDlet.menuScreen != null && UraniumIncMIDlet.menuScreen.state == 1;
				}
			});
		}
	}

	/** Starts the MIDlet if need be and goes on from the intro, a level or the final screen to the main menu. */
	static void mainMenu() throws Exception {
		start();
		if (UraniumIncMIDlet.menuScreen.state == 1) {
			press(SELECT);
		} else if (UraniumIncMIDlet.menuScreen.state == 13) {
			press(POUND); // no submission
		} else if (UraniumIncMIDlet.game.boxImages != null) {
			press(STAR);
			menuState(4);
			// Three UPs reach the top of the pause menu, then two DOWNs reach Main Menu.
			for (int i = 0; i < 5; i++) {
				press(i < 3 ? UP : DOWN);
			}
			press(SELECT);
		}
		menuState(2);
	}

	/** Opens main menu item n (0 Start Game .. 6 Exit) as a player does, from the top. */
	static void choose(int item) throws Exception {
		// UP stops at the first item, so six presses reach item 0 from any of the seven.
		for (int i = 0; i < 6; i++) {
			press(UP);
		}
		for (int i = 0; i < item; i++) {
			press(DOWN);
		}
		press(SELECT);
	}

	/** Start Game, then 5 on the story: waits until level 1's clock runs after its intro pan. */
	static GameLevel startGame() throws Exception {
		mainMenu();
		choose(0);
		menuState(97);
		press(SELECT);
		waitForPan();
		return UraniumIncMIDlet.game;
	}

	/** Waits until the level's clock runs after its intro banner and pan, which take no keys. */
	static void waitForPan() throws Exception {
		waitFor("the level's intro pan", new Check() {
			public boolean ok() throws Exception {
				return ((Boolean) field(UraniumIncMIDlet.game, "introScrollDone")).booleanValue();
			}
		});
	}

	/** Waits for the level's summary, after the level-up or the lose banner. */
	static void waitForLevelEnd() throws Exception {
		waitFor("the level's summary", new Check() {
			public boolean ok() throws Exception {
				return ((Boolean) field(UraniumIncMIDlet.game, "levelEnded")).booleanValue();
			}
		});
	}

	static void waitForBox(final int row, final int col, final int type) throws Exception {
		waitFor("box " + type + " at " + row + "," + col, new Check() {
			public boolean ok() {
				return UraniumIncMIDlet.game.boxes[row][col] == type;
			}
		});
	}

	static void press(int code) throws InterruptedException {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		// Gives the canvas time to handle the key before the next one.
		Thread.sleep(60);
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void waitFor(String what, Check check) throws Exception {
		// Fails after 60 s, naming what was awaited.
		long end = System.currentTimeMillis() + 60000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(5);
		}
	}

	static void menuState(final int state) throws Exception {
		waitFor("menu state " + state, new Check() {
			public boolean ok() {
				// transitionRequested must be false so that keys reach the new state, not the
				// switch.
				return UraniumIncMIDlet.menuScreen.state == state && !UraniumIncMIDlet.menuScreen.transitionRequested;
			}
		});
		Thread.sleep(60);
	}

	static int intField(Object owner, String name) throws Exception {
		return ((Integer) field(owner, name)).intValue();
	}

	/** A private field of the game's own classes, read as the screen holds it. */
	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField finds only fields declared on the owner's own class, not inherited
		// ones.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
