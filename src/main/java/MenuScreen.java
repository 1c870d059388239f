/*
 * Runs the game's front end as a per-frame state machine. draw paints whatever screen the state
 * field names: loading bar, intro, main menu, pause menu, new-game start, score notices,
 * instructions, about text, top-score table or scrolling story. handleKey turns key codes into
 * selections, flags and requested states. Within this class only the loading step changes state
 * directly; other moves set nextState and transitionRequested, and draw then hands this screen to
 * the shared transition screen. Some key actions are deferred through flags that the next draw
 * acts on and clears. The constructor restores saved scores and player details, and onShow and
 * onHide load and release the menu images.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MenuScreen extends GameScreen {

    /**
     * When true, every draw begins by making this screen the transition screen's current screen
     * and showing the transition.
     */
    boolean transitionRequested;
    int selectedValue;
    /**
     * The state asked for together with transitionRequested; this class writes it but never copies
     * it into state.
     */
    int nextState;
    Image bg;
    private Image loadingImage;
    private Image introImage;
    private Image buttonImage;
    /**
     * Vertical offset of the story text in state 97, lowered by one each frame and wrapped in
     * draw.
     */
    private int storyScroll;
    /**
     * 0 while music is on and 1 while it is off, flipped by the Sound menu item.
     */
    private int soundState;
    public int state;
    private boolean soundEnabled;
    /**
     * Set by handleKey and consumed by the next draw of the matching state, which clears them.
     */
    private boolean backPressed;
    private boolean selectPressed;
    /**
     * Highlighted row, shared by the main menu (0..6, wraps) and the pause menu (0..3, clamped).
     */
    public int selection;
    private int loadingProgress;
    /**
     * One-based page of paged text; handleKey moves it in any state and drawPagedText clamps it
     * before use.
     */
    private int page;
    private int frameCounter;
    private String[] pauseMenuItems;
    private String[] mainMenuItems;
    private String[] storyLines;
    private String[] globalScoreText;
    private String[] submitScoreText;
    private String[] instructionLines;
    private String[] aboutLines;
    /**
     * Five table slots holding placeholder names and zero scores until a saved record is parsed
     * below.
     */
    public String[] topNames;
    public int[] topScores;
    private ScoreboardScreen scoreboard;
    Player music;

    public MenuScreen() {
        transitionRequested = false;
        soundEnabled = true;
        pauseMenuItems = (new String[]{
            "Continue", "New Game", "Main Menu", "Exit"
        });
        mainMenuItems = (new String[]{
            "Start Game", "Instructions", "Sound Off", "Top Score", "Global Scorecard", "About Bluefin Games", "Exit"
        });
        storyLines = (new String[]{
            "Located in the heart", " of the Siberian far east,", " Uranium Inc is the world's", " largest supplier of enriched ", "uranium and true to the", " free wheeling ways of", " the post Soviet republics,",
            "if you got the money, ", "Uranium Inc will deliver ", "the goods. As the factory ", "manager, you need to ", "ensure that you distribute", " the containers based on ", "their colour codes. Mix",
            " things up and your boss", " may not be too forgiving...."
        });
        globalScoreText = (new String[]{
            "Retrieval of International", "Scorecard depends on", "carrier network and", "handset compatibility"
        });
        submitScoreText = (new String[]{
            "Submit your score to", "compete with gamers all", "around World.(This", "feature will depend on", "carrier networks and", "handset compatibility)"
        });
        instructionLines = (new String[]{
            "Use 4 and 6 on your mobile", " keypad to move between ", "the transfer points. ", "Press 5 / Joystick to", " change the direction ", "of the flow at the transfer ", "point. Ensure that the ", "right containers are ",
            "delivered to the right ", "transport based on ", "the colour codes"
        });
        aboutLines = (new String[]{
            "Did you know that Fugu", "is a fatal delicacy?", "Now experience the", "same heart pounding ", "yet deliciously prepared", "menu of games @", "www.bluefingames.example.", "What r u waiting for?", "Get Hooked!"
        });
        topNames = (new String[]{
            "A", "B", "C", "D", "E"
        });
        topScores = new int[5];
        loadingImage = ImageLoader.load("/loading.png");
        introImage = ImageLoader.load("/intro.png");
        ScoreSubmitForm.loadGame();
        // Saved record: five name/score pairs followed by the player fields, separated by marker characters
        if (ScoreSubmitForm.gameData != null && !ScoreSubmitForm.gameData.equals("")) {
            // Each field is cut between the first occurrences of two markers. A missing marker
            // gives index -1 and makes substring throw, and a non-numeric score makes parseInt
            // throw. The catch then keeps the slots already filled and the defaults for the rest.
            try {
                // Example: "Ann@50/Bob*40~Cy^30(Di)20!Ed#10%Jo&mail$UK+" yields names Ann, Bob,
                // Cy, Di, Ed with scores 50, 40, 30, 20, 10, then player name Jo, email mail and
                // country UK.
                topNames[0] = ScoreSubmitForm.gameData.substring(0, ScoreSubmitForm.gameData.indexOf('@'));
                topScores[0] = Integer.parseInt(ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('@') + 1, ScoreSubmitForm.gameData.indexOf('/')));
                topNames[1] = ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('/') + 1, ScoreSubmitForm.gameData.indexOf('*'));
                topScores[1] = Integer.parseInt(ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('*') + 1, ScoreSubmitForm.gameData.indexOf('~')));
                topNames[2] = ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('~') + 1, ScoreSubmitForm.gameData.indexOf('^'));
                topScores[2] = Integer.parseInt(ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('^') + 1, ScoreSubmitForm.gameData.indexOf('(')));
                topNames[3] = ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('(') + 1, ScoreSubmitForm.gameData.indexOf(')'));
                topScores[3] = Integer.parseInt(ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf(')') + 1, ScoreSubmitForm.gameData.indexOf('!')));
                topNames[4] = ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('!') + 1, ScoreSubmitForm.gameData.indexOf('#'));
                topScores[4] = Integer.parseInt(ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('#') + 1, ScoreSubmitForm.gameData.indexOf('%')));
                // The last three fields set the MIDlet's shared player name, email and country.
                UraniumIncMIDlet.playerName = ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('%') + 1, ScoreSubmitForm.gameData.indexOf('&'));
                UraniumIncMIDlet.playerEmail = ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('&') + 1, ScoreSubmitForm.gameData.indexOf('$'));
                UraniumIncMIDlet.playerCountry = ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('$') + 1, ScoreSubmitForm.gameData.indexOf('+'));
                System.out.println("gameData:" + ScoreSubmitForm.gameData);
                return;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Called from onShow. The menu, pause, score, instruction, about and story states draw these
     * images, so those states rely on the screen having been shown first.
     */
    public final void loadImages() {
        bg = ImageLoader.load("/menu.png");
        buttonImage = ImageLoader.load("/btn.png");
    }

    /**
     * Drops both images so they can be collected while the screen is hidden; onShow loads them
     * again.
     */
    public final void unloadImages() {
        bg = null;
        buttonImage = null;
        System.gc();
    }

    /**
     * Called once per frame. It paints the bottom strip, advances the frame counter and starts any
     * pending transition, then paints the current state. Some states also act here, such as
     * starting a game or carrying out a pause choice, so those actions happen on the frame after
     * the key press.
     */
    public final void draw(Graphics g) {
        // The clip covers the whole 176x238 canvas. The fill below blacks out the strip from y 208
        // down, and the clip trims its oversized height.
        g.setClip(0, 0, 176, 238);
        g.setColor(0);
        g.fillRect(0, 208, 176, 238);
        // frameCounter counts from 0 up to 2000 and then restarts at 0.
        if (frameCounter < 2000) {
            frameCounter++;
        } else {
            frameCounter = 0;
        }
        // This check runs before the switch, so a transition requested in the previous frame
        // starts before this frame's state is painted.
        if (transitionRequested) {
            UraniumIncMIDlet.transition.currentScreen = this;
            DisplayUtil.show(UraniumIncMIDlet.transition, false, true, false);
        }
        switch (state) {
            default:
                break;

            // Loading screen. loadingProgress climbs by one per frame from 0 to 21. On the next
            // frame it is above 20, so state becomes 1 and the bar is drawn with width 0. The
            // widest bar is 21*5 = 105 px, which fits inside the outline that starts one pixel to
            // its left.
            case 0:
                g.setColor(0xffffff);
                g.fillRect(0, 0, 176, 238);
                // playMusic does nothing once a player exists, so calling it every frame starts
                // the tune only once.
                if (soundEnabled) {
                    playMusic();
                }
                if (loadingProgress <= 20) {
                    loadingProgress++;
                } else {
                    state = 1;
                    loadingProgress = 0;
                }
                g.setColor(0);
                g.drawRect(34, 190, 106, 8);
                g.setColor(0xff0000);
                g.fillRect(35, 191, loadingProgress * 5, 7);
                // Anchor 3 (HCENTER|VCENTER) centres the image on (88,104).
                g.drawImage(loadingImage, 88, 104, 3);
                break;

            case 1:
                // The loading image is released the first time the intro is drawn and is not
                // reloaded in this class; the intro image is released the same way on entering the
                // menu.
                if (loadingImage != null) {
                    loadingImage = null;
                    System.gc();
                }
                g.drawImage(introImage, 88, 104, 3);
                break;

            // Main menu. Rows are 18 px apart starting at y 58, so the seventh button sits at y
            // 166. The selected row's button is drawn 2 px up and to the left, its label 2 px
            // left, and its text uses colour index 0 instead of 2.
            case 2:
                if (introImage != null) {
                    introImage = null;
                    System.gc();
                }
                g.drawImage(bg, 88, 104, 3);
                for (int i = 0; i < mainMenuItems.length; i++) {
                    if (selection == i) {
                        UraniumIncMIDlet.font.setColorIndex(0);
                        g.drawImage(buttonImage, 0, 58 + i * 18, 20);
                        UraniumIncMIDlet.font.drawString(g, mainMenuItems[i], 18, 65 + i * 18, 20);
                    } else {
                        UraniumIncMIDlet.font.setColorIndex(2);
                        g.drawImage(buttonImage, 2, 60 + i * 18, 20);
                        UraniumIncMIDlet.font.drawString(g, mainMenuItems[i], 20, 65 + i * 18, 20);
                    }
                }

                break;

            // Pause menu, laid out like the main menu with a 20 px pitch. A confirm key only sets
            // selectPressed; the choice is carried out here and the flag cleared.
            case 4:
                g.drawImage(bg, 0, 0, 20);
                for (int i = 0; i < pauseMenuItems.length; i++) {
                    if (i == selection) {
                        g.drawImage(buttonImage, 0, 58 + i * 20, 20);
                        UraniumIncMIDlet.font.setColorIndex(0);
                        UraniumIncMIDlet.font.drawString(g, pauseMenuItems[i], 18, 63 + i * 20, 20);
                    } else {
                        g.drawImage(buttonImage, 2, 60 + i * 20, 20);
                        UraniumIncMIDlet.font.setColorIndex(2);
                        UraniumIncMIDlet.font.drawString(g, pauseMenuItems[i], 20, 65 + i * 20, 20);
                    }
                }

                if (selectPressed) {
                    switch (selection) {
                        case 0:
                            // Continue returns straight to the game screen without a transition.
                            DisplayUtil.show(UraniumIncMIDlet.game, false, true, true);
                            break;
                        case 1:
                            transitionRequested = true;
                            nextState = 98;
                            break;
                        case 2:
                            // Main Menu marks selectedValue as 999 and requests state 2 through
                            // the transition.
                            selectedValue = 999;
                            nextState = 2;
                            transitionRequested = true;
                            break;

                        case 3:
                            UraniumIncMIDlet.instance.notifyDestroyed();
                            break;
                        default:
                            break;
                    }
                    selectPressed = false;
                }
                break;

            // Starts a new game at level 1 with score 0 and shows the game screen. The loading
            // text is painted in the same frame in which the level starts.
            case 98:
                g.setColor(0);
                g.fillRect(0, 0, 176, 208);
                UraniumIncMIDlet.font.setColorIndex(2);
                UraniumIncMIDlet.font.drawString(g, "loading...", 88, 104, 3);
                UraniumIncMIDlet.game.level = 1;
                UraniumIncMIDlet.game.score = 0;
                UraniumIncMIDlet.game.startLevel();
                DisplayUtil.show(UraniumIncMIDlet.game, false, true, true);
                break;
            // Global-score notice. In handleKey, '*' or -6 opens the scoreboard and '#' or -7
            // returns to the menu. Anchors 40 and 36 pin the two labels to the bottom-right and
            // bottom-left.
            case 5:
                g.drawImage(bg, 0, 0, 20);
                for (int i = 0; i < globalScoreText.length; i++) {
                    UraniumIncMIDlet.font.setColorIndex(2);
                    UraniumIncMIDlet.font.drawString(g, globalScoreText[i], 88, 60 + i * 20, 17);
                }

                g.setColor(0);
                g.fillRect(0, 193, 176, 15);
                UraniumIncMIDlet.font.drawString(g, "BACK", 171, 203, 40);
                UraniumIncMIDlet.font.drawString(g, "CONTINUE", 5, 203, 36);
                break;
            // Score-submit offer. In handleKey, '*' or -6 opens a new submission form, and '#' or
            // -7 calls saveGame on the current form and returns to the menu.
            case 13:
                g.drawImage(bg, 0, 0, 20);
                UraniumIncMIDlet.font.setColorIndex(2);
                for (int i = 0; i < submitScoreText.length; i++) {
                    UraniumIncMIDlet.font.drawString(g, submitScoreText[i], 88, 60 + i * 20, 17);
                }

                g.setColor(0);
                g.fillRect(0, 193, 176, 15);
                UraniumIncMIDlet.font.drawString(g, "YES", 5, 168, 20);
                UraniumIncMIDlet.font.drawString(g, "NO", 171, 168, 24);
                break;
            // Instructions, 8 lines per page at 15 px. handleKey sets backPressed and
            // transitionRequested together. On the next frame the transition starts at the top of
            // draw, before this block sets nextState to 2.
            case 22:
                g.drawImage(bg, 0, 0, 20);
                drawPagedText(g, instructionLines, 88, 60, 8, 15);
                g.setColor(0);
                g.fillRect(0, 193, 176, 15);
                UraniumIncMIDlet.font.setColorIndex(2);
                UraniumIncMIDlet.font.drawString(g, "BACK", 171, 203, 40);
                if (backPressed) {
                    nextState = 2;
                    backPressed = false;
                }
                break;
            // About text, 7 lines per page at 20 px, with the same back handling as the
            // instructions screen.
            case 26:
                g.drawImage(bg, 0, 0, 20);
                drawPagedText(g, aboutLines, 88, 60, 7, 20);
                g.setColor(0);
                g.fillRect(0, 193, 176, 15);
                UraniumIncMIDlet.font.setColorIndex(2);
                UraniumIncMIDlet.font.drawString(g, "BACK", 171, 203, 40);
                if (backPressed) {
                    nextState = 2;
                    backPressed = false;
                }
                break;
            // Top-score table, clipped to the 208 px area above the strip. A black header at y 58
            // and six 18 px stripes in two alternating greys (y 76, 112, 148 and 94, 130, 166)
            // fill the outlined box from y 57 to 184.
            case 24:
                g.setClip(0, 0, 176, 208);
                g.drawImage(bg, 0, 0, 20);
                g.setColor(0xffffff);
                g.drawRect(6, 57, 164, 127);
                g.setColor(0);
                g.fillRect(7, 58, 163, 18);
                g.setColor(0x3e3e3e);
                for (int i = 0; i < 3; i++) {
                    g.fillRect(7, 76 + i * 36, 163, 18);
                }

                g.setColor(0x2a2a2a);
                for (int i = 0; i < 3; i++) {
                    g.fillRect(7, 94 + i * 36, 163, 18);
                }

                UraniumIncMIDlet.font.drawString(g, "TOP SCORE", 88, 40, 17);
                UraniumIncMIDlet.font.drawString(g, "Rank", 15, 66, 20);
                UraniumIncMIDlet.font.drawString(g, "Score", 90, 66, 20);
                g.setColor(0xffffff);
                // Three adjacent lines at x 68..70 separate the rank column from the score column.
                g.drawLine(69, 57, 69, 184);
                g.drawLine(70, 57, 70, 184);
                g.drawLine(68, 57, 68, 184);
                for (int i = 0; i < 5; i++) {
                    String scoreText;
                    // A zero score marks an empty slot and is shown as dashes.
                    if (topScores[i] == 0) {
                        scoreText = "---";
                    } else {
                        scoreText = String.valueOf(topScores[i]);
                    }
                    // Rows start at y 80 and step 18, so rank 5 is drawn at y 152.
                    UraniumIncMIDlet.font.drawString(g, String.valueOf(i + 1), 22, 80 + i * 18, 20);
                    UraniumIncMIDlet.font.drawString(g, scoreText, 93, 80 + i * 18, 20);
                }

                g.setColor(0);
                g.fillRect(0, 193, 176, 15);
                UraniumIncMIDlet.font.setColorIndex(2);
                UraniumIncMIDlet.font.drawString(g, "BACK", 171, 203, 40);
                if (backPressed) {
                    nextState = 2;
                    backPressed = false;
                }
                break;
            // Story shown before a new game; a confirm press skips straight to state 98 through
            // the transition.
            case 97:
                g.setClip(0, 0, 176, 208);
                g.drawImage(bg, 0, 0, 20);
                UraniumIncMIDlet.font.setColorIndex(2);
                // Example: with storyScroll 0, entries 1 to 7 (y 50 to 170) are visible and entry
                // 0 (y 30) is not. With 16 entries the wrap comes at -320, where the last entry
                // sits at y 10, above the band. storyScroll then jumps to 140, so entry 0
                // re-enters at y 170.
                for (int i = 0; i < storyLines.length; i++) {
                    // A line is drawn only while its y (30 + i*20 + storyScroll) lies in the band
                    // 45..170, so text appears and disappears inside the frame.
                    if (30 + i * 20 + storyScroll >= 45 && 30 + i * 20 + storyScroll <= 170) {
                        UraniumIncMIDlet.font.drawString(g, storyLines[i], 88, 30 + i * 20 + storyScroll, 17);
                    }
                }

                // scroll the story upwards and restart from below once it has passed
                storyScroll = storyScroll <= -20 * storyLines.length ? 140 : storyScroll - 1;
                break;
        }
    }

    /**
     * Maps a key code to actions for the current state. state is not changed here, so within each
     * key case at most one state check matches a press. Screen changes are requested through
     * nextState and transitionRequested, or deferred through flags that draw reads.
     */
    public final void handleKey(int code) {
        switch (code) {
            case 53: // '5'
            case -5:
                if (state == 4) {
                    selectPressed = true;
                }
                // Confirm acts as back on the paged and score screens; draw then sets nextState to
                // 2.
                if (state == 26 || state == 22 || state == 24 || state == 7) {
                    backPressed = true;
                    transitionRequested = true;
                }
                if (state == 97) {
                    transitionRequested = true;
                    nextState = 98;
                }
                if (state == 2) {
                    switch (selection) {
                        case 0:
                            // Start Game stops the menu music and resets selection before the
                            // story screen is requested.
                            stopMusic();
                            selection = 0;
                            nextState = 97;
                            transitionRequested = true;
                            break;
                        case 1:
                            // page 0 is clamped up to 1 by drawPagedText, so the text opens on its
                            // first page.
                            page = 0;
                            nextState = 22;
                            transitionRequested = true;
                            break;
                        case 2:
                            // soundState flips between 0 and 1. From 0 it becomes 1: the label
                            // reads "Sound On" and the music stops. From 1 it becomes 0: the label
                            // reads "Sound Off" and the music plays. The label names what the next
                            // press will do.
                            soundState = soundState != 0 ? soundState - 1 : soundState + 1;
                            switch (soundState) {
                                case 0:
                                    mainMenuItems[2] = "Sound Off";
                                    playMusic();
                                    // soundEnabled also decides whether the loading screen calls
                                    // playMusic.
                                    soundEnabled = true;
                                    System.out.println("play");
                                    break;
                                case 1:
                                    mainMenuItems[2] = "Sound On";
                                    soundEnabled = false;
                                    stopMusic();
                                    System.out.println("stop");
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 3:
                            nextState = 24;
                            transitionRequested = true;
                            break;
                        case 4:
                            nextState = 5;
                            transitionRequested = true;
                            break;
                        case 5:
                            page = 0;
                            nextState = 26;
                            transitionRequested = true;
                            break;
                        case 6:
                            UraniumIncMIDlet.instance.notifyDestroyed();
                            break;
                    }
                }
                // Any confirm on the intro screen requests the main menu.
                if (state == 1) {
                    nextState = 2;
                    transitionRequested = true;
                }
                break;

            case 56: // '8'
            case -2:
                if (state == 2) {
                    // The main menu wraps from row 6 back to 0; the pause menu stops at its last
                    // row, 3.
                    selection = selection < 6 ? selection + 1 : 0;
                }
                if (state == 4) {
                    selection = selection < pauseMenuItems.length - 1 ? selection + 1 : pauseMenuItems.length - 1;
                }
                // page moves on every down press in any state; drawPagedText clamps it when it
                // draws.
                page++;
                break;

            case 50: // '2'
            case -1:
                if (state == 2 || state == 4 || state == 40 || state == 50) {
                    // Up clamps selection at 0 in these states, and page is decremented on every
                    // press.
                    selection = selection > 0 ? selection - 1 : 0;
                }
                if (state == 7) {
                    selection = selection > 0 ? selection - 1 : 0;
                }
                page--;
                break;

            // Left, right and 0 are accepted but do nothing on these screens.
            case 52: // '4'
            case -3:
                break;

            case 54: // '6'
            case -4:
                break;

            case 48: // '0'
                break;

            case 35: // '#'
            case -7:
                if (state == 5) {
                    nextState = 2;
                    transitionRequested = true;
                }
                if (state == 26 || state == 22 || state == 24 || state == 7) {
                    backPressed = true;
                    transitionRequested = true;
                }
                if (state == 13) {
                    // Copies the game's current score into ScoreSubmitForm.score, then calls
                    // saveGame on the current form and requests the menu.
                    ScoreSubmitForm.score = UraniumIncMIDlet.game.score;
                    UraniumIncMIDlet.instance.scoreForm.saveGame();
                    nextState = 2;
                    transitionRequested = true;
                }
                break;

            case 42: // '*'
            case -6:
                if (state == 5) {
                    // A new scoreboard is built on each press, given this screen and started in
                    // its state 1.
                    scoreboard = new ScoreboardScreen(this);
                    scoreboard.state = 1;
                    DisplayUtil.show(scoreboard, false, true, true);
                }
                if (state == 13) {
                    ScoreSubmitForm.score = UraniumIncMIDlet.game.score;
                    // a fresh form: a sent one has lost its fields and its OK command
                    UraniumIncMIDlet.instance.scoreForm = new ScoreSubmitForm();
                    UraniumIncMIDlet.display.setCurrent(UraniumIncMIDlet.instance.scoreForm);
                }
                break;
        }
    }

    /**
     * Draws one page of items: itemsPerScreen rows spaced itemHeight apart from y 60 and centred
     * at x 88, plus a marker when there are several pages. The page count is the ceiling of
     * items/itemsPerScreen, so 11 instruction lines at 8 per page give 2 pages and 9 about lines
     * at 7 per page give 2.
     */
    private void drawPagedText(Graphics g, String[] items, int x, int y, int itemsPerScreen, int itemHeight) {
        int i = 0;
        if (items.length % itemsPerScreen == 0) {
            i = items.length / itemsPerScreen;
        } else {
            i = (items.length / itemsPerScreen) + 1;
        }
        // Clamping page into 1..page count here is what lets handleKey change it freely.
        if (page < 1) {
            page = 1;
        }
        if (page > i) {
            page = i;
        }
        // Page p covers indices (p-1)*itemsPerScreen up to p*itemsPerScreen-1, and each row's y is
        // 60 plus its index within the page times itemHeight. On instructions page 2, index 8 is
        // drawn at y 60.
        for (int k = (page * itemsPerScreen) - itemsPerScreen; k < page * itemsPerScreen; k++) {
            if (items[k] != null) {
                UraniumIncMIDlet.font.setColorIndex(2);
                UraniumIncMIDlet.font.drawString(g, items[k], 88, 60 + ((k - page * itemsPerScreen) + itemsPerScreen) * itemHeight, 3);
            }
            // stop once the last line has been drawn
            if (k == items.length - 1) {
                // Jumping k past the loop bound ends a short last page. Otherwise instructions
                // page 2 would go on to index 11 of the 11-entry array and throw
                // ArrayIndexOutOfBoundsException.
                k = 100;
            }
        }

        // Only the first of several pages gets the lower marker, at y 60+15*7+8 = 173 for
        // instructions. Only the last page gets the upper marker at y 52. Middle pages and single
        // pages get none.
        if (page == 1 && i != 1) {

            PageMarkers.draw(g, "{", 88, 60 + (itemHeight * (itemsPerScreen - 1)) + 8, 20, PageMarkers.markerColor);
        } else if (page == i && i != 1) {

            PageMarkers.draw(g, "}", 88, 52, 20, PageMarkers.markerColor);
        }
    }

    /** Starts the looping tune unless it already plays. */
    private void playMusic() {
        if (music == null) {
            try {
                // Loop count -1 repeats the tune without end. The player is stored only after
                // start succeeds, so a failure leaves music null and the next call retries; in the
                // loading state that means every frame.
                Player player = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"), "audio/midi");
                player.setLoopCount(-1);
                player.start();
                music = player;
            } catch (Exception e) {
                System.out.println("Can't play music: " + e);
            }
        }
    }

    private void stopMusic() {
        if (music != null) {
            // Closing releases the player, and clearing music lets playMusic create a new one
            // later.
            music.close();
            music = null;
        }
    }

    public final void onShow() {
        // The menu images exist only while this screen is shown.
        loadImages();
    }

    public final void onHide() {
        unloadImages();
    }


}
