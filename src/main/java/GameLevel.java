/*
 * Runs one level of a cargo-routing puzzle on a 29 by 40 cell grid drawn isometrically. startLevel
 * lays out belts, junctions and stations for the current level, draw is called every frame to
 * animate and render, and handleKey moves the junction selection, switches exits, pauses and
 * advances levels. The grid is kept in parallel arrays: tracks holds belt, junction and station
 * codes, boxes holds the cargo type sitting on each cell, junctionStates marks junctions and their
 * current exit, and stationIds maps station cells to the vehicle they load. Cargo objects are
 * released one at a time from the cargos slots, stepped along the belts by updateCargo, and scored
 * on reaching a cell coded 20 or more; correct deliveries lower a per-vehicle demand and the
 * remainingCargo count that ends the level. Images are loaded on show and dropped on hide, and on
 * level 1 the minimap is built from tracks during loadImages, so startLevel must have built the
 * grid first.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameLevel extends GameScreen {
	/**
	 * Graphics of the full-size minimap image while createMiniMap draws into it. drawBoat,
	 * drawTrain and drawTrucks compare their target against it and use a zero scroll offset when
	 * they match, because that image is always drawn unscrolled.
	 */
	private Graphics mapGraphics;
	/**
	 * Whole-map size in pixels. With a 176 by 208 screen the view can scroll at most 240 - 176 =
	 * 64 pixels horizontally and 320 - 208 = 112 vertically, the limits used by the opening pan
	 * and scrollToSelection.
	 */
	private int mapWidth = 240;
	private int mapHeight = 320;
	/**
	 * Correct deliveries still needed; each correct delivery in updateCargo lowers it by one, and
	 * draw treats the level as cleared once it is zero or below.
	 */
	private int remainingCargo;
	/**
	 * Set by showLevelEnd once the summary is on screen; from then on the clock stops, the
	 * selection highlight and lamps are hidden, and the two soft-key codes in handleKey change
	 * meaning.
	 */
	private boolean levelEnded;
	/**
	 * Fixed pool of 25 cargo slots. The setlvl methods fill slots from 0 upward and the release
	 * step in draw activates the lowest filled inactive slot first, so slot order is release
	 * order; a slot is set to null after its cargo is delivered correctly.
	 */
	private Cargo[] cargos;
	/**
	 * Toggled by handleKey and acted on by draw, which opens the menu screen and clears the flag
	 * so the request fires once.
	 */
	private boolean menuRequested;
	/**
	 * Station id string to cargo type string, filled by addStation and cleared by startLevel;
	 * drawStationLights walks its keys, so only stations registered for this level get lamps.
	 */
	private Hashtable stationCargoTypes;
	/**
	 * Current view offset in pixels, from 0 down to -64 horizontally and 0 down to -112
	 * vertically; added to every map coordinate when drawing to the screen, including the boxes
	 * drawn in updateCargo.
	 */
	int scrollX;
	int scrollY;
	/**
	 * Where the view should settle after a selection change; draw eases scrollX and scrollY
	 * towards these at scrollSpeedX and scrollSpeedY pixels per frame.
	 */
	private int targetScrollX;
	private int targetScrollY;
	/**
	 * Per-frame easing step; scrollToSelection sets both to 5 and draw lowers them by one on every
	 * even frame, never below 1. startLevel sets 0, which freezes the easing until the first
	 * selection move.
	 */
	private int scrollSpeedX;
	private int scrollSpeedY;
	/**
	 * False until the opening pan around the map returns to the origin; until then only the pause
	 * keys work, the clock does not run and no cargo is released.
	 */
	private boolean introScrollDone;
	/**
	 * 60 by 80 translucent copy of the map, built once per level and drawn in the top-right
	 * corner; releaseImages does not clear it, so it survives a hide and show.
	 */
	private Image miniMap;
	private Image[] arrowImages;
	private Image[] selectedArrowImages;
	/**
	 * Cargo sprites indexed by cargo type minus 21, so types 21 to 26 pick red, green, blue,
	 * yellow, purple and orange in the order loadImages loads them.
	 */
	Image[] boxImages;
	/**
	 * Belt sprites indexed by track code minus 1, covering codes 1 to 8.
	 */
	private Image[] trackImages;
	private Image blueLight;
	private Image greenLight;
	private Image redLight;
	private Image orangeLight;
	private Image yellowLight;
	private Image purpleLight;
	private Image blackLight;
	private Image boatImage;
	private Image junctionImage;
	private Image selectedJunctionImage;
	private Image background;
	private Image trainImage;
	private Image wagonImage;
	private Image truckImage;
	private Image[] levelDigits;
	private Image levelBackground;
	private Image[] digits;
	private Image colorBackground;
	private Image levelUpImage;
	private Image loseImage;
	private Image winImage;
	private Image summaryBackground;
	private Image[] smokeImages;
	private Image[] trainSmokeImages;
	private Image levelLabel;
	private Image scoreLabel;
	private Image timeLabel;
	/**
	 * While true draw overlays the minimap; it is forced on during the opening pan and switched
	 * off once miniMapTimer reaches 30 frames after the pan or after a selection move.
	 */
	private boolean showMiniMap;
	private int miniMapTimer;
	/**
	 * Set by handleKey when the player advances; at the end of draw it hands this screen to the
	 * transition screen.
	 */
	boolean nextLevelPending;
	int level;
	int score;
	/**
	 * Station id of the latest correct delivery. draw animates only this vehicle's departure, so a
	 * newer delivery elsewhere stops an earlier vehicle where it stands.
	 */
	private int activeStation;
	/**
	 * Each vehicle field holds the station id after a delivery to that vehicle and 0 otherwise;
	 * the draw methods blink a vehicle only while its field equals its own id: boat 1, trucks 2,
	 * 3, 4 and 8, wagons 5 and 6.
	 */
	private int boatStation;
	private int truck1Station;
	private int truck2Station;
	private int truck3Station;
	private int truck4Station;
	private int wagon1Station;
	private int wagon2Station;
	/**
	 * Offsets of each truck from its fixed base position. startLevel sets 0 for trucks used on the
	 * level and 250 for the rest, which puts them beyond the 240-pixel map; a departing truck adds
	 * one to both offsets per frame.
	 */
	private int truck1X;
	private int truck1Y;
	private int truck2X;
	private int truck2Y;
	private int truck3X;
	private int truck3Y;
	private int truck4X;
	private int truck4Y;
	/**
	 * Boat offset from its base; after its demand is met both values fall by one per frame, moving
	 * it up and left.
	 */
	private int boatX;
	private int boatY;
	/**
	 * Shared horizontal offset of the locomotive and both wagons; trainY is only ever reset.
	 */
	private int trainX;
	private int trainY;
	/**
	 * Signed step of the departing train: starting at -2, draw adds 1 before each move and
	 * subtracts it from trainX, so trainX changes by +1, 0, -1, -2, -3 and so on, a one-pixel
	 * back-up before accelerating away towards lower x.
	 */
	private int trainSpeed;
	/**
	 * updateCargo also reads this: while set no cargo moves and no delivery is scored, though
	 * boxes are still drawn.
	 */
	boolean paused;
	private int cursorColumn;
	private int cursorRow;
	/**
	 * Frame counter behind all periodic work: belt animation every 2 frames, cargo steps every 8,
	 * the clock every 10 and cargo release every 100. It only advances while not paused and wraps
	 * to 0 after 20000.
	 */
	int frame;
	/**
	 * One or two wagons behind the train; drawTrain draws the second wagon only when this is 2.
	 */
	private int wagonCount;
	/**
	 * Drops to 0 once the wagon demands are met (the first wagon alone on level 1, both wagons
	 * otherwise); the train departs only at 0.
	 */
	private int wagonsToFill;
	/**
	 * Per junction, in registration order, the exit code for each of four slots: slot 0 column - 1
	 * (code 9), slot 1 row + 1 (code 10), slot 2 column + 1 (code 11), slot 3 row - 1 (code 12),
	 * or 0 where no belt leaves that way. Room for 15 junctions.
	 */
	private int[][] junctionDirections;
	/**
	 * Grid row and column of each junction in registration order. Lookups go through
	 * junctionIndex, which counts junctions in row-major grid order, so addPathCell must be called
	 * in ascending row then column order for the two orders to agree; every setlvl method does so.
	 */
	private int[][] junctionCells;
	/**
	 * Cell codes: 0 empty, 1 to 8 belts as four pairs of animation frames, 9 to 12 junctions
	 * showing their current exit, 20 a cell that accepts no cargo, and 21 to 26 a station
	 * accepting that cargo type. Column 0 is never drawn.
	 */
	int[][] tracks;
	/**
	 * Occupancy grid holding the cargo type on each cell or 0. Cargo only steps into a cell
	 * holding 0, so blocked cargo waits and queues form behind it.
	 */
	int[][] boxes;
	/**
	 * Vehicle station id for each station cell; a correct delivery reads it to decide which demand
	 * to lower and which vehicle to animate.
	 */
	private int[][] stationIds;
	/**
	 * Flash counters started at 0 by a delivery; below 5 the vehicle is drawn, and the counter
	 * raised, only on even frames, so it blinks for about ten frames. draw lets a vehicle leave
	 * only once its counter reaches 5.
	 */
	private int wagon1Blink;
	private int wagon2Blink;
	private int truck1Blink;
	private int truck2Blink;
	private int truck3Blink;
	private int truck4Blink;
	private int boatBlink;
	/**
	 * Number of junctions registered for this level, which is also the next free index into
	 * junctionDirections and junctionCells.
	 */
	private int junctionCount;
	/**
	 * Grid cell of the selected junction; addPathCell sets it to the level's first junction and
	 * the direction keys move it.
	 */
	private int selectedRow;
	private int selectedColumn;
	/**
	 * -1 for ordinary cells; for a junction, its current exit slot 0 to 3 into junctionDirections.
	 * Any value of 0 or more is what marks a cell as a junction for junctionIndex and the
	 * selection search.
	 */
	private int[][] junctionStates;
	/**
	 * Cargo created but not yet released; spawnCargo raises it and the release step in draw lowers
	 * it.
	 */
	private int waitingCargo;
	/**
	 * Frames the level number has been shown, up to 50; the map itself is not drawn before that.
	 */
	private int introTimer;
	/**
	 * Frames the win or lose banner has been shown, up to 50; pinned to 999 after the time bonus
	 * is computed so the bonus is taken only once.
	 */
	private int endTimer;
	/**
	 * Clock in ticks of 10 frames, set per level by startLevel and never taken below 0, because
	 * draw only runs the clock while it is above 0.
	 */
	private int timeLeft;
	/**
	 * Correct deliveries per cargo colour, listed on the summary screen.
	 */
	private int redCount;
	private int greenCount;
	private int blueCount;
	private int yellowCount;
	private int purpleCount;
	private int orangeCount;
	/**
	 * Delivery tallies used only by the accuracy calculation in showLevelEnd.
	 */
	private int wrongDeliveries;
	private int rightDeliveries;
	/**
	 * Level time limit minus timeLeft, computed once when a cleared level's banner ends and added
	 * to score when the player picks Next; it stays 0 on a lost level.
	 */
	private int timeBonus;
	/**
	 * Deliveries each vehicle still accepts. The setlvl methods set them, drawStationLights shows
	 * them, updateCargo lowers them, and at 0 the station cell is closed with code 20 and the
	 * vehicle may leave.
	 */
	private int truck1Demand;
	private int truck2Demand;
	private int truck3Demand;
	private int truck4Demand;
	private int wagon1Demand;
	private int wagon2Demand;
	private int boatDemand;

	/**
	 * Starts at level 1 with score 0; everything else per level is set later by startLevel.
	 */
	public GameLevel() {
		this.stationCargoTypes = new Hashtable();
		this.scrollX = 0;
		this.scrollY = 0;
		this.nextLevelPending = false;
		this.level = 1;
		this.score = 0;
		this.trainSpeed = -2;
		this.cursorColumn = 26;
	}

	/**
	 * Draws the 20-pixel bar at the bottom of the 176 by 208 screen: level, time and score, each
	 * built from single digit images.
	 */
	private void drawStatusBar(Graphics graphics) {
		// The clip confines the background to the bar, and the bottom-left anchor (36) at y 208
		// places the bottom strip of the background image there.
		graphics.setClip(0, 188, 176, 20);
		graphics.drawImage(this.background, 0, 208, 36);
		// Restores a whole-screen clip before drawing the labels; draw widens it again on the next
		// frame.
		graphics.setClip(0, 0, 176, 208);
		graphics.drawImage(this.levelLabel, 0, 193, 20);
		// Levels 10 to 19 use two digits, so level 10 draws digits[1] then digits[0]; any other
		// level is drawn as one digit and must be below 10 because digits holds only ten images.
		if(this.level / 10 == 1) {
			graphics.drawImage(this.digits[this.level / 10], 30, 193, 20);
			graphics.drawImage(this.digits[this.level - this.level / 10 * 10], 38, 193, 20);
		} else {
			graphics.drawImage(this.digits[this.level], 30, 193, 20);
		}

		graphics.drawImage(this.timeLabel, 50, 193, 20);
		// Picks three, two or one digits by size. For timeLeft 85 the first test fails and the
		// second draws 85 / 10 = 8 then 85 - 80 = 5. timeLeft must stay below 1000; the largest
		// level limit is 800.
		if(this.timeLeft / 100 > 0) {
			graphics.drawImage(this.digits[this.timeLeft / 100], 77, 193, 20);
			graphics.drawImage(this.digits[(this.timeLeft - this.timeLeft / 100 * 100) / 10], 85, 193, 20);
			graphics.drawImage(this.digits[this.timeLeft - this.timeLeft / 10 * 10], 93, 193, 20);
		} else if(this.timeLeft / 10 > 0) {
			graphics.drawImage(this.digits[this.timeLeft / 10], 77, 193, 20);
			graphics.drawImage(this.digits[this.timeLeft - this.timeLeft / 10 * 10], 85, 193, 20);
		} else {
			graphics.drawImage(this.digits[this.timeLeft], 77, 193, 20);
		}

		graphics.drawImage(this.scoreLabel, 108, 193, 20);
		// Score uses up to four digits and must stay below 10000. For 1234 the digits are 1234 /
		// 1000 = 1, (1234 - 1000) / 100 = 2, (1234 - 1200) / 10 = 3 and 1234 - 1230 = 4; the
		// four-digit form starts 9 pixels further left than the shorter forms.
		if(this.score / 1000 > 0) {
			graphics.drawImage(this.digits[this.score / 1000], 134, 193, 20);
			graphics.drawImage(this.digits[(this.score - this.score / 1000 * 1000) / 100], 142, 193, 20);
			graphics.drawImage(this.digits[(this.score - this.score / 100 * 100) / 10], 150, 193, 20);
			graphics.drawImage(this.digits[this.score - this.score / 10 * 10], 158, 193, 20);
		} else if(this.score / 100 > 0) {
			graphics.drawImage(this.digits[this.score / 100], 143, 193, 20);
			graphics.drawImage(this.digits[(this.score - this.score / 100 * 100) / 10], 151, 193, 20);
			graphics.drawImage(this.digits[this.score - this.score / 10 * 10], 159, 193, 20);
		} else if(this.score / 10 > 0) {
			graphics.drawImage(this.digits[this.score / 10], 143, 193, 20);
			graphics.drawImage(this.digits[this.score - this.score / 10 * 10], 151, 193, 20);
		} else {
			graphics.drawImage(this.digits[this.score], 143, 193, 20);
		}
	}

	/**
	 * Overlays the highlighted junction frame and the highlighted arrow for its current exit,
	 * using the same cell-to-screen mapping as the belts: x = -118 + 7 * (row + column) and y =
	 * 250 + 6 * (row - column), plus the scroll.
	 */
	private void drawSelectedJunction(Graphics graphics) {
		// Example: level 1's first junction at row 9, column 20 lands at x = -118 + 63 + 140 = 85
		// and y = 250 + 54 - 120 = 184 before scrolling; anchor 3 centres the image on that point.
		graphics.drawImage(this.selectedJunctionImage, -118 + this.scrollX + 7 * this.junctionCells[this.junctionIndex(this.selectedRow, this.selectedColumn)][0] + 7 * this.junctionCells[this.junctionIndex(this.selectedRow, this.selectedColumn)][1], 250 + this.scrollY + 6 * this.junctionCells[this.junctionIndex(this.selectedRow, this.selectedColumn)][0] - 6 * this.junctionCells[this.junctionIndex(this.selectedRow, this.selectedColumn)][1], 3);
		int index = this.junctionIndex(this.selectedRow, this.selectedColumn);
		// Arrow choice follows the junction's current exit code: 12 uses image 1, 10 image 3, 9
		// image 2 and 11 image 0, the same mapping as the plain arrows.
		if(this.tracks[this.junctionCells[index][0]][this.junctionCells[index][1]] == 12) {
			graphics.drawImage(this.selectedArrowImages[1], -118 + this.scrollX + 7 * this.junctionCells[index][0] + 7 * this.junctionCells[index][1], 250 + this.scrollY + 6 * this.junctionCells[index][0] - 6 * this.junctionCells[index][1], 3);
		} else if(this.tracks[this.junctionCells[index][0]][this.junctionCells[index][1]] == 10) {
			graphics.drawImage(this.selectedArrowImages[3], -118 + this.scrollX + 7 * this.junctionCells[index][0] + 7 * this.junctionCells[index][1], 250 + this.scrollY + 6 * this.junctionCells[index][0] - 6 * this.junctionCells[index][1], 3);
		} else if(this.tracks[this.junctionCells[index][0]][this.junctionCells[index][1]] == 9) {
			graphics.drawImage(this.selectedArrowImages[2], -118 + this.scrollX + 7 * this.junctionCells[index][0] + 7 * this.junctionCells[index][1], 250 + this.scrollY + 6 * this.junctionCells[index][0] - 6 * this.junctionCells[index][1], 3);
		} else if(this.tracks[this.junctionCells[index][0]][this.junctionCells[index][1]] == 11) {
			graphics.drawImage(this.selectedArrowImages[0], -118 + this.scrollX + 7 * this.junctionCells[index][0] + 7 * this.junctionCells[index][1], 250 + this.scrollY + 6 * this.junctionCells[index][0] - 6 * this.junctionCells[index][1], 3);
		}
	}

	/**
	 * Renders the whole map with no scroll into an off-screen image of mapWidth by mapHeight, then
	 * samples it down to 60 by 80 and makes every pixel equally translucent.
	 */
	private Image createMiniMap() {
		System.out.println("mapimage is created");
		Image image = Image.createImage(this.mapWidth, this.mapHeight);
		// Keeping this Graphics lets the vehicle draw methods recognise the off-screen target and
		// drop the scroll offset; they also advance blink counters when they draw here.
		this.mapGraphics = image.getGraphics();
		this.mapGraphics.drawImage(this.background, this.mapWidth / 2, this.mapHeight / 2, 3);

		for(int row = 0; row < this.tracks.length; ++row) {
			// Rows run upward and columns downward, so cells lower on screen are drawn later and
			// overlap those behind them; column 0 is skipped, as in every grid loop of this class.
			for(int col = this.tracks[0].length - 1; col > 0; --col) {
				if(this.tracks[row][col] >= 1 && this.tracks[row][col] <= 8) {
					this.mapGraphics.drawImage(this.trackImages[this.tracks[row][col] - 1], -118 + row * 7 + col * 7, 250 + row * 6 - col * 6, 3);
				}
			}
		}

		for(int row = 0; row < this.tracks.length; ++row) {
			for(int col = this.tracks[0].length - 1; col > 0; --col) {
				// Each junction draws the base image first and then the arrow for its current exit
				// code on top.
				if(this.tracks[row][col] == 12) {
					this.mapGraphics.drawImage(this.junctionImage, -118 + row * 7 + col * 7, 250 + row * 6 - col * 6, 3);
					this.mapGraphics.drawImage(this.arrowImages[1], -118 + row * 7 + col * 7, 250 + row * 6 - col * 6, 3);
				} else if(this.tracks[row][col] == 10) {
					this.mapGraphics.drawImage(this.junctionImage, -118 + row * 7 + col * 7, 250 + row * 6 - col * 6, 3);
					this.mapGraphics.drawImage(this.arrowImages[3], -118 + row * 7 + col * 7, 250 + row * 6 - col * 6, 3);
				} else if(this.tracks[row][col] == 9) {
					this.mapGraphics.drawImage(this.junctionImage, -118 + row * 7 + col * 7, 250 + row * 6 - col * 6, 3);
					this.mapGraphics.drawImage(this.arrowImages[2], -118 + row * 7 + col * 7, 250 + row * 6 - col * 6, 3);
				} else if(this.tracks[row][col] == 11) {
					this.mapGraphics.drawImage(this.junctionImage, -118 + row * 7 + col * 7, 250 + row * 6 - col * 6, 3);
					this.mapGraphics.drawImage(this.arrowImages[0], -118 + row * 7 + col * 7, 250 + row * 6 - col * 6, 3);
				}
			}
		}

		// Vehicles are drawn with zero scroll because the target here is mapGraphics.
		this.drawBoat(this.mapGraphics);
		this.drawTrain(this.mapGraphics);
		this.drawTrucks(this.mapGraphics);

		// scale the full map down to 60x80 pixels
		int width = image.getWidth();
		int height = image.getHeight();
		// 4800 = 60 * 80. Each target pixel takes the nearest source pixel: target (10, 5) reads
		// source column 10 * 240 / 60 = 40 on source row 5 * 320 / 80 = 20, a factor of 4 on both
		// axes.
		int[] scaled = new int[4800];
		int[] source = ImageUtil.getPixels(image);
		for(int y = 0; y < 80; ++y) {
			for(int x = 0; x < 60; ++x) {
				// The row term is divided before it is multiplied by width, so sampled rows are
				// whole rows, exactly 4 apart.
				scaled[x + y * 60] = source[x * width / 60 + y * height / 80 * width];
			}
		}
		// The last argument keeps the alpha channel of the sampled pixels.
		Image small = Image.createRGBImage(scaled, 60, 80, true);

		// make the small map semi-transparent
		int[] pixels = ImageUtil.getPixels(small);
		for(int p = 0; p < pixels.length; ++p) {
			// Keeps the 24 colour bits and replaces alpha with 150 of 255, so the whole minimap
			// has the same translucency regardless of the source alpha.
			pixels[p] &= 0xffffff;
			pixels[p] |= 150 << 24;
		}
		return Image.createRGBImage(pixels, small.getWidth(), small.getHeight(), true);
	}

	/**
	 * Allocates fresh grids for the level, resets the junction and waiting-cargo counts, then lets
	 * the matching setlvl method fill them; a level outside 1 to 10 leaves every grid empty.
	 */
	private void buildLevel() {
		this.waitingCargo = 0;
		this.junctionCount = 0;
		this.cargos = new Cargo[25];
		this.tracks = new int[29][40];
		this.junctionDirections = new int[15][4];
		this.junctionCells = new int[15][2];
		this.boxes = new int[29][40];
		this.stationIds = new int[29][40];
		this.junctionStates = new int[29][40];
		// Every cell starts as a non-junction (-1); addPathCell turns its own cell to 0, and
		// junctionIndex counts only cells at 0 or above.
		for(int row = 0; row < this.junctionStates.length; ++row) {
			for(int col = 0; col < this.junctionStates[row].length; ++col) {
				this.junctionStates[row][col] = -1;
			}
		}

		switch(this.level) {
		case 1:
			this.setlvl1();
			break;
		case 2:
			this.setlvl2();
			break;
		case 3:
			this.setlvl3();
			break;
		case 4:
			this.setlvl4();
			break;
		case 5:
			this.setlvl5();
			break;
		case 6:
			this.setlvl6();
			break;
		case 7:
			this.setlvl7();
			break;
		case 8:
			this.setlvl8();
			break;
		case 9:
			this.setlvl9();
			break;
		case 10:
			this.setlvl10();
			break;
		default:
			break;
		}

		// Level 1's minimap is built in loadImages; later levels rebuild it here, but only while
		// the background image is loaded, because createMiniMap draws it first.
		if(this.background != null && this.level > 1) {
			this.miniMap = this.createMiniMap();
		}
	}

	/**
	 * Level 1: one wagon, every demand 1 and three cargos. Belts are laid first because
	 * addPathCell reads neighbouring belt codes to find each junction's exits; junctions, stations
	 * and cargo follow.
	 */
	private void setlvl1() {
		this.boatDemand = 1;
		this.wagon2Demand = 1;
		this.wagon1Demand = 1;
		this.truck4Demand = 1;
		this.truck3Demand = 1;
		this.truck2Demand = 1;
		this.truck1Demand = 1;
		this.wagonCount = 1;
		this.wagonsToFill = this.wagonCount;

		for(int i = 0; i < 18; ++i) {
			// i % 2 + 3 alternates codes 3 and 4 down the column (row 0 gets 3, row 1 gets 4), so
			// neighbouring cells show opposite animation frames while both move cargo to the next
			// row. Row 0, column 26 is where released cargo enters.
			this.tracks[i][26] = i % 2 + 3;
		}

		for(int i = 26; i < 34; ++i) {
			this.tracks[13][i] = i % 2 + 5;
		}

		for(int i = 14; i < 27; ++i) {
			this.tracks[9][i] = i % 2 + 1;
		}

		for(int i = 18; i < 27; ++i) {
			this.tracks[18][i] = i % 2 + 1;
		}

		for(int i = 10; i < 18; ++i) {
			this.tracks[i][20] = i % 2 + 3;
		}

		// Single belt cell below the junction at row 13, column 30, giving that junction a row + 1
		// exit towards the station at row 15.
		this.tracks[14][30] = 3;
		// Junctions are registered in ascending row and column order, as junctionIndex requires.
		// For the one at row 9, column 26 the lower-column neighbour holds 2 and the cell below
		// holds 3, so it gets exits 9 and 10 and no others.
		this.addPathCell(9, 20);
		this.addPathCell(9, 26);
		this.addPathCell(13, 26);
		this.addPathCell(13, 30);
		this.addPathCell(18, 20);
		// Station 1 (boat) takes cargo 21, station 5 (first wagon) takes 22 and station 2 (first
		// truck) takes 23.
		this.addStation(9, 13, 21, 1);
		this.addStation(18, 17, 22, 5);
		this.addStation(15, 30, 23, 2);
		// Code 20 at the end of the row-13 belt: cargo routed there matches no type and is scored
		// as a wrong delivery.
		this.markSpecialCell(13, 34);
		// Cargo is released in slot order, one of each type the stations accept.
		this.spawnCargo(0, 21);
		this.spawnCargo(1, 22);
		this.spawnCargo(2, 23);
		// Equals the three cargos created; levels 1 to 6 give this count as a literal.
		this.remainingCargo = 3;
	}

	/**
	 * Level 2: two wagons, five stations and five cargos, all demands 1. Levels 3, 6 and 7 repeat
	 * this track layout, and level 3 adds to it.
	 */
	private void setlvl2() {
		this.boatDemand = 1;
		this.wagon2Demand = 1;
		this.wagon1Demand = 1;
		this.truck4Demand = 1;
		this.truck3Demand = 1;
		this.truck2Demand = 1;
		this.truck1Demand = 1;
		this.wagonCount = 2;
		this.wagonsToFill = this.wagonCount;

		for(int i = 0; i < 7; ++i) {
			this.tracks[i][26] = i % 2 + 3;
		}

		for(int i = 27; i < 38; ++i) {
			this.tracks[6][i] = i % 2 + 5;
		}

		for(int i = 6; i < 9; ++i) {
			this.tracks[i][37] = i % 2 + 3;
		}

		for(int i = 26; i < 38; ++i) {
			this.tracks[8][i] = i % 2 + 1;
		}

		for(int i = 7; i < 27; ++i) {
			this.tracks[i][26] = i % 2 + 3;
		}

		for(int i = 24; i < 27; ++i) {
			this.tracks[25][i] = i % 2 + 1;
		}

		for(int i = 9; i < 15; ++i) {
			this.tracks[i][30] = i % 2 + 3;
		}

		for(int i = 9; i < 15; ++i) {
			this.tracks[i][32] = i % 2 + 3;
		}

		for(int i = 13; i < 26; ++i) {
			// Codes 7 and 8 move cargo towards lower rows, so column 24 carries cargo up from row
			// 25 to the junction at row 13.
			this.tracks[i][24] = i % 2 + 7;
		}

		// Overrides one cell so cargo leaving the junction at row 13, column 26 towards lower
		// columns reaches the junction at row 13, column 24.
		this.tracks[13][25] = 1;

		for(int i = 12; i < 24; ++i) {
			this.tracks[13][i] = i % 2 + 1;
		}

		for(int i = 18; i < 24; ++i) {
			this.tracks[18][i] = i % 2 + 1;
		}

		for(int i = 21; i < 24; ++i) {
			this.tracks[21][i] = i % 2 + 1;
		}

		for(int i = 10; i < 14; ++i) {
			this.tracks[i][12] = i % 2 + 7;
		}

		for(int i = 12; i < 25; ++i) {
			this.tracks[10][i] = i % 2 + 5;
		}

		for(int i = 7; i < 13; ++i) {
			this.tracks[i][24] = i % 2 + 7;
		}

		// Code 7 above the junction at row 10, column 14 gives it a row - 1 exit to the station at
		// row 8, column 14.
		this.tracks[9][14] = 7;
		// Code 5 moves cargo to higher columns, so these two cells carry cargo coming up column 24
		// back into the junction at row 6, column 26, forming a loop.
		this.tracks[6][25] = 5;
		this.tracks[6][24] = 5;
		this.addPathCell(6, 26);
		this.addPathCell(8, 26);
		this.addPathCell(8, 30);
		this.addPathCell(8, 32);
		this.addPathCell(10, 14);
		this.addPathCell(13, 24);
		this.addPathCell(13, 26);
		this.addPathCell(18, 24);
		this.addPathCell(21, 24);
		this.addStation(15, 30, 22, 2);
		this.addStation(15, 32, 21, 3);
		this.addStation(21, 20, 24, 6);
		this.addStation(18, 17, 23, 5);
		this.addStation(8, 14, 25, 1);
		this.spawnCargo(0, 21);
		this.spawnCargo(1, 22);
		this.spawnCargo(2, 24);
		this.spawnCargo(3, 23);
		this.spawnCargo(4, 25);
		this.remainingCargo = 5;
	}

	/**
	 * Level 3: the level-2 layout plus a belt down column 35 to a sixth station (id 4), and a
	 * branch up column 19 that joins row 3; six cargos, all demands 1.
	 */
	private void setlvl3() {
		this.boatDemand = 1;
		this.wagon2Demand = 1;
		this.wagon1Demand = 1;
		this.truck4Demand = 1;
		this.truck3Demand = 1;
		this.truck2Demand = 1;
		this.truck1Demand = 1;
		this.wagonCount = 2;
		this.wagonsToFill = this.wagonCount;

		for(int i = 0; i < 7; ++i) {
			this.tracks[i][26] = i % 2 + 3;
		}

		for(int i = 27; i < 38; ++i) {
			this.tracks[6][i] = i % 2 + 5;
		}

		for(int i = 6; i < 9; ++i) {
			this.tracks[i][37] = i % 2 + 3;
		}

		for(int i = 26; i < 38; ++i) {
			this.tracks[8][i] = i % 2 + 1;
		}

		for(int i = 7; i < 27; ++i) {
			this.tracks[i][26] = i % 2 + 3;
		}

		for(int i = 24; i < 27; ++i) {
			this.tracks[25][i] = i % 2 + 1;
		}

		for(int i = 9; i < 15; ++i) {
			this.tracks[i][30] = i % 2 + 3;
		}

		for(int i = 9; i < 15; ++i) {
			this.tracks[i][32] = i % 2 + 3;
		}

		for(int i = 13; i < 26; ++i) {
			this.tracks[i][24] = i % 2 + 7;
		}

		this.tracks[13][25] = 1;

		for(int i = 12; i < 24; ++i) {
			this.tracks[13][i] = i % 2 + 1;
		}

		for(int i = 18; i < 24; ++i) {
			this.tracks[18][i] = i % 2 + 1;
		}

		for(int i = 21; i < 24; ++i) {
			this.tracks[21][i] = i % 2 + 1;
		}

		for(int i = 10; i < 14; ++i) {
			this.tracks[i][12] = i % 2 + 7;
		}

		for(int i = 12; i < 25; ++i) {
			this.tracks[10][i] = i % 2 + 5;
		}

		for(int i = 7; i < 13; ++i) {
			this.tracks[i][24] = i % 2 + 7;
		}

		for(int i = 9; i < 15; ++i) {
			this.tracks[i][35] = i % 2 + 3;
		}

		for(int i = 4; i < 10; ++i) {
			// Codes 7 and 8 lift cargo up column 19 from row 9 to row 4, and row 3 then carries it
			// towards higher columns, back into the downward belt at column 26.
			this.tracks[i][19] = i % 2 + 7;
		}

		for(int i = 19; i < 26; ++i) {
			this.tracks[3][i] = i % 2 + 5;
		}

		this.tracks[9][14] = 7;
		this.tracks[6][25] = 5;
		this.tracks[6][24] = 5;
		this.addPathCell(6, 26);
		this.addPathCell(8, 26);
		this.addPathCell(8, 30);
		this.addPathCell(8, 32);
		this.addPathCell(8, 35);
		this.addPathCell(10, 14);
		this.addPathCell(10, 19);
		this.addPathCell(13, 24);
		this.addPathCell(13, 26);
		this.addPathCell(18, 24);
		this.addPathCell(21, 24);
		this.addStation(15, 30, 22, 2);
		this.addStation(15, 32, 21, 3);
		this.addStation(21, 20, 23, 6);
		this.addStation(18, 17, 25, 5);
		this.addStation(8, 14, 24, 1);
		this.addStation(15, 35, 26, 4);
		this.spawnCargo(0, 23);
		this.spawnCargo(1, 22);
		this.spawnCargo(2, 25);
		this.spawnCargo(3, 26);
		this.spawnCargo(4, 24);
		this.spawnCargo(5, 21);
		this.remainingCargo = 6;
	}

	/**
	 * Level 4 changes the network: column 26 ends at row 12 and turns along row 13 towards column
	 * 30, columns 19 and 24 carry cargo to higher rows, and the junctions sit on new cells; six
	 * stations and six cargos. Level 8 repeats this layout.
	 */
	private void setlvl4() {
		this.boatDemand = 1;
		this.wagon2Demand = 1;
		this.wagon1Demand = 1;
		this.truck4Demand = 1;
		this.truck3Demand = 1;
		this.truck2Demand = 1;
		this.truck1Demand = 1;
		this.wagonCount = 2;
		this.wagonsToFill = this.wagonCount;

		for(int i = 0; i < 7; ++i) {
			this.tracks[i][26] = i % 2 + 3;
		}

		for(int i = 27; i < 38; ++i) {
			this.tracks[6][i] = i % 2 + 5;
		}

		for(int i = 6; i < 9; ++i) {
			this.tracks[i][37] = i % 2 + 3;
		}

		for(int i = 26; i < 38; ++i) {
			this.tracks[8][i] = i % 2 + 1;
		}

		for(int i = 7; i < 13; ++i) {
			this.tracks[i][26] = i % 2 + 3;
		}

		for(int i = 11; i < 15; ++i) {
			this.tracks[i][30] = i % 2 + 3;
		}

		for(int i = 9; i < 15; ++i) {
			this.tracks[i][32] = i % 2 + 3;
		}

		for(int i = 13; i < 21; ++i) {
			this.tracks[i][24] = i % 2 + 3;
		}

		for(int i = 12; i < 24; ++i) {
			this.tracks[13][i] = i % 2 + 1;
		}

		for(int i = 18; i < 24; ++i) {
			this.tracks[18][i] = i % 2 + 1;
		}

		for(int i = 21; i < 24; ++i) {
			this.tracks[21][i] = i % 2 + 1;
		}

		for(int i = 10; i < 14; ++i) {
			this.tracks[i][12] = i % 2 + 7;
		}

		for(int i = 12; i < 25; ++i) {
			this.tracks[10][i] = i % 2 + 5;
		}

		for(int i = 7; i < 13; ++i) {
			this.tracks[i][24] = i % 2 + 3;
		}

		for(int i = 9; i < 15; ++i) {
			this.tracks[i][35] = i % 2 + 3;
		}

		for(int i = 3; i < 18; ++i) {
			this.tracks[i][19] = i % 2 + 3;
		}

		for(int i = 20; i < 26; ++i) {
			this.tracks[3][i] = i % 2 + 1;
		}

		for(int i = 26; i < 30; ++i) {
			this.tracks[13][i] = i % 2 + 5;
		}

		// Gives the junction at row 11, column 32 a column - 1 exit onto the column-30 belt that
		// runs down to the station at row 15.
		this.tracks[11][31] = 1;
		this.tracks[21][24] = 1;
		this.tracks[9][14] = 7;
		this.tracks[6][25] = 1;
		this.tracks[6][24] = 3;
		this.addPathCell(3, 26);
		this.addPathCell(6, 26);
		this.addPathCell(8, 32);
		this.addPathCell(8, 35);
		this.addPathCell(10, 14);
		this.addPathCell(10, 19);
		this.addPathCell(11, 32);
		this.addPathCell(13, 19);
		this.addPathCell(13, 24);
		this.addPathCell(18, 24);
		this.addStation(15, 30, 22, 2);
		this.addStation(15, 32, 21, 3);
		this.addStation(21, 20, 23, 6);
		this.addStation(18, 17, 25, 5);
		this.addStation(8, 14, 24, 1);
		this.addStation(15, 35, 26, 4);
		this.spawnCargo(0, 22);
		this.spawnCargo(1, 21);
		this.spawnCargo(2, 23);
		this.spawnCargo(3, 25);
		this.spawnCargo(4, 24);
		this.spawnCargo(5, 26);
		this.remainingCargo = 6;
	}

	/**
	 * Level 5: the level-4 layout with column 26 extended to row 18, an extra junction at row 13,
	 * column 26 and a seventh station (id 8, fourth truck) at row 19, column 26; seven cargos.
	 * Levels 9 and 10 repeat this layout.
	 */
	private void setlvl5() {
		this.boatDemand = 1;
		this.wagon2Demand = 1;
		this.wagon1Demand = 1;
		this.truck4Demand = 1;
		this.truck3Demand = 1;
		this.truck2Demand = 1;
		this.truck1Demand = 1;
		this.wagonCount = 2;
		this.wagonsToFill = this.wagonCount;

		for(int i = 0; i < 7; ++i) {
			this.tracks[i][26] = i % 2 + 3;
		}

		for(int i = 27; i < 38; ++i) {
			this.tracks[6][i] = i % 2 + 5;
		}

		for(int i = 6; i < 9; ++i) {
			this.tracks[i][37] = i % 2 + 3;
		}

		for(int i = 26; i < 38; ++i) {
			this.tracks[8][i] = i % 2 + 1;
		}

		for(int i = 7; i < 19; ++i) {
			this.tracks[i][26] = i % 2 + 3;
		}

		for(int i = 11; i < 15; ++i) {
			this.tracks[i][30] = i % 2 + 3;
		}

		for(int i = 9; i < 15; ++i) {
			this.tracks[i][32] = i % 2 + 3;
		}

		for(int i = 13; i < 21; ++i) {
			this.tracks[i][24] = i % 2 + 3;
		}

		for(int i = 12; i < 24; ++i) {
			this.tracks[13][i] = i % 2 + 1;
		}

		for(int i = 18; i < 24; ++i) {
			this.tracks[18][i] = i % 2 + 1;
		}

		for(int i = 21; i < 24; ++i) {
			this.tracks[21][i] = i % 2 + 1;
		}

		for(int i = 10; i < 14; ++i) {
			this.tracks[i][12] = i % 2 + 7;
		}

		for(int i = 12; i < 25; ++i) {
			this.tracks[10][i] = i % 2 + 5;
		}

		for(int i = 7; i < 13; ++i) {
			this.tracks[i][24] = i % 2 + 3;
		}

		for(int i = 9; i < 15; ++i) {
			this.tracks[i][35] = i % 2 + 3;
		}

		for(int i = 3; i < 18; ++i) {
			this.tracks[i][19] = i % 2 + 3;
		}

		for(int i = 20; i < 26; ++i) {
			this.tracks[3][i] = i % 2 + 1;
		}

		for(int i = 26; i < 30; ++i) {
			this.tracks[13][i] = i % 2 + 5;
		}

		this.tracks[11][31] = 1;
		this.tracks[21][24] = 1;
		this.tracks[9][14] = 7;
		this.tracks[6][25] = 1;
		this.tracks[6][24] = 3;
		this.addPathCell(3, 26);
		this.addPathCell(6, 26);
		this.addPathCell(8, 32);
		this.addPathCell(8, 35);
		this.addPathCell(10, 14);
		this.addPathCell(10, 19);
		this.addPathCell(11, 32);
		this.addPathCell(13, 19);
		this.addPathCell(13, 24);
		this.addPathCell(13, 26);
		this.addPathCell(18, 24);
		this.addStation(15, 30, 22, 2);
		this.addStation(15, 32, 21, 3);
		this.addStation(21, 20, 23, 6);
		this.addStation(18, 17, 26, 5);
		this.addStation(8, 14, 24, 1);
		this.addStation(15, 35, 25, 4);
		// Station 8 sits directly below the end of column 26 and takes cargo 24, the same type as
		// station 1 on this level.
		this.addStation(19, 26, 24, 8);
		this.spawnCargo(0, 23);
		this.spawnCargo(1, 25);
		this.spawnCargo(2, 26);
		this.spawnCargo(3, 24);
		this.spawnCargo(4, 21);
		this.spawnCargo(5, 22);
		this.spawnCargo(6, 24);
		this.remainingCargo = 7;
	}

	/**
	 * Level 6 repeats the level-2 layout and stations with higher demands, set after the stations
	 * are added.
	 */
	private void setlvl6() {
		this.wagonCount = 2;
		this.wagonsToFill = this.wagonCount;

		for(int i = 0; i < 7; ++i) {
			this.tracks[i][26] = i % 2 + 3;
		}

		for(int i = 27; i < 38; ++i) {
			this.tracks[6][i] = i % 2 + 5;
		}

		for(int i = 6; i < 9; ++i) {
			this.tracks[i][37] = i % 2 + 3;
		}

		for(int i = 26; i < 38; ++i) {
			this.tracks[8][i] = i % 2 + 1;
		}

		for(int i = 7; i < 27; ++i) {
			this.tracks[i][26] = i % 2 + 3;
		}

		for(int i = 24; i < 27; ++i) {
			this.tracks[25][i] = i % 2 + 1;
		}

		for(int i = 9; i < 15; ++i) {
			this.tracks[i][30] = i % 2 + 3;
		}

		for(int i = 9; i < 15; ++i) {
			this.tracks[i][32] = i % 2 + 3;
		}

		for(int i = 13; i < 26; ++i) {
			this.tracks[i][24] = i % 2 + 7;
		}

		this.tracks[13][25] = 1;

		for(int i = 12; i < 24; ++i) {
			this.tracks[13][i] = i % 2 + 1;
		}

		for(int i = 18; i < 24; ++i) {
			this.tracks[18][i] = i % 2 + 1;
		}

		for(int i = 21; i < 24; ++i) {
			this.tracks[21][i] = i % 2 + 1;
		}

		for(int i = 10; i < 14; ++i) {
			this.tracks[i][12] = i % 2 + 7;
		}

		for(int i = 12; i < 25; ++i) {
			this.tracks[10][i] = i % 2 + 5;
		}

		for(int i = 7; i < 13; ++i) {
			this.tracks[i][24] = i % 2 + 7;
		}

		this.tracks[9][14] = 7;
		this.tracks[6][25] = 5;
		this.tracks[6][24] = 5;
		this.addPathCell(6, 26);
		this.addPathCell(8, 26);
		this.addPathCell(8, 30);
		this.addPathCell(8, 32);
		this.addPathCell(10, 14);
		this.addPathCell(13, 24);
		this.addPathCell(13, 26);
		this.addPathCell(18, 24);
		this.addPathCell(21, 24);
		this.addStation(15, 30, 22, 2);
		this.addStation(15, 32, 21, 3);
		this.addStation(21, 20, 24, 6);
		this.addStation(18, 17, 23, 5);
		this.addStation(8, 14, 25, 1);
		this.truck1Demand = 2;
		this.truck2Demand = 2;
		this.wagon1Demand = 1;
		this.wagon2Demand = 2;
		this.boatDemand = 2;
		this.spawnCargo(0, 21);
		this.spawnCargo(1, 24);
		this.spawnCargo(2, 22);
		this.spawnCargo(3, 25);
		this.spawnCargo(4, 24);
		this.spawnCargo(5, 23);
		this.spawnCargo(6, 21);
		this.spawnCargo(7, 25);
		this.spawnCargo(8, 22);
		// Nine cargos match the demands set above: 2 + 2 + 1 + 2 + 2 = 9.
		this.remainingCargo = 9;
	}

	/**
	 * Level 7 repeats the level-3 layout and stations with twelve cargos and higher demands.
	 */
	private void setlvl7() {
		this.wagonCount = 2;
		this.wagonsToFill = this.wagonCount;

		for(int i = 0; i < 7; ++i) {
			this.tracks[i][26] = i % 2 + 3;
		}

		for(int i = 27; i < 38; ++i) {
			this.tracks[6][i] = i % 2 + 5;
		}

		for(int i = 6; i < 9; ++i) {
			this.tracks[i][37] = i % 2 + 3;
		}

		for(int i = 26; i < 38; ++i) {
			this.tracks[8][i] = i % 2 + 1;
		}

		for(int i = 7; i < 27; ++i) {
			this.tracks[i][26] = i % 2 + 3;
		}

		for(int i = 24; i < 27; ++i) {
			this.tracks[25][i] = i % 2 + 1;
		}

		for(int i = 9; i < 15; ++i) {
			this.tracks[i][30] = i % 2 + 3;
		}

		for(int i = 9; i < 15; ++i) {
			this.tracks[i][32] = i % 2 + 3;
		}

		for(int i = 13; i < 26; ++i) {
			this.tracks[i][24] = i % 2 + 7;
		}

		this.tracks[13][25] = 1;

		for(int i = 12; i < 24; ++i) {
			this.tracks[13][i] = i % 2 + 1;
		}

		for(int i = 18; i < 24; ++i) {
			this.tracks[18][i] = i % 2 + 1;
		}

		for(int i = 21; i < 24; ++i) {
			this.tracks[21][i] = i % 2 + 1;
		}

		for(int i = 10; i < 14; ++i) {
			this.tracks[i][12] = i % 2 + 7;
		}

		for(int i = 12; i < 25; ++i) {
			this.tracks[10][i] = i % 2 + 5;
		}

		for(int i = 7; i < 13; ++i) {
			this.tracks[i][24] = i % 2 + 7;
		}

		for(int i = 9; i < 15; ++i) {
			this.tracks[i][35] = i % 2 + 3;
		}

		for(int i = 4; i < 10; ++i) {
			this.tracks[i][19] = i % 2 + 7;
		}

		for(int i = 19; i < 26; ++i) {
			this.tracks[3][i] = i % 2 + 5;
		}

		this.tracks[9][14] = 7;
		this.tracks[6][25] = 5;
		this.tracks[6][24] = 5;
		this.addPathCell(6, 26);
		this.addPathCell(8, 26);
		this.addPathCell(8, 30);
		this.addPathCell(8, 32);
		this.addPathCell(8, 35);
		this.addPathCell(10, 14);
		this.addPathCell(10, 19);
		this.addPathCell(13, 24);
		this.addPathCell(13, 26);
		this.addPathCell(18, 24);
		this.addPathCell(21, 24);
		this.addStation(15, 30, 22, 2);
		this.addStation(15, 32, 21, 3);
		this.addStation(21, 20, 23, 6);
		this.addStation(18, 17, 25, 5);
		this.addStation(8, 14, 24, 1);
		this.addStation(15, 35, 26, 4);
		this.truck1Demand = 3;
		this.truck2Demand = 3;
		this.truck3Demand = 1;
		this.wagon1Demand = 1;
		this.wagon2Demand = 2;
		this.boatDemand = 2;
		this.spawnCargo(0, 21);
		this.spawnCargo(1, 23);
		this.spawnCargo(2, 22);
		this.spawnCargo(3, 25);
		this.spawnCargo(4, 26);
		this.spawnCargo(5, 22);
		this.spawnCargo(6, 21);
		this.spawnCargo(7, 24);
		this.spawnCargo(8, 22);
		this.spawnCargo(9, 21);
		this.spawnCargo(10, 23);
		this.spawnCargo(11, 24);
		// From level 7 on the count is the sum of the seven demand fields rather than a literal.
		this.remainingCargo = this.truck1Demand + this.truck2Demand + this.truck3Demand + this.truck4Demand + this.wagon1Demand + this.wagon2Demand + this.boatDemand;
	}

	/**
	 * Level 8 repeats the level-4 layout and stations with seventeen cargos and higher demands.
	 */
	private void setlvl8() {
		this.wagonCount = 2;
		this.wagonsToFill = this.wagonCount;

		for(int i = 0; i < 7; ++i) {
			this.tracks[i][26] = i % 2 + 3;
		}

		for(int i = 27; i < 38; ++i) {
			this.tracks[6][i] = i % 2 + 5;
		}

		for(int i = 6; i < 9; ++i) {
			this.tracks[i][37] = i % 2 + 3;
		}

		for(int i = 26; i < 38; ++i) {
			this.tracks[8][i] = i % 2 + 1;
		}

		for(int i = 7; i < 13; ++i) {
			this.tracks[i][26] = i % 2 + 3;
		}

		for(int i = 11; i < 15; ++i) {
			this.tracks[i][30] = i % 2 + 3;
		}

		for(int i = 9; i < 15; ++i) {
			this.tracks[i][32] = i % 2 + 3;
		}

		for(int i = 13; i < 21; ++i) {
			this.tracks[i][24] = i % 2 + 3;
		}

		for(int i = 12; i < 24; ++i) {
			this.tracks[13][i] = i % 2 + 1;
		}

		for(int i = 18; i < 24; ++i) {
			this.tracks[18][i] = i % 2 + 1;
		}

		for(int i = 21; i < 24; ++i) {
			this.tracks[21][i] = i % 2 + 1;
		}

		for(int i = 10; i < 14; ++i) {
			this.tracks[i][12] = i % 2 + 7;
		}

		for(int i = 12; i < 25; ++i) {
			this.tracks[10][i] = i % 2 + 5;
		}

		for(int i = 7; i < 13; ++i) {
			this.tracks[i][24] = i % 2 + 3;
		}

		for(int i = 9; i < 15; ++i) {
			this.tracks[i][35] = i % 2 + 3;
		}

		for(int i = 3; i < 18; ++i) {
			this.tracks[i][19] = i % 2 + 3;
		}

		for(int i = 20; i < 26; ++i) {
			this.tracks[3][i] = i % 2 + 1;
		}

		for(int i = 26; i < 30; ++i) {
			this.tracks[13][i] = i % 2 + 5;
		}

		this.tracks[11][31] = 1;
		this.tracks[21][24] = 1;
		this.tracks[9][14] = 7;
		this.tracks[6][25] = 1;
		this.tracks[6][24] = 3;
		this.addPathCell(3, 26);
		this.addPathCell(6, 26);
		this.addPathCell(8, 32);
		this.addPathCell(8, 35);
		this.addPathCell(10, 14);
		this.addPathCell(10, 19);
		this.addPathCell(11, 32);
		this.addPathCell(13, 19);
		this.addPathCell(13, 24);
		this.addPathCell(18, 24);
		this.addStation(15, 30, 22, 2);
		this.addStation(15, 32, 21, 3);
		this.addStation(21, 20, 23, 6);
		this.addStation(18, 17, 25, 5);
		this.addStation(8, 14, 24, 1);
		this.addStation(15, 35, 26, 4);
		this.truck1Demand = 3;
		this.truck2Demand = 5;
		this.truck3Demand = 1;
		this.wagon1Demand = 3;
		this.wagon2Demand = 2;
		this.boatDemand = 3;
		this.spawnCargo(0, 21);
		this.spawnCargo(1, 24);
		this.spawnCargo(2, 22);
		this.spawnCargo(3, 21);
		this.spawnCargo(4, 25);
		this.spawnCargo(5, 22);
		this.spawnCargo(6, 21);
		this.spawnCargo(7, 23);
		this.spawnCargo(8, 21);
		this.spawnCargo(9, 23);
		this.spawnCargo(10, 25);
		this.spawnCargo(11, 24);
		this.spawnCargo(12, 25);
		this.spawnCargo(13, 22);
		this.spawnCargo(14, 24);
		this.spawnCargo(15, 26);
		this.spawnCargo(16, 21);
		this.remainingCargo = this.truck1Demand + this.truck2Demand + this.truck3Demand + this.truck4Demand + this.wagon1Demand + this.wagon2Demand + this.boatDemand;
	}

	/**
	 * Level 9 repeats the level-5 layout with changed cargo types, sets all seven demands and
	 * creates 19 cargos, matching 3 + 5 + 1 + 4 + 1 + 2 + 3 = 19.
	 */
	private void setlvl9() {
		this.wagonCount = 2;
		this.wagonsToFill = this.wagonCount;

		for(int i = 0; i < 7; ++i) {
			this.tracks[i][26] = i % 2 + 3;
		}

		for(int i = 27; i < 38; ++i) {
			this.tracks[6][i] = i % 2 + 5;
		}

		for(int i = 6; i < 9; ++i) {
			this.tracks[i][37] = i % 2 + 3;
		}

		for(int i = 26; i < 38; ++i) {
			this.tracks[8][i] = i % 2 + 1;
		}

		for(int i = 7; i < 19; ++i) {
			this.tracks[i][26] = i % 2 + 3;
		}

		for(int i = 11; i < 15; ++i) {
			this.tracks[i][30] = i % 2 + 3;
		}

		for(int i = 9; i < 15; ++i) {
			this.tracks[i][32] = i % 2 + 3;
		}

		for(int i = 13; i < 21; ++i) {
			this.tracks[i][24] = i % 2 + 3;
		}

		for(int i = 12; i < 24; ++i) {
			this.tracks[13][i] = i % 2 + 1;
		}

		for(int i = 18; i < 24; ++i) {
			this.tracks[18][i] = i % 2 + 1;
		}

		for(int i = 21; i < 24; ++i) {
			this.tracks[21][i] = i % 2 + 1;
		}

		for(int i = 10; i < 14; ++i) {
			this.tracks[i][12] = i % 2 + 7;
		}

		for(int i = 12; i < 25; ++i) {
			this.tracks[10][i] = i % 2 + 5;
		}

		for(int i = 7; i < 13; ++i) {
			this.tracks[i][24] = i % 2 + 3;
		}

		for(int i = 9; i < 15; ++i) {
			this.tracks[i][35] = i % 2 + 3;
		}

		for(int i = 3; i < 18; ++i) {
			this.tracks[i][19] = i % 2 + 3;
		}

		for(int i = 20; i < 26; ++i) {
			this.tracks[3][i] = i % 2 + 1;
		}

		for(int i = 26; i < 30; ++i) {
			this.tracks[13][i] = i % 2 + 5;
		}

		this.tracks[11][31] = 1;
		this.tracks[21][24] = 1;
		this.tracks[9][14] = 7;
		this.tracks[6][25] = 1;
		this.tracks[6][24] = 3;
		this.addPathCell(3, 26);
		this.addPathCell(6, 26);
		this.addPathCell(8, 32);
		this.addPathCell(8, 35);
		this.addPathCell(10, 14);
		this.addPathCell(10, 19);
		this.addPathCell(11, 32);
		this.addPathCell(13, 19);
		this.addPathCell(13, 24);
		this.addPathCell(13, 26);
		this.addPathCell(18, 24);
		this.addStation(15, 30, 22, 2);
		this.addStation(15, 32, 21, 3);
		this.addStation(21, 20, 23, 6);
		this.addStation(18, 17, 26, 5);
		this.addStation(8, 14, 25, 1);
		// Stations 1 and 4 both take cargo 25 on this level, so either can receive it.
		this.addStation(15, 35, 25, 4);
		this.addStation(19, 26, 24, 8);
		this.truck1Demand = 3;
		this.truck2Demand = 5;
		this.truck3Demand = 1;
		this.truck4Demand = 4;
		this.wagon1Demand = 1;
		this.wagon2Demand = 2;
		this.boatDemand = 3;
		this.spawnCargo(0, 23);
		this.spawnCargo(1, 24);
		this.spawnCargo(2, 25);
		this.spawnCargo(3, 21);
		this.spawnCargo(4, 25);
		this.spawnCargo(5, 26);
		this.spawnCargo(6, 25);
		this.spawnCargo(7, 25);
		this.spawnCargo(8, 24);
		this.spawnCargo(9, 21);
		this.spawnCargo(10, 24);
		this.spawnCargo(11, 21);
		this.spawnCargo(12, 24);
		this.spawnCargo(13, 22);
		this.spawnCargo(14, 21);
		this.spawnCargo(15, 22);
		this.spawnCargo(16, 21);
		this.spawnCargo(17, 22);
		this.spawnCargo(18, 23);
		this.remainingCargo = this.truck1Demand + this.truck2Demand + this.truck3Demand + this.truck4Demand + this.wagon1Demand + this.wagon2Demand + this.boatDemand;
	}

	/**
	 * Level 10 is the level-9 layout with wagon demands 3 and 6. Its 25 cargos fill every slot of
	 * the cargos array and match 3 + 5 + 1 + 4 + 3 + 6 + 3 = 25.
	 */
	private void setlvl10() {
		this.wagonCount = 2;
		this.wagonsToFill = this.wagonCount;

		for(int i = 0; i < 7; ++i) {
			this.tracks[i][26] = i % 2 + 3;
		}

		for(int i = 27; i < 38; ++i) {
			this.tracks[6][i] = i % 2 + 5;
		}

		for(int i = 6; i < 9; ++i) {
			this.tracks[i][37] = i % 2 + 3;
		}

		for(int i = 26; i < 38; ++i) {
			this.tracks[8][i] = i % 2 + 1;
		}

		for(int i = 7; i < 19; ++i) {
			this.tracks[i][26] = i % 2 + 3;
		}

		for(int i = 11; i < 15; ++i) {
			this.tracks[i][30] = i % 2 + 3;
		}

		for(int i = 9; i < 15; ++i) {
			this.tracks[i][32] = i % 2 + 3;
		}

		for(int i = 13; i < 21; ++i) {
			this.tracks[i][24] = i % 2 + 3;
		}

		for(int i = 12; i < 24; ++i) {
			this.tracks[13][i] = i % 2 + 1;
		}

		for(int i = 18; i < 24; ++i) {
			this.tracks[18][i] = i % 2 + 1;
		}

		for(int i = 21; i < 24; ++i) {
			this.tracks[21][i] = i % 2 + 1;
		}

		for(int i = 10; i < 14; ++i) {
			this.tracks[i][12] = i % 2 + 7;
		}

		for(int i = 12; i < 25; ++i) {
			this.tracks[10][i] = i % 2 + 5;
		}

		for(int i = 7; i < 13; ++i) {
			this.tracks[i][24] = i % 2 + 3;
		}

		for(int i = 9; i < 15; ++i) {
			this.tracks[i][35] = i % 2 + 3;
		}

		for(int i = 3; i < 18; ++i) {
			this.tracks[i][19] = i % 2 + 3;
		}

		for(int i = 20; i < 26; ++i) {
			this.tracks[3][i] = i % 2 + 1;
		}

		for(int i = 26; i < 30; ++i) {
			this.tracks[13][i] = i % 2 + 5;
		}

		this.tracks[11][31] = 1;
		this.tracks[21][24] = 1;
		this.tracks[9][14] = 7;
		this.tracks[6][25] = 1;
		this.tracks[6][24] = 3;
		this.addPathCell(3, 26);
		this.addPathCell(6, 26);
		this.addPathCell(8, 32);
		this.addPathCell(8, 35);
		this.addPathCell(10, 14);
		this.addPathCell(10, 19);
		this.addPathCell(11, 32);
		this.addPathCell(13, 19);
		this.addPathCell(13, 24);
		this.addPathCell(13, 26);
		this.addPathCell(18, 24);
		this.addStation(15, 30, 22, 2);
		this.addStation(15, 32, 21, 3);
		this.addStation(21, 20, 23, 6);
		this.addStation(18, 17, 26, 5);
		this.addStation(8, 14, 25, 1);
		this.addStation(15, 35, 25, 4);
		this.addStation(19, 26, 24, 8);
		this.truck1Demand = 3;
		this.truck2Demand = 5;
		this.truck3Demand = 1;
		this.truck4Demand = 4;
		this.wagon1Demand = 3;
		this.wagon2Demand = 6;
		this.boatDemand = 3;
		this.spawnCargo(0, 23);
		this.spawnCargo(1, 24);
		this.spawnCargo(2, 25);
		this.spawnCargo(3, 21);
		this.spawnCargo(4, 25);
		this.spawnCargo(5, 26);
		this.spawnCargo(6, 25);
		this.spawnCargo(7, 25);
		this.spawnCargo(8, 24);
		this.spawnCargo(9, 21);
		this.spawnCargo(10, 24);
		this.spawnCargo(11, 21);
		this.spawnCargo(12, 24);
		this.spawnCargo(13, 22);
		this.spawnCargo(14, 23);
		this.spawnCargo(15, 21);
		this.spawnCargo(16, 23);
		this.spawnCargo(17, 26);
		this.spawnCargo(18, 23);
		this.spawnCargo(19, 21);
		this.spawnCargo(20, 22);
		this.spawnCargo(21, 23);
		this.spawnCargo(22, 26);
		this.spawnCargo(23, 22);
		this.spawnCargo(24, 23);
		this.remainingCargo = this.truck1Demand + this.truck2Demand + this.truck3Demand + this.truck4Demand + this.wagon1Demand + this.wagon2Demand + this.boatDemand;
	}

	// registers a switchable junction and the exits it can point to
	private void addPathCell(int row, int col) {
		// The registration index is junctionCount, so junctionCells and junctionDirections grow in
		// call order and at most 15 fit. Setting the state to 0 is what makes junctionIndex and
		// the selection search see this cell.
		this.junctionCells[this.junctionCount][0] = row;
		this.junctionCells[this.junctionCount][1] = col;
		this.junctionStates[row][col] = 0;
		// The first junction registered on a level becomes the initial selection.
		if(this.junctionCount == 0) {
			this.selectedRow = row;
			this.selectedColumn = col;
		}

		// Each test looks for a belt leading away from the junction in that direction: 1 or 2 on
		// the lower-column side, 3 or 4 below, 5 or 6 on the higher-column side, 7 or 8 above. The
		// cell keeps the code of the last match until startLevel sets the real starting exit.
		if(col > 0 && (this.tracks[row][col - 1] == 1 || this.tracks[row][col - 1] == 2)) {
			this.junctionDirections[this.junctionCount][0] = 9;
			this.tracks[row][col] = 9;
		}

		if(row < this.tracks.length - 1 && (this.tracks[row + 1][col] == 3 || this.tracks[row + 1][col] == 4)) {
			this.junctionDirections[this.junctionCount][1] = 10;
			this.tracks[row][col] = 10;
		}

		// The higher-column test only runs for columns below 38.
		if(col < this.tracks[0].length - 2 && (this.tracks[row][col + 1] == 5 || this.tracks[row][col + 1] == 6)) {
			this.junctionDirections[this.junctionCount][2] = 11;
			this.tracks[row][col] = 11;
		}

		if(row > 0 && (this.tracks[row - 1][col] == 7 || this.tracks[row - 1][col] == 8)) {
			this.junctionDirections[this.junctionCount][3] = 12;
			this.tracks[row][col] = 12;
		}

		++this.junctionCount;
	}

	/**
	 * Writes the cargo type into tracks, which updateCargo compares against arriving cargo,
	 * records the vehicle id for the cell, and registers the pair for the lamp display; adding an
	 * id again replaces its type in the table.
	 */
	private void addStation(int row, int col, int cargoType, int stationId) {
		this.tracks[row][col] = cargoType;
		this.stationIds[row][col] = stationId;
		this.stationCargoTypes.put(String.valueOf(stationId), String.valueOf(cargoType));
	}

	/**
	 * Alternates two smoke frames every 3 frames at a fixed map position.
	 */
	private void drawSmoke(Graphics graphics) {
		if(this.frame % 6 < 3) {
			graphics.drawImage(this.smokeImages[0], 57 + this.scrollX, 25 + this.scrollY, 3);
		} else {
			graphics.drawImage(this.smokeImages[1], 57 + this.scrollX, 25 + this.scrollY, 3);
		}
	}

	/**
	 * For each registered station draws a coloured lamp plus a swatch showing the remaining
	 * demand, or a black lamp once that demand is used up. Each id draws at its own fixed map
	 * positions.
	 */
	private void drawStationLights(Graphics graphics) {
		Enumeration keys = this.stationCargoTypes.keys();
		while(keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			if(key.equals("1")) {
				// Station 1 belongs to the boat; the lamp positions of stations 1 and 2 differ on
				// level 1 only.
				if(this.boatDemand <= 0) {
					if(this.level == 1) {
						graphics.drawImage(this.blackLight, 23 + this.scrollX, 210 + this.scrollY, 20);
					} else {
						graphics.drawImage(this.blackLight, 48 + this.scrollX, 185 + this.scrollY, 20);
					}
					continue;
				}

				// The swatch is the background image, a 7 by 7 square in the cargo colour, and the
				// remaining count written over it.
				graphics.drawImage(this.colorBackground, 8 + this.scrollX, 160 + this.scrollY, 20);
				graphics.setColor(this.stationColor("1"));
				graphics.fillRect(10 + this.scrollX, 162 + this.scrollY, 7, 7);
				UraniumIncMIDlet.font.setColorIndex(1);
				UraniumIncMIDlet.font.drawString(graphics, String.valueOf(this.boatDemand), 12 + this.scrollX, 162 + this.scrollY, 20);
				if(this.level == 1) {
					graphics.drawImage(this.stationLight("1"), 23 + this.scrollX, 210 + this.scrollY, 20);
				} else {
					graphics.drawImage(this.stationLight("1"), 48 + this.scrollX, 185 + this.scrollY, 20);
				}
				continue;
			}

			if(key.equals("2")) {
				if(this.truck1Demand <= 0) {
					if(this.level == 1) {
						graphics.drawImage(this.blackLight, 175 + this.scrollX, 155 + this.scrollY, 20);
					} else {
						graphics.drawImage(this.blackLight, 175 + this.scrollX, 145 + this.scrollY, 20);
					}
					continue;
				}

				graphics.drawImage(this.colorBackground, 202 + this.scrollX, 148 + this.scrollY, 20);
				graphics.setColor(this.stationColor("2"));
				graphics.fillRect(204 + this.scrollX, 150 + this.scrollY, 7, 7);
				UraniumIncMIDlet.font.setColorIndex(1);
				UraniumIncMIDlet.font.drawString(graphics, String.valueOf(this.truck1Demand), 206 + this.scrollX, 150 + this.scrollY, 20);
				if(this.level == 1) {
					graphics.drawImage(this.stationLight("2"), 175 + this.scrollX, 155 + this.scrollY, 20);
				} else {
					graphics.drawImage(this.stationLight("2"), 175 + this.scrollX, 145 + this.scrollY, 20);
				}
				continue;
			}

			if(key.equals("3")) {
				if(this.truck2Demand <= 0) {
					graphics.drawImage(this.blackLight, 199 + this.scrollX, 105 + this.scrollY, 20);
					continue;
				}

				graphics.drawImage(this.colorBackground, 213 + this.scrollX, 128 + this.scrollY, 20);
				graphics.setColor(this.stationColor("3"));
				graphics.fillRect(215 + this.scrollX, 130 + this.scrollY, 7, 7);
				UraniumIncMIDlet.font.setColorIndex(1);
				UraniumIncMIDlet.font.drawString(graphics, String.valueOf(this.truck2Demand), 217 + this.scrollX, 130 + this.scrollY, 20);
				graphics.drawImage(this.stationLight("3"), 199 + this.scrollX, 105 + this.scrollY, 20);
				continue;
			}

			if(key.equals("4")) {
				if(this.truck3Demand <= 0) {
					graphics.drawImage(this.blackLight, 215 + this.scrollX, 80 + this.scrollY, 20);
					continue;
				}

				graphics.drawImage(this.colorBackground, 228 + this.scrollX, 108 + this.scrollY, 20);
				graphics.setColor(this.stationColor("4"));
				graphics.fillRect(230 + this.scrollX, 110 + this.scrollY, 7, 7);
				UraniumIncMIDlet.font.setColorIndex(1);
				UraniumIncMIDlet.font.drawString(graphics, String.valueOf(this.truck3Demand), 232 + this.scrollX, 110 + this.scrollY, 20);
				graphics.drawImage(this.stationLight("4"), 215 + this.scrollX, 80 + this.scrollY, 20);
				continue;
			}

			if(key.equals("8")) {
				if(this.truck4Demand <= 0) {
					graphics.drawImage(this.blackLight, 210 + this.scrollX, 178 + this.scrollY, 20);
					continue;
				}

				graphics.drawImage(this.colorBackground, 205 + this.scrollX, 208 + this.scrollY, 20);
				graphics.setColor(this.stationColor("8"));
				graphics.fillRect(207 + this.scrollX, 210 + this.scrollY, 7, 7);
				UraniumIncMIDlet.font.setColorIndex(1);
				UraniumIncMIDlet.font.drawString(graphics, String.valueOf(this.truck4Demand), 209 + this.scrollX, 210 + this.scrollY, 20);
				graphics.drawImage(this.stationLight("8"), 210 + this.scrollX, 178 + this.scrollY, 20);
				continue;
			}

			if(key.equals("5")) {
				if(this.wagon1Demand <= 0) {
					graphics.drawImage(this.blackLight, 100 + this.scrollX, 222 + this.scrollY, 20);
					continue;
				}

				graphics.drawImage(this.colorBackground, 122 + this.scrollX, 236 + this.scrollY, 20);
				graphics.setColor(this.stationColor("5"));
				graphics.fillRect(124 + this.scrollX, 238 + this.scrollY, 7, 7);
				UraniumIncMIDlet.font.setColorIndex(1);
				UraniumIncMIDlet.font.drawString(graphics, String.valueOf(this.wagon1Demand), 126 + this.scrollX, 238 + this.scrollY, 20);
				graphics.drawImage(this.stationLight("5"), 100 + this.scrollX, 222 + this.scrollY, 20);
				continue;
			}

			if(key.equals("6")) {
				if(this.wagon2Demand <= 0) {
					graphics.drawImage(this.blackLight, 160 + this.scrollX, 222 + this.scrollY, 20);
					continue;
				}

				graphics.drawImage(this.colorBackground, 186 + this.scrollX, 236 + this.scrollY, 20);
				graphics.setColor(this.stationColor("6"));
				graphics.fillRect(188 + this.scrollX, 238 + this.scrollY, 7, 7);
				UraniumIncMIDlet.font.setColorIndex(1);
				UraniumIncMIDlet.font.drawString(graphics, String.valueOf(this.wagon2Demand), 190 + this.scrollX, 238 + this.scrollY, 20);
				graphics.drawImage(this.stationLight("6"), 160 + this.scrollX, 222 + this.scrollY, 20);
			}
		}
	}

	/**
	 * Maps the cargo type registered for a station to an RGB colour for the swatch; a type outside
	 * 21 to 26 gives 0. Only called with keys taken from stationCargoTypes, so the lookup always
	 * finds a value.
	 */
	private int stationColor(String stationId) {
		String cargoType = (String)this.stationCargoTypes.get(stationId);
		int color = 0;
		if(cargoType.equals("21")) {
			color = 16711680;
		} else if(cargoType.equals("22")) {
			color = 6749952;
		} else if(cargoType.equals("23")) {
			color = 26367;
		} else if(cargoType.equals("26")) {
			color = 16742144;
		} else if(cargoType.equals("24")) {
			color = 16773376;
		} else if(cargoType.equals("25")) {
			color = 12391423;
		}

		// Keeps the low 24 bits, the RGB part that setColor uses.
		return color & 0xffffff;
	}

	/**
	 * Same lookup as stationColor, returning the lamp image of that colour, or null for a type
	 * outside 21 to 26.
	 */
	private Image stationLight(String stationId) {
		String cargoType = (String)this.stationCargoTypes.get(stationId);
		Image image = null;
		if(cargoType.equals("21")) {
			image = this.redLight;
		} else if(cargoType.equals("22")) {
			image = this.greenLight;
		} else if(cargoType.equals("23")) {
			image = this.blueLight;
		} else if(cargoType.equals("26")) {
			image = this.orangeLight;
		} else if(cargoType.equals("24")) {
			image = this.yellowLight;
		} else if(cargoType.equals("25")) {
			image = this.purpleLight;
		}

		return image;
	}

	/**
	 * Code 20 is at least 20, so updateCargo treats the cell as a station, but no cargo has type
	 * 20, so every arrival is scored as wrong and respawned. Stations whose demand runs out are
	 * rewritten to the same code.
	 */
	private void markSpecialCell(int row, int col) {
		this.tracks[row][col] = 20;
	}

	/**
	 * Per-frame entry point: advances time and animation unless paused, renders map, cargo,
	 * vehicles, lamps, status bar, banners and minimap, and handles the end of a level and menu
	 * requests. Only updateCargo moves or scores cargo.
	 */
	public final void draw(Graphics graphics) {
		graphics.setColor(0);
		// Widens the clip left by drawStatusBar, which ends each frame with a 176 by 208 clip.
		graphics.setClip(0, 0, this.mapWidth, this.mapHeight + 30);
		graphics.fillRect(0, this.mapHeight, this.mapWidth, this.mapHeight + 30);
		if(!this.paused) {
			// The counter wraps to 0 after 20000.
			if(this.frame < 20000) {
				++this.frame;
			} else {
				this.frame = 0;
			}

			graphics.drawImage(this.background, this.mapWidth / 2 + this.scrollX, this.mapHeight / 2 + this.scrollY, 3);
			this.drawSmoke(graphics);
			// The first 50 frames of a level only show the level number over the background.
			if(this.introTimer < 50) {
				++this.introTimer;
				this.drawLevelIntro(graphics);
			} else {
				// Once time is out this block is skipped, leaving only the background, smoke,
				// status bar and the lose banner.
				if(this.timeLeft > 0) {
					// pan across the whole map once before the level starts
					if(!this.introScrollDone) {
						// The four steps trace a rectangle at 2 pixels per frame: scrollX to -64,
						// scrollY to -112, scrollX back to 0, scrollY back to 0, taking 32 + 56 +
						// 32 + 56 = 176 frames. Each step runs only while the other axis sits at
						// its corner value, so they follow each other; the easing below has speed
						// 0 from startLevel and does not interfere.
						if(this.scrollY == 0) {
							this.scrollX = this.scrollX > -64 ? this.scrollX - 2 : -64;
						}

						if(this.scrollX == -64) {
							this.scrollY = this.scrollY > -112 ? this.scrollY - 2 : -112;
						}

						if(this.scrollY == -112) {
							this.scrollX = this.scrollX < 0 ? this.scrollX + 2 : 0;
						}

						if(this.scrollX == 0) {
							this.scrollY = this.scrollY < 0 ? this.scrollY + 2 : 0;
						}

						if(this.scrollX == 0 && this.scrollY == 0) {
							this.introScrollDone = true;
						}
					}

					// timeLeft drops by one every 10 frames, only after the pan and only until the
					// summary appears.
					if(this.frame % 10 == 0 && !this.levelEnded && this.introScrollDone) {
						--this.timeLeft;
					}

					// animate the conveyor tracks
					if(this.frame % 2 == 0) {
						// Every other frame each belt code swaps with its pair, 1 with 2, 3 with
						// 4, 5 with 6, 7 with 8; paired codes move cargo the same way, so only the
						// picture changes. Junction and station codes are untouched.
						for(int row = 0; row < this.tracks.length; ++row) {
							for(int col = this.tracks[0].length - 1; col > 0; --col) {
								if(this.tracks[row][col] >= 1 && this.tracks[row][col] <= 8) {
									if(this.tracks[row][col] == 1) {
										this.tracks[row][col] = 2;
									} else if(this.tracks[row][col] == 2) {
										this.tracks[row][col] = 1;
									} else if(this.tracks[row][col] == 3) {
										this.tracks[row][col] = 4;
									} else if(this.tracks[row][col] == 4) {
										this.tracks[row][col] = 3;
									} else if(this.tracks[row][col] == 5) {
										this.tracks[row][col] = 6;
									} else if(this.tracks[row][col] == 6) {
										this.tracks[row][col] = 5;
									} else if(this.tracks[row][col] == 7) {
										this.tracks[row][col] = 8;
									} else if(this.tracks[row][col] == 8) {
										this.tracks[row][col] = 7;
									}
								}
							}
						}
					}

					// Belts are drawn first and junctions on top, each pass in the same
					// back-to-front order as createMiniMap.
					for(int row = 0; row < this.tracks.length; ++row) {
						for(int col = this.tracks[0].length - 1; col > 0; --col) {
							if(this.tracks[row][col] >= 1 && this.tracks[row][col] <= 8) {
								graphics.drawImage(this.trackImages[this.tracks[row][col] - 1], -118 + this.scrollX + row * 7 + col * 7, 250 + this.scrollY + row * 6 - col * 6, 3);
							}
						}
					}

					for(int row = 0; row < this.tracks.length; ++row) {
						for(int col = this.tracks[0].length - 1; col > 0; --col) {
							if(this.tracks[row][col] == 12) {
								graphics.drawImage(this.junctionImage, -118 + this.scrollX + row * 7 + col * 7, 250 + this.scrollY + row * 6 - col * 6, 3);
								graphics.drawImage(this.arrowImages[1], -118 + this.scrollX + row * 7 + col * 7, 250 + this.scrollY + row * 6 - col * 6, 3);
							} else if(this.tracks[row][col] == 10) {
								graphics.drawImage(this.junctionImage, -118 + this.scrollX + row * 7 + col * 7, 250 + this.scrollY + row * 6 - col * 6, 3);
								graphics.drawImage(this.arrowImages[3], -118 + this.scrollX + row * 7 + col * 7, 250 + this.scrollY + row * 6 - col * 6, 3);
							} else if(this.tracks[row][col] == 9) {
								graphics.drawImage(this.junctionImage, -118 + this.scrollX + row * 7 + col * 7, 250 + this.scrollY + row * 6 - col * 6, 3);
								graphics.drawImage(this.arrowImages[2], -118 + this.scrollX + row * 7 + col * 7, 250 + this.scrollY + row * 6 - col * 6, 3);
							} else if(this.tracks[row][col] == 11) {
								graphics.drawImage(this.junctionImage, -118 + this.scrollX + row * 7 + col * 7, 250 + this.scrollY + row * 6 - col * 6, 3);
								graphics.drawImage(this.arrowImages[0], -118 + this.scrollX + row * 7 + col * 7, 250 + this.scrollY + row * 6 - col * 6, 3);
							}
						}
					}

					// release the next waiting cargo onto the track
					if(this.frame % 100 == 0 && this.introScrollDone) {
						// Releases the lowest-numbered filled slot that is still inactive, at most
						// one every 100 frames; updateCargo, called later in this same frame,
						// places its box at row 0, column 26. Cargo respawned after a wrong
						// delivery waits its turn here like new cargo.
						for(int i = 0; i < this.cargos.length; ++i) {
							if(this.cargos[i] != null && !this.cargos[i].active) {
								this.cargos[i].spawnPending = true;
								this.cargos[i].active = true;
								--this.waitingCargo;
								break;
							}
						}
					}

					// The selection highlight is hidden once the summary is up.
					if(!this.levelEnded) {
						this.drawSelectedJunction(graphics);
					}

					this.updateCargo(graphics);
					// Only the vehicle of the most recent delivery can leave, and only after its 5
					// blinks and once its demand, or for the train all wagon demand, is met. The
					// boat moves one pixel up-left per frame until boatX reaches -100; trucks move
					// one pixel down-right until their x passes 250, beyond the 240-pixel map.
					switch(this.activeStation) {
					case 1:
						if(this.boatBlink >= 5 && this.boatX > -100 && this.boatDemand == 0) {
							--this.boatX;
							--this.boatY;
						}
						break;
					case 2:
						if(this.truck1Blink >= 5 && this.truck1X + 191 < 250 && this.truck1Demand == 0) {
							++this.truck1X;
							++this.truck1Y;
						}
						break;
					case 3:
						if(this.truck2Blink >= 5 && this.truck2Demand == 0 && this.truck2X + 206 < 250) {
							++this.truck2X;
							++this.truck2Y;
						}
						break;
					case 4:
						if(this.truck3Blink >= 5 && this.truck3Demand == 0 && this.truck3X + 223 < 250) {
							++this.truck3X;
							++this.truck3Y;
						}
						break;
					case 5:
						// Both wagon stations drive the same train; it keeps moving until trainX
						// falls to -253, where 153 + trainX is no longer above -100.
						if(this.wagon1Blink >= 5 && this.wagonsToFill == 0 && this.trainX + 153 > -100) {
							++this.trainSpeed;
							this.trainX -= this.trainSpeed;
						}
						break;
					case 6:
						if(this.wagon2Blink >= 5 && this.wagonsToFill == 0 && this.trainX + 153 > -100) {
							++this.trainSpeed;
							this.trainX -= this.trainSpeed;
						}
						break;
					case 8:
						if(this.truck4Blink >= 5 && this.truck4Demand == 0 && this.truck4X + 190 < 250) {
							++this.truck4X;
							++this.truck4Y;
						}
						break;
					default:
						break;
					}

					// Vehicles are drawn after the cargo pass, so they appear over the boxes.
					this.drawBoat(graphics);
					this.drawTrain(graphics);
					this.drawTrucks(graphics);
					if(!this.levelEnded) {
						this.drawStationLights(graphics);
					}
				}

				this.drawStatusBar(graphics);
				// Level cleared: 50 frames of the level-up banner, then the time bonus is computed
				// once (endTimer exactly 50) and the summary drawn; pinning endTimer at 999 makes
				// later frames only redraw the summary.
				if(this.remainingCargo <= 0) {
					if(this.endTimer < 50) {
						++this.endTimer;
						graphics.drawImage(this.levelUpImage, 88, 104, 3);
					} else {
						if(this.endTimer == 50) {
							switch(this.level) {
							case 1:
							case 2:
								// Bonus is the level's time limit minus timeLeft, using the same
								// limits as startLevel; level 3 cleared with 130 left gives 180 -
								// 130 = 50.
								this.timeBonus = 120 - this.timeLeft;
								break;
							case 3:
								this.timeBonus = 180 - this.timeLeft;
								break;
							case 4:
								this.timeBonus = 200 - this.timeLeft;
								break;
							case 5:
								this.timeBonus = 210 - this.timeLeft;
								break;
							case 6:
								this.timeBonus = 300 - this.timeLeft;
								break;
							case 7:
								this.timeBonus = 400 - this.timeLeft;
								break;
							case 8:
								this.timeBonus = 500 - this.timeLeft;
								break;
							case 9:
								this.timeBonus = 650 - this.timeLeft;
								break;
							case 10:
								this.timeBonus = 800 - this.timeLeft;
								break;
							default:
								break;
							}
						}

						this.showLevelEnd(graphics);
						this.endTimer = 999;
					}
				}

				// Past level 10 the win banner shows for 50 frames and then the summary stays up.
				if(this.level > 10) {
					if(this.endTimer < 50) {
						++this.endTimer;
						graphics.drawImage(this.winImage, 88, 104, 3);
					} else {
						this.showLevelEnd(graphics);
					}
				} else if(this.timeLeft <= 0) {
					if(this.endTimer < 50) {
						++this.endTimer;
						graphics.drawImage(this.loseImage, 88, 104, 3);
					} else {
						this.showLevelEnd(graphics);
						System.out.println("time0=" + this.timeLeft);
					}
				}

				// A menu request made by a key press takes effect here, on the next frame, and is
				// cleared so it fires once.
				if(this.menuRequested) {
					UraniumIncMIDlet.menuScreen.state = 4;
					DisplayUtil.show(UraniumIncMIDlet.menuScreen, false, true, true);
					this.menuRequested = false;
				}

				// Keeps the minimap visible for the whole opening pan.
				if(!this.introScrollDone) {
					this.showMiniMap = true;
				}

				// The minimap sits in the top-right corner (anchor 24), covering x 116 to 176 and
				// y 0 to 80, with a one-pixel frame; its 30-frame timer only counts after the pan.
				if(this.showMiniMap && !this.levelEnded) {
					graphics.drawImage(this.miniMap, 176, 0, 24);
					graphics.setColor(0);
					graphics.drawRect(115, 0, 60, 80);
					if(this.miniMapTimer < 30) {
						if(this.introScrollDone) {
							++this.miniMapTimer;
						}
					} else {
						this.showMiniMap = false;
					}

					// visible area on the mini map
					graphics.setColor(16711680);
					// The map is shrunk 4 times, so the view is 176 / 4 = 44 by 208 / 4 = 52
					// minimap pixels and the scroll offset is divided by 4; at scrollX -64 the box
					// starts at 116 + 16 = 132.
					graphics.drawRect(116 - (this.scrollX >> 2), -(this.scrollY >> 2), 43, 51);
				}

				// ease the view towards the target scroll position
				if(this.targetScrollX < this.scrollX) {
					// The step shrinks by 1 every even frame down to 1, so the view decelerates,
					// and the view snaps to the target when one more step would pass it. From
					// scrollX 0 towards -20 at speed 5, starting on an even frame, the positions
					// run -4, -8, -11, -14, -16, -18, -19, -20.
					if(this.frame % 2 == 0) {
						this.scrollSpeedX = this.scrollSpeedX > 1 ? this.scrollSpeedX - 1 : this.scrollSpeedX;
					}

					this.scrollX -= this.scrollSpeedX;
					if(this.targetScrollX > this.scrollX - this.scrollSpeedX) {
						this.scrollX = this.targetScrollX;
					}
				}

				if(this.targetScrollX > this.scrollX) {
					if(this.frame % 2 == 0) {
						this.scrollSpeedX = this.scrollSpeedX > 1 ? this.scrollSpeedX - 1 : this.scrollSpeedX;
					}

					this.scrollX += this.scrollSpeedX;
					if(this.targetScrollX < this.scrollX + this.scrollSpeedX) {
						this.scrollX = this.targetScrollX;
					}
				}

				if(this.targetScrollY < this.scrollY) {
					if(this.frame % 2 == 0) {
						this.scrollSpeedY = this.scrollSpeedY > 1 ? this.scrollSpeedY - 1 : this.scrollSpeedY;
					}

					this.scrollY -= this.scrollSpeedY;
					if(this.targetScrollY > this.scrollY - this.scrollSpeedY) {
						this.scrollY = this.targetScrollY;
					}
				}

				if(this.targetScrollY > this.scrollY) {
					if(this.frame % 2 == 0) {
						this.scrollSpeedY = this.scrollSpeedY > 1 ? this.scrollSpeedY - 1 : this.scrollSpeedY;
					}

					this.scrollY += this.scrollSpeedY;
					if(this.targetScrollY < this.scrollY + this.scrollSpeedY) {
						this.scrollY = this.targetScrollY;
					}
				}
			}
		} else {
			// Paused: the scene is redrawn as it stands, with no frame advance, belt animation,
			// release or vehicle movement; updateCargo still draws the boxes but moves and scores
			// nothing.
			graphics.drawImage(this.background, this.mapWidth / 2 + this.scrollX, this.mapHeight / 2 + this.scrollY, 3);
			this.drawSmoke(graphics);
			if(this.introTimer >= 50) {
				for(int row = 0; row < this.tracks.length; ++row) {
					for(int col = this.tracks[0].length - 1; col > 0; --col) {
						if(this.tracks[row][col] >= 1 && this.tracks[row][col] <= 8) {
							graphics.drawImage(this.trackImages[this.tracks[row][col] - 1], -118 + this.scrollX + row * 7 + col * 7, 250 + this.scrollY + row * 6 - col * 6, 3);
						}
					}
				}

				for(int row = 0; row < this.tracks.length; ++row) {
					for(int col = this.tracks[0].length - 1; col > 0; --col) {
						if(this.tracks[row][col] == 12) {
							graphics.drawImage(this.junctionImage, -118 + this.scrollX + row * 7 + col * 7, 250 + this.scrollY + row * 6 - col * 6, 3);
							graphics.drawImage(this.arrowImages[1], -118 + this.scrollX + row * 7 + col * 7, 250 + this.scrollY + row * 6 - col * 6, 3);
						} else if(this.tracks[row][col] == 10) {
							graphics.drawImage(this.junctionImage, -118 + this.scrollX + row * 7 + col * 7, 250 + this.scrollY + row * 6 - col * 6, 3);
							graphics.drawImage(this.arrowImages[3], -118 + this.scrollX + row * 7 + col * 7, 250 + this.scrollY + row * 6 - col * 6, 3);
						} else if(this.tracks[row][col] == 9) {
							graphics.drawImage(this.junctionImage, -118 + this.scrollX + row * 7 + col * 7, 250 + this.scrollY + row * 6 - col * 6, 3);
							graphics.drawImage(this.arrowImages[2], -118 + this.scrollX + row * 7 + col * 7, 250 + this.scrollY + row * 6 - col * 6, 3);
						} else if(this.tracks[row][col] == 11) {
							graphics.drawImage(this.junctionImage, -118 + this.scrollX + row * 7 + col * 7, 250 + this.scrollY + row * 6 - col * 6, 3);
							graphics.drawImage(this.arrowImages[0], -118 + this.scrollX + row * 7 + col * 7, 250 + this.scrollY + row * 6 - col * 6, 3);
						}
					}
				}

				if(!this.levelEnded) {
					this.drawSelectedJunction(graphics);
				}

				this.updateCargo(graphics);
				this.drawBoat(graphics);
				this.drawTrain(graphics);
				this.drawTrucks(graphics);
				if(!this.levelEnded) {
					this.drawStationLights(graphics);
				}

				this.drawStatusBar(graphics);
			} else {
				this.drawLevelIntro(graphics);
			}

			// While paused the minimap is drawn without the view box.
			if(this.showMiniMap && this.introTimer >= 50) {
				graphics.drawImage(this.miniMap, 176, 0, 24);
				graphics.setColor(0);
				graphics.drawRect(115, 0, 60, 80);
			}

			// Black strip across the middle of the screen with the pause label centred at 88, 104.
			graphics.setColor(0);
			graphics.fillRect(0, 94, 176, 20);
			UraniumIncMIDlet.font.setColorIndex(2);
			UraniumIncMIDlet.font.drawString(graphics, "=pause=", 88, 104, 3);
		}

		// Checked in both branches, so the transition starts at the end of the first draw after
		// handleKey advanced the level.
		if(this.nextLevelPending) {
			UraniumIncMIDlet.transition.currentScreen = this;
			DisplayUtil.show(UraniumIncMIDlet.transition, false, true, true);
		}
	}

	/**
	 * Draws up to four trucks at fixed bases (191, 151), (206, 134), (223, 119) and (190, 196)
	 * plus their offsets. A truck whose station field holds its id is drawn, and its counter
	 * raised, only on even frames until 5 flashes, then drawn steadily.
	 */
	private void drawTrucks(Graphics graphics) {
		int offsetX;
		int offsetY;
		// No scroll offset when drawing into the minimap image, which is never scrolled.
		if(graphics.equals(this.mapGraphics)) {
			offsetX = 0;
			offsetY = 0;
		} else {
			offsetX = this.scrollX;
			offsetY = this.scrollY;
		}

		if(this.truck1Station == 2) {
			if(this.truck1Blink < 5) {
				if(this.frame % 2 == 0) {
					graphics.drawImage(this.truckImage, 191 + this.truck1X + offsetX, 151 + this.truck1Y + offsetY, 20);
					++this.truck1Blink;
				}
			} else {
				graphics.drawImage(this.truckImage, 191 + this.truck1X + offsetX, 151 + this.truck1Y + offsetY, 20);
			}
		} else {
			graphics.drawImage(this.truckImage, 191 + this.truck1X + offsetX, 151 + this.truck1Y + offsetY, 20);
		}

		// Second truck on level 2 and up (the condition reduces to level >= 2), third on levels 3
		// to 5 and 7 up, fourth on level 5 and 8 up, the same trucks startLevel moves onto the
		// map.
		if(this.level >= 2 && this.level <= 5 || this.level >= 6) {
			if(this.truck2Station == 3) {
				if(this.truck2Blink < 5) {
					if(this.frame % 2 == 0) {
						graphics.drawImage(this.truckImage, 206 + this.truck2X + offsetX, 134 + this.truck2Y + offsetY, 20);
						++this.truck2Blink;
					}
				} else {
					graphics.drawImage(this.truckImage, 206 + this.truck2X + offsetX, 134 + this.truck2Y + offsetY, 20);
				}
			} else {
				graphics.drawImage(this.truckImage, 206 + this.truck2X + offsetX, 134 + this.truck2Y + offsetY, 20);
			}
		}

		if(this.level >= 3 && this.level <= 5 || this.level >= 7) {
			if(this.truck3Station == 4) {
				if(this.truck3Blink < 5) {
					if(this.frame % 2 == 0) {
						graphics.drawImage(this.truckImage, 223 + this.truck3X + offsetX, 119 + this.truck3Y + offsetY, 20);
						++this.truck3Blink;
					}
				} else {
					graphics.drawImage(this.truckImage, 223 + this.truck3X + offsetX, 119 + this.truck3Y + offsetY, 20);
				}
			} else {
				graphics.drawImage(this.truckImage, 223 + this.truck3X + offsetX, 119 + this.truck3Y + offsetY, 20);
			}
		}

		if(this.level == 5 || this.level >= 8) {
			if(this.truck4Station == 8) {
				if(this.truck4Blink >= 5) {
					graphics.drawImage(this.truckImage, 190 + this.truck4X + offsetX, 196 + this.truck4Y + offsetY, 20);
					return;
				}

				if(this.frame % 2 == 0) {
					graphics.drawImage(this.truckImage, 190 + this.truck4X + offsetX, 196 + this.truck4Y + offsetY, 20);
					++this.truck4Blink;
					return;
				}
			} else {
				graphics.drawImage(this.truckImage, 190 + this.truck4X + offsetX, 196 + this.truck4Y + offsetY, 20);
			}
		}
	}

	/**
	 * Boat at base (17, 195) plus its offsets, centred by anchor 3; it blinks after a delivery the
	 * same way the trucks do.
	 */
	private void drawBoat(Graphics graphics) {
		int offsetX;
		int offsetY;
		if(graphics.equals(this.mapGraphics)) {
			offsetX = 0;
			offsetY = 0;
		} else {
			offsetX = this.scrollX;
			offsetY = this.scrollY;
		}

		if(this.boatStation == 1) {
			if(this.boatBlink >= 5) {
				graphics.drawImage(this.boatImage, 17 + this.boatX + offsetX, 195 + this.boatY + offsetY, 3);
				return;
			}

			if(this.frame % 2 == 0) {
				graphics.drawImage(this.boatImage, 17 + this.boatX + offsetX, 195 + this.boatY + offsetY, 3);
				++this.boatBlink;
				return;
			}
		} else {
			graphics.drawImage(this.boatImage, 17 + this.boatX + offsetX, 195 + this.boatY + offsetY, 3);
		}
	}

	/**
	 * Draws the locomotive, first wagon, locomotive smoke and, when wagonCount is 2, the second
	 * wagon, all sharing trainX and bottom-anchored at map y 280; wagons blink after deliveries,
	 * the locomotive never does.
	 */
	private void drawTrain(Graphics graphics) {
		int offsetX;
		int offsetY;
		if(graphics.equals(this.mapGraphics)) {
			offsetX = 0;
			offsetY = 0;
		} else {
			offsetX = this.scrollX;
			offsetY = this.scrollY;
		}

		graphics.drawImage(this.trainImage, 45 + this.trainX + offsetX, offsetY + 280, 36);
		if(this.wagon1Station == 5) {
			if(this.wagon1Blink < 5) {
				if(this.frame % 2 == 0) {
					graphics.drawImage(this.wagonImage, 94 + this.trainX + offsetX, offsetY + 280, 36);
					++this.wagon1Blink;
				}
			} else {
				graphics.drawImage(this.wagonImage, 94 + this.trainX + offsetX, offsetY + 280, 36);
			}
		} else {
			graphics.drawImage(this.wagonImage, 94 + this.trainX + offsetX, offsetY + 280, 36);
		}

		// The smoke frame alternates every 3 frames, the same rhythm as drawSmoke.
		if(this.frame % 6 < 3) {
			graphics.drawImage(this.trainSmokeImages[0], 64 + this.trainX + offsetX, offsetY + 248, 36);
		} else {
			graphics.drawImage(this.trainSmokeImages[1], 64 + this.trainX + offsetX, offsetY + 248, 36);
		}

		if(this.wagonCount == 2) {
			if(this.wagon2Station == 6) {
				if(this.wagon2Blink >= 5) {
					graphics.drawImage(this.wagonImage, 153 + this.trainX + offsetX, offsetY + 280, 36);
					return;
				}

				if(this.frame % 2 == 0) {
					graphics.drawImage(this.wagonImage, 153 + this.trainX + offsetX, offsetY + 280, 36);
					++this.wagon2Blink;
					return;
				}
			} else {
				graphics.drawImage(this.wagonImage, 153 + this.trainX + offsetX, offsetY + 280, 36);
			}
		}
	}

	// position of the junction at (row, col) in the list of junctions, in grid order
	private int junctionIndex(int row, int col) {
		// Counts junction cells row by row until (row, col) is reached; the count minus one
		// indexes junctionCells and junctionDirections. For level 1, row 13, column 26 is the
		// third junction scanned and gives 2. If the cell is not a junction the scan runs to the
		// end and returns the last junction's index, or -1 when there are none.
		int index = -1;
		boolean found = false;

		// The inner break only leaves the column loop; the found test ends the row loop.
		for(int r = 0; r < 29 && !found; ++r) {
			for(int c = 0; c < 40; ++c) {
				if(this.junctionStates[r][c] >= 0) {
					++index;
					if(r == row && c == col) {
						found = true;
						break;
					}
				}
			}
		}

		return index;
	}

	/**
	 * Sets scroll targets that put the selected junction at the screen centre (88, 104), clamped
	 * to 0 to -64 and 0 to -112, then shows the minimap and restarts the easing at speed 5. Row 9,
	 * column 20 maps to x 85 and y 184: 85 is below 88 so targetScrollX is 0, and targetScrollY is
	 * -(184 - 104) = -80.
	 */
	private void scrollToSelection() {
		if(!this.levelEnded) {
			int x = -118 + 7 * this.junctionCells[this.junctionIndex(this.selectedRow, this.selectedColumn)][0] + 7 * this.junctionCells[this.junctionIndex(this.selectedRow, this.selectedColumn)][1];
			if(x >= 88) {
				if(x - 88 < 64) {
					this.targetScrollX = -(x - 88);
				} else {
					this.targetScrollX = -64;
				}
			} else {
				this.targetScrollX = 0;
			}

			int y = 250 + 6 * this.junctionCells[this.junctionIndex(this.selectedRow, this.selectedColumn)][0] - 6 * this.junctionCells[this.junctionIndex(this.selectedRow, this.selectedColumn)][1];
			if(y >= 104) {
				if(y - 104 < 112) {
					this.targetScrollY = -(y - 104);
				} else {
					this.targetScrollY = -112;
				}
			} else {
				this.targetScrollY = 0;
			}

			this.showMiniMap = true;
			this.miniMapTimer = 0;
			this.scrollSpeedX = 5;
			this.scrollSpeedY = 5;
		}
	}

	/**
	 * Handles one key press: keys 2, 4, 6 and 8 (codes 50, 52, 54, 56) and their negative partners
	 * move the selection, 5 (53) or -5 switches the selected junction, and * (42) or -6 and # (35)
	 * or -7 change meaning once the summary is shown.
	 */
	public final void handleKey(int keyCode) {
		boolean searchNearest = true;
		int key = 0;
		// While paused or during the opening pan every code except -7 and 35 becomes 0, which
		// matches no case, so unpausing stays possible and everything else is ignored.
		if(!this.paused && this.introScrollDone || keyCode == -7 || keyCode == 35) {
			key = keyCode;
		}

		switch(key) {
		case -7:
		case 35:
			// On the summary this key, labelled Menu at the bottom right, toggles a menu request;
			// during play it toggles pause.
			if(this.levelEnded) {
				this.menuRequested = !this.menuRequested;
				return;
			}
			this.paused = !this.paused;
			return;
		case -6:
		case 42:
			// On the summary this key, labelled Next, banks the time bonus, then opens the final
			// screen after level 10 or a lost level (timeLeft 0), or raises the level and runs
			// startLevel before draw shows the transition. During play it toggles a menu request.
			if(this.levelEnded) {
				this.score += this.timeBonus;
				if(this.level == 10) {
					openFinalScreen();
				} else if(this.timeLeft == 0) {
					openFinalScreen();
				} else {
					this.nextLevelPending = true;
					++this.level;
					this.startLevel();
					System.out.println("time=" + this.timeLeft);
				}

				// Cleared in every case so the following level starts without the summary.
				this.levelEnded = false;
				return;
			}
			this.menuRequested = !this.menuRequested;
			return;
		case -5:
		case 53:
			// switch the selected junction to its next available exit
			this.junctionStates[this.selectedRow][this.selectedColumn] = this.junctionStates[this.selectedRow][this.selectedColumn] < 3 ? this.junctionStates[this.selectedRow][this.selectedColumn] + 1 : 0;

			// Advances the exit slot, wrapping 3 to 0 and skipping empty slots; every junction
			// needs at least one exit for this loop to end. Level 1's junction at row 9, column 26
			// has exits 9, 10, 0, 0: from slot 1 (code 10) one press steps through 2 and 3 and
			// stops on slot 0, code 9.
			while(this.junctionDirections[this.junctionIndex(this.selectedRow, this.selectedColumn)][this.junctionStates[this.selectedRow][this.selectedColumn]] == 0) {
				this.junctionStates[this.selectedRow][this.selectedColumn] = this.junctionStates[this.selectedRow][this.selectedColumn] < 3 ? this.junctionStates[this.selectedRow][this.selectedColumn] + 1 : 0;
			}

			// Writes the chosen exit code into the junction's tracks cell, which both the arrow
			// drawing and cargo movement read.
			this.tracks[this.junctionCells[this.junctionIndex(this.selectedRow, this.selectedColumn)][0]][this.junctionCells[this.junctionIndex(this.selectedRow, this.selectedColumn)][1]] = this.junctionDirections[this.junctionIndex(this.selectedRow, this.selectedColumn)][this.junctionStates[this.selectedRow][this.selectedColumn]];
			break;
		case -4:
		case 54:
			if(this.cursorColumn < this.tracks[0].length) {
				++this.cursorColumn;
			}

			// First choice: the next junction further along the same row towards higher columns.
			for(int col = this.selectedColumn; col < 40; ++col) {
				if(this.selectedColumn != col && this.junctionStates[this.selectedRow][col] >= 0) {
					this.selectedColumn = col;
					searchNearest = false;
					break;
				}
			}

			// Otherwise scan the higher columns in turn; in the first column holding any junction
			// take the row nearest the current one, the smaller row number on a tie because of the
			// strict comparison, and shift selectedRow by that distance. In level 1 from row 9,
			// column 26, columns 27 to 29 are empty and column 30 has a junction at row 13, so the
			// selection moves there.
			if(searchNearest) {
				int bestDistance = 999;
				boolean done = false;
				boolean found = false;
				boolean below = false;

				for(int col = this.selectedColumn + 1; col < 40 && !done; ++col) {
					for(int row = 0; row < 29; ++row) {
						if(this.junctionStates[row][col] >= 0 && Math.abs(this.selectedRow - row) < bestDistance) {
							bestDistance = Math.abs(this.selectedRow - row);
							this.selectedColumn = col;
							below = this.selectedRow - row <= 0;
							found = true;
						}

						// Row 28 is the last row, so the choice is made only after the whole
						// column has been compared.
						if(found && row == 28) {
							if(below) {
								this.selectedRow += bestDistance;
							} else {
								this.selectedRow -= bestDistance;
							}

							done = true;
							break;
						}
					}
				}
			}

			// Recentres even when nothing was found, which also brings the minimap back.
			this.scrollToSelection();
			return;
		case -3:
		case 52:
			if(this.cursorColumn > 0) {
				--this.cursorColumn;
			}

			// Same search towards lower columns; column 0 is never considered.
			for(int col = this.selectedColumn; col > 0; --col) {
				if(this.selectedColumn != col && this.junctionStates[this.selectedRow][col] >= 0) {
					this.selectedColumn = col;
					searchNearest = false;
					break;
				}
			}

			if(searchNearest) {
				int bestDistance = 999;
				boolean done = false;
				boolean found = false;
				boolean below = false;

				for(int col = this.selectedColumn - 1; col > 0 && !done; --col) {
					for(int row = 0; row < 29; ++row) {
						if(this.junctionStates[row][col] >= 0 && Math.abs(this.selectedRow - row) < bestDistance) {
							bestDistance = Math.abs(this.selectedRow - row);
							this.selectedColumn = col;
							below = this.selectedRow - row <= 0;
							found = true;
						}

						if(found && row == 28) {
							if(below) {
								this.selectedRow += bestDistance;
							} else {
								this.selectedRow -= bestDistance;
							}

							done = true;
							break;
						}
					}
				}
			}

			this.scrollToSelection();
			return;
		case -2:
		case 56:
			if(this.cursorRow < this.tracks.length) {
				++this.cursorRow;
			}

			// Moving to higher rows mirrors the horizontal search with rows and columns swapped:
			// same column first, then the nearest column in the first higher row holding a
			// junction.
			for(int row = this.selectedRow; row < 29; ++row) {
				if(this.selectedRow != row && this.junctionStates[row][this.selectedColumn] >= 0) {
					this.selectedRow = row;
					searchNearest = false;
					break;
				}
			}

			if(searchNearest) {
				int bestDistance = 999;
				boolean done = false;
				boolean found = false;
				boolean right = false;

				for(int row = this.selectedRow + 1; row < 29 && !done; ++row) {
					for(int col = 0; col < 40; ++col) {
						if(this.junctionStates[row][col] >= 0 && Math.abs(this.selectedColumn - col) < bestDistance) {
							bestDistance = Math.abs(this.selectedColumn - col);
							this.selectedRow = row;
							right = this.selectedColumn - col <= 0;
							found = true;
						}

						if(found && col == 39) {
							if(right) {
								this.selectedColumn += bestDistance;
							} else {
								this.selectedColumn -= bestDistance;
							}

							done = true;
							break;
						}
					}
				}
			}

			this.scrollToSelection();
			return;
		case -1:
		case 50:
			if(this.cursorRow > 0) {
				--this.cursorRow;
			}

			// Search towards lower rows; row 0 is never considered.
			for(int row = this.selectedRow; row > 0; --row) {
				if(this.selectedRow != row && this.junctionStates[row][this.selectedColumn] >= 0) {
					this.selectedRow = row;
					searchNearest = false;
					break;
				}
			}

			if(searchNearest) {
				int bestDistance = 999;
				boolean done = false;
				boolean found = false;
				boolean right = false;

				for(int row = this.selectedRow - 1; row > 0 && !done; --row) {
					for(int col = 0; col < 40; ++col) {
						if(this.junctionStates[row][col] >= 0 && Math.abs(this.selectedColumn - col) < bestDistance) {
							bestDistance = Math.abs(this.selectedColumn - col);
							this.selectedRow = row;
							right = this.selectedColumn - col <= 0;
							found = true;
						}

						if(found && col == 39) {
							if(right) {
								this.selectedColumn += bestDistance;
							} else {
								this.selectedColumn -= bestDistance;
							}

							done = true;
							break;
						}
					}
				}
			}

			this.scrollToSelection();
			return;
		// Keys 0, 1 and 3 do nothing.
		case 48:
		case 49:
		case 51:
			return;
		default:
			break;
		}
	}

	/**
	 * Marks the level as ended and draws the summary: per-colour delivery counts, time bonus,
	 * score and score plus bonus, with Next and Menu labels in the bottom corners.
	 */
	private void showLevelEnd(Graphics g) {
		// From the next frame this stops the clock, hides the selection and lamps, and switches
		// the soft-key meanings in handleKey.
		this.levelEnded = true;
		g.setColor(0);
		g.fillRect(0, 188, 176, 20);
		g.drawImage(this.summaryBackground, 88, 104, 3);
		UraniumIncMIDlet.font.setColorIndex(2);
		UraniumIncMIDlet.font.drawString(g, "Next", 0, 200, 36);
		UraniumIncMIDlet.font.drawString(g, "Menu", 176, 200, 40);
		UraniumIncMIDlet.font.setColorIndex(2);
		// Counts are listed as blue, green, purple, red, yellow and orange, 22 pixels apart.
		UraniumIncMIDlet.font.drawString(g, "X " + this.blueCount, 110, 22, 3);
		UraniumIncMIDlet.font.drawString(g, "X " + this.greenCount, 110, 44, 3);
		UraniumIncMIDlet.font.drawString(g, "X " + this.purpleCount, 110, 66, 3);
		UraniumIncMIDlet.font.drawString(g, "X " + this.redCount, 110, 88, 3);
		UraniumIncMIDlet.font.drawString(g, "X " + this.yellowCount, 110, 110, 3);
		UraniumIncMIDlet.font.drawString(g, "X " + this.orangeCount, 110, 132, 3);
		UraniumIncMIDlet.font.drawString(g, String.valueOf(this.timeBonus), 110, 154, 3);
		// delivery accuracy in percent, computed in fixed point; the result is not shown
		int total = NumberUtil.toFixed(this.wrongDeliveries + this.rightDeliveries);
		int right = NumberUtil.toFixed(this.rightDeliveries);
		int ratio;
		if(total != 0) {
			ratio = NumberUtil.divide(right, total);
		} else {
			ratio = 0;
		}

		NumberUtil.toInt(NumberUtil.multiply(ratio, NumberUtil.toFixed(100)));
		// Score here does not yet include the bonus; handleKey adds it when Next is chosen, and
		// the last line previews that sum.
		UraniumIncMIDlet.font.drawString(g, String.valueOf(this.score), 110, 176, 3);
		UraniumIncMIDlet.font.drawString(g, String.valueOf(this.score + this.timeBonus), 110, 198, 3);
	}

	/**
	 * Switches the display to the menu screen with state 13.
	 */
	private static void openFinalScreen() {
		UraniumIncMIDlet.menuScreen.state = 13;
		DisplayUtil.show(UraniumIncMIDlet.menuScreen, false, true, true);
	}

	/**
	 * Builds the grid for the current level, points every junction at its first available exit,
	 * and resets clock, vehicle offsets, blink counters, tallies and scroll; score and level are
	 * kept, so they carry across levels.
	 */
	public final void startLevel() {
		// Clears the previous level's stations so they do not get lamps on this level.
		this.stationCargoTypes.clear();
		this.buildLevel();

		// point every junction at its first available exit
		for(int row = 0; row < this.junctionStates.length; ++row) {
			for(int col = 0; col < this.junctionStates[row].length; ++col) {
				// Starts from slot 1 and wraps, so a junction's first exit is the first nonzero of
				// slots 1, 2, 3, 0; level 1's junction at row 9, column 26 starts on code 10. Each
				// junction needs at least one exit for the loop to end.
				if(this.junctionStates[row][col] == 0) {
					this.junctionStates[row][col] = this.junctionStates[row][col] < 3 ? this.junctionStates[row][col] + 1 : 0;

					while(this.junctionDirections[this.junctionIndex(row, col)][this.junctionStates[row][col]] == 0) {
						this.junctionStates[row][col] = this.junctionStates[row][col] < 3 ? this.junctionStates[row][col] + 1 : 0;
					}

					this.tracks[this.junctionCells[this.junctionIndex(row, col)][0]][this.junctionCells[this.junctionIndex(row, col)][1]] = this.junctionDirections[this.junctionIndex(row, col)][this.junctionStates[row][col]];
				}
			}
		}

		// Both timers restart, so draw shows the level number again and the end-of-level logic can
		// run once more.
		this.endTimer = 0;
		this.introTimer = 0;
		// Time limits in clock ticks; the time bonus in draw uses the same table.
		switch(this.level) {
		case 1:
		case 2:
			this.timeLeft = 120;
			break;
		case 3:
			this.timeLeft = 180;
			break;
		case 4:
			this.timeLeft = 200;
			break;
		case 5:
			this.timeLeft = 210;
			break;
		case 6:
			this.timeLeft = 300;
			break;
		case 7:
			this.timeLeft = 400;
			break;
		case 8:
			this.timeLeft = 500;
			break;
		case 9:
			this.timeLeft = 650;
			break;
		case 10:
			this.timeLeft = 800;
			break;
		default:
			break;
		}

		// No delivery has happened yet, so no vehicle blinks or departs.
		this.activeStation = 0;
		this.boatStation = 0;
		this.truck1Station = 0;
		this.truck2Station = 0;
		this.truck3Station = 0;
		this.truck4Station = 0;
		this.wagon1Station = 0;
		this.wagon2Station = 0;
		// 250 keeps an unused truck outside the map; the switch below brings the level's trucks to
		// their bases.
		this.truck1X = 250;
		this.truck2X = 250;
		this.truck3X = 250;
		this.truck4X = 250;
		this.truck1Y = 0;
		this.truck2Y = 0;
		this.truck3Y = 0;
		this.truck4Y = 0;
		switch(this.level) {
		case 1:
			this.truck1X = 0;
			break;
		case 2:
			this.truck1X = 0;
			this.truck2X = 0;
			break;
		case 3:
			this.truck1X = 0;
			this.truck2X = 0;
			this.truck3X = 0;
			break;
		case 4:
			this.truck1X = 0;
			this.truck2X = 0;
			this.truck3X = 0;
			break;
		case 5:
			this.truck1X = 0;
			this.truck2X = 0;
			this.truck3X = 0;
			this.truck4X = 0;
			break;
		case 6:
			this.truck1X = 0;
			this.truck2X = 0;
			break;
		case 7:
			this.truck1X = 0;
			this.truck2X = 0;
			this.truck3X = 0;
			break;
		case 8:
			this.truck1X = 0;
			this.truck2X = 0;
			this.truck3X = 0;
			this.truck4X = 0;
			break;
		case 9:
			this.truck1X = 0;
			this.truck2X = 0;
			this.truck3X = 0;
			this.truck4X = 0;
			break;
		case 10:
			this.truck1X = 0;
			this.truck2X = 0;
			this.truck3X = 0;
			this.truck4X = 0;
			break;
		default:
			break;
		}

		this.boatX = 0;
		this.boatY = 0;
		this.trainX = 0;
		this.trainY = 0;
		// -2 gives the departing train its one-pixel back-up before it accelerates.
		this.trainSpeed = -2;
		this.paused = false;
		this.cursorColumn = 26;
		this.cursorRow = 0;
		this.frame = 0;
		this.wagon1Blink = 0;
		this.wagon2Blink = 0;
		this.truck1Blink = 0;
		this.truck2Blink = 0;
		this.truck3Blink = 0;
		this.truck4Blink = 0;
		this.boatBlink = 0;
		this.redCount = 0;
		this.greenCount = 0;
		this.blueCount = 0;
		this.yellowCount = 0;
		this.purpleCount = 0;
		this.orangeCount = 0;
		this.wrongDeliveries = 0;
		this.rightDeliveries = 0;
		this.timeBonus = 0;
		// Scroll, targets and speeds at 0 start the opening pan from the origin and keep the
		// easing still until a selection move sets speed 5.
		this.scrollX = 0;
		this.scrollY = 0;
		this.targetScrollX = 0;
		this.targetScrollY = 0;
		this.scrollSpeedX = 0;
		this.scrollSpeedY = 0;
		// Restarts the opening pan, which also holds back keys other than pause until it ends.
		this.introScrollDone = false;
	}

	/**
	 * Puts a new inactive cargo of the given type, constructed with this level, into a slot and
	 * counts it as waiting; the release step in draw activates it later. The slot must be below
	 * 25, and any cargo already there is replaced.
	 */
	private void spawnCargo(int slot, int cargoType) {
		this.cargos[slot] = new Cargo(this, cargoType);
		this.cargos[slot].active = false;
		++this.waitingCargo;
	}

	/**
	 * Shows the level background with the level number: level 10 as two digit images at x 63 and
	 * 108, any other level as one digit at the centre, which needs a level below 10.
	 */
	private void drawLevelIntro(Graphics graphics) {
		graphics.drawImage(this.levelBackground, 88, 104, 3);
		if(this.level / 10 == 1) {
			graphics.drawImage(this.levelDigits[this.level / 10], 63, 114, 3);
			graphics.drawImage(this.levelDigits[this.level - this.level / 10 * 10], 108, 114, 3);
			return;
		}

		graphics.drawImage(this.levelDigits[this.level], 88, 114, 3);
	}

	/**
	 * For each cargo slot: places a just-released box, steps active cargo one cell every 8 frames,
	 * draws the boxes, and scores any cargo whose last recorded cell is a station.
	 */
	private void updateCargo(Graphics graphics) {
		for(int i = 0; i < this.cargos.length; ++i) {
			if(this.cargos[i] != null) {
				Cargo cargo = this.cargos[i];
				if(cargo.active) {
					// The box appears on the entry cell, row 0, column 26, on the frame the
					// release step flags it.
					if(cargo.spawnPending) {
						cargo.owner.boxes[0][26] = cargo.type;
						cargo.spawnPending = false;
					}

					// move one cell along the track every 8 frames if the next cell is free
					if(cargo.owner.frame % 8 == 0 && !cargo.owner.paused) {
						// Cargo keeps its column relative to 26, the entry column, so the grid
						// column is 26 + cargo.column. cellRow and cellColumn record the cell read
						// on this step and are what the station test below uses, so a cargo that
						// steps onto a station is scored on its next step tick.
						int track = cargo.owner.tracks[cargo.row][26 + cargo.column];
						cargo.cellRow = cargo.row;
						cargo.cellColumn = 26 + cargo.column;
						// Belts and junctions share moves: 1, 2, 9 go to column - 1; 3, 4, 10 to
						// row + 1; 5, 6, 11 to column + 1; 7, 8, 12 to row - 1. Any other code,
						// stations included, holds the cargo still. The neighbour reads assume
						// every layout keeps cargo inside the 29 by 40 grid.
						switch(track) {
						case 1:
						case 2:
						case 9:
							if(cargo.owner.boxes[cargo.cellRow][cargo.cellColumn - 1] == 0) {
								// Clears the old cell before moving and writes the type into the
								// new one, so each moving cargo occupies exactly one cell of
								// boxes.
								cargo.owner.boxes[cargo.row][26 + cargo.column] = 0;
								--cargo.column;
								cargo.owner.boxes[cargo.row][26 + cargo.column] = cargo.type;
							}
							break;
						case 3:
						case 4:
						case 10:
							if(cargo.owner.boxes[cargo.cellRow + 1][cargo.cellColumn] == 0) {
								cargo.owner.boxes[cargo.row][26 + cargo.column] = 0;
								++cargo.row;
								cargo.owner.boxes[cargo.row][26 + cargo.column] = cargo.type;
							}
							break;
						case 5:
						case 6:
						case 11:
							if(cargo.owner.boxes[cargo.cellRow][cargo.cellColumn + 1] == 0) {
								cargo.owner.boxes[cargo.row][26 + cargo.column] = 0;
								++cargo.column;
								cargo.owner.boxes[cargo.row][26 + cargo.column] = cargo.type;
							}
							break;
						case 7:
						case 8:
						case 12:
							if(cargo.owner.boxes[cargo.cellRow - 1][cargo.cellColumn] == 0) {
								cargo.owner.boxes[cargo.row][26 + cargo.column] = 0;
								--cargo.row;
								cargo.owner.boxes[cargo.row][26 + cargo.column] = cargo.type;
							}
							break;
						default:
							break;
						}
					}

					// Runs once for each active cargo and draws every occupied cell, 5 pixels
					// higher than the belt under it, in the same back-to-front order as the belts;
					// the sprite index is type minus 21.
					for(int row = 0; row < cargo.owner.boxes.length; ++row) {
						for(int col = cargo.owner.boxes[0].length - 1; col > 0; --col) {
							if(cargo.owner.boxes[row][col] >= 21 && cargo.owner.boxes[row][col] <= 30) {
								graphics.drawImage(cargo.owner.boxImages[cargo.owner.boxes[row][col] - 21], -118 + cargo.owner.scrollX + row * 7 + col * 7, 245 + cargo.owner.scrollY + row * 6 - col * 6, 3);
							}
						}
					}
				}

				// the cargo reached a station
				if(this.tracks[this.cargos[i].cellRow][this.cargos[i].cellColumn] >= 20 && !this.paused) {
					// Matching type means the right station: 50 points, a colour tally, the box
					// removed, the station's vehicle set blinking, and at zero demand the cell
					// closed with code 20 so later arrivals there score as wrong.
					if(this.tracks[this.cargos[i].cellRow][this.cargos[i].cellColumn] == this.cargos[i].type) {
						this.score += 50;
						++this.rightDeliveries;
						switch(this.cargos[i].type) {
						case 21:
							++this.redCount;
							break;
						case 22:
							++this.greenCount;
							break;
						case 23:
							++this.blueCount;
							break;
						case 24:
							++this.yellowCount;
							break;
						case 25:
							++this.purpleCount;
							break;
						case 26:
							++this.orangeCount;
							break;
						default:
							break;
						}

						this.boxes[this.cargos[i].cellRow][this.cargos[i].cellColumn] = 0;
						// stationIds picks the vehicle whose demand falls; it also becomes
						// activeStation, the only vehicle draw will move.
						this.activeStation = this.stationIds[this.cargos[i].cellRow][this.cargos[i].cellColumn];
						switch(this.activeStation) {
						case 1:
							// Demand never goes below 0.
							if(this.boatDemand > 0) {
								--this.boatDemand;
							}

							this.boatStation = this.activeStation;
							this.boatBlink = 0;
							if(this.boatDemand == 0) {
								this.tracks[this.cargos[i].cellRow][this.cargos[i].cellColumn] = 20;
							}
							break;
						case 2:
							if(this.truck1Demand > 0) {
								--this.truck1Demand;
							}

							this.truck1Station = this.activeStation;
							this.truck1Blink = 0;
							if(this.truck1Demand == 0) {
								this.tracks[this.cargos[i].cellRow][this.cargos[i].cellColumn] = 20;
							}
							break;
						case 3:
							if(this.truck2Demand > 0) {
								--this.truck2Demand;
							}

							this.truck2Station = this.activeStation;
							this.truck2Blink = 0;
							if(this.truck2Demand == 0) {
								this.tracks[this.cargos[i].cellRow][this.cargos[i].cellColumn] = 20;
							}
							break;
						case 4:
							if(this.truck3Demand > 0) {
								--this.truck3Demand;
							}

							this.truck3Station = this.activeStation;
							this.truck3Blink = 0;
							if(this.truck3Demand == 0) {
								this.tracks[this.cargos[i].cellRow][this.cargos[i].cellColumn] = 20;
							}
							break;
						case 5:
							if(this.wagon1Demand > 0) {
								--this.wagon1Demand;
							}

							this.wagon1Station = this.activeStation;
							this.wagon1Blink = 0;
							if(this.wagon1Demand == 0) {
								this.tracks[this.cargos[i].cellRow][this.cargos[i].cellColumn] = 20;
							}
							break;
						case 6:
							if(this.wagon2Demand > 0) {
								--this.wagon2Demand;
							}

							this.wagon2Station = this.activeStation;
							this.wagon2Blink = 0;
							if(this.wagon2Demand == 0) {
								this.tracks[this.cargos[i].cellRow][this.cargos[i].cellColumn] = 20;
							}
							break;
						case 8:
							if(this.truck4Demand > 0) {
								--this.truck4Demand;
							}

							this.truck4Station = this.activeStation;
							this.truck4Blink = 0;
							if(this.truck4Demand == 0) {
								this.tracks[this.cargos[i].cellRow][this.cargos[i].cellColumn] = 20;
							}
							break;
						default:
							break;
						}

						// Level 1 has one wagon, so the first wagon's demand alone frees the
						// train; otherwise both wagon demands must reach 0.
						if(this.level == 1 && this.wagon1Demand == 0) {
							this.wagonsToFill = 0;
						} else if(this.wagon1Demand == 0 && this.wagon2Demand == 0) {
							this.wagonsToFill = 0;
						}

						// The slot is emptied, so this cargo is never released again.
						--this.remainingCargo;
						this.cargos[i].active = false;
						this.cargos[i] = null;
					} else {
						// Wrong station: 20 points off with the score floored at 0, so 70 becomes
						// 50 and 15 becomes 0; the box is removed and a fresh cargo of the same
						// type goes back into the same slot to be released again.
						if(this.score >= 20) {
							this.score -= 20;
						} else {
							this.score = 0;
						}

						++this.wrongDeliveries;
						this.boxes[this.cargos[i].cellRow][this.cargos[i].cellColumn] = 0;
						this.cargos[i].active = false;
						// The type argument is read from the old cargo before spawnCargo replaces
						// it.
						this.spawnCargo(i, this.cargos[i].type);
					}
				}
			}
		}
	}

	/**
	 * Loads every sprite from resources when the screen is shown; on level 1 it also builds the
	 * minimap, which reads the grid that startLevel must already have built.
	 */
	public final void loadImages() {
		this.arrowImages = new Image[4];
		this.selectedArrowImages = new Image[4];
		this.boxImages = new Image[6];
		this.trackImages = new Image[8];
		// Plain and selected arrows share numbering: index i loads arrow i + 1.
		for(int i = 0; i < this.arrowImages.length; i++) {
			this.arrowImages[i] = ImageLoader.load("/arrow" + (i + 1) + ".png");
			this.selectedArrowImages[i] = ImageLoader.load("/select/arrow" + (i + 1) + ".png");
		}
		// Box order red, green, blue, yellow, purple, orange matches cargo types 21 to 26, because
		// updateCargo indexes by type minus 21.
		for(int i = 0; i < this.boxImages.length; i++) {
			switch(i) {
			case 0:
				this.boxImages[i] = ImageLoader.load("/box_red.png");
				break;
			case 1:
				this.boxImages[i] = ImageLoader.load("/box_green.png");
				break;
			case 2:
				this.boxImages[i] = ImageLoader.load("/box_blue.png");
				break;
			case 3:
				this.boxImages[i] = ImageLoader.load("/box_yellow.png");
				break;
			case 4:
				this.boxImages[i] = ImageLoader.load("/box_purple.png");
				break;
			case 5:
				this.boxImages[i] = ImageLoader.load("/box_orange.png");
				break;
			default:
				break;
			}
		}
		this.yellowLight = ImageLoader.load("/light/yellow.png");
		this.greenLight = ImageLoader.load("/light/green.png");
		this.redLight = ImageLoader.load("/light/red.png");
		this.blueLight = ImageLoader.load("/light/blue.png");
		this.purpleLight = ImageLoader.load("/light/purple.png");
		this.orangeLight = ImageLoader.load("/light/orange.png");
		this.blackLight = ImageLoader.load("/light/black.png");
		// Index i serves track code i + 1: indices 0 and 1 for codes 1 and 2, 2 and 3 for codes 3
		// and 4, 4 and 5 for codes 5 and 6, 6 and 7 for codes 7 and 8.
		for(int i = 0; i < this.trackImages.length; i++) {
			if(i >= 6) {
				if(i == 6) {
					this.trackImages[i] = ImageLoader.load("/transU1.png");
				} else {
					this.trackImages[i] = ImageLoader.load("/transD2.png");
				}
			} else if(i >= 4) {
				if(i == 4) {
					this.trackImages[i] = ImageLoader.load("/transR1.png");
				} else {
					this.trackImages[i] = ImageLoader.load("/transL2.png");
				}
			} else if(i >= 2) {
				this.trackImages[i] = ImageLoader.load("/transD" + (i - 1) + ".png");
			} else if(i >= 0) {
				this.trackImages[i] = ImageLoader.load("/transL" + (i + 1) + ".png");
			}
		}
		this.boatImage = ImageLoader.load("/boat.png");
		this.junctionImage = ImageLoader.load("/dir.png");
		this.selectedJunctionImage = ImageLoader.load("/select/dir.png");
		this.background = ImageLoader.load("/gamebg.png");
		this.trainImage = ImageLoader.load("/train.png");
		this.wagonImage = ImageLoader.load("/train_box.png");
		this.truckImage = ImageLoader.load("/truck.png");
		this.levelDigits = new Image[10];
		this.levelBackground = ImageLoader.load("/level/bg.png");
		this.digits = new Image[10];
		// Both digit sets hold ten images, 0 to 9, indexed by digit value.
		for(int i = 0; i < this.levelDigits.length; i++) {
			this.levelDigits[i] = ImageLoader.load("/level/" + i + ".png");
			this.digits[i] = ImageLoader.load("/nos/" + i + ".png");
		}
		this.colorBackground = ImageLoader.load("/colorbg.png");
		this.levelUpImage = ImageLoader.load("/level-up.png");
		this.loseImage = ImageLoader.load("/go_lose.png");
		this.winImage = ImageLoader.load("/go_win.png");
		this.summaryBackground = ImageLoader.load("/sbg.png");
		this.smokeImages = new Image[2];
		this.trainSmokeImages = new Image[2];
		for(int i = 0; i < this.smokeImages.length; i++) {
			this.smokeImages[i] = ImageLoader.load("/smoke" + i + ".png");
			this.trainSmokeImages[i] = ImageLoader.load("/train_smoke" + i + ".png");
		}
		this.levelLabel = ImageLoader.load("/txt_level.png");
		this.scoreLabel = ImageLoader.load("/txt_score.png");
		this.timeLabel = ImageLoader.load("/txt_time.png");
		// Later levels rebuild the minimap in buildLevel instead.
		if(this.level == 1) {
			this.miniMap = this.createMiniMap();
		}
	}

	public final void onShow() {
		loadImages();
	}

	/**
	 * Drops images on hide; the grid, score and level stay, so the level carries on at the next
	 * show.
	 */
	public final void onHide() {
		releaseImages();
	}

	/**
	 * Nulls the image references so they can be collected and asks for a collection; miniMap and
	 * mapGraphics are left in place, so the minimap survives a hide and show.
	 */
	public final void releaseImages() {
		this.arrowImages = null;
		this.selectedArrowImages = null;
		this.boxImages = null;
		this.trackImages = null;
		this.boatImage = null;
		this.junctionImage = null;
		this.selectedJunctionImage = null;
		this.background = null;
		this.trainImage = null;
		this.wagonImage = null;
		this.truckImage = null;
		this.levelDigits = null;
		this.levelBackground = null;
		this.digits = null;
		this.yellowLight = null;
		this.greenLight = null;
		this.redLight = null;
		this.blueLight = null;
		this.purpleLight = null;
		this.orangeLight = null;
		this.colorBackground = null;
		this.levelUpImage = null;
		this.loseImage = null;
		this.winImage = null;
		this.summaryBackground = null;
		this.smokeImages = null;
		this.trainSmokeImages = null;
		this.levelLabel = null;
		this.scoreLabel = null;
		this.timeLabel = null;
		System.gc();
	}
}
