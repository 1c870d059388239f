/*
 * Shows a splash image centred on a white 176 by 208 screen and, once DisplayUtil reports loading
 * finished, hands over to the screen held in currentScreen, first resetting the menu or level
 * flags that screen depends on.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen extends GameScreen {
	private Image image = null;
	GameScreen currentScreen;

	public final void onShow() {
		image = ImageLoader.load("/intro.png");
	}

	public final void draw(Graphics surface) {
		surface.setColor(0xffffff);
		surface.fillRect(0, 0, 176, 208);
		surface.drawImage(image, 88, 104,
				Graphics.VCENTER | Graphics.HCENTER);

		if (DisplayUtil.isLoaded()) {
			if (currentScreen instanceof MenuScreen) {
				UraniumIncMIDlet.menuScreen.transitionRequested = false;
				UraniumIncMIDlet.menuScreen.state = UraniumIncMIDlet.menuScreen.nextState;
				if (UraniumIncMIDlet.menuScreen.selectedValue == 999) {
					UraniumIncMIDlet.menuScreen.selection = 0;
					UraniumIncMIDlet.menuScreen.selectedValue = 0;
				}
			}
			if (currentScreen instanceof GameLevel) 
					UraniumIncMIDlet.game.nextLevelPending = false;

			// This runs on every draw until loading completes, so the hand-over happens on the
			// first frame after DisplayUtil.isLoaded turns true.
			DisplayUtil.show(currentScreen, false, true, true);
		}
	}

	public final void onHide() {
		// Free intro image
		image = null;
	}

	public final void handleKey(int keyCode) {
	}
}
