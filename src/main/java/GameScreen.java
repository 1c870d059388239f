import javax.microedition.lcdui.Graphics;

/**
 * A screen that the one canvas (DisplayUtil) shows: it loads its images when shown, draws itself
 * on every repaint, takes the keys while it is current, and frees its images when hidden.
 */
public abstract class GameScreen {
	/**
	 * Called after the screen is made current, so the paint thread may reach draw before this
	 * returns.
	 */
	public abstract void onShow();

	public abstract void draw(Graphics surface);

	public abstract void onHide();

	public abstract void handleKey(int keyCode);
}
