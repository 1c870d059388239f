/*
 * Builds every shared object once, in the constructor: the display, page markers, bitmap font,
 * transition screen, menu, game level, a canvas wrapping the menu, and the score form. Most are
 * published through static fields that other classes read, such as MenuScreen using instance,
 * game, font, transition and display. The canvas is then made current. The lifecycle methods are
 * empty, so no setup happens on start.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class UraniumIncMIDlet extends MIDlet {

    public static UraniumIncMIDlet instance;
    public static DisplayUtil canvas;
    public static MenuScreen menuScreen;
    public static GameLevel game;
    public static String playerCountry = "";
    public static String playerName = "";
    public static String playerEmail = "";
    public ScoreSubmitForm scoreForm;
    public GameResultScreen resultScreen;
    public static Display display;
    public static IntroScreen transition;

    public UraniumIncMIDlet() {
        instance = this;
        display = Display.getDisplay(this);
        PageMarkers.init();
        try {
            font = BitmapFont.load("/text_N60.fnt", new int[][]{
                {15461132, 0},
                {0, 0},
                {16777215, 0}});
        } catch (Exception e2) {
            System.out.println("Exception while loading font images...");
        }
        transition = new IntroScreen();
        menuScreen = new MenuScreen();
        game = new GameLevel();
        canvas = new DisplayUtil(menuScreen, null);
        scoreForm = new ScoreSubmitForm();

        display.setCurrent(canvas);

    }

    static BitmapFont font;

    protected void destroyApp(boolean flag) {
    }

    protected void pauseApp() {
    }

    protected void startApp() {
    }
}
