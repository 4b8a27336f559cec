/*
 * Runs a tile-based rescue game on one full-screen canvas: paint draws the screen that screenState
 * selects and, on the play screen, the phase that gameStatus selects, and some dialogs read keys
 * right inside paint. keyPressed and pointerPressed only raise byte flags; the public handlers
 * read them, change state and call clearKeys so each press acts once. A mission loads over many
 * paint calls in loadMissionAssets, then spawnEnemies, updateMonsters and the update methods move
 * units across the static tileMap and wallMap grids while the player places and removes bricks
 * through a cursor. Saved progress and an eight-entry ranking live in two record stores.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Keeps the whole game in plain fields that paint and the handlers share. paint has side effects:
 * it advances tickCounter and the marker and flash timers, applies brick changes to tileMap, sets
 * facing and moveDir while aiming, and can change screenState, gameStatus and playerState, so the
 * order of paint against the update calls shapes what happens.
 */
public final class GameCanvas extends Canvas {
	/**
	 * Passed to the name form and used to find the Display that shows it.
	 */
	MIDlet midlet;

	/**
	 * Its paused flag is raised by hideNotify; while it is set, paint finishes every frame by
	 * covering the screen with the pause notice.
	 */
	private GameState state;   

	 
	/**
	 * Fixed logical screen size; every layout number below, and screenOffsetY, comes from these
	 * two values rather than from the canvas size.
	 */
	static int screenWidth = 240;
	static int screenHeight = 320;
	private Font font;

	/**
	 * Set to 1 by every key press, whatever the key, and reset by clearKeys.
	 */
	byte keyAny;

	/**
	 * Each one-shot key flag is 1 from the press until keyReleased or a handler calls clearKeys;
	 * because release clears them all, a press released before any handler runs is never seen.
	 */
	private byte keyLeft;

	private byte keyRight;

	private byte keyUp;

	private byte keyDown;

	private byte keyFire;

	private byte keyStar;

	/**
	 * Raised for key code -7 in keyPressed and by a tap in the lower-right corner on screens 6, 7
	 * and 8; it confirms or goes back in the dialogs and leaves aiming during play.
	 */
	byte keySoft1;

	/**
	 * Raised for key code -6; screens 100 and 101 act on it inside paint.
	 */
	byte keySoft2;

	/**
	 * Stays true from the left press to its release and is not reset by clearKeys, so
	 * handlePlayerInput keeps moving the player on every call while the key is down.
	 */
	private boolean holdLeft;

	private boolean holdRight;
 
	/**
	 * Selects the screen: -1 splash, 0 startup loading, 4 main menu, 5 play, 6 ranking, 7 help, 8
	 * about, 100 two-mode dialog, 101 exit question, 102 music setting; other values draw only the
	 * black background.
	 */
	byte screenState;

	/**
	 * Screen to go back to. Each route into a sub-screen stores screenState here first, and
	 * confirmExit and dialog mode 0 copy it back.
	 */
	private byte previousState;
	
	/**
	 * Phase of screen 5: 0 loading, 1 mission briefing, 2 playing, 3 won, 4 failed, 5 ending text.
	 * Failure is set from several places: checkTimeout, drawHud, updateEnemies and updateGhosts.
	 */
	byte gameStatus;
 
	/**
	 * Shared counter with four uses that must not overlap: startup loading progress on screen 0,
	 * the no-record countdown on screen 4, the brick effect clock while playing, and the 0 and 1
	 * frame toggle on the won and failed screens.
	 */
	byte tickCounter;

	private Image splashImage;

	private Image titleImage; 

	private Image iconImage; 

	private Image missionBg; 

	private Image bgImage; 

	private Image statusBar; 

	private Image peopleImage; 

	private Image ghostImage; 
 
	private Image actorImage; 

	private Image cursorImage; 

	private Image magicImage; 

	private Image pauseImage; 

	private Image openImage; 

	private Image stoneImage; 

	private Image ammoImage; 

	/**
	 * Index 0 is drawn in the band above the play field and index 1 below it. Both load in the
	 * constructor; if loading fails the slots stay null.
	 */
	private Image[] curtainImages = new Image[2]; 

	/**
	 * Loaded once at load step 10 from files named by index, shared with Level, and used by
	 * drawItems for flagged cells.
	 */
	private Image[] tileImages = new Image[39]; 

	static int animTick;
	static int subTick;
  
	private NameEntryForm nameForm;

	/**
	 * rankNames and rankScores are parallel: entry i of one belongs to entry i of the other, and
	 * loadRecord and saveRank move them together.
	 */
	private String[] rankNames = {"--", "--", "--", "--", "--", "--",
			"--", "--"};
	private int[] rankScores = new int[8];

	/**
	 * False while the no-record box is shown on the main menu; paint sets it back to true when its
	 * countdown runs out.
	 */
	private boolean noRecordShown;
 
	/**
	 * Current mission, 1 to 23. It indexes requiredCounts as mission - 1 and chooses every
	 * per-mission table in the loader, spawner, briefing and goal check.
	 */
	int mission;

  //1~23
	private int[] requiredCounts = {3, 5, 8, 6, 8, 5, 4, 16, 6, 4, 10, 18, 10,
			8, 6, 16, 6, 5, 5, 5, 10, 16, 0};

	/**
	 * Gem counters, raised when the player's center cell holds flag 3 (red), 4 (green) or 6
	 * (blue), zeroed at load step 20 and read by isMissionComplete and drawHud.
	 */
	private int redGems;

	private int blueGems;

	private int greenGems;

  
	/**
	 * Mode of screens 100 and 101: on screen 100, mode 0 asks first and can go back, while mode 1
	 * only leads to exiting.
	 */
	static int dialogMode;

	private Image logoImage; 

	/**
	 * Rebuilt by wrapText on every paint of screen 100 and then drawn one line per font height.
	 */
	private String[] textLines;

	/**
	 * Vertical shift that centers a 208-pixel-high field: (320 - 208) >> 1 = 56, since subtraction
	 * binds tighter than the shift. paint translates by it, so field y 0 is screen y 56.
	 */
	private int screenOffsetY;

	/**
	 * startSeconds and nowSeconds are whole clock seconds, and the remaining time is timeLimit -
	 * (nowSeconds - startSeconds). Example: timeLimit 550, startSeconds 1000 and nowSeconds 1100
	 * leave 450 seconds.
	 */
	private int startSeconds;

	private int nowSeconds;

	private int timeLimit;

	/**
	 * Remaining seconds captured by saveTime; restoreTime makes it the new timeLimit, so after
	 * startTimer the countdown resumes from it.
	 */
	private int savedRemaining; 
  
	/**
	 * Set once spawnedCount reaches enemyCount; spawnEnemies then returns at once.
	 */
	private boolean allSpawned;

	/**
	 * Next free index in the unit arrays and, on ghost missions, in the ghost arrays too.
	 */
	private int spawnedCount;

	
	/**
	 * Second-of-minute value at the last batch. A batch spawns only when the current value
	 * differs, which limits spawning to one batch per clock second.
	 */
	private int lastSpawnSec;

 
	/**
	 * Start-of-mission flash: load step 20 sets it with flashTimer 10, and paint counts the timer
	 * down, drawing eleven frames before it turns off.
	 */
	private boolean flashActive;

	private int flashTimer;

	/**
	 * Kept in 0 to 5 by wrap-around in handleMenuInput, one value per pause-menu entry.
	 */
	private int menuCursor; // 暂停菜单光标

	/**
	 * Player mode: 1 still, 2 walking, 3 rising in a jump, 4 falling, 5 aiming the brick cursor.
	 * It chooses the sprite frame and which input and movement rules apply.
	 */
	private int playerState;

	/**
	 * 1 after moving right and 2 after moving left; it is also the sprite sheet row, so the frame
	 * y is playerY - facing * 16.
	 */
	private int facing;

	/**
	 * Last cursor move while aiming: 1 up, 2 down, 3 left, 4 right; paint sets 0 when the cursor
	 * is in the home column. It picks the aiming sprite column.
	 */
	private int moveDir;

	/**
	 * Top-left of the 16 by 16 player in field coordinates. y 168 is the bottom row, which the
	 * movement code treats as floor without a tile check.
	 */
	private int playerX;

	private int playerY;

	/**
	 * Walking frame 0 or 1, flipped each step; it is the sprite column while walking.
	 */
	private byte animFrame;

	/**
	 * Cursor position in pixels, taken from a cell's coordinates in tileMap and moved 16 pixels
	 * per key press.
	 */
	private int cursorX;

	private int cursorY;

	/**
	 * 1 when the cursor cell holds a brick (flag 2), so paint draws the cursor's second frame;
	 * fire on such a cell removes the brick.
	 */
	private byte onWall;

	/**
	 * True while a place or remove animation runs; fire on a cell is ignored meanwhile, so only
	 * one brick changes at a time.
	 */
	private boolean brickEffectActive;

	/**
	 * 0 to place a brick and 1 to remove one. handlePlayerInput sets 1 for removals only, so
	 * placing relies on the effect's end resetting it to 0.
	 */
	private byte brickAction;

	/**
	 * Cell of the player's center when aiming began; the cursor may only move within a fixed reach
	 * of it.
	 */
	private int homeX;

	private int homeY;

	/**
	 * playerY when the jump started; movePlayer ends the rise 20 pixels above it.
	 */
	private int groundY;

	/**
	 * True while the pause menu is up; paint draws it over the field and handleMenuInput hides it
	 * on resume or save.
	 */
	boolean showPopup;

	/**
	 * Set on every entry into falling and cleared on landing on a tile.
	 */
	private boolean falling;

	/**
	 * Bricks in hand: placing spends one and only when above zero, removing gives one back. Start
	 * values come from the mission table at load step 20.
	 */
	private int ammo;

	/**
	 * Marker shown where a unit was rescued; updateEnemies places it on the cell and sets the
	 * timer, and paint counts down and hides it.
	 */
	private boolean rescueMarkerActive;

	private int rescueMarkerTimer;

	private int rescueMarkerX;

	private int rescueMarkerY;

	/**
	 * Static so the static helpers isSolidAt and isBlocked can read it. release sets it to null,
	 * and it must be set again before those helpers run.
	 */
	static CellGrid tileMap;

	/**
	 * Pixels a unit moves per updateMonsters call; the edge limits and one-step push-backs all use
	 * it.
	 */
	private int speed;

	/**
	 * Units removed by ghosts; reaching enemyCount fails the mission.
	 */
	private int targetsHit;

	/**
	 * Units that reached a flag 10 cell; compared with requiredCounts in isMissionComplete.
	 */
	private int rescuedCount;

	/**
	 * Second static grid, read only by updateEnemies, where a flag 12 cell kills a unit.
	 */
	static CellGrid wallMap;

	/**
	 * Main-menu item 0 to 7, kept in range by wrap-around in handleMainSelect and set directly by
	 * taps.
	 */
	private byte menuSelection;

	/**
	 * Three-step unit animation 0 to 2 advanced by nextAnimPhase; each step moves the source frame
	 * 8 pixels.
	 */
	private byte animPhase;

	/**
	 * Unit state is kept in six parallel arrays of length enemyCount, made at load step 8: index i
	 * of each belongs to the same unit. Slots stay not alive until spawnEnemies fills them.
	 */
	private int[] enemyType;

	private int[] enemyDir;

	private boolean[] enemyAlive;

	private int[] enemyX;

	private int[] enemyY;

	private boolean[] enemyFlip;

	private int enemyCount;

	/**
	 * Ghost arrays follow the same layout and exist only when hasGhosts is set for the mission.
	 */
	private int[] ghostType;

	private int[] ghostDir;

	private boolean[] ghostAlive;

	private int[] ghostX;

	private int[] ghostY;

	private boolean[] ghostFlip;

	private int ghostCount;

	private Level level;

	/**
	 * Set only at load step 8 for missions 18 to 21 and cleared only by release; paint draws
	 * ghosts while it is true.
	 */
	boolean hasGhosts;

	/**
	 * Drives loadMissionAssets: it rises by one per successful call, and only the values 0, 4, 8,
	 * 10, 20 and 50 do work. It must be 0 when a mission load begins; this class sets it to 0 only
	 * in the constructor.
	 */
	int loadStep;

	/**
	 * Sets starting values and loads the two curtain images, then builds the name form with this
	 * canvas. The game starts on screen 0 with previousState 1 and mission 1, and cursorX 8,
	 * cursorY 168 hold the cursor at the bottom-left until a mission sets it.
	 */
	public GameCanvas(MIDlet midlet, GameState state) {
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		redGems = 0;
		blueGems = 0;
		greenGems = 0;
		keyAny = 0;
		keyLeft = 0;
		keyRight = 0;
		keyUp = 0;
		keyDown = 0;
		keyFire = 0;
		keyStar = 0;
		keySoft1 = 0;
		keySoft2 = 0;
		holdLeft = false;
		holdRight = false;
		screenState = 0;
		this.previousState = 1;
		screenOffsetY = screenHeight - 208 >> 1;
		mission = 1;
		timeLimit = 0;
		savedRemaining = 0;
		menuCursor = 0;
		playerState = 1;
		facing = 1;
		moveDir = 1;
		playerX = 0;
		playerY = 0;
		animFrame = 0;
		cursorX = 8;
		cursorY = 168;
		falling = false;
		rescueMarkerX = 0;
		rescueMarkerY = 0;
		speed = 1;
		hasGhosts = false;
		loadStep = 0;
		// Full-screen mode is requested before any drawing, so the canvas gets the whole display
		// for the fixed 240 by 320 layout.
		setFullScreenMode(true);
		this.midlet = midlet;
		this.state = state;

		try {
			curtainImages[0] = Image.createImage("/shang.png");
			curtainImages[1] = Image.createImage("/xia.png");
		} catch (Exception e) {
			System.out.println("^_^ - !" + e.toString());
		}

		this.nameForm = new NameEntryForm(midlet, this);
	}
 
	public final void showNotify() {
	}
 
	/**
	 * Hold flags are not touched here because clearKeys leaves them, so a direction held while the
	 * canvas hides stays set until its release arrives.
	 */
	public final void hideNotify() {
		// 应用程序切换到后台
		// 如果在游戏中则保存剩余时间
		if (gameStatus == 2) {
			// Taken only while playing, from the last nowSeconds, so the countdown can resume at
			// that value through startTimer and restoreTime.
			saveTime();
		}

		// 停止音乐
		MusicPlayer.stopPlayer();

		// 设置状态变量为暂停状态
		state.paused = true;

		// 将所有的键设置为0
		clearKeys();
	}

	/**
	 * Hands the display to the name entry form; what happens with the name is up to that form.
	 */
	public final void showNameForm() {
		Display.getDisplay(midlet).setCurrent(nameForm);
	}

	 
	/**
	 * Reports whether store cs1, where the pause menu saves the mission, has any record. The store
	 * is created if missing, and any exception counts as no record.
	 */
	private static boolean hasSaveRecord() {
		boolean found = false;

		try {
			RecordStore rs = RecordStore.openRecordStore("cs1", true);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);

			if (re.hasNextElement()) {
				found = true;
			}

			rs.closeRecordStore();
			re.destroy();
		} catch (Exception e) {

		}

		return found;
	}
 
	/**
	 * The ranking holds eight name and score pairs, stored in order in store "cs". The stored
	 * table is loaded and sorted first, so the new entry replaces the lowest score.
	 */
	public final void saveRank(String playerName, int score) {

		try {
			loadRecord(false);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			rankNames[rankNames.length - 1] = playerName;
			rankScores[rankScores.length - 1] = score;

			// Writes all eight pairs as a UTF name then an int score, the layout loadRecord(false)
			// reads back; the table is not sorted again before writing, so order is restored by
			// the next load.
			for (int i = 0; i < rankNames.length; i++) {
				dos.writeUTF(rankNames[i]);
				dos.writeInt(rankScores[i]);
			}

			byte[] b = baos.toByteArray();

			RecordStore rs = RecordStore.openRecordStore("cs", true);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);

			// The store keeps a single record: the first one found is overwritten, or one is added
			// when the store is empty.
			if (re.hasNextElement()) {
				rs.setRecord(re.nextRecordId(), b, 0, b.length);
			} else {
				rs.addRecord(b, 0, b.length);
			}

			rs.closeRecordStore();
			re.destroy();
		} catch (Exception e) {
			System.out.println("@_@"); 
		}
	}
 
	/**
	 * Reads one record: from cs1 the saved mission number, from cs the eight name and score pairs.
	 * An empty store leaves the fields as they were; a short or malformed record throws, which is
	 * caught and printed, and any pairs read before it stay in place.
	 */
	private void loadRecord(boolean forGame) {

		try {
			RecordStore rs = null;

			if (forGame) {
				rs = RecordStore.openRecordStore("cs1", true);
			} else {
				rs = RecordStore.openRecordStore("cs", true);
			}

			DataInputStream dis = null;
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			int r = 0;

			if (re.hasNextElement()) {
				r = re.previousRecordId();
				ByteArrayInputStream bais = new ByteArrayInputStream(rs
						.getRecord(r));
				dis = new DataInputStream(bais);

				if (!forGame) {
					for (int i = 0; i < rankScores.length; i++) {
						rankNames[i] = dis.readUTF();
						rankScores[i] = dis.readInt();
					}

					int tempi = 0;
					String tempString = null;

					// Compares every pair i, j and swaps when score i is greater than score j,
					// which leaves the highest score first. Example: 5, 9, 0 becomes 0, 9, 5, then
					// 9, 0, 5, then 9, 5, 0. Names are swapped with their scores.
					for (int i = 0; i < rankScores.length; i++) {
						for (int j = 0; j < rankScores.length; j++) {
							if (rankScores[i] > rankScores[j]) {
								tempi = rankScores[i];
								rankScores[i] = rankScores[j];
								rankScores[j] = tempi;
								tempString = rankNames[i];
								rankNames[i] = rankNames[j];
								rankNames[j] = tempString;
							}
						}
					}
				} else {
					// A single big-endian int, as written by the save entry of the pause menu.
					mission = dis.readInt();
					System.out.println("whichMission====" + mission);
				}
			}

			rs.closeRecordStore();
			re.destroy();
		} catch (Exception e) {
			System.out.println("@_@");
		}
	}
	 
	/**
	 * Missions 1 to 22 need rescuedCount of at least requiredCounts[mission - 1]. Missions 9, 11,
	 * 17, 18 and 21 also need gems: red 9, green 6, red 5, red 4 and red 4. Mission 23 checks gems
	 * only: red 3, green 4, blue 2. A mission outside 1..23 never completes.
	 */
	public final boolean isMissionComplete() {
		boolean goalReached = false;

		if (mission == 1)
			if (rescuedCount >= requiredCounts[mission - 1])
				goalReached = true;
		if (mission == 2)
			if (rescuedCount >= requiredCounts[mission - 1])
				goalReached = true;
		if (mission == 3)
			if (rescuedCount >= requiredCounts[mission - 1])
				goalReached = true;
		if (mission == 4)
			if (rescuedCount >= requiredCounts[mission - 1])
				goalReached = true;
		if (mission == 5)
			if (rescuedCount >= requiredCounts[mission - 1])
				goalReached = true;
		if (mission == 6)
			if (rescuedCount >= requiredCounts[mission - 1])
				goalReached = true;
		if (mission == 7)
			if (rescuedCount >= requiredCounts[mission - 1])
				goalReached = true;
		if (mission == 8)
			if (rescuedCount >= requiredCounts[mission - 1])
				goalReached = true;

		if (mission == 9)
			if (rescuedCount >= requiredCounts[mission - 1] && redGems >= 9)
				goalReached = true;
		if (mission == 10)
			if (rescuedCount >= requiredCounts[mission - 1])
				goalReached = true;
		if (mission == 11)
			if (rescuedCount >= requiredCounts[mission - 1])
				if (greenGems >= 6)
					goalReached = true;
		if (mission == 12)
			if (rescuedCount >= requiredCounts[mission - 1])
				goalReached = true;
		if (mission == 13)
			if (rescuedCount >= requiredCounts[mission - 1])
				goalReached = true;
		if (mission == 14)
			if (rescuedCount >= requiredCounts[mission - 1])
				goalReached = true;
		if (mission == 15)
			if (rescuedCount >= requiredCounts[mission - 1])
				goalReached = true;
		if (mission == 16)
			if (rescuedCount >= requiredCounts[mission - 1])
				goalReached = true;
		if (mission == 17)
			if (rescuedCount >= requiredCounts[mission - 1])
				if (redGems >= 5)
					goalReached = true;
		if (mission == 18)
			if (rescuedCount >= requiredCounts[mission - 1])
				if (redGems >= 4)
					goalReached = true;
		if (mission == 19)
			if (rescuedCount >= requiredCounts[mission - 1])
				goalReached = true;
		if (mission == 20)
			if (rescuedCount >= requiredCounts[mission - 1])
				goalReached = true;
		if (mission == 21)
			if (rescuedCount >= requiredCounts[mission - 1])
				if (redGems >= 4)
					goalReached = true;
		if (mission == 22)
			if (rescuedCount >= requiredCounts[mission - 1])
				goalReached = true;
		if (mission == 23)
			if (redGems >= 3 && greenGems >= 4 && blueGems >= 2) {
				goalReached = true;
			}
		return goalReached;
	}
	 
	/**
	 * Fails the mission once the remaining time is zero or less; it uses nowSeconds as last set by
	 * recordNow, so it sees no change until recordNow runs again.
	 */
	public final void checkTimeout() {
		int remainingTime = timeLimit - (nowSeconds - startSeconds);
		if (remainingTime <= 0)
			gameStatus = 4;
	}

	 
	/**
	 * Draws the text four times in the outline color, one pixel up, right, down and left of x 34,
	 * then once in the text color on top, giving a one-pixel outline; the clip is reset to the
	 * full screen first so earlier clips cannot cut it.
	 */
	private static void drawOutlinedText(Graphics g, String text, int x, int y,
			Font font, int outlineColor, int textColor) {
		g.setClip(0, 0, screenWidth, screenHeight);

		g.setColor(outlineColor);
		g.setFont(font);
		g.drawString(text, 34, y - 1, Graphics.TOP | Graphics.LEFT);
		g.drawString(text, 35, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(text, 34, y + 1, Graphics.TOP | Graphics.LEFT);
		g.drawString(text, 33, y, Graphics.TOP | Graphics.LEFT);

		g.setColor(textColor);
		g.drawString(text, 34, y, Graphics.TOP | Graphics.LEFT);
	}

	
	/**
	 * Splits text into lines that fit lineWidth, preferring the text's own newlines. A newline is
	 * used as the break when the text before it, less its last character, is narrower than
	 * lineWidth; otherwise the break is searched from the previous line's length, one character at
	 * a time, until the next character would overflow. One newline at the start of the rest is
	 * dropped after each break. If anything throws, the lines found so far are returned.
	 */
	private static String[] wrapText(String text, Font font, int lineWidth) {
		Vector lines = new Vector();
		String remainingText = text;
		// start carries the last line's length as the first guess for the next width search.
		int start = 1;

		int end = 0;
		byte step = 1;

		try {
			while (!remainingText.equals("")) {
				// Example: "ab\nc" with room to spare breaks at index 2, giving "ab"; the rest
				// "\nc" loses its newline, has none left, and since start 2 exceeds its length 1,
				// "c" becomes the last line. Two newlines in a row give an empty line: after the
				// first is dropped, the second sits at index 0, end stays 0 and an empty string is
				// added.
				if ((end = remainingText.indexOf("\n")) > 0) {
					if (font.stringWidth(remainingText.substring(0, end - 1)) >= lineWidth) {
						end = -1;
					}
				}

				if (end == -1) {
					if (start > remainingText.length()) {
						end = remainingText.length();
					} else {
						end = start;

						if (font.stringWidth(remainingText.substring(0, end)) <= lineWidth) {
							step = 1;
						} else {
							step = -1;
						}

						// 如果不到准对象的结尾, 移动光标
						if (end < remainingText.length()) {
							// Walks end by step until the prefix of length end fits and one more
							// character would not, or until end reaches the text length.
							while (true) {
								if (font.stringWidth(remainingText.substring(0,
										end)) <= lineWidth
										&& font.stringWidth(remainingText
												.substring(0, end + 1)) > lineWidth) {
									break;
								}

								if ((end += step) == remainingText.length()) {
									break;
								}
							}
						}
					}
				}

				start = end;
				lines.addElement(remainingText.substring(0, end));

				if (end == remainingText.length()) {
					remainingText = "";
				} else {
					remainingText = remainingText.substring(end);

					// 去掉行首的换行符
					if (remainingText.substring(0, 1).equals("\n")) {
						remainingText = remainingText.substring(1);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String[] chunks = new String[lines.size()];
		lines.copyInto(chunks);
		return chunks;
	}
	 
	/**
	 * Clears to black, shifts the origin down by screenOffsetY, draws the selected screen and ends
	 * with the pause cover when paused. Every branch that translates further must undo it before
	 * the end, because the pause cover draws in the shifted coordinates.
	 */
	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setFont(font);

		g.translate(0, screenOffsetY);

		if (screenState == 100) {
			if (logoImage == null) {
				try {
					logoImage = Image.createImage("/logo/last.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Screen 100 draws in raw screen coordinates, so the shift is undone here and put back
			// before the keys are read.
			g.translate(0, -screenOffsetY);
			g.setFont(font);
			switch (dialogMode) {
				case 0 : {

					textLines = wrapText("您确定访问游戏频道，\n并退出游戏吗？", font,
							screenWidth - 20);
					g.setColor(16777215);
					g.drawString("返回", screenWidth - 5, screenHeight,
							Graphics.RIGHT | Graphics.BOTTOM);
					break;
				}
				case 1 : {

					textLines = wrapText("更多精彩游戏\n尽在游戏频道\nwap.portal.example",
							font, screenWidth - 20);
					g.setColor(16777215);
					g.drawString("退出", screenWidth - 5, screenHeight,
							Graphics.RIGHT | Graphics.BOTTOM);
					break;
				}
			}

			g.setColor(16777215);
			// Lines start one font height above the middle of the screen and step down one font
			// height each.
			for (int i = 0; i < textLines.length; i++) {
				// 此处绘制游戏精彩文字
				g.drawString(textLines[i], screenWidth >> 1, (screenHeight >> 1)
						- font.getHeight() + i * (font.getHeight()),
						Graphics.HCENTER | Graphics.TOP);
			}

			g.drawString("确定", 5, screenHeight, Graphics.LEFT
					| Graphics.BOTTOM);

			g.translate(0, screenOffsetY);

			// Keys are read here in paint: soft key 2 hands a fixed address to platformRequest,
			// stops the music and ends the MIDlet, and soft key 1 returns to previousState in mode
			// 0 or ends the MIDlet in mode 1. If the request throws, the game keeps running.
			if (keySoft2 == 1) {
				try {
					clearKeys();
					GameMID.instance.platformRequest("http://www.portal.example/gamecms/go/jpgd");
					MusicPlayer.stopPlayer();
					GameMID.instance.notifyDestroyed();
				} catch (ConnectionNotFoundException e1) {

					e1.printStackTrace();
				}

			} else if (keySoft1 == 1) {
				if (dialogMode == 0) {
					screenState = previousState;
				} else {
					MusicPlayer.stopPlayer();
					GameMID.instance.notifyDestroyed();
				}

				clearKeys();
			}

		} else if (screenState == 101) {
			switch (dialogMode) {
				case 0 : {
					g.translate(0, -screenOffsetY);
					g.setColor(0);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.setFont(font);
					g.setColor(16777215);
					g
							.drawString("是否退出游戏", (screenWidth >> 1)
									- font.stringWidth("是否退"), screenHeight >> 1,
									Graphics.TOP | Graphics.LEFT);
					g.drawString("是", 5, screenHeight, Graphics.LEFT
							| Graphics.BOTTOM);
					g.drawString("否", screenWidth - 5, screenHeight,
							Graphics.RIGHT | Graphics.BOTTOM);

					g.translate(0, screenOffsetY);
					// confirmExit runs first and, on soft key 1, returns to previousState and
					// clears the keys.
					confirmExit();

					// Soft key 2 moves on to screen 100 in mode 1 with the music stopped.
					if (keySoft2 == 1) {
						screenState = 100;
						dialogMode = 1;
						MusicPlayer.stopPlayer();
						clearKeys();
					} else if (keySoft1 == 1) {
						gameStatus = 3;
						clearKeys();
					}
					break;
				}
			}

		} else if (screenState == 102) {
			g.translate(0, -screenOffsetY);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(16777215);
			g
					.drawString("音乐设置", (screenWidth - font.stringWidth("音乐设置"))
							/ 2, 0, Graphics.TOP | Graphics.LEFT);
			g.setColor(16777215);
			// The two filled triangles beside the label stand for the left and right choices; left
			// turns music on and starts track 0, right turns it off.
			if (MusicPlayer.enabled) {
				g.drawString("开启", screenWidth >> 1, 153, Graphics.HCENTER
						| Graphics.TOP);
			} else {
				g.drawString("关闭", screenWidth >> 1, 153, Graphics.HCENTER
						| Graphics.TOP);
			}
			g.fillTriangle(57, 168, 63, 162, 63, 174);
			g.fillTriangle(183, 168, 177, 162, 177, 174);
			g.translate(0, screenOffsetY);
			drawCenteredText(g, "返回", screenWidth - font.stringWidth("返回"),
					screenHeight - 75, 65280, 0);

			if (keySoft1 == 1) {
				confirmExit();
			} else if (keyLeft == 1) {
				// The flags stay 1 until release, so paint sees the same key on several frames;
				// the enabled checks make those repeats do nothing.
				if (!MusicPlayer.enabled) {
					MusicPlayer.enabled = true;
					MusicPlayer.playTrack(0);
				}
			} else if (keyRight == 1) {
				System.out.println("MusicPlayer.enabled==="
						+ MusicPlayer.enabled);
				if (MusicPlayer.enabled) {
					MusicPlayer.enabled = false;
					MusicPlayer.stopPlayer();
				}
			}

		} else if (screenState == -1) {
			// The splash is loaded on first use; its y subtracts screenOffsetY to cancel the
			// translate and center it on the real screen.
			if (splashImage == null) {
				try {
					splashImage = Image.createImage("/logo.png");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			g.setColor(0xffffff);
			g.drawImage(splashImage, (screenWidth >> 1),
					((screenHeight >> 1) - screenOffsetY),
					Graphics.VCENTER | Graphics.HCENTER);
		} else if (screenState == 0) {
			try {
				// Startup assets load in steps keyed to tickCounter, which paint reads but does
				// not advance here: 5 sounds and the music setting, 10 menu images, 15 the
				// remaining play images. A failure skips the rest of that step.
				if (tickCounter == 0);
				else if (tickCounter == 5) {

					MusicPlayer.initSounds();

					MusicPlayer.loadSounds();
					MusicPlayer.enabled = Config.soundOn;

				} else if (tickCounter == 10) {
					titleImage = Image.createImage("/gameLogo.png");

					iconImage = Image.createImage("/icon.png");
					openImage = Image.createImage("/open.png");
					ammoImage = Image.createImage("/icon.png");
				} else if (tickCounter == 15) {
					missionBg = Image.createImage("/mission.png");
					statusBar = Image.createImage("/status.png");
					Image.createImage("/icon.png");
					stoneImage = Image.createImage("/stone.png");

				}
			} catch (Exception e) {
				System.out.println("&_& - !!");
			}
			{
				int barWidth = 50;

				drawCenteredText(g, "数据加载中...", (screenWidth - font
						.stringWidth("数据加载中...")) / 2,
						(screenWidth - font.getHeight()) / 2 - font.getHeight() - 5
								- 10, 16777215, 255);
				// 以下是进度条
				g.setColor(11776947);
				g.drawRect((screenWidth - barWidth) / 2 - 2,
						(screenWidth - font.getHeight()) / 2 - 2, 55, 7);
				// The bar fill is tickCounter pixels wide inside a 55-pixel frame.
				g.fillRect((screenWidth - barWidth) / 2, (screenWidth - font
						.getHeight())
						/ 2, tickCounter, 4);
			}

		} else if (screenState == 2) {
		} else if (screenState == 4) {
			// titleImage is drawn at y -56 so that, with the 56-pixel shift, it starts at the top
			// of the screen; the extra translate by 30 moves the labels and icon down together.
			g.drawImage(titleImage, 0, -(screenHeight - 208) / 2,
					Graphics.TOP | Graphics.LEFT);
			g.setColor(16751616);
			g.translate(0, 30);
			// Items are 22 pixels apart; with both shifts the first label sits at screen y 92 - 56
			// + 30 + 56 = 122, inside the 119 to 140 band that pointerPressed maps to item 0.
			drawOutlinedText(g, "新的冒险", 34, 92 - (screenHeight - 208) / 2,
					font, 12283392, 16777215);
			drawOutlinedText(g, "再续前缘", 34, 114 - (screenHeight - 208) / 2,
					font, 12283392, 16777215);
			drawOutlinedText(g, "排行榜", 34, 136 - (screenHeight - 208) / 2,
					font, 12283392, 16777215);
			drawOutlinedText(g, "更多游戏", 34, 158 - (screenHeight - 208) / 2,
					font, 12283392, 16711680);
			drawOutlinedText(g, "设置", 34, 180 - (screenHeight - 208) / 2,
					font, 12283392, 16777215);
			drawOutlinedText(g, "帮助", 34, 202 - (screenHeight - 208) / 2,
					font, 12283392, 16777215);
			drawOutlinedText(g, "关于", 34, 224 - (screenHeight - 208) / 2,
					font, 12283392, 16777215);
			drawOutlinedText(g, "退出", 34, 246 - (screenHeight - 208) / 2,
					font, 12283392, 16777215);
			// The icon row tracks menuSelection with the same 22-pixel step as the labels.
			g.drawImage(iconImage, 15, 40 + menuSelection * 22,
					Graphics.TOP | Graphics.LEFT);
			g.translate(0, -30);
			// handleMainSelect sets tickCounter to 20 when there is no save; each paint takes one
			// off, so the box shows for 21 frames, the last being the one that resets the counter
			// and hides it.
			if (noRecordShown == false) {
				tickCounter--;

				if (tickCounter < 0) {
					tickCounter = 0;
					noRecordShown = true;
				}

				g.setColor(30010);
				g.fillRect((screenWidth - 60) / 2, (screenHeight - 60) / 2, 60,
						60);
				g.setColor(16777215);
				g.drawRect((screenWidth - 60) / 2, (screenHeight - 60) / 2, 60,
						60);
				g.setColor(15138815);
				g.drawString("无记录", (screenWidth - font.stringWidth("无记录")) / 2,
						(screenHeight - font.getHeight()) / 2,
						Graphics.TOP | Graphics.LEFT);
			}
		} else if (screenState == 5) {
			if (gameStatus == 0)

			{
				// 显示载入标题关

				loadMissionAssets();
				// loadMissionAssets has just run one step, so the fill below is loadStep pixels
				// wide and grows one pixel per frame inside a 55-pixel frame.
				int barWidth = 50;

				drawCenteredText(g, "数据加载中...", (screenWidth - font
						.stringWidth("数据加载中...")) / 2,
						(screenWidth - font.getHeight()) / 2 - font.getHeight() - 5
								- 10, 16777215, 255);
				// 以下是进度条
				g.setColor(11776947);
				g.drawRect((screenWidth - barWidth) / 2 - 2,
						(screenWidth - font.getHeight()) / 2 - 2, 55, 7);
				g.fillRect((screenWidth - barWidth) / 2, (screenWidth - font
						.getHeight())
						/ 2, loadStep, 4);

			} else if (gameStatus == 1) {

				String[] briefInfo = null;
				// The briefing text is picked per mission; its time lines restate the timeLimit
				// set at load step 20, e.g. mission 1's 550 seconds is 9 minutes 10.
				if (mission == 1)
					briefInfo = new String[]{
							"营救" + requiredCounts[mission - 1] + "个人。",
							"共出现" + enemyCount + "个人，没有鬼。", "时间：9：10秒"};
				else if (mission == 2) {
					briefInfo = new String[]{
							"营救" + requiredCounts[mission - 1] + "个人。",
							"共出现" + enemyCount + "个人，没有鬼。", "时间：6：40秒"};
				} else if (mission == 3) {
					briefInfo = new String[]{
							"营救" + requiredCounts[mission - 1] + "个人。",
							"共出现" + enemyCount + "个人，没有鬼。", "时间：8：40秒"};
				} else if (mission == 4) {
					briefInfo = new String[]{
							"营救" + requiredCounts[mission - 1] + "个人。",
							"共出现" + enemyCount + "个人，没有鬼。", "5：00秒"};
				} else if (mission == 5) {
					briefInfo = new String[]{
							"营救" + requiredCounts[mission - 1] + "个人。",
							"共出现" + enemyCount + "个人，没有鬼。", "3：00秒"};
				} else if (mission == 6) {

					briefInfo = new String[]{
							"营救" + requiredCounts[mission - 1] + "个人。",
							"共出现" + enemyCount + "个人，没有鬼。", "时间：2：00秒"};
				} else if (mission == 7) {

					briefInfo = new String[]{
							"营救所有人。",
							"共出现" + enemyCount + "个人，没有鬼。", "时间：4：00秒"};
				} else if (mission == 8) {
					briefInfo = new String[]{
							"营救" + requiredCounts[mission - 1] + "个人。",
							"共出现" + enemyCount + "个人，没有鬼。", "时间：2：00秒"};
				} else if (mission == 9) {
					briefInfo = new String[]{
							"营救" + requiredCounts[mission - 1] + "个人。",
							"获得10个红宝石。",
							"共出现" + enemyCount + "个人，没有鬼。", "时间：9：00秒"};
				} else if (mission == 10) {
					briefInfo = new String[]{
							"营救" + requiredCounts[mission - 1] + "个人。",
							"共出现" + enemyCount + "个人，没有鬼。", "时间：6：00秒"};
				} else if (mission == 11) {
					briefInfo = new String[]{
							"营救所有人。",
							"获得6个蓝宝石。",
							"共出现" + enemyCount + "个人，没有鬼。", "时间：4：00秒"};
				} else if (mission == 12) {

					briefInfo = new String[]{
							"营救所有人。",
							"共出现" + enemyCount + "个人，没有鬼。", "时间：4：00秒"};
				} else if (mission == 13) {

					briefInfo = new String[]{
							"营救所有人。",
							"共出现" + enemyCount + "个人，没有鬼。", "时间：4：00秒"};
				} else if (mission == 14) {

					briefInfo = new String[]{
							"营救" + requiredCounts[mission - 1] + "个人。",
							"共出现" + enemyCount + "个人，没有鬼。", "时间：4：00秒"};
				} else if (mission == 15) {

					briefInfo = new String[]{
							"营救" + requiredCounts[mission - 1] + "个人。",
							"共出现" + enemyCount + "个人，没有鬼。", "时间：1：40秒"};
				} else if (mission == 16) {

					briefInfo = new String[]{
							"营救" + requiredCounts[mission - 1] + "个人。",
							"共出现" + enemyCount + "个人，没有鬼。", "时间：3：00秒"};
				} else if (mission == 17) {

					briefInfo = new String[]{
							"营救所有人。",
							"获得5个红宝石。",
							"共出现" + enemyCount + "个人，没有鬼。", "时间：3：00秒"};
				} else if (mission == 18) {

					briefInfo = new String[]{
							"营救" + requiredCounts[mission - 1] + "个人。",
							"获得4个红宝石。",
							"共出现" + enemyCount + "个人，有10个鬼。", "时间：3：00秒"};
				} else if (mission == 19) {

					briefInfo = new String[]{
							"营救所有人。",
							"共出现" + enemyCount + "个人，有6个鬼。", "时间：3：30秒"};
				} else if (mission == 20) {

					briefInfo = new String[]{
							"营救" + requiredCounts[mission - 1] + "个人。",
							"共出现" + enemyCount + "个人，有6个鬼。", "时间：3：30秒"};
				} else if (mission == 21) {

					briefInfo = new String[]{
							"营救" + requiredCounts[mission - 1] + "个人。",
							"获得4个红宝石。",
							"共出现" + enemyCount + "个人，有10个鬼。", "时间：2：00秒"};
				} else if (mission == 22) {

					briefInfo = new String[]{
							"营救所有人。",
							"共出现" + enemyCount + "个人，没有鬼。", "时间：2：00秒"};
				} else if (mission == 23) {

					briefInfo = new String[]{
							"获得3个红宝石。",
							"获得4个蓝宝石。",
							"获得2个绿宝石。",
							"没有人，没有鬼。", "时间：2：50秒"};
				}
				// Every play phase draws the same layers in order: field background, overlay,
				// lower curtain, status bar and ammo, upper curtain, HUD, then level and sprites
				// in a frame shifted 8 pixels right.
				g.drawImage(bgImage, 16, 8, Graphics.TOP | Graphics.LEFT);
				g.drawImage(missionBg, 0, -8, Graphics.TOP | Graphics.LEFT);
				g.setColor(16776960);
				g
						.drawString("第" + mission + "关",
								(screenWidth - font.stringWidth("第" + mission
										+ "关")) / 2 - 10, 20,
								Graphics.TOP | Graphics.LEFT);

				g.setColor(16777215);
				for (int i = 0; i < briefInfo.length; i++) {
					g.drawString(briefInfo[i],
							(screenWidth - font.stringWidth(briefInfo[i])) / 2,
							70 + i * 20 - 10, Graphics.TOP | Graphics.LEFT);
				}
				g.drawString("请按任意键开始游戏", (screenWidth - font
						.stringWidth("请按任意键开始游戏"))
						/ 2, 168, Graphics.TOP | Graphics.LEFT);

			} else if (gameStatus == 2) {

				// 绘制关卡背景
				g.drawImage(bgImage, 16, 8, Graphics.TOP | Graphics.LEFT);
				g.drawImage(missionBg, 0, -8, Graphics.TOP | Graphics.LEFT);

				if (curtainImages[1] != null) {

					g.drawImage(curtainImages[1], 0, screenHeight
							- curtainImages[1].getHeight() - 48,
							Graphics.TOP | Graphics.LEFT);
				}

				g.drawImage(statusBar, (screenWidth - statusBar.getWidth()) / 2,
						196, Graphics.TOP | Graphics.LEFT);
				// The ammo strip is clipped to 180 pixels and icons are spaced 12 pixels apart, so
				// icons that run past the strip are cut off.
				g.setClip(
						10 + (screenWidth - statusBar.getWidth()) / 2, 198,
						180, 12);
				for (int i = 0; i < ammo; i++) {
					g.drawImage(ammoImage, 16
							+ (screenWidth - statusBar.getWidth()) / 2 + i * 12,
							198, Graphics.TOP | Graphics.LEFT);
				}

				// The upper curtain is clipped to negative y, the band above the field that the
				// 56-pixel shift leaves on screen.
				g
						.setClip(0, -curtainImages[0].getHeight(), screenWidth,
								curtainImages[0].getHeight());
				g.drawImage(curtainImages[0], 0, -65, Graphics.TOP | Graphics.LEFT);

				// The HUD draws in a frame 10 right and 15 up; the translate is undone straight
				// after so field sprites keep their own frame.
				g.translate(10, -15);
				drawHud(g);
				g.translate(-10, 15);

				// Field sprites use x shifted 8 pixels; this is undone after the flash so the
				// pause menu and pause cover use the unshifted frame.
				g.translate(8, 0);
				level.draw(g);

				if (actorImage != null) {
					// actorImage is a grid of 16 by 16 frames: the clip shows one cell at the
					// player and the sheet is offset by column * 16 and row * 16. Still uses
					// column 4 row 0, walking column animFrame row facing, rising and falling
					// column 5 row facing.
					if (this.playerState == 1) {

						g.setClip(playerX, playerY, 16, 16);
						g.drawImage(actorImage, playerX - 64, playerY,
								Graphics.TOP | Graphics.LEFT);
					} else if (this.playerState == 2) {

						g.setClip(playerX, playerY, 16, 16);
						g.drawImage(actorImage, playerX - (animFrame << 4),
								playerY - (facing << 4), Graphics.TOP
										| Graphics.LEFT);

					} else if (this.playerState == 3 || this.playerState == 4) {
						g.setClip(playerX, playerY, 16, 16);
						g.drawImage(actorImage, playerX - 80, playerY - (facing
								<< 4), Graphics.TOP | Graphics.LEFT);
					} else if (this.playerState == 5) {
						// While aiming the player turns toward the cursor; the aiming column is 2
						// for up, 4 for down, 3 for left and right, and column 4 row 0 when the
						// cursor shares the home column.
						if (cursorX > homeX) {
							facing = 1;
						} else if (cursorX < homeX) {
							facing = 2;
						} else if (cursorX == homeX) {
							moveDir = 0;
						}

						if (moveDir == 1) {
							g.setClip(playerX, playerY, 16, 16);
							g.drawImage(actorImage, playerX - 32, playerY
									- (facing << 4), Graphics.TOP
									| Graphics.LEFT);

						} else if (moveDir == 2) {
							g.setClip(playerX, playerY, 16, 16);
							g.drawImage(actorImage, playerX - 64, playerY
									- (facing << 4), Graphics.TOP
									| Graphics.LEFT);

						} else if (moveDir == 3 || moveDir == 4) {
							g.setClip(playerX, playerY, 16, 16);
							g.drawImage(actorImage, playerX - 48, playerY
									- (facing << 4), Graphics.TOP
									| Graphics.LEFT);

						} else if (moveDir == 0) {
							g.setClip(playerX, playerY, 16, 16);
							g.drawImage(actorImage, playerX - 64, playerY,
									Graphics.TOP | Graphics.LEFT);

						}
					}
				}

				drawEnemies(g);

				if (hasGhosts) {
					drawGhostSprites(g);
				}

				drawItems(g);

				// tickCounter doubles as the brick-effect clock. On tick 1 the cell changes:
				// brickAction 0 places a brick (flag 2) and brickAction 1 clears it to 0. At tick
				// 10 the effect ends and the counter is reset to 0 for its other uses.
				if (brickEffectActive) {
					int frameSel = 0;
					tickCounter++;

					if (tickCounter % 2 == 0) {
						frameSel = 0;
					} else {
						frameSel = 1;
					}

					if (tickCounter == 1) {
						if (brickAction == 0) {
							tileMap.setFlag(cursorX, cursorY, 2);
						} else {
							tileMap.setFlag(cursorX, cursorY, 0);
						}
					} else if (tickCounter >= 10) {
						brickEffectActive = false;
						playerState = 1;
						tickCounter = 0;

						// After a removal, a player not on the bottom row starts falling when the
						// cell below its center (index + 13) is no longer solid, which covers
						// removing the brick under the player.
						if (brickAction == 1 && playerY != 168) {
							if (!isBlocked(tileMap.indexOf(playerX + 8,
									playerY + 8)
									+ 13)) {

								playerState = 4;
								falling = true;
							}
						}

						onWall = 0;
						brickAction = 0;
					}

					// magicImage is a sheet of 32 x 32 frames. frameSel picks the column,
					// alternating every frame, and brickAction picks the row.
					g.setClip(cursorX - 8, cursorY - 8, 32, 32);
					g.drawImage(this.magicImage, cursorX - 8 - frameSel * 32,
							cursorY - 8 - 32 * brickAction, Graphics.TOP
									| Graphics.LEFT);
				}

				// onWall picks the cursor frame column.
				if (playerState == 5) {
					g.setClip(cursorX, cursorY, 16, 16);
					g.drawImage(this.cursorImage, cursorX - (onWall << 4),
							cursorY, Graphics.TOP | Graphics.LEFT);
				}

				// rescueMarkerTimer 5 keeps the marker on screen for six frames: values 4 down to
				// -1, drawn once more on the frame it turns off.
				if (rescueMarkerActive) {
					rescueMarkerTimer--;

					if (rescueMarkerTimer < 0) {
						rescueMarkerActive = false;
					}
                
					g.setClip(rescueMarkerX, rescueMarkerY, 16, 16);
					g.drawImage(openImage, rescueMarkerX,
							rescueMarkerY, Graphics.TOP | Graphics.LEFT);
				}

				if (flashActive) {
					flashTimer--;

					if (flashTimer < 0) {
						flashActive = false;
						flashTimer = 0;
					}

					g.setClip(playerX - 8, playerY - 8, 32, 32);
					g.drawImage(this.magicImage, playerX - 8 - 32
							* (flashTimer % 2), playerY - 8 - 32, Graphics.TOP
							| Graphics.LEFT);
				}

				g.translate(-8, 0);

				if (showPopup) {
					g.setClip(0, 0, screenWidth, screenHeight);

					// pauseImage tiles a 15 by 8 grid of 32-pixel cells, 480 by 256 pixels,
					// covering the whole field before the menu box is drawn.
					for (int dx = 0; dx < 15; dx++) {
						for (int dy = 0; dy < 8; dy++) {
							g.drawImage(pauseImage, dx << 5,
									dy << 5, Graphics.TOP | Graphics.LEFT);
						}
					}

					String[] pauseMenu = { "返回游戏", "保存", "排行榜",
							"设置", "帮助", "返回主菜单" };
					g.setColor(30010);
					g.fillRect((screenWidth - 100) / 2, 20, 100, 150);
					g.setColor(15138815);
					g.drawRect((screenWidth - 100) / 2, 20, 100, 150);

					g.setColor(16777051);
					// The highlight uses the same font height + 2 row step as the labels below and
					// starts 1 pixel above its label, so the row under menuCursor is framed.
					g.fillRect(
							(screenWidth - 90) / 2,
							30
									+ (font.getHeight() + 2) * menuCursor
									+ 4, 90, 20);
					g.setColor(6638999);
					g.drawRect(
							(screenWidth - 90) / 2,
							30
									+ (font.getHeight() + 2) * menuCursor
									+ 4, 90, 20);

					g.setColor(0);

					for (int i = 0; i < pauseMenu.length; i++) {
						g.drawString(pauseMenu[i], (screenWidth - font
								.stringWidth(pauseMenu[i])) / 2,
								35 + (font.getHeight() + 2) * i, Graphics.TOP
										| Graphics.LEFT);
					}
				}
			} else if (gameStatus == 3) {
				g.drawImage(bgImage, 16, 8, Graphics.TOP | Graphics.LEFT);
				g.drawImage(missionBg, 0, -8, Graphics.TOP | Graphics.LEFT);

				g.drawImage(curtainImages[1], 0, screenHeight
						- curtainImages[1].getHeight() - 48,
						Graphics.TOP | Graphics.LEFT);

				g.drawImage(statusBar, (screenWidth - statusBar.getWidth()) / 2,
						196, Graphics.TOP | Graphics.LEFT);
				g.setClip(
						10 + (screenWidth - statusBar.getWidth()) / 2, 198,
						180, 12);
				for (int i = 0; i < ammo; i++) {
					g.drawImage(ammoImage, 16
							+ (screenWidth - statusBar.getWidth()) / 2 + i * 12,
							198, Graphics.TOP | Graphics.LEFT);
				}

				g
						.setClip(0, -curtainImages[0].getHeight(), screenWidth,
								curtainImages[0].getHeight());
				g.drawImage(curtainImages[0], 0, -65, Graphics.TOP | Graphics.LEFT);

				g.translate(10, -15);
				drawHud(g);
				g.translate(-10, 15);

				g.translate(8, 0);
				level.draw(g);
				String[] successText = {"本任务胜利"};
				g.setColor(16777215);
				g.setClip(0, -20, screenWidth, 20);
				for (int i = 0; i < successText.length; i++) {
					g
							.drawString(successText[i], (screenWidth - font
									.stringWidth(successText[i])) / 2, 0 + i
									* 25 - 20, Graphics.TOP | Graphics.LEFT);
				}

				drawEnemies(g);

				// tickCounter toggles 0 and 1 each frame here, alternating the winning sprite
				// between columns 5 and 6.
				tickCounter++;
				if (tickCounter > 1) {
					tickCounter = 0;
				}

				g.setClip(playerX, playerY, 16, 16);
				g.drawImage(actorImage, playerX - (80 + 16 * tickCounter),
						playerY, Graphics.TOP | Graphics.LEFT);

				if (hasGhosts) {
					drawGhostSprites(g);
				}

				drawItems(g);

				g.translate(-8, 0);
			} else if (gameStatus == 4) {

				g.drawImage(bgImage, 16, 8, Graphics.TOP | Graphics.LEFT);
				g.drawImage(missionBg, 0, -8, Graphics.TOP | Graphics.LEFT);

				g.drawImage(curtainImages[1], 0, screenHeight
						- curtainImages[1].getHeight() - 48,
						Graphics.TOP | Graphics.LEFT);

				g.drawImage(statusBar, (screenWidth - statusBar.getWidth()) / 2,
						196, Graphics.TOP | Graphics.LEFT);
				g.setClip(
						10 + (screenWidth - statusBar.getWidth()) / 2, 198,
						180, 12);
				for (int i = 0; i < ammo; i++) {
					g.drawImage(ammoImage, 16
							+ (screenWidth - statusBar.getWidth()) / 2 + i * 12,
							198, Graphics.TOP | Graphics.LEFT);
				}

				g
						.setClip(0, -curtainImages[0].getHeight(), screenWidth,
								curtainImages[0].getHeight());
				g.drawImage(curtainImages[0], 0, -65, Graphics.TOP | Graphics.LEFT);

				g.translate(10, -15);
				drawHud(g);
				g.translate(-10, 15);

				g.translate(8, 0);
				level.draw(g);
				String[] failText = {"本关任务失败"};
				g.setColor(16777215);
				g.setClip(0, -20, screenWidth, 20);
				for (int i = 0; i < failText.length; i++) {
					g.drawString(failText[i], (screenWidth - font
							.stringWidth(failText[i])) / 2, 0 + i * 25 - 20,
							Graphics.TOP | Graphics.LEFT);
				}

				drawEnemies(g);

				// Same toggle, here alternating rows 1 and 2 of column 6 for the failed sprite.
				tickCounter++;
				if (tickCounter > 1) {
					tickCounter = 0;
				}

				g.setClip(playerX, playerY, 16, 16);
				g.drawImage(actorImage, playerX - (80 + 16), playerY
						- (16 + 16 * tickCounter), Graphics.TOP | Graphics.LEFT);

				if (hasGhosts) {
					drawGhostSprites(g);
				}

				drawItems(g);

				g.translate(-8, 0);
			} else if (gameStatus == 5) {

				g.drawImage(bgImage, 16, 8, Graphics.TOP | Graphics.LEFT);
				g.drawImage(missionBg, 0, -8, Graphics.TOP | Graphics.LEFT);

				String[] endingText = {"小公主经历了千辛万苦",
						"终于找到了宝藏...", "", "嘿嘿！！好开心呀~~^_^", "", ""};
				g.setColor(16777215);
				for (int i = 0; i < endingText.length; i++) {
					g.drawString(endingText[i], (screenWidth - font
							.stringWidth(endingText[i])) / 2, 0 + i * 20 - 10,
							Graphics.TOP | Graphics.LEFT);
				}
			}
		} else if (screenState == 6) {
			g.setColor(16777215);
			g
					.drawString("排行榜", (screenWidth - font.stringWidth("排行榜")) / 2,
							0, Graphics.TOP | Graphics.LEFT);

			// Eight rows 20 pixels apart, names at x 30 and scores right-aligned 30 pixels from
			// the right edge.
			for (int i = 0; i < rankNames.length; i++) {
				g.drawString(rankNames[i], 30, 30 + i * 20,
						Graphics.TOP | Graphics.LEFT);
				g.drawString(rankScores[i] + "", screenWidth
						- font.stringWidth(rankScores[i] + "") - 30,
						30 + i * 20, Graphics.TOP | Graphics.LEFT);
			}

			drawCenteredText(g, "返回", screenWidth - font.stringWidth("返回"),
					screenHeight - 75, 65280, 0);

		} else if (screenState == 7) {

			String[] helpText = {"游戏规则", "玩家操作方向键来放砖块，", "为人质搭建一条逃跑的通道",
					"。玩家未在规定时间内完成", "或人质死亡,游戏失败", "操作说明",
					"右软件:取消放砖,左软键:菜单", "2键:跳跃/上放砖8键:下放砖",
					"4键:左行/左放砖", "6键:右行/右放砖", "5键:放砖块,摧毁砖块"};

			g.setColor(16777215);

			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

			for (int i = 0; i < helpText.length; i++) {
				g.drawString(helpText[i], (screenWidth - font
						.stringWidth(helpText[i])) / 2, i * font.getHeight()
						- 30, Graphics.TOP | Graphics.LEFT);
			}

			drawCenteredText(g, "返回", screenWidth - font.stringWidth("返回"),
					screenHeight - 75, 65280, 0);
		} else if (screenState == 8) {

			String[] aboutText = {"【关于发行】", "游戏提供商：", "示例科技有限公司",
					"客服电话：", "000-00000000", "客服邮箱：", "service@mail.example"};
			g.setColor(16777215);

				for (int i = 0; i < aboutText.length; i++) {

					g
							.drawString(aboutText[i], (screenWidth - font
									.stringWidth(aboutText[i])) / 2, 0 + i * 25
									- 20, Graphics.TOP | Graphics.LEFT);
			}
			drawCenteredText(g, "返回", screenWidth - font.stringWidth("返回"),
					screenHeight - 75, 65280, 0);
		}

		// The cover starts at -100 because the origin is still shifted down 56 pixels; negative y
		// is needed to black out the top of the screen.
		if (state.paused) {
			g.setClip(-100, -100, screenWidth + 100, screenHeight + 100);
			g.setColor(0);
			g.fillRect(-100, -100, 500, 500);
			g.setColor(16777215);
			drawCenteredText(g, "游戏暂停中！", screenWidth / 2 - font
					.stringWidth("游戏暂"), screenHeight / 2 - 50, 65280, 0);

			drawCenteredText(g, "返回", screenWidth - font.stringWidth("返回"),
					screenHeight - 75, 65280, 0);
		}
	}
	 
	/**
	 * Uses nowSeconds as last set by recordNow.
	 */
	public final void saveTime() {
		savedRemaining = timeLimit - (nowSeconds - startSeconds);
	}

	 
	/**
	 * Only the limit is replaced; startTimer must also run so the elapsed part counts from the new
	 * start, as the pause menu does by calling both.
	 */
	public final void restoreTime() {
		this.timeLimit = savedRemaining;
	}

	 
	/**
	 * startSeconds is the clock in whole seconds, so the elapsed time goes on across an hour or a
	 * day.
	 */
	public final void startTimer() {
		startSeconds = (int) (System.currentTimeMillis() / 1000);
	}
	 
	/**
	 * Uses the same clock seconds as startSeconds, so nowSeconds - startSeconds is the elapsed
	 * time.
	 */
	public final void recordNow() {
		nowSeconds = (int) (System.currentTimeMillis() / 1000);
	}

	 
	/**
	 * Adds one batch of units each time the remaining time's second-of-minute value changes, each
	 * mission placing its batch at fixed cells. Mission 23 has no batch and enemyCount 0, so on
	 * the first call that gets past the second check it only marks everything spawned.
	 */
	public final void spawnEnemies() {
		if (allSpawned)
			return;

		int remainingTime = timeLimit - (nowSeconds - startSeconds);
		// Example: with 550 seconds left and none elapsed, 550 % 60 = 10, which differs from the
		// lastSpawnSec 0 set at load step 20, so mission 1's first unit spawns at once and one
		// more each second until ten are out.
		int secondOfMinute = remainingTime % 60;
		int minutePart = 0;

		if (minutePart == 0) {
			if (lastSpawnSec != secondOfMinute) {
				// Every batch writes type, direction, position and flip for consecutive indices
				// from spawnedCount; a true flip starts the unit attached to a surface, so
				// updateMonsters can wrap it round open corners from the start.
				if (mission == 1 || mission == 6 || mission == 10) {
					enemyType[spawnedCount] = 2;
					enemyDir[spawnedCount] = 3;
					enemyAlive[spawnedCount] = true;
					enemyX[spawnedCount] = 104;
					enemyY[spawnedCount] = 176;
					enemyFlip[spawnedCount] = false;

					if (mission == 6) {
						enemyDir[spawnedCount] = 4;
					}

					spawnedCount++;
					lastSpawnSec = secondOfMinute;
				} else if (mission == 2) {
					enemyType[spawnedCount] = 1;
					enemyDir[spawnedCount] = 4;
					enemyAlive[spawnedCount] = true;
					enemyX[spawnedCount] = 104;
					enemyY[spawnedCount] = 9;
					enemyFlip[spawnedCount] = false;
					spawnedCount++;
					lastSpawnSec = secondOfMinute;
				} else if (mission == 3 || mission == 4 || mission == 11) {
					enemyType[spawnedCount] = 2;
					enemyDir[spawnedCount] = 3;
					enemyAlive[spawnedCount] = true;
					enemyX[spawnedCount] = 88;
					enemyY[spawnedCount] = 176;
					enemyFlip[spawnedCount] = false;

					enemyType[spawnedCount + 1] = 2;
					enemyDir[spawnedCount + 1] = 4;
					enemyAlive[spawnedCount + 1] = true;
					enemyX[spawnedCount + 1] = 120;
					enemyY[spawnedCount + 1] = 176;
					enemyFlip[spawnedCount + 1] = false;

					spawnedCount += 2;
					lastSpawnSec = secondOfMinute;

				} else if (mission == 5) {
					enemyType[spawnedCount] = 2;
					enemyDir[spawnedCount] = 4;
					enemyAlive[spawnedCount] = true;
					enemyX[spawnedCount] = 40;
					enemyY[spawnedCount] = 160;
					enemyFlip[spawnedCount] = true;

					enemyType[spawnedCount + 1] = 2;
					enemyDir[spawnedCount + 1] = 3;
					enemyAlive[spawnedCount + 1] = true;
					enemyX[spawnedCount + 1] = 168;
					enemyY[spawnedCount + 1] = 160;
					enemyFlip[spawnedCount + 1] = true;

					spawnedCount += 2;
					lastSpawnSec = secondOfMinute;
				} else if (mission == 7) {
					enemyType[spawnedCount] = 2;
					enemyDir[spawnedCount] = 3;
					enemyAlive[spawnedCount] = true;
					enemyX[spawnedCount] = 24;
					enemyY[spawnedCount] = 24;
					enemyFlip[spawnedCount] = true;

					enemyType[spawnedCount + 1] = 2;
					enemyDir[spawnedCount + 1] = 4;
					enemyAlive[spawnedCount + 1] = true;
					enemyX[spawnedCount + 1] = 184;
					enemyY[spawnedCount + 1] = 24;
					enemyFlip[spawnedCount + 1] = true;

					enemyType[spawnedCount + 2] = 2;
					enemyDir[spawnedCount + 2] = 4;
					enemyAlive[spawnedCount + 2] = true;
					enemyX[spawnedCount + 2] = 24;
					enemyY[spawnedCount + 2] = 144;
					enemyFlip[spawnedCount + 2] = true;

					enemyType[spawnedCount + 3] = 2;
					enemyDir[spawnedCount + 3] = 3;
					enemyAlive[spawnedCount + 3] = true;
					enemyX[spawnedCount + 3] = 184;
					enemyY[spawnedCount + 3] = 144;
					enemyFlip[spawnedCount + 3] = true;

					spawnedCount += 4;
					lastSpawnSec = secondOfMinute;
				} else if (mission == 8) {
					enemyType[spawnedCount] = 2;
					enemyDir[spawnedCount] = 4;
					enemyAlive[spawnedCount] = true;
					enemyX[spawnedCount] = 104;
					enemyY[spawnedCount] = 24;
					enemyFlip[spawnedCount] = true;

					enemyType[spawnedCount + 1] = 1;
					enemyDir[spawnedCount + 1] = 3;
					enemyAlive[spawnedCount + 1] = true;
					enemyX[spawnedCount + 1] = 104;
					enemyY[spawnedCount + 1] = 168;
					enemyFlip[spawnedCount + 1] = true;

					spawnedCount += 2;
					lastSpawnSec = secondOfMinute;
				} else if (mission == 9) {
					enemyType[spawnedCount] = 2;
					enemyDir[spawnedCount] = 4;
					enemyAlive[spawnedCount] = true;
					enemyX[spawnedCount] = 104;
					enemyY[spawnedCount] = 64;
					enemyFlip[spawnedCount] = true;

					spawnedCount++;
					lastSpawnSec = secondOfMinute;
				} else {
					if (mission == 12) {
						enemyType[spawnedCount] = 2;
						enemyDir[spawnedCount] = 3;
						enemyAlive[spawnedCount] = true;
						enemyX[spawnedCount] = 40;
						enemyY[spawnedCount] = 16;
						enemyFlip[spawnedCount] = true;

						enemyType[spawnedCount + 1] = 2;
						enemyDir[spawnedCount + 1] = 4;
						enemyAlive[spawnedCount + 1] = true;
						enemyX[spawnedCount + 1] = 72;
						enemyY[spawnedCount + 1] = 16;
						enemyFlip[spawnedCount + 1] = true;

						enemyType[spawnedCount + 2] = 2;
						enemyDir[spawnedCount + 2] = 4;
						enemyAlive[spawnedCount + 2] = true;
						enemyX[spawnedCount + 2] = 136;
						enemyY[spawnedCount + 2] = 16;
						enemyFlip[spawnedCount + 2] = true;

						enemyType[spawnedCount + 3] = 2;
						enemyDir[spawnedCount + 3] = 3;
						enemyAlive[spawnedCount + 3] = true;
						enemyX[spawnedCount + 3] = 168;
						enemyY[spawnedCount + 3] = 16;
						enemyFlip[spawnedCount + 3] = true;

						enemyType[spawnedCount + 4] = 1;
						enemyDir[spawnedCount + 4] = 3;
						enemyAlive[spawnedCount + 4] = true;
						enemyX[spawnedCount + 4] = 104;
						enemyY[spawnedCount + 4] = 72;
						enemyFlip[spawnedCount + 4] = true;

						enemyType[spawnedCount + 5] = 2;
						enemyDir[spawnedCount + 5] = 3;
						enemyAlive[spawnedCount + 5] = true;
						enemyX[spawnedCount + 5] = 104;
						enemyY[spawnedCount + 5] = 96;
						enemyFlip[spawnedCount + 5] = true;

						spawnedCount += 6;
						lastSpawnSec = secondOfMinute;

					} else if (mission == 13) {
						enemyType[spawnedCount] = 2;
						enemyDir[spawnedCount] = 3;
						enemyAlive[spawnedCount] = true;
						enemyX[spawnedCount] = 24;
						enemyY[spawnedCount] = 176;
						enemyFlip[spawnedCount] = false;

						enemyType[spawnedCount + 1] = 1;
						enemyDir[spawnedCount + 1] = 4;
						enemyAlive[spawnedCount + 1] = true;
						enemyX[spawnedCount + 1] = 184;
						enemyY[spawnedCount + 1] = 9;
						enemyFlip[spawnedCount + 1] = true;

						spawnedCount += 2;
						lastSpawnSec = secondOfMinute;
					} else if (mission == 14) {
						enemyType[spawnedCount] = 2;
						enemyDir[spawnedCount] = 3;
						enemyAlive[spawnedCount] = true;
						enemyX[spawnedCount] = 40;
						enemyY[spawnedCount] = 48;
						enemyFlip[spawnedCount] = true;

						enemyType[spawnedCount + 1] = 2;
						enemyDir[spawnedCount + 1] = 4;
						enemyAlive[spawnedCount + 1] = true;
						enemyX[spawnedCount + 1] = 168;
						enemyY[spawnedCount + 1] = 48;
						enemyFlip[spawnedCount + 1] = true;

						enemyType[spawnedCount + 2] = 4;
						enemyDir[spawnedCount + 2] = 2;
						enemyAlive[spawnedCount + 2] = true;
						enemyX[spawnedCount + 2] = 72;
						enemyY[spawnedCount + 2] = 96;
						enemyFlip[spawnedCount + 2] = true;

						enemyType[spawnedCount + 3] = 3;
						enemyDir[spawnedCount + 3] = 2;
						enemyAlive[spawnedCount + 3] = true;
						enemyX[spawnedCount + 3] = 136;
						enemyY[spawnedCount + 3] = 96;
						enemyFlip[spawnedCount + 3] = true;

						spawnedCount += 4;
						lastSpawnSec = secondOfMinute;
					} else if (mission == 15) {
						enemyType[spawnedCount] = 2;
						enemyDir[spawnedCount] = 3;
						enemyAlive[spawnedCount] = true;
						enemyX[spawnedCount] = 40;
						enemyY[spawnedCount] = 16;
						enemyFlip[spawnedCount] = true;

						enemyType[spawnedCount + 1] = 2;
						enemyDir[spawnedCount + 1] = 4;
						enemyAlive[spawnedCount + 1] = true;
						enemyX[spawnedCount + 1] = 72;
						enemyY[spawnedCount + 1] = 16;
						enemyFlip[spawnedCount + 1] = true;

						enemyType[spawnedCount + 2] = 2;
						enemyDir[spawnedCount + 2] = 3;
						enemyAlive[spawnedCount + 2] = true;
						enemyX[spawnedCount + 2] = 136;
						enemyY[spawnedCount + 2] = 16;
						enemyFlip[spawnedCount + 2] = true;

						enemyType[spawnedCount + 3] = 2;
						enemyDir[spawnedCount + 3] = 4;
						enemyAlive[spawnedCount + 3] = true;
						enemyX[spawnedCount + 3] = 168;
						enemyY[spawnedCount + 3] = 16;
						enemyFlip[spawnedCount + 3] = true;

						spawnedCount += 4;
						lastSpawnSec = secondOfMinute;
					} else if (mission == 16) {
						enemyType[spawnedCount] = 2;
						enemyDir[spawnedCount] = 3;
						enemyAlive[spawnedCount] = true;
						enemyX[spawnedCount] = 72;
						enemyY[spawnedCount] = 112;
						enemyFlip[spawnedCount] = false;

						spawnedCount++;
						lastSpawnSec = secondOfMinute;
					} else if (mission == 17) {
						enemyType[spawnedCount] = 2;
						enemyDir[spawnedCount] = 4;
						enemyAlive[spawnedCount] = true;
						enemyX[spawnedCount] = 24;
						enemyY[spawnedCount] = 16;
						enemyFlip[spawnedCount] = true;

						enemyType[spawnedCount + 1] = 2;
						enemyDir[spawnedCount + 1] = 4;
						enemyAlive[spawnedCount + 1] = true;
						enemyX[spawnedCount + 1] = 40;
						enemyY[spawnedCount + 1] = 88;
						enemyFlip[spawnedCount + 1] = true;

						enemyType[spawnedCount + 2] = 2;
						enemyDir[spawnedCount + 2] = 4;
						enemyAlive[spawnedCount + 2] = true;
						enemyX[spawnedCount + 2] = 104;
						enemyY[spawnedCount + 2] = 32;
						enemyFlip[spawnedCount + 2] = true;

						enemyType[spawnedCount + 3] = 2;
						enemyDir[spawnedCount + 3] = 3;
						enemyAlive[spawnedCount + 3] = true;
						enemyX[spawnedCount + 3] = 104;
						enemyY[spawnedCount + 3] = 96;
						enemyFlip[spawnedCount + 3] = true;

						enemyType[spawnedCount + 4] = 2;
						enemyDir[spawnedCount + 4] = 4;
						enemyAlive[spawnedCount + 4] = true;
						enemyX[spawnedCount + 4] = 168;
						enemyY[spawnedCount + 4] = 72;
						enemyFlip[spawnedCount + 4] = true;

						enemyType[spawnedCount + 5] = 2;
						enemyDir[spawnedCount + 5] = 4;
						enemyAlive[spawnedCount + 5] = true;
						enemyX[spawnedCount + 5] = 184;
						enemyY[spawnedCount + 5] = 40;
						enemyFlip[spawnedCount + 5] = true;

						spawnedCount += 6;
						lastSpawnSec = secondOfMinute;
					} else if (mission == 18) {
						enemyType[spawnedCount] = 2;
						enemyDir[spawnedCount] = 4;
						enemyAlive[spawnedCount] = true;
						enemyX[spawnedCount] = 40;
						enemyY[spawnedCount] = 48;
						enemyFlip[spawnedCount] = true;

						// Ghost missions put one unit and one ghost at the same index each second;
						// ghostCount equals enemyCount for missions 18 to 21 (10, 6, 6 and 10), so
						// both sets of arrays stay in range.
						ghostType[spawnedCount] = 2;
						ghostDir[spawnedCount] = 3;
						ghostAlive[spawnedCount] = true;
						ghostX[spawnedCount] = 176;
						ghostY[spawnedCount] = 48;
						ghostFlip[spawnedCount] = true;
						spawnedCount += 1;
						lastSpawnSec = secondOfMinute;
					} else if (mission == 19) {
						enemyType[spawnedCount] = 2;
						enemyDir[spawnedCount] = 3;
						enemyAlive[spawnedCount] = true;
						enemyX[spawnedCount] = 40;
						enemyY[spawnedCount] = 144;
						enemyFlip[spawnedCount] = true;

						ghostType[spawnedCount] = 2;
						ghostDir[spawnedCount] = 4;
						ghostAlive[spawnedCount] = true;
						ghostX[spawnedCount] = 168;
						ghostY[spawnedCount] = 144;
						ghostFlip[spawnedCount] = true;
						spawnedCount += 1;
						lastSpawnSec = secondOfMinute;
					} else if (mission == 20) {
						enemyType[spawnedCount] = 2;
						enemyDir[spawnedCount] = 4;
						enemyAlive[spawnedCount] = true;
						enemyX[spawnedCount] = 88;
						enemyY[spawnedCount] = 176;
						enemyFlip[spawnedCount] = false;

						ghostType[spawnedCount] = 2;
						ghostDir[spawnedCount] = 3;
						ghostAlive[spawnedCount] = true;
						ghostX[spawnedCount] = 120;
						ghostY[spawnedCount] = 176;
						ghostFlip[spawnedCount] = false;
						spawnedCount += 1;
						lastSpawnSec = secondOfMinute;
					} else if (mission == 21) {
						enemyType[spawnedCount] = 2;
						enemyDir[spawnedCount] = 4;
						enemyAlive[spawnedCount] = true;
						enemyX[spawnedCount] = 72;
						enemyY[spawnedCount] = 176;
						enemyFlip[spawnedCount] = false;

						ghostType[spawnedCount] = 2;
						ghostDir[spawnedCount] = 3;
						ghostAlive[spawnedCount] = true;
						ghostX[spawnedCount] = 136;
						ghostY[spawnedCount] = 176;
						ghostFlip[spawnedCount] = false;
						spawnedCount += 1;
						lastSpawnSec = secondOfMinute;
					} else if (mission == 22) {
						enemyType[spawnedCount] = 2;
						enemyDir[spawnedCount] = 4;
						enemyAlive[spawnedCount] = true;
						enemyX[spawnedCount] = 56;
						enemyY[spawnedCount] = 16;
						enemyFlip[spawnedCount] = true;

						enemyType[spawnedCount + 1] = 2;
						enemyDir[spawnedCount + 1] = 3;
						enemyAlive[spawnedCount + 1] = true;
						enemyX[spawnedCount + 1] = 152;
						enemyY[spawnedCount + 1] = 16;
						enemyFlip[spawnedCount + 1] = true;
						spawnedCount += 2;
						lastSpawnSec = secondOfMinute;
					}
				}

				// allSpawned is set only on exact equality, so enemyCount must be a whole multiple
				// of the batch size for each mission. Example: mission 3 spawns 2 per batch with
				// enemyCount 10, giving five batches. Mission 12 spawns 6 per batch with 18,
				// giving three. Any other count would index past the arrays allocated in
				// loadMissionAssets.
				if (spawnedCount == enemyCount) {
					allSpawned = true;
				}
			}
		}
	}
	 
	/**
	 * Shows remaining time as minutes and unpadded seconds, the three gem counts and the gem
	 * icons. A whole minute shows as the minute before plus 59, e.g. 120 left reads 1:59 and 125
	 * reads 2:5. At 0 left this gives minute -1, so the time shows 0:0 and the mission fails here
	 * as well as in checkTimeout.
	 */
	private void drawHud(Graphics g) {
		int remainingSeconds = timeLimit - (nowSeconds - startSeconds);
		int minutes = remainingSeconds / 60;
		int seconds = remainingSeconds % 60;

		if (seconds == 0) {
			seconds = 59;
			minutes--;
		}

		// Fail if negative
		if (minutes < 0) {
			seconds = 0;
			minutes = 0;
			gameStatus = 4;
		}
		// 显示时间
		String timeString = "剩余时间:" + minutes + ":" + seconds;
		g.setClip(0, -40, screenWidth, 50);
		g.setColor(0xffff00);
		// 绘制字符串
		g.drawString(timeString, 0, -20, Graphics.TOP | Graphics.LEFT);
		g.drawString("X" + redGems, 130, -20, Graphics.TOP
				| Graphics.LEFT);
		g.drawString("X" + blueGems, 160, -20, Graphics.TOP
				| Graphics.LEFT);
		g.drawString("X" + greenGems, 190, -20, Graphics.TOP
				| Graphics.LEFT);
		// 绘制宝石
		for (int i = 0; i < 3; i++) {
			// stoneImage holds 8-pixel icons side by side; shifting the sheet by i * 8 under an 8
			// by 8 clip shows icon i beside its count.
			g.setClip(120 + i * 30, -20, 8, 8);
			g.drawImage(stoneImage, 120 + i * 30 - (i << 3), -20,
					Graphics.TOP | Graphics.LEFT);
		}

	}
 
	/**
	 * Handles the pause menu: up and down wrap the cursor through six entries, fire acts on the
	 * entry, and star sets gameStatus 3 at once.
	 */
	public final void handleMenuInput() {
		if (keyUp == 1) {
			menuCursor--;

			if (menuCursor < 0)
				menuCursor = 5;

			clearKeys();
		} else if (keyDown == 1) {
			menuCursor++;

			if (menuCursor > 5)
				menuCursor = 0;

			clearKeys();
		} else if (keyFire == 1) {
			// Resuming restarts the clock and makes savedRemaining the new limit.
			if (menuCursor == 0) {
				showPopup = false;
				startTimer();
				restoreTime();
			} else if (menuCursor == 1) {
					try {

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(baos);

						// The save is the mission number alone, one int in store cs1; loading it
						// later reruns load step 20, so that mission restarts from its beginning.
						dos.writeInt(this.mission);
						byte[] b = baos.toByteArray();

						RecordStore rs = RecordStore.openRecordStore("cs1",
								true);
						RecordEnumeration re = rs.enumerateRecords(null, null,
								false);

						if (re.hasNextElement()) {
							rs.setRecord(re.nextRecordId(), b, 0, b.length);
						} else {
							rs.addRecord(b, 0, b.length);
						}

						rs.closeRecordStore();
						re.destroy();
					} catch (Exception e) {
						System.out.println("@_@");
					}
				showPopup = false;
				startTimer();
				restoreTime();
			} else if (menuCursor == 2) {
				// Entries 2 to 5 record the play screen in previousState and switch to ranking,
				// music, help or the main menu; showPopup stays true.
				previousState = screenState;
				screenState = 6;
			} else if (menuCursor == 3) {
				previousState = screenState;
				screenState = 102;
			} else if (menuCursor == 4) {
				previousState = screenState;
				screenState = 7;
			} else if (menuCursor == 5) {
				previousState = screenState;
				screenState = 4;
			}

			clearKeys();
		} else if (keyStar == 1) {
			gameStatus = 3;
			clearKeys();
		}
	}
	 
	/**
	 * Moves a jumping or falling player. Rising goes up 2 pixels per call and turns into a fall at
	 * y below 10, on a solid cell at the head, or 20 pixels above groundY; e.g. from groundY 88 it
	 * rises for ten calls to 68. Falling goes down 4 pixels per call until the feet enter a solid
	 * cell or y reaches the bottom row 168.
	 */
	public final void movePlayer() {
		if (this.playerState == 3) {
			playerY -= 2;

			if (playerY < 10) {
				playerState = 4;
				falling = true;
			} else if (isSolidAt(playerX + 8, playerY)) {
				playerState = 4;
				falling = true;
			} else if (playerY <= groundY - 20) {
				playerY = groundY - 20;
				playerState = 4;
				falling = true;
			}
		} else if (playerState == 4) {
			playerY += 4;

			if (playerY < 168) {
				// On landing the player snaps to the cell one row above the solid one, found by
				// index - 13, so it stands on the tile instead of inside it.
				if (isSolidAt(playerX + 8, playerY + 14)) {
					playerX = tileMap.getX(tileMap.indexOf(playerX + 8,
							playerY + 14)
							- 13);
					playerY = tileMap.getY(tileMap.indexOf(playerX + 8,
							playerY + 14)
							- 13);
					playerState = 1;
					falling = false;
					return;
				}
			} else {
				playerState = 1;
				playerY = 168;
			}

			if (!falling) {
				if (playerY >= groundY) {
					playerY = groundY;
					playerState = 1;
				}
			}
		}
	}

	 
	/**
	 * Draws tiles for cell flags that change during play: 2 as tile 4, 3 as tile 27, 4 as tile 3
	 * and 5 as tile 21, only for cells whose origin lies within the screen. Clearing a flag makes
	 * its tile vanish on the next paint.
	 */
	private void drawItems(Graphics g) {
		for (int i = 0; i < tileMap.getXs().length; i++) {
			if (tileMap.getX(i) <= screenWidth && tileMap.getX(i) >= 0
					&& tileMap.getY(i) <= screenHeight && tileMap.getY(i) >= 0) {
				if (tileMap.getFlag(i) == 2) {
					g.setClip(tileMap.getX(i), tileMap.getY(i), 16, 16);
					g.drawImage(tileImages[4], tileMap.getX(i), tileMap.getY(i),
							Graphics.TOP | Graphics.LEFT);
				}
				if (tileMap.getFlag(i) == 3) {
					g.setClip(tileMap.getX(i), tileMap.getY(i), 16, 16);
					g.drawImage(tileImages[27], tileMap.getX(i), tileMap.getY(i),
							Graphics.TOP | Graphics.LEFT);
				}
				if (tileMap.getFlag(i) == 4) {
					g.setClip(tileMap.getX(i), tileMap.getY(i), 16, 16);
					g.drawImage(tileImages[3], tileMap.getX(i), tileMap.getY(i),
							Graphics.TOP | Graphics.LEFT);
				}
				
				if (tileMap.getFlag(i) == 5) {
					g.setClip(tileMap.getX(i), tileMap.getY(i), 16, 16);
					g.drawImage(tileImages[21], tileMap.getX(i), tileMap.getY(i),
							Graphics.TOP | Graphics.LEFT);
				}
				
			}
		}
	}
	 
	/**
	 * Applies one update of player input. A held left or right moves 2 pixels: in the air as
	 * steering with wall checks, on the ground as a walk that may start a fall. The one-shot keys
	 * then jump, steer the cursor or use bricks, and last any gem under the player's center is
	 * collected.
	 */
	public final void handlePlayerInput() {
		if (holdRight) {
			if (this.playerState == 3 || playerState == 4) {
				this.facing = 1;
				playerX += 2;

				if (this.playerState == 3 || this.playerState == 4) {
					if (playerX + 16 >= 216) {
						playerX = 200;
					} else if (isSolidAt(playerX + 16, playerY)) {
						playerX -= 2;
					}
				}
			} else if (this.playerState != 3 && this.playerState != 4
					&& playerState != 5) {
				this.facing = 1;
				playerX += 2;
				playerState = 2;
				// Walking off an edge: unless on the bottom row, if the cell below the center
				// (index + 13) is open, x snaps to that cell and the player falls; the early
				// return skips key and gem handling for this call.
				if (playerY != 168) {
					if (!isBlocked(tileMap.indexOf(playerX + 8, playerY + 8)
							+ 13)) {

						playerX = tileMap.getX(tileMap.indexOf(playerX + 8,
								playerY + 8)
								+ 13);
						playerState = 4;
						falling = true;
						return;
					}
				}
				// The right limit is x 200, the last place a 16-pixel player fits before 216;
				// against a solid cell the player is set to the cell on its left (index - 1).
				if (playerX + 16 >= 216) {
					playerX = 200;
				} else if (isSolidAt(playerX + 16, playerY + 8)) {
					playerX = tileMap.getX(tileMap.indexOf(playerX + 16,
							playerY + 8)
							- 1);
				}

				animFrame++;

				if (animFrame > 1) {
					animFrame = 0;
				}
			}
		} else if (holdLeft) {
			if (playerState == 3 || playerState == 4) {
				this.facing = 2;
				playerX -= 2;

				if (this.playerState == 3 || this.playerState == 4) {
					if (playerX < 8) {
						playerX = 8;
					} else if (isSolidAt(playerX, playerY)) {
						playerX += 2;
					}
				}
			} else if (this.playerState != 3 && this.playerState != 4
					&& playerState != 5) {
				playerX -= 2;
				playerState = 2;
				this.facing = 2;
				if (playerY != 168) {
					if (!isBlocked(tileMap.indexOf(playerX + 8, playerY + 8)
							+ 13)) {

						playerX = tileMap.getX(tileMap.indexOf(playerX + 8,
								playerY + 8)
								+ 13);
						playerState = 4;
						falling = true;
						return;
					}
				}
				if (playerX < 8) {
					playerX = 8;
				} else if (isSolidAt(playerX, playerY + 8)) {
					// Against a wall on the left, x is set to the cell to the right of it (index +
					// 1).
					playerX = tileMap.getX(tileMap.indexOf(playerX, playerY)
							+ 1);
				}

				animFrame++;

				if (animFrame > 1) {
					animFrame = 0;
				}
			}
		} else if (playerState == 2) {
			playerState = 1;
		}

		// Up steers the cursor while aiming; otherwise it starts a jump from the current y unless
		// the player is already in the air.
		if (keyUp == 1) {
			if (playerState == 5) {
				moveDir = 1;

				// The cursor reach is a cross around home: the home row spans two cells each way,
				// the rows above and below one cell each way, and up or down moves only from
				// columns within one cell of home. Example: home x 104 allows x 72 to 136 in the
				// home row and 88 to 120 beside it; a move that leaves the reach is undone.
				if (cursorX >= homeX - 16 && cursorX <= homeX + 16) {
					cursorY -= 16;

					if (cursorY <= -8) {
						cursorY += 16;
					} else if (cursorY < homeY - 16) {
						cursorY += 16;
					}
				}

				// onWall is refreshed after every cursor move so the cursor frame matches the
				// cell.
				if (tileMap.getFlag(tileMap.indexOf(cursorX, cursorY)) == 2) {
					onWall = 1;
				} else {
					onWall = 0;
				}
			} else if (playerState != 4 && playerState != 3) {
				groundY = playerY;
				playerState = 3;
			}

			clearKeys();
		} else if (keyDown == 1) {
			if (playerState == 5) {
				moveDir = 2;

				if (cursorX >= homeX - 16 && cursorX <= homeX + 16) {
					cursorY += 16;

					if (cursorY >= 184) {
						cursorY -= 16;
					} else if (cursorY > homeY + 16) {
						cursorY -= 16;
					}
				}

				if (tileMap.getFlag(tileMap.indexOf(cursorX, cursorY)) == 2) {
					onWall = 1;
				} else {
					onWall = 0;
				}
			}

			clearKeys();
		} else if (keyLeft == 1) {
			if (playerState == 5) {
				moveDir = 3;

				if (cursorY != homeY - 16 && cursorY != homeY + 16) {
					cursorX -= 16;

					if (cursorX <= -8) {
						cursorX += 16;
					} else if (cursorX < homeX - 32) {
						cursorX += 16;
					}
				} else {
					cursorX -= 16;

					if (cursorX <= -8) {
						cursorX += 16;
					} else if (cursorX < homeX - 16) {
						cursorX += 16;
					}
				}

				if (tileMap.getFlag(tileMap.indexOf(cursorX, cursorY)) == 2) {
					onWall = 1;
				} else {
					onWall = 0;
				}
			}

			clearKeys();
		} else if (keyRight == 1) {
			if (playerState == 5) {
				moveDir = 4;

				if (cursorY != homeY - 16 && cursorY != homeY + 16) {
					cursorX += 16;

					if (cursorX >= 216) {
						cursorX -= 16;
					} else if (cursorX > homeX + 32) {
						cursorX -= 16;
					}
				} else {
					cursorX += 16;

					if (cursorX >= 216) {
						cursorX -= 16;
					} else if (cursorX > homeX + 16) {
						cursorX -= 16;
					}
				}

				if (tileMap.getFlag(tileMap.indexOf(cursorX, cursorY)) == 2) {
					onWall = 1;
				} else {
					onWall = 0;
				}
			}

			clearKeys();
		} else if (keyFire == 1) {
			// Fire while still begins aiming at the player's center cell. Fire while aiming, away
			// from home, removes a brick (flag 2) and refunds one, or on an empty cell (flag 0)
			// with ammo left spends one to place a brick; paint applies the cell change on the
			// effect's first tick.
			if (playerState == 1) {
				if (!brickEffectActive) {
					this.playerState = 5;

					int index = tileMap.indexOf(playerX + 8, playerY + 8);
					this.homeX = tileMap.getX(index);
					this.homeY = tileMap.getY(index);
					this.cursorX = tileMap.getX(index);
					this.cursorY = tileMap.getY(index);
				}
			} else if (playerState == 5) {
				if (cursorX != homeX || cursorY != homeY) {
					if (tileMap.getFlag(tileMap.indexOf(cursorX, cursorY)) == 2) {
						if (!brickEffectActive) {
							brickAction = 1;
							brickEffectActive = true;
							ammo++;
						}
					} else if (tileMap.getFlag(tileMap.indexOf(cursorX, cursorY)) == 0) {
						if (!brickEffectActive) {
							if (ammo > 0) {
								ammo--;
								brickEffectActive = true;

							}
						}
					}
				}
			}

			clearKeys();
		} else if (keySoft1 == 1) {
			this.playerState = 1;
			clearKeys();
		}

		// Collecting clears the cell flag, so each gem is counted once.
		int flag = tileMap.getFlag(tileMap.indexOf(playerX + 8,
				playerY + 8));
		if (flag == 3) {
			redGems++;
			tileMap.clearFlag(tileMap.indexOf(playerX + 8,
					playerY + 8), 0);
		} else if (flag == 4) {
			greenGems++;
			tileMap.clearFlag(tileMap.indexOf(playerX + 8,
					playerY + 8), 0);
		} else if (flag == 6) {
			blueGems++;
			tileMap.clearFlag(tileMap.indexOf(playerX + 8,
					playerY + 8), 0);
		}
	}

	 
	/**
	 * Flags 1 and 2 block, 2 being the flag a placed brick gets; this variant looks up the cell
	 * under a pixel point.
	 */
	private static boolean isSolidAt(int x, int y) {
		int flag = tileMap.getFlagAt(x, y);

		if (flag == 1 || flag == 2) {
			return true;
		}

		return false;
	}

	
	/**
	 * Same flag test by cell index; callers pass an index ± 13 or ± 1 to look at a neighbor.
	 */
	private static boolean isBlocked(int i) {
		int flag = tileMap.getFlag(i);

		if (flag == 1 || flag == 2) {
			return true;
		}

		return false;
	}

	 
	/**
	 * Cycles 0, 1, 2, 0 for the three-frame unit animation.
	 */
	public final void nextAnimPhase() {
		animPhase++;

		if (animPhase > 2) {
			animPhase = 0;
		}
	}

	 
	/**
	 * rescuedCount rises when a unit stands on a cell flagged 10; the unit is removed and a marker
	 * is shown there. A unit dies when the wallMap cell on the side it clings to has flag 12, with
	 * the side set by type while enemyFlip is true.
	 */
	public final void updateEnemies() {
		updateMonsters(enemyCount, enemyAlive, enemyType, enemyDir, enemyX,
				enemyY, enemyFlip);

		// For each alive unit the rescue test runs before the death test in the same pass.
		for (int i = 0; i < enemyCount; i++) {
			if (enemyAlive[i]) {
				if (tileMap.getFlagAt(enemyX[i], enemyY[i]) == 10) {
					rescueMarkerActive = true;
					rescueMarkerTimer = 5;
					rescueMarkerX = tileMap.getX(tileMap.indexOf(
							enemyX[i], enemyY[i]));
					rescueMarkerY = tileMap.getY(tileMap.indexOf(
							enemyX[i], enemyY[i]));
					enemyAlive[i] = false;
					rescuedCount++;
				}

				// The death test looks at the unit's own cell or, while attached, at index - 13
				// for type 1, + 13 for type 2, - 1 for type 3 and + 1 for type 4.
				int k = wallMap.indexOf(enemyX[i], enemyY[i]);

				if (enemyFlip[i]) {
					if (enemyType[i] == 1) {
						k -= 13;
					} else if (enemyType[i] == 2) {
						k += 13;
					} else if (enemyType[i] == 3) {
						k--;
					} else if (enemyType[i] == 4) {
						k++;
					}
				}

				if (wallMap.getFlag(k) == 12) {
					enemyAlive[i] = false;

					// The mission fails when no unit is left alive; slots not yet spawned and
					// rescued units both count as not alive here.
					int aliveLeft = 0;
					for (int j = 0; j < enemyAlive.length; j++) {
						if (enemyAlive[j]) {
							aliveLeft = 1;
						}
					}

					if (aliveLeft == 0) {
						gameStatus = 4;
					}
				}
			}
		}
	}

	 
	/**
	 * Moves ghosts by the same rules as units, then removes any alive unit at exactly the same
	 * pixel position as a ghost; once that has removed enemyCount units, the mission fails.
	 */
	public final void updateGhosts() {
		updateMonsters(ghostCount, ghostAlive, ghostType, ghostDir, ghostX,
				ghostY, ghostFlip);

		for (int i = 0; i < ghostCount; i++) {
			for (int j = 0; j < enemyCount; j++) {
				if (enemyX[j] == ghostX[i]) {
					if (enemyY[j] == ghostY[i]) {
						if (enemyAlive[j]) {
							enemyAlive[j] = false;
							targetsHit++;

							if (targetsHit == enemyCount) {
								gameStatus = 4;
							}
						}
					}
				}
			}
		}
	}

	 
	/**
	 * Moves every active entry of one set of parallel arrays by speed. Types 1 and 2 travel along
	 * x (direction 3 adds, 4 subtracts) and types 3 and 4 along y (direction 1 subtracts, 2 adds).
	 * Reaching the field edge turns the entry along the edge and clears its flip flag; entering a
	 * new cell either turns it at a blocked cell or, while flipped, wraps it round an open corner.
	 */
	private void updateMonsters(int count, boolean[] activeFlags,
			int[] typeArray, int[] directionArray, int[] xArray, int[] yArray,
			boolean[] flipFlags) {
		int currIndex = 0;
		int nextIndex = 0;

		for (int monIndex = 0; monIndex < count; monIndex++) {
			if (!activeFlags[monIndex]) {
				continue;
			}

			// The probe point is the sprite center (x + 4, y + 4) moved 4 pixels toward the
			// motion, the leading edge of the 8-pixel sprite; comparing its cell before and after
			// the step tells whether a new cell was entered.
			int leftX = xArray[monIndex] + 4;
			int topY = yArray[monIndex] + 4;
			int rightX = leftX;
			int bottomY = topY;

			if (typeArray[monIndex] == 1) {
				if (directionArray[monIndex] == 3) {
					currIndex = tileMap.indexOf(rightX + 4, topY);
					xArray[monIndex] += speed;

					// Field limits are x 8 to 207 and y 8 to 175; at an edge the entry is placed
					// just inside and starts moving along that edge.
					if (xArray[monIndex] >= 208) {
						xArray[monIndex] = 207;
						typeArray[monIndex] = 3;
						directionArray[monIndex] = 2;
						flipFlags[monIndex] = false;
					}

					leftX = xArray[monIndex] + 4;
					topY = yArray[monIndex] + 4;
					rightX = leftX;
					bottomY = topY;
					nextIndex = tileMap.indexOf(rightX + 4, topY);
				} else if (directionArray[monIndex] == 4) {
					currIndex = tileMap.indexOf(rightX - 4, topY);
					xArray[monIndex] -= speed;

					if (xArray[monIndex] <= 8) {
						xArray[monIndex] = 8;
						typeArray[monIndex] = 4;
						directionArray[monIndex] = 2;
						flipFlags[monIndex] = false;
					}

					leftX = xArray[monIndex] + 4;
					topY = yArray[monIndex] + 4;
					rightX = leftX;
					bottomY = topY;
					nextIndex = tileMap.indexOf(rightX - 4, topY);
				}
			} else if (typeArray[monIndex] == 2) {
				if (directionArray[monIndex] == 3) {
					currIndex = tileMap.indexOf(rightX + 4, topY);
					xArray[monIndex] += speed;

					if (xArray[monIndex] >= 208) {
						xArray[monIndex] = 207;
						typeArray[monIndex] = 3;
						directionArray[monIndex] = 1;
						flipFlags[monIndex] = false;
					}

					leftX = xArray[monIndex] + 4;
					topY = yArray[monIndex] + 4;
					rightX = leftX;
					bottomY = topY;
					nextIndex = tileMap.indexOf(rightX + 4, topY);
				} else if (directionArray[monIndex] == 4) {
					currIndex = tileMap.indexOf(rightX - 4, topY);
					xArray[monIndex] -= speed;

					if (xArray[monIndex] <= 8) {
						xArray[monIndex] = 8;
						typeArray[monIndex] = 4;
						directionArray[monIndex] = 1;
						flipFlags[monIndex] = false;
					}

					leftX = xArray[monIndex] + 4;
					topY = yArray[monIndex] + 4;
					rightX = leftX;
					bottomY = topY;
					nextIndex = tileMap.indexOf(rightX - 4, topY);
				}
			} else if (typeArray[monIndex] == 3) {
				if (directionArray[monIndex] == 1) {
					currIndex = tileMap.indexOf(leftX, bottomY - 4);
					yArray[monIndex] -= speed;

					if (yArray[monIndex] <= 8) {
						yArray[monIndex] = 8;
						typeArray[monIndex] = 1;
						directionArray[monIndex] = 4;
						flipFlags[monIndex] = false;
					}

					leftX = xArray[monIndex] + 4;
					topY = yArray[monIndex] + 4;
					rightX = leftX;
					bottomY = topY;
					nextIndex = tileMap.indexOf(leftX, topY - 4);
				} else if (directionArray[monIndex] == 2) {
					currIndex = tileMap.indexOf(leftX, topY + 4);
					yArray[monIndex] += speed;

					if (yArray[monIndex] >= 176) {
						yArray[monIndex] = 175;
						typeArray[monIndex] = 2;
						directionArray[monIndex] = 4;
						flipFlags[monIndex] = false;
					}

					leftX = xArray[monIndex] + 4;
					topY = yArray[monIndex] + 4;
					rightX = leftX;
					bottomY = topY;
					nextIndex = tileMap.indexOf(leftX, topY + 4);
				}
			} else if (typeArray[monIndex] == 4) {
				if (directionArray[monIndex] == 1) {
					currIndex = tileMap.indexOf(leftX, bottomY - 4);
					yArray[monIndex] -= speed;

					if (yArray[monIndex] <= 8) {
						yArray[monIndex] = 8;
						typeArray[monIndex] = 1;
						directionArray[monIndex] = 3;
						flipFlags[monIndex] = false;
					}

					leftX = xArray[monIndex] + 4;
					topY = yArray[monIndex] + 4;
					rightX = leftX;
					bottomY = topY;
					nextIndex = tileMap.indexOf(leftX, topY - 4);
				} else if (directionArray[monIndex] == 2) {
					currIndex = tileMap.indexOf(leftX, topY + 4);
					yArray[monIndex] += speed;

					if (yArray[monIndex] >= 176) {
						yArray[monIndex] = 175;
						typeArray[monIndex] = 2;
						directionArray[monIndex] = 3;
						flipFlags[monIndex] = false;
					}

					leftX = xArray[monIndex] + 4;
					topY = yArray[monIndex] + 4;
					rightX = leftX;
					bottomY = topY;
					nextIndex = tileMap.indexOf(leftX, topY + 4);
				}
			}

			// Example of a blocked turn: a type 2 entry moving right (direction 3) into a blocked
			// cell becomes type 3 moving up (direction 1) and steps back by speed so it stays out
			// of the cell; flip then becomes true.
			if (currIndex != nextIndex) {
				if (isBlocked(nextIndex)) {
					if (typeArray[monIndex] == 1) {
						if (directionArray[monIndex] == 3) {
							typeArray[monIndex] = 3;
							directionArray[monIndex] = 2;
							xArray[monIndex] -= speed;
						} else if (directionArray[monIndex] == 4) {
							typeArray[monIndex] = 4;
							directionArray[monIndex] = 2;
							xArray[monIndex] += speed;
						}
					} else if (typeArray[monIndex] == 2) {
						if (directionArray[monIndex] == 3) {
							typeArray[monIndex] = 3;
							directionArray[monIndex] = 1;
							xArray[monIndex] -= speed;
						} else if (directionArray[monIndex] == 4) {
							typeArray[monIndex] = 4;
							directionArray[monIndex] = 1;
							xArray[monIndex] += speed;
						}
					} else if (typeArray[monIndex] == 3) {
						if (directionArray[monIndex] == 1) {
							typeArray[monIndex] = 1;
							directionArray[monIndex] = 4;
							yArray[monIndex] += speed;
						} else if (directionArray[monIndex] == 2) {
							typeArray[monIndex] = 2;
							directionArray[monIndex] = 4;
							yArray[monIndex] -= speed;
						}
					} else if (typeArray[monIndex] == 4) {
						if (directionArray[monIndex] == 1) {
							typeArray[monIndex] = 1;
							directionArray[monIndex] = 3;
							yArray[monIndex] += speed;
						} else if (directionArray[monIndex] == 2) {
							typeArray[monIndex] = 2;
							directionArray[monIndex] = 3;
							yArray[monIndex] -= speed;
						}
					}

					flipFlags[monIndex] = true;
				} else if (flipFlags[monIndex]) {
					if (typeArray[monIndex] == 1) {
						if (directionArray[monIndex] == 3) {
							if (!isBlocked(nextIndex - 13)) {
								typeArray[monIndex] = 4;
								directionArray[monIndex] = 1;
								xArray[monIndex] = tileMap
										.getX(nextIndex);
								yArray[monIndex] = tileMap
										.getY(nextIndex) - 8;
							}
						} else if (directionArray[monIndex] == 4) {
							if (!isBlocked(nextIndex - 13)) {
								typeArray[monIndex] = 3;
								directionArray[monIndex] = 1;
								xArray[monIndex] = tileMap
										.getX(nextIndex) + 8;
								yArray[monIndex] = tileMap
										.getY(nextIndex) - 8;
							}
						}
					} else if (typeArray[monIndex] == 2) {
						if (directionArray[monIndex] == 3) {
							if (!isBlocked(nextIndex + 13)) {
								typeArray[monIndex] = 4;
								directionArray[monIndex] = 2;
								xArray[monIndex] = tileMap
										.getX(nextIndex + 13);
								yArray[monIndex] = tileMap
										.getY(nextIndex + 13);
							}
						} else if (directionArray[monIndex] == 4) {
							if (!isBlocked(nextIndex + 13)) {
								typeArray[monIndex] = 3;
								directionArray[monIndex] = 2;
								xArray[monIndex] = tileMap
										.getX(nextIndex + 13) + 8;
								yArray[monIndex] = tileMap
										.getY(nextIndex + 13);
							}
						}
					} else if (typeArray[monIndex] == 3) {
						if (directionArray[monIndex] == 1) {
							if (!isBlocked(nextIndex + 1)) {
								typeArray[monIndex] = 2;
								directionArray[monIndex] = 3;
								xArray[monIndex] = tileMap
										.getX(nextIndex + 1);
								yArray[monIndex] = tileMap
										.getY(nextIndex + 1) + 8;
							}
						} else if (directionArray[monIndex] == 2) {
							if (!isBlocked(nextIndex + 1)) {
								typeArray[monIndex] = 1;
								directionArray[monIndex] = 3;
								xArray[monIndex] = tileMap
										.getX(nextIndex + 1);
								yArray[monIndex] = tileMap
										.getY(nextIndex + 1);
							}
						}
					} else if (typeArray[monIndex] == 4) {
						if (directionArray[monIndex] == 1) {
							if (!isBlocked(nextIndex - 1)) {
								typeArray[monIndex] = 2;
								directionArray[monIndex] = 4;
								xArray[monIndex] = tileMap
										.getX(nextIndex - 1) + 8;
								yArray[monIndex] = tileMap
										.getY(nextIndex - 1) + 8;
							}
						} else if (directionArray[monIndex] == 2) {
							if (!isBlocked(nextIndex - 1)) {
								typeArray[monIndex] = 1;
								directionArray[monIndex] = 4;
								xArray[monIndex] = tileMap
										.getX(nextIndex - 1) + 8;
								yArray[monIndex] = tileMap
										.getY(nextIndex - 1);
							}
						}
					}
				}
			}
		}
	}

	 
	/**
	 * Goes back to previousState on soft key 1 and clears the keys; used by the exit question and
	 * music screens.
	 */
	public final void confirmExit() {
		if (keySoft1 == 1) {
			screenState = previousState;
			clearKeys();
		}
	}

	 
	/**
	 * Turns a tap into the flags a key press raises: on the main menu a band per item sets
	 * menuSelection and fire, in the pause menu five 20-pixel bands set menuCursor 0 to 4 and
	 * fire, and on ranking, help and about the lower-right corner raises soft key 1. Coordinates
	 * are raw screen pixels, so the bands already include the 56-pixel shift.
	 */
	public final void pointerPressed(int x, int y) {
		switch (screenState) {

			case 4 : {
				if (inRect(x, y, 20, 119, 100, 140)) {
					menuSelection = 0;
					keyFire = 1;
				}
				if (inRect(x, y, 20, 142, 100, 162)) {
					menuSelection = 1;
					keyFire = 1;
				}
				if (inRect(x, y, 20, 163, 100, 183)) {
					menuSelection = 2;
					keyFire = 1;
				}

				if (inRect(x, y, 20, 184, 100, 204)) {
					menuSelection = 3;
					keyFire = 1;
				}
				if (inRect(x, y, 20, 205, 100, 225)) {
					menuSelection = 4;
					keyFire = 1;
				}
				if (inRect(x, y, 20, 226, 100, 246)) {
					menuSelection = 5;
					keyFire = 1;
				}
				if (inRect(x, y, 20, 247, 100, 267)) {
					menuSelection = 6;
					keyFire = 1;
				}
				break;
			}

			case 5 :
				switch (gameStatus) {
					case 2 : {
						if (showPopup) {
							if (inRect(x, y, 75, 95, 165, 115)) {
								menuCursor = 0;
								keyFire = 1;
							}
							if (inRect(x, y, 75, 115, 165, 135)) {
								menuCursor = 1;
								keyFire = 1;
							}
							if (inRect(x, y, 75, 135, 165, 155)) {
								menuCursor = 2;
								keyFire = 1;
							}

							if (inRect(x, y, 75, 155, 165, 175)) {
								menuCursor = 3;
								keyFire = 1;
							}
							if (inRect(x, y, 75, 175, 165, 195)) {
								menuCursor = 4;
								keyFire = 1;
							}
							// This break leaves the gameStatus switch; taps while playing do
							// nothing unless the pause menu is up.
							break;
						}
					}

				}

				break;
			case 6 :
			case 7 :
			case 8 :
				if (inRect(x, y, 180, 280, screenWidth, screenHeight)) {
					keySoft1 = 1;
				}

				break;
		}

	}

	 
	/**
	 * All four edges are exclusive, so a tap on a band's border matches neither band; e.g. y 140
	 * is outside 119 to 140 and also outside 142 to 162.
	 */
	private static boolean inRect(int x, int y, int x1, int y1, int x2, int y2) {
		if ((x > x1) && (x < x2) && (y > y1) && (y < y2)) {
			return true;
		}

		return false;
	}

	 
	/**
	 * Handles the main menu: up and down wrap through eight items, and fire opens the item's
	 * screen or, for the first two, starts a mission load on screen 5 with gameStatus 0. Continue
	 * without a save shows the no-record box instead.
	 */
	public final void handleMainSelect() {
		if (keyUp == 1) {
			menuSelection--;

			if (menuSelection < 0)
				menuSelection = 7;

			clearKeys();
		} else if (keyDown == 1) {
			menuSelection++;

			if (menuSelection > 7)
				menuSelection = 0;

			clearKeys();
		} else if (keyFire == 1) {
			if (menuSelection == 0) {
				System.out.println("First:screen_status = " + screenState
						+ "game_status:" + gameStatus);
				screenState = 5;
				gameStatus = 0;
				// New game always restarts at mission 1.
				mission = 1;
				tickCounter = 0;
			} else if (menuSelection == 1) {
				if (hasSaveRecord()) {
					loadRecord(true);
					screenState = 5;
					gameStatus = 0;
				} else {
					tickCounter = 20;
					noRecordShown = false;
				}
			} else if (menuSelection == 2) {
				// Loading the ranking also sorts it, as saveRank does before it replaces the
				// lowest entry.
				loadRecord(false);
				this.previousState = screenState;
				screenState = 6;
			} else if (menuSelection == 3) {
				previousState = screenState;
				screenState = 100;
				dialogMode = 0;
			} else if (menuSelection == 4) {
				previousState = screenState;
				screenState = 102;
			} else if (menuSelection == 5) {
				previousState = screenState;
				screenState = 7;
			} else if (menuSelection == 6) {
				previousState = screenState;
				screenState = 8;
			} else if (menuSelection == 7) {
				previousState = screenState;
				screenState = 101;
				dialogMode = 0;
			}

			clearKeys();
		}
	}

	 
	/**
	 * Draws each alive unit whose 8 pixels lie within the screen width, showing one 8 by 8 frame
	 * from peopleImage. The frame column is a base of 0, 3, 6 or 9 set by type and direction plus
	 * animPhase, and direction also picks row 0 or 1.
	 */
	private void drawEnemies(Graphics g) {
		for (int i = 0; i < enemyCount; i++) {

			if (enemyX[i] >= 0 && enemyX[i] + 8 <= screenWidth) {
				if (enemyAlive[i]) {

					if (enemyType[i] == 1) {
						if (enemyDir[i] == 3) {
							g.setClip(enemyX[i], enemyY[i], 8, 8);
							g.drawImage(peopleImage, enemyX[i] - 48
									- (animPhase << 3), enemyY[i] - 8,
									Graphics.TOP | Graphics.LEFT);
						} else if (enemyDir[i] == 4) {
							g.setClip(enemyX[i], enemyY[i], 8, 8);
							g.drawImage(peopleImage, enemyX[i] - 48
									- (animPhase << 3), enemyY[i], Graphics.TOP
									| Graphics.LEFT);
						}
					} else if (enemyType[i] == 2) {
						if (enemyDir[i] == 3) {
							g.setClip(enemyX[i], enemyY[i], 8, 8);
							g.drawImage(peopleImage, enemyX[i]
									- (animPhase << 3), enemyY[i], Graphics.TOP
									| Graphics.LEFT);
						} else if (enemyDir[i] == 4) {
							g.setClip(enemyX[i], enemyY[i], 8, 8);
							g.drawImage(peopleImage, enemyX[i]
									- (animPhase << 3), enemyY[i] - 8,
									Graphics.TOP | Graphics.LEFT);
						}
					} else if (enemyType[i] == 3) {
						if (enemyDir[i] == 1) {
							g.setClip(enemyX[i], enemyY[i], 8, 8);
							g.drawImage(peopleImage, enemyX[i] - 24
									- (animPhase << 3), enemyY[i], Graphics.TOP
									| Graphics.LEFT);
						} else if (enemyDir[i] == 2) {
							g.setClip(enemyX[i], enemyY[i], 8, 8);
							g.drawImage(peopleImage, enemyX[i] - 72
									- (animPhase << 3), enemyY[i] - 8,
									Graphics.TOP | Graphics.LEFT);
						}
					} else if (enemyType[i] == 4) {
						if (enemyDir[i] == 1) {
							g.setClip(enemyX[i], enemyY[i], 8, 8);
							g.drawImage(peopleImage, enemyX[i] - 24
									- (animPhase << 3), enemyY[i] - 8,
									Graphics.TOP | Graphics.LEFT);
						} else if (enemyDir[i] == 2) {
							g.setClip(enemyX[i], enemyY[i], 8, 8);
							g.drawImage(peopleImage, enemyX[i] - 72
									- (animPhase << 3), enemyY[i], Graphics.TOP
									| Graphics.LEFT);
						}
					}
				}
			}
		}
	}

	 
	/**
	 * Same frame layout as drawEnemies, read from ghostImage.
	 */
	private void drawGhostSprites(Graphics g) {
		for (int i = 0; i < ghostCount; i++) {
			// Like units, ghosts are drawn only when the whole sprite lies within the screen width.
			if (ghostX[i] >= 0 && ghostX[i] + 8 <= screenWidth) {
				if (ghostAlive[i]) {

					if (ghostType[i] == 1) {
						if (ghostDir[i] == 3) {
							g.setClip(ghostX[i], ghostY[i], 8, 8);
							g.drawImage(ghostImage, ghostX[i] - 48
									- (animPhase << 3), ghostY[i] - 8,
									Graphics.TOP | Graphics.LEFT);
						} else if (ghostDir[i] == 4) {
							g.setClip(ghostX[i], ghostY[i], 8, 8);
							g.drawImage(ghostImage, ghostX[i] - 48
									- (animPhase << 3), ghostY[i], Graphics.TOP
									| Graphics.LEFT);
						}
					} else if (ghostType[i] == 2) {
						if (ghostDir[i] == 3) {
							g.setClip(ghostX[i], ghostY[i], 8, 8);
							g.drawImage(ghostImage, ghostX[i]
									- (animPhase << 3), ghostY[i], Graphics.TOP
									| Graphics.LEFT);
						} else if (ghostDir[i] == 4) {
							g.setClip(ghostX[i], ghostY[i], 8, 8);
							g.drawImage(ghostImage, ghostX[i]
									- (animPhase << 3), ghostY[i] - 8,
									Graphics.TOP | Graphics.LEFT);
						}
					} else if (ghostType[i] == 3) {
						if (ghostDir[i] == 1) {
							g.setClip(ghostX[i], ghostY[i], 8, 8);
							g.drawImage(ghostImage, ghostX[i] - 24
									- (animPhase << 3), ghostY[i], Graphics.TOP
									| Graphics.LEFT);
						} else if (ghostDir[i] == 2) {
							g.setClip(ghostX[i], ghostY[i], 8, 8);
							g.drawImage(ghostImage, ghostX[i] - 72
									- (animPhase << 3), ghostY[i] - 8,
									Graphics.TOP | Graphics.LEFT);
						}
					} else if (ghostType[i] == 4) {
						if (ghostDir[i] == 1) {
							g.setClip(ghostX[i], ghostY[i], 8, 8);
							g.drawImage(ghostImage, ghostX[i] - 24
									- (animPhase << 3), ghostY[i] - 8,
									Graphics.TOP | Graphics.LEFT);
						} else if (ghostDir[i] == 2) {
							g.setClip(ghostX[i], ghostY[i], 8, 8);
							g.drawImage(ghostImage, ghostX[i] - 72
									- (animPhase << 3), ghostY[i], Graphics.TOP
									| Graphics.LEFT);
						}
					}
				}
			}
		}
	}
	 
	/**
	 * Runs one loading step per call, keyed to loadStep: 0 background, people and pause images, 4
	 * player, cursor and effect sheets, 8 counts and arrays, 10 tiles, level and ghost sheet, 20
	 * counters, start position, time and ammo, and 50 moves on to the briefing. If a step throws,
	 * loadStep does not rise, so the same step runs again on the next call.
	 */
	private void loadMissionAssets() {
		try {

			switch (loadStep) {
				case 0 : {
					// Backgrounds rotate with mission % 3, e.g. mission 4 uses /bg1.png and
					// mission 3 uses /bg0.png.
					bgImage = Image.createImage("/bg" + (mission % 3) + ".png");

					peopleImage = Image.createImage("/people.png");
					pauseImage = Image.createImage("/pause.png");

				}
					break;
				case 4 : {
					cursorImage = Image.createImage("/cursion.png");
					actorImage = Image.createImage("/actor.png");
					magicImage = Image.createImage("/magic.png");

				}
					break;
				case 8 : {
					if (mission <= 5) {
						enemyCount = 10;
					} else if (mission == 6) {
						enemyCount = 6;
					} else if (mission == 7) {
						enemyCount = 4;
					} else if (mission == 8) {
						enemyCount = 24;
					} else if (mission == 9) {
						enemyCount = 10;
					} else if (mission == 10) {
						enemyCount = 6;
					} else if (mission == 11) {
						enemyCount = 10;
					} else if (mission == 12) {
						enemyCount = 18;
					} else if (mission == 13) {
						enemyCount = 10;
					} else if (mission == 14) {
						enemyCount = 12;
					} else if (mission == 15) {
						enemyCount = 8;
					} else if (mission == 16) {
						enemyCount = 20;
					} else if (mission == 17) {
						enemyCount = 6;
					} else if (mission == 18) {
						enemyCount = 10;
						hasGhosts = true;
						ghostCount = 10;
					} else if (mission == 19) {
						enemyCount = 6;
						hasGhosts = true;
						ghostCount = 6;
					} else if (mission == 20) {
						enemyCount = 6;
						hasGhosts = true;
						ghostCount = 6;
					} else if (mission == 21) {
						enemyCount = 10;
						hasGhosts = true;
						ghostCount = 10;
					} else if (mission == 22) {
						enemyCount = 16;
					} else if (mission == 23) {
						enemyCount = 0;
					}

					// Arrays are made to the exact count, so spawnEnemies may write only
					// enemyCount entries; unfilled slots stay not alive.
					enemyType = new int[enemyCount];
					enemyDir = new int[enemyCount];
					enemyAlive = new boolean[enemyCount];
					enemyX = new int[enemyCount];
					enemyY = new int[enemyCount];
					enemyFlip = new boolean[enemyCount];

					for (int i = 0; i < enemyCount; i++) {
						enemyAlive[i] = false;
					}

					if (hasGhosts) {
						ghostType = new int[ghostCount];
						ghostDir = new int[ghostCount];
						ghostAlive = new boolean[ghostCount];
						ghostX = new int[ghostCount];
						ghostY = new int[ghostCount];
						ghostFlip = new boolean[ghostCount];

						for (int i = 0; i < ghostCount; i++) {
							ghostAlive[i] = false;
						}
					}
				}
					break;
				case 10 : {
					// Tile images load only the first time, tested by slot 0; the level is built
					// fresh from the mission's .ott file on each load.
					if (tileImages[0] == null) {
						for (int i = 0; i < tileImages.length; i++) {
							tileImages[i] = Image.createImage("/" + i + ".png");
						}
					}

					String filename = mission + ".ott";

					level = new Level(filename, tileImages);

					if (ghostImage == null) {
						ghostImage = Image.createImage("/ghost.png");
					}
				}
					break;
				case 20 : {
					// Everything a mission tracks is reset here, after the arrays exist, so
					// spawning and the goal check start from zero.
					targetsHit = 0;
					spawnedCount = 0;
					allSpawned = false;
					lastSpawnSec = 0;
					rescuedCount = 0;
					redGems = 0;
					blueGems = 0;
					greenGems = 0;
					cursorX = playerX;
					cursorY = playerY;
					playerState = 1;
					flashActive = true;
					flashTimer = 10;
					animTick = 0;
					subTick = 0;

					// Start position and time limit in seconds per mission; the briefing restates
					// these times, e.g. 400 seconds for mission 2 is 6:40.
					if (mission == 1) {
						playerX = 104;
						playerY = 40;
						timeLimit = 550;
					} else if (mission == 2) {
						playerX = 24;
						playerY = 168;
						timeLimit = 400;
					} else if (mission == 3) {
						playerX = 24;
						playerY = 88;
						timeLimit = 520;
					} else if (mission == 4) {
						playerX = 104;
						playerY = 24;
						timeLimit = 300;
					} else if (mission == 5) {
						playerX = 104;
						playerY = 56;
						timeLimit = 180;
					} else if (mission == 6) {
						playerX = 104;
						playerY = 40;
						timeLimit = 120;
					} else if (mission == 7) {
						playerX = 104;
						playerY = 72;
						timeLimit = 240;
					} else if (mission == 8) {
						playerX = 104;
						playerY = 72;
						timeLimit = 120;
					} else if (mission == 9) {
						playerX = 104;
						playerY = 168;
						timeLimit = 540;
					} else if (mission == 10) {
						playerX = 104;
						playerY = 168;
						timeLimit = 360;
					} else if (mission == 11) {
						playerX = 104;
						playerY = 24;
						timeLimit = 240;
					} else if (mission == 12) {
						playerX = 104;
						playerY = 40;
						timeLimit = 240;
					} else if (mission == 13) {
						playerX = 104;
						playerY = 88;
						timeLimit = 240;
					} else if (mission == 14) {
						playerX = 104;
						playerY = 56;
						timeLimit = 240;
					} else if (mission == 15) {
						playerX = 104;
						playerY = 8;
						timeLimit = 100;
					} else if (mission == 16) {
						playerX = 104;
						playerY = 40;
						timeLimit = 180;
					} else if (mission == 17) {
						playerX = 104;
						playerY = 168;
						timeLimit = 180;
					} else if (mission == 18) {
						playerX = 104;
						playerY = 40;
						timeLimit = 180;

					} else if (mission == 19) {
						playerX = 104;
						playerY = 104;
						timeLimit = 210;
					}

					else if (mission == 20) {
						playerX = 104;
						playerY = 40;
						timeLimit = 210;
					}

					else if (mission == 21) {
						playerX = 104;
						playerY = 8;
						timeLimit = 120;
					}

					else if (mission == 22) {
						playerX = 104;
						playerY = 120;
						timeLimit = 120;
					} else if (mission == 23) {
						playerX = 104;
						playerY = 56;
						timeLimit = 170;
					}

					// Starting bricks per mission; missions 4, 10, 12, 14 and 16 start with none,
					// so bricks can only be placed after some are removed.
					if (mission == 1) {
						ammo = 15;
					} else if (mission == 2) {
						ammo = 15;
					} else if (mission == 3) {
						ammo = 10;
					} else if (mission == 4) {
						ammo = 0;
					} else if (mission == 5) {
						ammo = 8;
					} else if (mission == 6) {
						ammo = 4;
					} else if (mission == 7) {
						ammo = 15;
					} else if (mission == 8) {
						ammo = 15;
					} else if (mission == 9) {
						ammo = 15;
					} else if (mission == 10) {
						ammo = 0;
					} else if (mission == 11) {
						ammo = 15;
					} else if (mission == 12) {
						ammo = 0;
					} else if (mission == 13) {
						ammo = 13;
					} else if (mission == 14) {
						ammo = 0;
					} else if (mission == 15) {
						ammo = 15;
					} else if (mission == 16) {
						ammo = 0;
					} else if (mission == 17) {
						ammo = 10;
					} else if (mission == 18) {
						ammo = 11;
					} else if (mission == 19) {
						ammo = 15;
					} else if (mission == 20) {
						ammo = 15;
					} else if (mission == 21) {
						ammo = 10;
					} else if (mission == 22) {
						ammo = 6;
					} else if (mission == 23) {
						ammo = 5;
					}
				}
					break;
				case 50 : {
					// Ending on step 50 leaves about 50 frames of progress bar before the briefing
					// appears.
					gameStatus = 1;
				}
					break;
			}
			loadStep++;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
	/**
	 * Drops the mission's arrays, background, level and the static tileMap, clears hasGhosts, then
	 * asks for garbage collection. Until a new load runs, the play screen and the update methods
	 * cannot be used, since they read these fields.
	 */
	public final void release() {
		enemyType = null;
		enemyDir = null;
		enemyAlive = null;
		enemyX = null;
		enemyY = null;
		enemyFlip = null;
		ghostType = null;
		ghostDir = null;
		ghostAlive = null;
		ghostX = null;
		ghostY = null;
		ghostFlip = null;
		bgImage = null;
		level = null;
		tileMap = null;
		hasGhosts = false;
		System.gc();
	}
 
	/**
	 * Draws text with a one-pixel outline at four offsets, all 10 pixels above y. An x of -1
	 * centers it on the screen width; other values are used as given.
	 */
	private void drawCenteredText(Graphics g, String text, int x, int y,
			int outlineColor, int textColor) {
		if (x == -1)
			x = (screenWidth - font.stringWidth(text)) / 2;

		g.setClip(0, 0, screenWidth, screenHeight);

		g.setColor(outlineColor);
		g.drawString(text, x - 1, y - 10, Graphics.TOP | Graphics.LEFT);
		g.drawString(text, x + 1, y - 10, Graphics.TOP | Graphics.LEFT);
		g.drawString(text, x, y - 1 - 10, Graphics.TOP | Graphics.LEFT);
		g.drawString(text, x, y + 1 - 10, Graphics.TOP | Graphics.LEFT);

		g.setColor(textColor);
		g.drawString(text, x, y - 10, Graphics.TOP | Graphics.LEFT);
	}

	 
	/**
	 * Soft keys -6 and -7 and the star key raise their flags directly; the game action then raises
	 * the direction or fire flag, and left and right also set their hold flags.
	 */
	public final void keyPressed(int keyCode) {
		keyAny = 1;

		switch (keyCode) {
			case -6 :
				keySoft2 = 1;
				break;
			case -7 :
				keySoft1 = 1;
				break;
			case KEY_STAR :
				keyStar = 1;
				break;
		}

		switch (getGameAction(keyCode)) {
			case UP :
				keyUp = 1;
				return;
			case DOWN :
				keyDown = 1;
				return;
			case LEFT :
				keyLeft = 1;
				holdLeft = true;
				return;
			// RIGHT falls through into default, where the FIRE test cannot match a right action,
			// so only the right flags change.
			case RIGHT :
				keyRight = 1;
				holdRight = true;

			default :
				switch (getGameAction(keyCode)) {
					case FIRE :
						keyFire = 1;
						return;
				}
		}
	}

	 
	/**
	 * Ends a hold for left or right and clears every one-shot flag, whichever key was released.
	 */
	public final void keyReleased(int keyCode) {
		switch (getGameAction(keyCode)) {
			case LEFT :
				holdLeft = false;
				break;
			case RIGHT :
				holdRight = false;
				break;
		}
		clearKeys();
	}

	 
	/**
	 * Resets the one-shot flags only; the hold flags are left for keyReleased.
	 */
	public final void clearKeys() {
		keyAny = 0;
		keyUp = 0;
		keyDown = 0;
		keyLeft = 0;
		keyRight = 0;
		keyFire = 0;
		keySoft1 = 0;
		keySoft2 = 0;
		keyStar = 0;
	}
}

/*
 * 游戏画布
 */
