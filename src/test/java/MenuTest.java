/*
 * Checks the main menu cursor, paging in the instructions and the sound toggle. The @Before hook
 * brings the shared MIDlet back to the main menu from wherever the previous test left it. The
 * private fields page and mainMenuItems are read by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
	private final MenuScreen menu() {
		return UraniumIncMIDlet.menuScreen;
	}

	@Before
	public void atTheMainMenu() throws Exception {
		Emulator.mainMenu();
	}

	@Test
	public void downWrapsFromTheLastItemAndUpStopsAtTheFirst() throws Exception {
		// Seven UPs from any of the seven items end on item 0, since UP stops there.
		for (int i = 0; i < 7; i++) {
			Emulator.press(Emulator.UP);
		}
		assertEquals(0, menu().selection);
		for (int i = 1; i <= 6; i++) {
			Emulator.press(Emulator.DOWN);
			assertEquals(i, menu().selection);
		}
		Emulator.press(Emulator.DOWN);
		assertEquals(0, menu().selection);
	}

	@Test
	public void instructionsTurnTheirPagesWithinRangeAndBackReturnsToTheMenu() throws Exception {
		Emulator.choose(1);
		Emulator.menuState(22);
		assertEquals(1, page());
		// Three DOWNs from page 1 stop at page 2, and five UPs stop at page 1, so paging clamps at
		// both ends.
		for (int i = 0; i < 3; i++) {
			Emulator.press(Emulator.DOWN);
		}
		assertEquals("the last of two pages", 2, page());
		for (int i = 0; i < 5; i++) {
			Emulator.press(Emulator.UP);
		}
		assertEquals(1, page());
		Emulator.press(Emulator.POUND);
		Emulator.menuState(2);
		assertNotNull(menu().bg);
	}

	@Test
	public void soundOffStopsTheTuneAndSoundOnStartsIt() throws Exception {
		assertNotNull("the tune plays from the loading screen on", menu().music);
		// Choosing Sound Off stops the tune at once and relabels the item; SELECT, still on that
		// item, turns the sound back on.
		Emulator.choose(2);
		assertEquals("Sound On", label(2));
		assertNull(menu().music);
		Emulator.press(Emulator.SELECT);
		Emulator.waitFor("the tune again", new Emulator.Check() {
			public boolean ok() {
				return menu().music != null;
			}
		});
		assertEquals("Sound Off", label(2));
	}

	private int page() throws Exception {
		return ((Integer) Emulator.field(menu(), "page")).intValue();
	}

	private String label(int item) throws Exception {
		return ((String[]) Emulator.field(menu(), "mainMenuItems"))[item];
	}
}
