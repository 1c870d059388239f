/*
 * Follows the launch to the main menu: once the loading bar's image has been freed, SELECT on the
 * intro must pass through the transition screen, leaving the intro image freed and the menu's
 * images loaded.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {
	@Test
	public void loadingBarThenIntroThenSelectReachesTheMainMenu() throws Exception {
		// start() returns once the loading bar has run to its end and switched to the intro
		Emulator.start();
		Emulator.waitFor("the intro drawn", new Emulator.Check() {
			public boolean ok() throws Exception {
				return Emulator.field(UraniumIncMIDlet.menuScreen, "loadingImage") == null;
			}
		});
		Emulator.press(Emulator.SELECT);
		Emulator.menuState(2);
		assertSame("through the transition screen", UraniumIncMIDlet.menuScreen, UraniumIncMIDlet.transition.currentScreen);
		assertNull("the intro image is freed", Emulator.field(UraniumIncMIDlet.menuScreen, "introImage"));
		assertNotNull("the menu's images are loaded", UraniumIncMIDlet.menuScreen.bg);
	}
}
