import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's one Canvas, full screen. A thread repaints it about every frameDelay ms; each paint
 * draws the current screen, and each key goes to it.
 */
public final class DisplayUtil extends Canvas implements Runnable {
	static int frameDelay = 50;
	private static GameScreen current;
	private static boolean loaded;

	/** Shows the first screen, hiding the one it replaces (none at start). */
	public DisplayUtil(GameScreen first, GameScreen replaced) {
		setFullScreenMode(true);
		// Setting replaced as current lets show hide it. Null means nothing to hide.
		current = replaced;
		show(first, false, true, true);
		new Thread(this).start();
	}

	/**
	 * Makes next the current screen. hideCurrent frees the current screen's images first, then
	 * showNext loads the next one's; a screen that comes back to itself keeps its images. The
	 * first flag is not used.
	 */
	static void show(GameScreen next, boolean flag, boolean showNext, boolean hideCurrent) {
		if (hideCurrent && current != null) {
			current.onHide();
		}
		current = next;
		// Cleared before onShow, so isLoaded stays false until a paint that follows this show.
		loaded = false;
		if (showNext) {
			next.onShow();
		}
	}

	/** True once the current screen has been drawn since it was shown. */
	static boolean isLoaded() {
		return loaded;
	}

	protected void paint(Graphics g) {
		// Read once. If a show happens during draw, loaded stays false because the screen drawn is
		// no longer current.
		GameScreen screen = current;
		screen.draw(g);
		if (screen == current) {
			loaded = true;
		}
	}

	protected void keyPressed(int keyCode) {
		current.handleKey(keyCode);
	}

	public void run() {
		for (;;) {
			repaint();
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException e) {
				// Interrupting ends the repaint thread for good.
				return;
			}
		}
	}
}
