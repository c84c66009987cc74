/*
 * Drives a four-seat card game on a MIDP canvas through numbered screens: splash logos, cover,
 * main menu, help, about, character selection, dealing, play, in-game menu, confirmation dialogs,
 * round scores and game over. update advances per-screen animation and event timers, handleKey
 * routes input by screen, and paint draws the current screen. Handlers only record a request
 * through setNextScreen. It takes effect when applyNextScreen copies nextScreen into screen,
 * resets frame and phase and runs entry actions. Card rules and data sit in GameState, which this
 * code calls to deal, play computer turns, check plays and score, and whose hand array and 52-bit
 * masks it draws.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CardGame {

    private byte[] seatFlags;

    /**
     * Multipurpose counter. On screen 12 it is the index of the next card to reveal (0..12). On
     * screen 14 it times a turn: it counts down from stepDelay after a computer play, and up from
     * 1 to stepDelay after the player plays or passes.
     */
    private int step;
    private TileImage bodySheet;

    private GameState gameState;

    /**
     * Seat whose turn it is, with 0 the player and 1..3 the others, or -1 before dealing finds a
     * starting seat. After a round it holds the seat that emptied its hand, or on game over the
     * winner, which the score and game-over dialogs read.
     */
    private byte currentSeat;

    /**
     * Number of handlePlayKey calls a turn lingers on screen before advanceTurn; loadResources
     * sets it to 10.
     */
    private byte stepDelay;

    /**
     * Hand slot under the cursor; drawCursor wraps it into 0..handCounts[0]-1.
     */
    private int cursor;

    /**
     * Per-screen animation counter that applyNextScreen resets to 0. Its range depends on the
     * screen, for example 0..7 on the cover.
     */
    public int frame;

    /**
     * Second per-screen counter, also reset by applyNextScreen: the slide stage on screen 61 and a
     * tick count on screen 62.
     */
    public int phase;

    /**
     * Highlighted row shared by the main menu (0..3), the in-game menu (0..2) and character
     * selection (0..5). Entering any of those screens resets it to 0.
     */
    private byte menuIndex;

    private TileImage cardSheet;

    private TileImage capSheet;

    private TileImage iconSheet;

    private String text;

    public Font font;

    private Image logo1;

    private Image logo2;

    private Image scratchImage;

    public int slideY;

    private MainCanvas canvas;

    /**
     * Shared generator seeded from the clock, so random picks differ between runs.
     */
    public static Random random = new Random(System.currentTimeMillis());

    private final int reserved;

    private byte[] extraBytes;

    private int[] offsets;

    private byte[] aboutLineLengths;

    private String aboutText;

    private String gameMenuText;

    private String mainMenuText;

    private Image coverImage;

    public int capOffsetX;

    public int capOffsetY;

    private TileImage digitSheet;

    private TileImage bubbleSheet;

    private Image background;

    /**
     * bubbleSheet column drawn over the current seat on screen 14; -1 hides the bubble.
     */
    private int bubbleValue;

    /**
     * Paints left for the bubble. setBubble sets it to 20 and each screen-14 paint takes one.
     */
    private int bubbleTimer;

    /**
     * Badge drawn behind each opponent's card count.
     */
    public Image numberCard;

    /**
     * bodySheet column for each seat, 0..5. Seat 0 holds the player's choice, and seats 1..3 are
     * drawn at random without repeats.
     */
    private byte[] seatBodies;

    /**
     * Index 0..11 of the current status-line event into the dlg tables; tickEvent chains it
     * through nextEvents.
     */
    public int eventType;

    /**
     * Ticks since the current event started; showEvent resets it.
     */
    public int eventTimer;

    /**
     * Text inserted into the current event's fixed text. appendText builds it, and clearBuffer and
     * showEvent empty it.
     */
    private StringBuffer buffer;

    /**
     * Lengths of the inserted parts, 4 bits each, with part k in bits 4k..4k+3.
     */
    private int insertedLengths;

    /**
     * Parts appended so far, which picks the nibble for the next length.
     */
    private int insertedParts;

    /**
     * Per event, the lengths of its fixed text parts, packed 4 bits each with the lowest nibble
     * first.
     */
    private short[] dlgPartLengths;

    /**
     * Per event, where its fixed text starts in the shared dialog string.
     */
    private short[] dlgOffsets;

    /**
     * Per event, the total characters of its fixed text.
     */
    private byte[] dlgCounts;

    /**
     * Per event, the event that follows once tickEvent's timer runs out.
     */
    private byte[] nextEvents;

    /**
     * Returns a value in min..max inclusive by reducing a random int modulo the range size. For
     * example, randomRange(1, 4) yields |n| % 4 + 1, one of 1..4. Equal bounds return min without
     * drawing a number.
     */
    public static int randomRange(int min, int max) {
        if (min == max) return min;
        return Math.abs(random.nextInt()) % (max - min + 1) + min;
    }

    public static int randomInt() {
        return random.nextInt();
    }

    /**
     * Sets defaults only; images, sounds and dialog tables wait for loadResources. screen and
     * nextScreen both start at -1, so no screen is active or pending until loadResources schedules
     * the splash.
     */
    public CardGame(MainCanvas canvas) {
        this.nextScreen = -1;
        this.text = "";
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.linesPerPage = 15;
        this.reserved = 0;
        this.lastIndex = -1;
        // Character counts of the eight lines of aboutText. They sum to 63, the string's length,
        // so editing the text requires matching counts.
        this.aboutLineLengths = new byte[]{8, 1, 7, 7, 10, 1, 13, 16};
        this.aboutText = "声色棋牌之跑得快 版本：V1.0中国大陆地区由示例游戏公司独家发行 (C) 样例公司 2004Power by EXAMPLE";
        // Six 4-character labels that drawGameMenu reads at offset row*4, with the off variants
        // for sound at 16 and vibration at 20.
        this.gameMenuText = "继续游戏音效 开退出游戏震动 开音效 关震动 关";
        // Four 4-character labels that drawMainMenu reads at offset row*4; the third has two
        // spaces between its two characters to keep that width.
        this.mainMenuText = "开始游戏游戏说明关  于退出游戏";
        // seat x in the high 16 bits, y in the low 16 bits
        this.seatPositions = new int[]{4784257, 1507411, 4784158, 8061011, 4784257, 1507411, 4784158, 8061011};
        this.capOffsetX = 9;
        this.capOffsetY = -5;
        this.seatBodies = new byte[4];
        this.buffer = new StringBuffer();
        // The bottom bar spans y 193..207; dialogs fill it before drawing their soft-key labels.
        this.bottomBarY = 193;
        this.bottomBarHeight = 15;
        this.canvas = canvas;
        MainCanvas.startPulsing();
        this.screen = -1;
    }

    /**
     * Loads everything the game screens need and schedules the splash screen. loadDialogs runs
     * here, before any event can be drawn, because drawStatusLine indexes its tables; loadData
     * fills the sound players that later screens play.
     */
    public void loadResources() {
        this.logo1 = loadImage("/logo1.png");
        this.logo2 = loadImage("/logo2.png");
        this.helpText = new StringTable("/help.txtf");
        this.helpLength = this.helpText.count;
        // The page count is the ceiling of lines over linesPerPage. For example, 32 lines give 2
        // full pages plus one for the last 2 lines, 3 in all.
        this.pageCount = this.helpLength / this.linesPerPage;
        if (this.helpLength % this.linesPerPage != 0) {
            this.pageCount++;
        }
        this.seatFlags = new byte[4];
        this.background = loadImage("/img/bg.png");
        this.numberCard = loadImage("/img/numcard.png");
        this.bodySheet = new TileImage("/img/body.png", 30, 47);
        this.digitSheet = new TileImage("/img/num1.png", 7, 10);
        this.bubbleSheet = new TileImage("/img/bubble.png", 25, 19);
        this.cardSheet = new TileImage("/img/puke.png", 15, 20);
        this.capSheet = new TileImage("/img/cap.png", 11, 11);
        this.iconSheet = new TileImage("/img/icons.png", 9, 9);
        this.loadDialogs();
        for (int i = 0; i < 4; i++) {
            this.seatFlags[i] = 0;
        }
        this.gameState = new GameState();
        this.cursor = 0;
        this.currentSeat = -1;
        this.frame = 0;
        this.phase = 0;
        this.loadData();
        this.stepDelay = 10;
        // Starts the logo sequence 60, 61, 62, which update advances to the cover screen 0.
        this.setNextScreen(60);
        this.slideY = -100;
    }

    /**
     * Reads the /raw resource: an unsigned count byte, then count ints of offsets, then the four
     * sound clips back to back. Each clip's size is the difference of two consecutive offsets, so
     * the table needs at least five entries. Any read error ends loading quietly and leaves the
     * players not yet built null.
     */
    private void loadData() {
        int headerIndex = -1;
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(("").getClass().getResourceAsStream("/raw"));
            int count = dis.readUnsignedByte();
            this.offsets = new int[count];
            for (int i = 0; i < count; i++) {
                this.offsets[i] = dis.readInt();
            }
            if (headerIndex > 0) {
                this.extraBytes = new byte[this.offsets[headerIndex]];
                dis.read(this.extraBytes);
            }
            int ptr = 0;
            // Clip sizes come from consecutive offsets; offsets of 0 and 900 would give clip 0 a
            // size of 900.
            coverSound = new SoundPlayer(dis, this.offsets[ptr + 1] - this.offsets[ptr], 1);
            ptr++;
            clickSound = new SoundPlayer(dis, this.offsets[ptr + 1] - this.offsets[ptr], 5);
            ptr++;
            refuseSound = new SoundPlayer(dis, this.offsets[ptr + 1] - this.offsets[ptr], 5);
            ptr++;
            effectSound = new SoundPlayer(dis, this.offsets[ptr + 1] - this.offsets[ptr], 5);
            ptr++;
        } catch (Exception e) {
        }
        closeStream(dis);
    }

    /**
     * Closes the stream if one was opened and swallows any close error.
     */
    public static void closeStream(DataInputStream s) {
        if (s != null) {
            try {
                s.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Advances one tick of the current screen's timers; screens without a case do nothing here.
     */
    public void update() {
        switch (this.screen) {
            case 0:
                this.frame++;
                // Masking keeps frame in 0..7. paint shows the prompt while frame < 4, so it is on
                // for four ticks and off for four.
                this.frame &= 0x7;
                break;

            case 12:
                // tickEvent runs first because it may switch events and clear the buffer. The seat
                // name is then rebuilt every tick while event 2 shows, so the buffer holds exactly
                // one name.
                this.tickEvent();
                if (this.gameState.nextSeat != -1 && this.eventType == 2) {
                    this.clearBuffer();
                    // Seat names are relative to the player: 0 self, 1 next, 2 opposite, 3
                    // previous.
                    switch (this.gameState.nextSeat) {
                        case 0:
                            this.appendText("本家");
                            break;

                        case 1:
                            this.appendText("下家");
                            break;

                        case 2:
                            this.appendText("对家");
                            break;

                        case 3:
                            this.appendText("上家");
                            break;
                    }
                }
                break;

            case 14:
                this.tickEvent();
                if (this.eventType == 4) {
                    this.clearBuffer();
                    // On event 4 the inserted word is 出牌 when the player holds a playable card,
                    // otherwise pass.
                    if (this.gameState.hasPlayableCard()) {
                        this.appendText("出牌");
                    } else {
                        this.appendText("pass");
                    }
                }
                break;

            case 60:
                this.frame++;
                // The first logo stays for 21 ticks before the slide-in starts.
                if (this.frame > 20) {
                    this.setNextScreen(61);
                }
                break;

            case 61:
                // Phase 0 counts frame to 6 while logo2 slides in from the left. Phase 1 then
                // restarts frame and counts again while the logo creeps left one pixel per tick,
                // before screen 62.
                if (this.phase == 0) {
                    this.frame++;
                    if (this.frame > 5) {
                        this.phase = 1;
                        this.frame = 0;
                    }
                } else {
                    this.frame++;
                    if (this.frame > 5) {
                        this.setNextScreen(62);
                    }
                }
                break;

            case 62:
                // Entry resets phase to 0, so the final logo frame lasts 20 ticks before the cover
                // appears.
                this.phase++;
                if (this.phase == 20) {
                    this.setNextScreen(0);
                }
                break;
        }
    }

    /**
     * Applies a pending screen change, if any; nextScreen -1 means nothing is pending. Otherwise
     * screen takes its value, nextScreen is cleared so the change runs once, frame and phase
     * restart at 0, and the target's entry actions run.
     */
    public void applyNextScreen() {
        if (this.nextScreen < 0) {
            return;
        }
        this.screen = this.nextScreen;
        this.nextScreen = -1;
        this.frame = 0;
        this.phase = 0;
        switch (this.screen) {
            case 0:
                MainCanvas.startBlinking(50L);
                // The splash images are dropped here; no path reaches screens 60..62 again after
                // the cover.
                this.logo1 = null;
                this.logo2 = null;
                this.scratchImage = null;
                // The cover image is reloaded on demand because entering dealing (screen 12) drops
                // it.
                if (this.coverImage == null) {
                    this.coverImage = CardGame.loadImage("/img/cover.png");
                }
                this.coverSound.play();
                break;

            case 1:
                MainCanvas.startPulsing();
                this.menuIndex = 0;
                if (this.coverImage == null) {
                    this.coverImage = CardGame.loadImage("/img/cover.png");
                }
                SoundPlayer.stopPlayingSound();
                break;

            case 2:
                this.menuIndex = 0;
                break;

            case 4:
                this.helpPage = 0;
                break;

            case 12:
                // Entering dealing shows event 1 and frees the cover image, which screens 12 and
                // later do not draw.
                this.showEvent(1);
                this.coverImage = null;
                break;

            case 14:
                if (this.currentSeat == 0) {
                    this.showEvent(3);
                } else {
                    this.showEvent(11);
                }
                break;

            case 19:
                this.menuIndex = 0;
                break;
        }
    }

    /**
     * Only records the request, and the screen changes when applyNextScreen runs. A second call
     * before then replaces the first.
     */
    private void setNextScreen(int next) {
        this.nextScreen = next;
    }

    /**
     * Handles keys on the in-game menu (screen 19). Row 0 resumes, row 1 toggles sound and row 2
     * asks to exit; the right soft key also resumes.
     */
    private void handleGameMenuKey(int key) {
        switch (key) {
            case -7: // right soft key
                this.setNextScreen(14);
                break;

            case -6: // left soft key
            // -5 and KEY_NUM5 (53) select like the left soft key, as in the other handlers.
            case -5:
            case 53:
                switch (this.menuIndex) {
                    case 0:
                        this.setNextScreen(14);
                        break;

                    case 1:
                        // Toggles volume between 0 and 255. drawGameMenu shows the "off" label
                        // when it is 0.
                        SoundPlayer.volume = SoundPlayer.volume != 0 ? 0 : 255;
                        break;

                    case 2:
                        this.setNextScreen(20);
                        break;

                    case 3:
                        MainCanvas.vibrationEnabled = !MainCanvas.vibrationEnabled;
                        if (MainCanvas.vibrationEnabled) {
                            MainCanvas.vibrate(50, 120);
                        }
                        break;
                }
                break;

            // Down is -2 or KEY_NUM8 (56), and up is -1 or KEY_NUM2 (50).
            case -2: // down
            case 56:
                ++this.menuIndex;
                // The in-game menu is clamped to rows 0..2, the three rows drawGameMenu draws.
                if (this.menuIndex > 2) {
                    this.menuIndex = 2;
                }
                break;

            case -1: // up
            case 50:
                --this.menuIndex;
                if (this.menuIndex < 0) {
                    this.menuIndex = 0;
                }
                break;
        }
    }

    /**
     * Handles main menu keys. Selecting opens character select (2), help (4) or about (3), or
     * stops the canvas. Up and down move within rows 0..3 and play a click.
     */
    private void handleMainMenuKey(int key) {
        switch (key) {
            case -6:
            case -5:
            case 53:
                switch (this.menuIndex) {
                    case 0:
                        this.setNextScreen(2);
                        break;

                    case 1:
                        // Help returns to the screen stored in helpBackScreen, here the cover menu.
                        this.helpBackScreen = 1;
                        this.setNextScreen(4);
                        break;

                    case 2:
                        this.setNextScreen(3);
                        break;

                    case 3:
                        this.canvas.stop();
                        break;
                }
                break;

            case -2:
            case 56:
                ++this.menuIndex;
                if (this.menuIndex > 3) {
                    this.menuIndex = 3;
                }
                this.clickSound.playOnce();
                break;

            case -1:
            case 50:
                --this.menuIndex;
                if (this.menuIndex < 0) {
                    this.menuIndex = 0;
                }
                this.clickSound.playOnce();
                break;
        }
    }

    public void onKeyHeld(int key, int heldTicks) {
    }

    public void onKeyReleased(int key) {
    }

    /**
     * Routes a key press to the current screen's handler; screens without a case ignore keys.
     */
    public void handleKey(int key) {
        switch (this.screen) {
            case 0:
                // Any key code except 0xfffffff leaves the cover for the main menu.
                if (key != 0xfffffff) {
                    this.setNextScreen(1);
                }
                break;

            case 1:
                this.handleMainMenuKey(key);
                break;

            case 2:
                handleSelectKey(key);
                break;

            case 3:
                switch (key) {
                    case -7: // right soft key
                        this.setNextScreen(1);
                        break;
                }
                break;

            case 4:
                this.handleHelpKey(key);
                break;

            case 9:
                this.handleRoundScoresKey(key);
                break;

            case 11:
                // References are dropped before the canvas is stopped.
                this.gameState = null;
                this.seatFlags = null;
                this.cardSheet = null;
                this.canvas.stop();
                break;

            case 12:
                // On the dealing screen each key press reveals one more card.
                this.dealNextCard();
                break;

            case 14:
                this.handlePlayKey(key);
                break;

            case 16:
                // Screen 16 follows dealing, and any key starts play.
                this.setNextScreen(14);
                break;

            case 19:
                this.handleGameMenuKey(key);
                break;

            case 20: // EXIT confirmation dialog
                switch (key) {
                    case -7: // right soft key => back to the game
                        this.setNextScreen(14);
                        break;

                    case -6: // left soft key => OK
                        this.setNextScreen(1);
                        break;
                }
                break;

            case 21: // PASS confirmation dialog
                switch (key) {
                    case -7: // right soft key => CANCEL
                        this.setNextScreen(14);
                        break;

                    case -6: // left soft key => OK
                    case -5:
                    case 53:
                        this.setNextScreen(14);
                        // Confirming a pass shows bubble 0 and sets step to 1. The following
                        // player-seat calls of handlePlayKey then count the pause up to stepDelay
                        // before advanceTurn.
                        this.setBubble(0);
                        ++this.step;
                        break;
                }
                break;

            case 23:
                switch (key) {
                    case -6:
                    case -5:
                    case 53:
                        // The game-over screen leads only back to the main menu.
                        this.setNextScreen(1);
                        break;
                }
                break;
        }
    }

    /**
     * Loads an image resource and returns null if creation throws for any reason, for example on a
     * missing path.
     */
    public static Image loadImage(String s) {
        Image img;
        try {
            img = Image.createImage(s);
        } catch (Exception e) {
            img = null;
        }
        return img;
    }

    /**
     * Draws the sw by sh region of src that starts at (sx, sy) at position (x, y). It clips to the
     * target rectangle and shifts the whole image by (-sx, -sy): with sx 30 and x 10 the image
     * starts at x -20, so source column 30 lands at 10. Anchor 20 is TOP|LEFT, and the clip is
     * then reset to the full screen.
     */
    public static void drawClipped(Graphics g, Image src, int x, int y, int sx, int sy, int sw, int sh) {
        g.setClip(x, y, sw, sh);
        g.drawImage(src, x - sx, y - sy, 20);
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    private void drawAbout(Graphics g) {
        g.setColor(7820561);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(0);
        // Three nested one-pixel outlines sit at insets 2, 0 and 1; the one at inset 1 uses the
        // fill color.
        g.drawRect(0 + 2, 0 + 2, MainCanvas.screenWidth - 5, MainCanvas.screenHeight - 5);
        g.setColor(5583633);
        g.drawRect(0, 0, MainCanvas.screenWidth - 1, MainCanvas.screenHeight - 1);
        g.setColor(7820561);
        g.drawRect(0 + 1, 0 + 1, MainCanvas.screenWidth - 3, MainCanvas.screenHeight - 3);
        g.setColor(16777215);
        int y = 10;
        int p = 0;
        for (int line = 0; line < 8; ++line) {
            g.drawSubstring(this.aboutText, p, this.aboutLineLengths[line], 5, y, 20);
            y += 13;
            p += this.aboutLineLengths[line];
        }
        this.drawBottomRight(g, "返回", 16777215);
    }

    private void fillBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    public void onPaintOverlay(Graphics g) {
    }

    /**
     * Draws the current screen with the small system font; screens without a case draw nothing.
     * Anchor 17 is TOP|HCENTER.
     */
    public void paint(Graphics g) {
        g.setFont(this.font);
        switch (this.screen) {
            case 0: {
                g.drawImage(this.coverImage, 0, 0, 20);
                int y = (MainCanvas.screenHeight >> 1) + 40;
                // The prompt is outlined by drawing it one pixel left, right, below and above in
                // one color, then once on top in another.
                if (this.frame < 4) {
                    g.setColor(0);
                    g.drawString("按任意键开始", (MainCanvas.screenWidth >> 1) - 1, y, 17);
                    g.drawString("按任意键开始", (MainCanvas.screenWidth >> 1) + 1, y, 17);
                    g.drawString("按任意键开始", MainCanvas.screenWidth >> 1, y + 1, 17);
                    g.drawString("按任意键开始", MainCanvas.screenWidth >> 1, y - 1, 17);
                    g.setColor(16777215);
                    g.drawString("按任意键开始", MainCanvas.screenWidth >> 1, y, 17);
                }
                // Each footer line gets a one-pixel offset shadow the same way.
                g.setColor(0);
                g.drawString("游戏乐园", (MainCanvas.screenWidth >> 1) + 1, MainCanvas.screenHeight - 40, 17);
                g.drawString("www.games.example", (MainCanvas.screenWidth >> 1) + 1, MainCanvas.screenHeight - 40 + 20, 17);
                g.setColor(16777215);
                g.drawString("游戏乐园", MainCanvas.screenWidth >> 1, MainCanvas.screenHeight - 41, 17);
                g.drawString("www.games.example", MainCanvas.screenWidth >> 1, MainCanvas.screenHeight - 40 + 19, 17);
                break;
            }

            case 1:
                g.drawImage(this.coverImage, 0, 0, 20);
                this.drawMainMenu(g);
                break;

            case 2:
                this.drawCharacterSelect(g);
                break;

            case 3:
                this.drawAbout(g);
                break;

            case 4:
                this.drawHelp(g);
                break;

            case 9:
                this.drawRoundScores(g);
                break;

            case 12:
                this.drawTable(g);
                this.drawHand(g);
                this.drawStatusLine(g);
                break;

            case 14:
                this.drawTable(g);
                if (this.bubbleValue >= 0 && this.bubbleTimer > 0) {
                    // The bubble sits 2 pixels right of and 7 above the seat's position, so for
                    // seat 1 at (23, 83) it is drawn at (25, 76). Each paint spends one tick of
                    // bubbleTimer, so the bubble shows for 20 paints.
                    this.bubbleSheet.drawCell(g, (seatPositions[this.currentSeat] >> 16) + 2, (seatPositions[this.currentSeat] & 0xffff) - 7, this.bubbleValue, 0);
                    --this.bubbleTimer;
                }
                this.drawHand(g);
                this.drawSeatPlays(g);
                this.drawStatusLine(g);
                this.drawCursor(g);
                break;

            case 19:
                this.drawTable(g);
                this.drawGameMenu(g);
                break;

            case 20:
                this.drawTable(g);
                // Exit dialog: a 90 by 20 box at (43, 87) with a rounded border inset one pixel,
                // the question centred, and the OK and back labels on the bottom bar.
                g.setColor(5205238);
                g.fillRect(43, 87, 90, 20);
                g.setColor(16777215);
                g.drawRoundRect(43 + 1, 87 + 1, 87, 17, 2, 2);
                g.drawString("要退出吗？", MainCanvas.screenWidth >> 1, 90, 17);
                g.setColor(1274605);
                g.fillRect(0, this.bottomBarY, MainCanvas.screenWidth, this.bottomBarHeight);
                this.drawBottomLeft(g, "确定", 16777215);
                this.drawBottomRight(g, "返回", 16777215);
                break;

            case 21:
                this.drawTable(g);
                g.setColor(5205238);
                g.fillRect(43, 87, 90, 20);
                g.setColor(16777215);
                g.drawRoundRect(43 + 1, 87 + 1, 88, 17, 2, 2);
                g.drawString("要PASS吗？", MainCanvas.screenWidth >> 1, 90, 17);
                g.setColor(1274605);
                g.fillRect(0, this.bottomBarY, MainCanvas.screenWidth, this.bottomBarHeight);
                this.drawBottomLeft(g, "确定", 16777215);
                this.drawBottomRight(g, "取消", 16777215);
                break;

            case 23:
                this.drawGameOver(g);
                break;

            // The splash screens fill the background and draw logo1 at (5, 5).
            case 60:
                this.fillBackground(g, 16777215);
                g.drawImage(this.logo1, 5, 5, 20);
                break;

            case 61:
                this.fillBackground(g, 16777215);
                g.drawImage(this.logo1, 5, 5, 20);
                if (this.phase == 0) {
                    // Anchor 36 is BOTTOM|LEFT at the screen bottom. In phase 0 the logo's right
                    // edge sits at 36 times frame, so at frame 0 it is just off the left edge. In
                    // phase 1 it starts at 180 minus its width and moves left one pixel per frame,
                    // reaching at frame 5 the spot screen 62 uses.
                    g.drawImage(this.logo2, this.frame * 36 - this.logo2.getWidth(), MainCanvas.screenHeight, 36);
                } else {
                    g.drawImage(this.logo2, 180 - this.logo2.getWidth() - this.frame, MainCanvas.screenHeight, 36);
                }
                break;

            case 62:
                this.fillBackground(g, 16777215);
                g.drawImage(this.logo1, 5, 5, 20);
                g.drawImage(this.logo2, 180 - this.logo2.getWidth() - 5, MainCanvas.screenHeight, 36);
                break;
        }
    }

    /**
     * The soft-key label is anchored TOP|LEFT, 6 pixels in from the left and 14 above the bottom.
     */
    private void drawBottomLeft(Graphics g, String s, int color) {
        g.setColor(color);
        g.drawString(s, 6, MainCanvas.screenHeight - 14, 20);
    }

    /**
     * Anchor 24 is TOP|RIGHT, so the label ends 6 pixels from the right edge.
     */
    private void drawBottomRight(Graphics g, String s, int color) {
        g.setColor(color);
        g.drawString(s, MainCanvas.screenWidth - 6, MainCanvas.screenHeight - 14, 20 + 4);
    }

    /**
     * Draws the in-game menu box and three 4-character labels 22 pixels apart, each taken from
     * gameMenuText at offset row*4. When sound is off, row 1 uses offset 16 instead. The
     * highlighted row gets its own color.
     */
    private void drawGameMenu(Graphics g) {
        int y = 57;
        g.setColor(5205238);
        g.fillRect(48, y, 80, 75);
        g.setColor(6944081);
        g.drawRoundRect(48 + 2, y + 1, 76, 73, 2, 2);
        y += 10;
        for (int row = 0; row < 3; ++row) {
            g.setColor(15790330);
            int j = row << 2;
            switch (row) {
                case 1:
                    if (SoundPlayer.volume == 0) {
                        j = 16;
                    }
                    break;

                case 3:
                    if (!MainCanvas.vibrationEnabled) {
                        j = 20;
                    }
                    break;
            }
            if (this.menuIndex == row) {
                g.setColor(16055304);
            }
            g.drawSubstring(this.gameMenuText, j, 4, MainCanvas.screenWidth >> 1, y + 22 * row, 17);
        }
    }

    /**
     * Draws the main menu box, sized from the screen, and four labels 20 pixels apart from y 112,
     * each 4 characters of mainMenuText at offset row*4.
     */
    private void drawMainMenu(Graphics g) {
        int y = 104;
        g.setColor(266823);
        // The box starts a quarter of the width minus 10 across and halfway down. It is half the
        // width plus 20 wide, and its height is half the screen width: a 176-wide screen gives x
        // 34, width 108 and height 88.
        g.fillRect((MainCanvas.screenWidth >> 2) - 10, MainCanvas.screenHeight >> 1, (MainCanvas.screenWidth >> 1) + 20, MainCanvas.screenWidth >> 1);
        g.setColor(10526880);
        g.drawRoundRect((MainCanvas.screenWidth >> 2) - 10, MainCanvas.screenHeight >> 1, (MainCanvas.screenWidth >> 1) + 20, MainCanvas.screenWidth >> 1, 2, 2);
        y += 8;
        for (int row = 0; row < 4; ++row) {
            g.setColor(16777215);
            if (this.menuIndex == row) {
                g.setColor(16776960);
            }
            g.drawSubstring(this.mainMenuText, row << 2, 4, MainCanvas.screenWidth >> 1, y + 20 * row, 17);
        }
    }

    private void drawHelp(Graphics g) {
        g.setColor(7820561);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(0);
        g.drawRect(0 + 2, 0 + 2, MainCanvas.screenWidth - 5, MainCanvas.screenHeight - 5);
        g.setColor(5583633);
        g.drawRect(0, 0, MainCanvas.screenWidth - 1, MainCanvas.screenHeight - 1);
        g.setColor(7820561);
        g.drawRect(0 + 1, 0 + 1, MainCanvas.screenWidth - 3, MainCanvas.screenHeight - 3);
        if (this.helpPage > 0) {
            g.setColor(10581981);
            // Each arrow is outlined by drawing it in one color on both sides and in black in the
            // middle.
            g.drawString("<", 0 + 2, (MainCanvas.screenHeight >> 1) - 5, 20);
            g.drawString("<", 0 + 4, (MainCanvas.screenHeight >> 1) - 5, 20);
            g.setColor(0);
            g.drawString("<", 0 + 3, (MainCanvas.screenHeight >> 1) - 5, 20);
        }
        if (this.helpPage < this.pageCount - 1) {
            g.setColor(10581981);
            g.drawString(">", MainCanvas.screenWidth - 8, (MainCanvas.screenHeight >> 1) - 5, 20);
            g.drawString(">", MainCanvas.screenWidth - 8 - 2, (MainCanvas.screenHeight >> 1) - 5, 20);
            g.setColor(0);
            g.drawString(">", MainCanvas.screenWidth - 8 - 1, (MainCanvas.screenHeight >> 1) - 5, 20);
        }
        int y = 13;
        g.setColor(16777215);
        int p = this.helpPage * this.linesPerPage;
        for (int line = 0; line < this.linesPerPage && p < this.helpLength; ++line, ++p) {
            g.drawString(this.helpText.getString(p), 10, y, 20);
            y += 12;
        }
        g.drawString(new StringBuffer().append("(").append(this.helpPage + 1).append("/").append(this.pageCount).append(")").toString(), MainCanvas.screenWidth >> 1, MainCanvas.screenHeight - 14, 17);
        this.drawBottomRight(g, "返回", 16777215);
    }

    /**
     * The right soft key returns to helpBackScreen. Right and left, or KEY_NUM6 and KEY_NUM4, turn
     * pages, clamped to 0..pageCount-1.
     */
    private void handleHelpKey(int key) {
        switch (key) {
            case -7: // right soft key
                this.setNextScreen(this.helpBackScreen);
                break;

            case -4: // RIGHT
            case 54:
                ++this.helpPage;
                if (this.helpPage >= this.pageCount) {
                    this.helpPage = this.pageCount - 1;
                }
                break;

            case -3: // LEFT
            case 52:
                --this.helpPage;
                if (this.helpPage < 0) {
                    this.helpPage = 0;
                }
                break;
        }
    }

    /**
     * Reveals one more card of the player's hand per call. For step 0..12 it picks slot
     * dealOrder[step], copies that slot's value from dealValues, and re-sorts the hand. Until a
     * starting seat is set, each reveal calls findNextSeat; once one is found, event 2 announces
     * it and currentSeat takes it. The call after the thirteenth card resets step and moves to
     * screen 16.
     */
    private void dealNextCard() {
        if (this.step <= 12) {
            this.gameState.hand[this.gameState.dealOrder[this.step]] = this.gameState.dealValues[this.gameState.dealOrder[this.step]];
            this.gameState.sortHand();
            if (this.gameState.nextSeat == -1) {
                this.gameState.findNextSeat();
                if (this.gameState.nextSeat != -1) {
                    this.showEvent(2);
                    this.currentSeat = this.gameState.nextSeat;
                }
            }
            ++this.step;
        } else {
            this.setNextScreen(16);
            this.step = 0;
        }
    }

    private void restart() {
        this.newRound();
    }

    /**
     * Runs one call of the play screen in three cases. On a computer seat step counts down: at 0
     * the seat plays through playTurn, step becomes stepDelay, and at 0 again the turn advances,
     * so each computer turn takes stepDelay+1 calls. On the player's seat with step 0, keys move
     * the cursor, select cards, open the menu or submit. After the player plays or passes, step
     * counts up from 1, and advanceTurn runs once it reaches stepDelay.
     */
    private void handlePlayKey(int key) {
        if (this.currentSeat != 0) {
            this.showEvent(11);
            if (this.step <= 0) {
                this.step = 0;
                // The seat's last play is cleared first, so a mask still zero after playTurn means
                // the seat passed; that gets bubble 0 instead of a click.
                this.gameState.played[this.currentSeat] = 0L;
                this.gameState.playTurn(this.currentSeat);
                if (this.gameState.played[this.currentSeat] != 0L) {
                    this.clickSound.playOnce();
                } else {
                    this.setBubble(0);
                }
                this.step = this.stepDelay;
            } else {
                --this.step;
                if (this.step == 0) {
                    this.step = 0;
                    this.advanceTurn();
                }
            }
        } else if (this.step <= 0) {
            this.step = 0;
            // Clearing played[0] hides the player's previous play while new cards are chosen.
            this.gameState.played[0] = 0L;
            switch (key) {
                case -6: // left soft key => MENU
                    this.setNextScreen(19);
                    break;

                case -5:
                case 53:
                    // applySelection fills played[0] from the selection; an empty mask means
                    // nothing is selected.
                    this.gameState.applySelection();
                    if (this.gameState.played[0] != 0L) {
                        if (this.gameState.isValidPlay()) {
                            // Negative hand entries mark selected cards. Once a play is accepted
                            // they become 0, which drawHand skips.
                            for (int i = 0; i < 13; ++i) {
                                if (this.gameState.hand[i] < 0) {
                                    this.gameState.hand[i] = 0;
                                }
                            }
                            this.gameState.acceptPlay();
                            // Subtracting removes the played cards from the 52-bit hand mask. This
                            // relies on every bit of played[0] being set in remaining[0];
                            // otherwise borrows would change other bits.
                            this.gameState.remaining[0] -= this.gameState.played[0];
                            this.clickSound.playOnce();
                            // step becomes 1, which sends later calls to the count-up branch that
                            // ends the turn.
                            ++this.step;
                            this.showEvent(11);
                            // Both counts are recomputed by scanning all 52 bits. handCounts[0]
                            // bounds drawCursor's wrap, and playedCounts[0] centres the play in
                            // drawSeatPlay.
                            byte handCount = 0;
                            byte playedCount = 0;
                            for (byte bit = 0; bit < 52; ++bit) {
                                if ((this.gameState.remaining[0] >> bit & 1L) > 0L) {
                                    ++handCount;
                                }
                                if ((this.gameState.played[0] >> bit & 1L) > 0L) {
                                    ++playedCount;
                                }
                            }
                            this.gameState.handCounts[0] = handCount;
                            this.gameState.playedCounts[0] = playedCount;
                        } else {
                            // An invalid selection shows event 9, plays the refusal sound and
                            // vibrates, and played[0] is cleared. The selected hand entries stay
                            // negative, so the player can adjust them.
                            this.showEvent(9);
                            this.frame = 0;
                            this.gameState.played[0] = 0L;
                            this.refuseSound.playOnce();
                            MainCanvas.vibrate(50, 120);
                        }
                    } else if (this.gameState.mustPlay(0)) {
                        this.showEvent(10);
                        this.frame = 0;
                        this.gameState.played[0] = 0L;
                        this.refuseSound.playOnce();
                        MainCanvas.vibrate(50, 120);
                    } else {
                        this.setNextScreen(21);
                    }
                    break;

                case -4: // RIGHT
                case 54:
                    // The cursor may leave the hand here, and drawCursor wraps it on the next
                    // paint.
                    ++this.cursor;
                    break;

                case -3: // LEFT
                case 52:
                    --this.cursor;
                    break;

                case -2: // DOWN
                case 56:
                    // DOWN lowers only a selected (negative) entry, and UP raises only an
                    // unselected one.
                    if (this.gameState.hand[this.cursor] < 0) {
                        this.gameState.hand[this.cursor] = this.gameState.lower(this.gameState.hand[this.cursor]);
                    }
                    break;

                case -1: // UP
                case 50:
                    if (this.gameState.hand[this.cursor] >= 0) {
                        this.gameState.hand[this.cursor] = this.gameState.raise(this.gameState.hand[this.cursor]);
                    }
                    break;
            }
        } else {
            // This is the count-up after the player's play or pass. When step reaches stepDelay
            // the turn passes, and step returns to 0 for the next seat.
            ++this.step;
            if (this.step >= this.stepDelay) {
                this.step = this.stepDelay;
                this.advanceTurn();
                this.step = 0;
                return;
            }
        }
    }

    /**
     * Ends the current seat's turn. A seat whose remaining mask is empty ends the round: after
     * finishSeat, any total of 1000 or more leads to the game-over screen; otherwise the round
     * scores show, with currentSeat still the seat that went out. Any other seat passes the turn
     * to the next seat mod 4, with event 3 when the player is next. A random bubble 1..4 then
     * shows over the new seat.
     */
    private void advanceTurn() {
        if (this.gameState.remaining[this.currentSeat] <= 0L) {
            this.gameState.finishSeat(this.currentSeat);
            // check for game over (score >= 1000)
            boolean gameOver = false;
            byte winner = -1;
            // The loop keeps overwriting winner, so when several seats reach 1000 the highest
            // index wins: totals of 1010 for seat 1 and 1200 for seat 3 give seat 3.
            for (byte i = 0; i < 4; ++i) {
                if (this.gameState.totalScores[i] >= 1000) {
                    gameOver = true;
                    winner = i;
                }
            }
            if (gameOver) {
                this.currentSeat = winner;
                this.setNextScreen(23);
                return;
            }
            this.setNextScreen(9);
            return;
        }
        ++this.currentSeat;
        // Seats go 0, 1, 2, 3, 0; from seat 3 the byte becomes 4 and then 0.
        this.currentSeat = (byte) (this.currentSeat % 4);
        if (this.currentSeat == 0) {
            this.showEvent(3);
        }
        this.setBubble(randomRange(1, 4));
    }

    private void drawTable(Graphics g) {
        g.drawImage(this.background, 0, 0, 20);
        for (int i = 0; i < 4; ++i) {
            // seatBodies holds each seat's body cell in bodySheet. Card counts are drawn only for
            // seats 1..3, as two digits.
            this.bodySheet.drawCell(g, seatPositions[i] >> 16, seatPositions[i] & 0xffff, this.seatBodies[i], 0);
            if (i != 0) {
                // Seat 1 at (23, 83) gets its badge at (23, 64) and its two digits at (33, 68).
                g.drawImage(this.numberCard, seatPositions[i] >> 16, (seatPositions[i] & 0xffff) - 19, 20);
                this.digitSheet.drawNumber(g, this.gameState.handCounts[i], 2, (seatPositions[i] >> 16) + 10, (seatPositions[i] & 0xffff) - 15, 20, true, -1);
            }
        }
    }

    /**
     * Draws the cursor icon 4 pixels into the card under the cursor and 26 above the bottom, using
     * drawHand's 10-pixel card step. x is computed before the wrap, so a wrapped cursor shows from
     * the next paint. With 5 cards, cursor 5 becomes 0 and -1 becomes 4.
     */
    private void drawCursor(Graphics g) {
        int x = this.cursor * 10 + 4;
        int y = MainCanvas.screenHeight - 26;
        if (this.cursor >= this.gameState.handCounts[0]) {
            this.cursor = 0;
        }
        if (this.cursor < 0) {
            this.cursor = this.gameState.handCounts[0] - 1;
        }
        this.iconSheet.drawCell(g, x, y, 2, 0);
    }

    /**
     * Draws the player's cards left to right, 10 pixels apart, skipping zero entries and entries
     * whose suit is 4 or more. Selected cards, stored as negative values, are drawn 5 pixels
     * higher. The sheet cell is the suit column and the rank-1 row.
     */
    public void drawHand(Graphics g) {
        int x = 0;
        int y = MainCanvas.screenHeight - 40 - 3;
        for (int i = 0; i < 13; ++i) {
            if (this.gameState.hand[i] != 0 && this.gameState.suitOf(this.gameState.hand[i]) < 4) {
                if (this.gameState.hand[i] < 0) {
                    this.cardSheet.drawCell(g, x, y - 5, this.gameState.suitOf(this.gameState.hand[i]), this.gameState.rankOf(this.gameState.hand[i]) - 1);
                } else {
                    this.cardSheet.drawCell(g, x, y, this.gameState.suitOf(this.gameState.hand[i]), this.gameState.rankOf(this.gameState.hand[i]) - 1);
                }
                x += 10;
            }
        }
    }

    /**
     * Draws the cards a seat played in that seat's area. The row starts 10 pixels per pair of
     * cards left of the area's anchor so it is about centred: 4 cards from seat 1 start at x 20.
     * Cards follow bit order, 10 pixels apart.
     */
    private void drawSeatPlay(int seat, Graphics g) {
        int x = 0;
        int y = 0;
        switch (seat) {
            case 0:
                x = MainCanvas.screenWidth / 2 - 10 - 10 * (this.gameState.playedCounts[0] >> 1);
                y = 140;
                break;

            case 1:
                x = 40 - 10 * (this.gameState.playedCounts[1] >> 1);
                y = 107;
                break;

            case 2:
                x = MainCanvas.screenWidth / 2 - 10 - 10 * (this.gameState.playedCounts[2] >> 1);
                y = 62;
                break;

            case 3:
                x = MainCanvas.screenWidth - 40 - 10 * (this.gameState.playedCounts[3] >> 1);
                y = 107;
                break;
        }
        if (this.gameState.played[seat] != 0L) {
            for (int bit = 0; bit < 52; ++bit) {
                if ((this.gameState.played[seat] >> bit & 1L) > 0L) {
                    // In each 52-bit mask, bit & 3 picks the cardSheet column and bit / 4 the row.
                    this.cardSheet.drawCell(g, x, y, bit & 0x3, bit / 4);
                    x += 10;
                }
            }
        }
    }

    private void drawSeatPlays(Graphics g) {
        this.drawSeatPlay(0, g);
        this.drawSeatPlay(1, g);
        this.drawSeatPlay(2, g);
        this.drawSeatPlay(3, g);
    }

    /**
     * Draws the game-over dialog over the table: a line chosen by currentSeat (congratulations for
     * seat 0, regret for the others), a rule, and the return-to-menu line. The OK label matches
     * handleKey's case 23.
     */
    private void drawGameOver(Graphics g) {
        this.drawTable(g);
        int y = 57;
        g.setColor(5205238);
        g.fillRect(40, y, 100, 60);
        g.setColor(16777215);
        g.drawRoundRect(40 + 0, y + 1, 99 - 2, 60 - 2, 2, 2);
        y += 10;
        String s = "";
        switch (this.currentSeat) {
            case 0:
                s = "恭喜，本家赢了";
                break;

            case 1:
                s = "可惜，下家赢了";
                break;

            case 2:
                s = "可惜，对家赢了";
                break;

            case 3:
                s = "可惜，上家赢了";
                break;
        }
        g.drawString(s, MainCanvas.screenWidth >> 1, y, 17);
        g.drawLine((MainCanvas.screenWidth >> 1) - 40, y + 17, (MainCanvas.screenWidth >> 1) + 40, y + 17);
        g.setColor(16776960);
        y += 23;
        g.drawString("返回主菜单", MainCanvas.screenWidth >> 1, y, 17);
        g.setColor(1274605);
        g.fillRect(0, this.bottomBarY, MainCanvas.screenWidth, this.bottomBarHeight);
        this.drawBottomLeft(g, "确定", 16777215);
    }

    /**
     * Draws the round-score dialog: a win or loss line based on whether seat 0 went out, then
     * round and total columns. The rows are self, opposite, previous and next, which are seats 0,
     * 2, 3 and 1. Labels use anchor 16|4 (TOP|LEFT) at x 37, and the figures start at x 79 and
     * 119.
     */
    private void drawRoundScores(Graphics g) {
        this.drawTable(g);
        int y = 57;
        g.setColor(5205238);
        g.fillRect(30, y, 120, 102);
        g.setColor(16777215);
        g.drawRoundRect(30, y + 1, 119 - 2, 102 - 2, 2, 2);
        y += 6;
        String s = "";
        if (this.currentSeat == 0) {
            s = "恭喜!你赢了";
        } else {
            s = "可惜!你输了";
        }
        g.drawString(s, MainCanvas.screenWidth >> 1, y, 17);
        g.drawLine((MainCanvas.screenWidth >> 1) - 50, y + 17, (MainCanvas.screenWidth >> 1) + 50, y + 17);
        y += 23;
        g.drawString("本轮", 79, y, 20);
        g.drawString("总分", 108, y, 20);
        y += 14;
        g.drawString("本家", 37, y, 16 | 4);
        g.drawString(new StringBuffer().append("").append(this.gameState.roundScores[0]).toString(), 79, y, 20);
        g.drawString(new StringBuffer().append("").append(this.gameState.totalScores[0]).toString(), 119, y, 20);
        y += 14;
        g.drawString("对家", 37, y, 16 | 4);
        g.drawString(new StringBuffer().append("").append(this.gameState.roundScores[2]).toString(), 79, y, 20);
        g.drawString(new StringBuffer().append("").append(this.gameState.totalScores[2]).toString(), 119, y, 20);
        y += 14;
        g.drawString("上家", 37, y, 16 | 4);
        g.drawString(new StringBuffer().append("").append(this.gameState.roundScores[3]).toString(), 79, y, 20);
        g.drawString(new StringBuffer().append("").append(this.gameState.totalScores[3]).toString(), 119, y, 20);
        y += 14;
        g.drawString("下家", 37, y, 16 | 4);
        g.drawString(new StringBuffer().append("").append(this.gameState.roundScores[1]).toString(), 79, y, 20);
        g.drawString(new StringBuffer().append("").append(this.gameState.totalScores[1]).toString(), 119, y, 20);
        g.setColor(1274605);
        g.fillRect(0, this.bottomBarY, MainCanvas.screenWidth, this.bottomBarHeight);
        this.drawBottomLeft(g, "继续", 16777215);
    }

    /**
     * The OK keys start a new round, and GameState keeps its score arrays.
     */
    private void handleRoundScoresKey(int key) {
        switch (key) {
            case -6:
            case -5:
            case 53:
                this.restart();
                break;
        }
    }

    /**
     * Shows bubble cell value over the current seat for 20 paints; -1 hides it because paint
     * requires a value of 0 or more.
     */
    private void setBubble(int value) {
        this.bubbleValue = value;
        this.bubbleTimer = 20;
    }

    /**
     * Starts a round. GameState shuffles, deals, sorts and starts the round, and the local turn
     * state resets, with currentSeat at -1 until dealNextCard finds a starter. The dealing screen
     * 12 follows.
     */
    private void newRound() {
        this.gameState.shuffle();
        this.setBubble(-1);
        this.step = 0;
        this.currentSeat = -1;
        this.cursor = 0;
        this.gameState.dealCards();
        this.gameState.sortDeal();
        this.gameState.startRound();
        this.setNextScreen(12);
    }

    /**
     * Draws character selection: six bodies in two rows of three, 52 pixels apart from x 22 and 70
     * apart from y 55, with the index matching menuIndex. The selected body wears a cap whose cell
     * is 0 for frames 0..2 and 1 for frames 3..4. frame advances inside paint itself, so the cycle
     * lasts 5 paints.
     */
    private void drawCharacterSelect(Graphics g) {
        g.drawImage(this.background, 0, 0, 20);
        g.setColor(5205238);
        g.fillRect(49, 27, 76, 21);
        g.setColor(16777215);
        g.drawRoundRect(50 - 1, 28 - 1, 76, 21, 2, 2);
        g.drawString("选择角色", MainCanvas.screenWidth >> 1, 31, 17);
        int y = 55;
        int index = 0;
        for (int row = 0; row < 2; ++row) {
            int x = 22;
            for (int col = 0; col < 3; x += 52, ++col, ++index) {
                this.bodySheet.drawCell(g, x, y, index, 0);
                if (index == this.menuIndex) {
                    if (this.frame <= 2) {
                        this.capSheet.drawCell(g, x + this.capOffsetX, y + this.capOffsetY, 0, 0);
                    }
                    if (this.frame > 2 && this.frame <= 4) {
                        this.capSheet.drawCell(g, x + this.capOffsetX, y + this.capOffsetY, 1, 0);
                    }
                    ++this.frame;
                    if (this.frame > 4) {
                        this.frame = 0;
                    }
                }
            }
            y += 70;
        }
        g.setColor(1274605);
        g.fillRect(0, this.bottomBarY, MainCanvas.screenWidth, this.bottomBarHeight);
        this.drawBottomLeft(g, "确定", 16777215);
        this.drawBottomRight(g, "返回", 16777215);
    }

    /**
     * Handles keys on character select. The right soft key returns to the menu and OK confirms.
     * Left and right wrap in 0..5, while up and down add 3 mod 6 to switch rows, so 4 becomes 1.
     */
    private void handleSelectKey(int key) {
        switch (key) {
            case -7: // right soft key
                this.setNextScreen(1);
                break;

            case -6: // left soft key
            case -5:
            case 53:
                this.seatBodies[0] = this.menuIndex;
                int unique = 0;
                // Seats 1 to 3 get random bodies. Each must differ from the other three seats.
                for (int seat = 1; seat < 4; ++seat) {
                    unique = 0;
                    // pick a body that no other seat uses yet
                    while (unique == 0) {
                        unique = 1;
                        // Six cells for four seats leave at least three free for each draw, so the
                        // redraw loop ends with probability 1.
                        this.seatBodies[seat] = (byte) CardGame.randomRange(0, 5);
                        for (int other = 0; other < 4; ++other) {
                            if (seat != other && this.seatBodies[seat] == this.seatBodies[other]) {
                                unique = 0;
                                break;
                            }
                        }
                    }
                }
                this.newRound();
                break;

            case -4: // RIGHT
            case 54:
                ++this.menuIndex;
                if (this.menuIndex > 5) {
                    this.menuIndex = 0;
                }
                this.clickSound.playOnce();
                break;

            case -3: // LEFT
            case 52:
                --this.menuIndex;
                if (this.menuIndex < 0) {
                    this.menuIndex = 5;
                }
                this.clickSound.playOnce();
                break;

            case -1: // UP
            case 50:
            case -2: // DOWN
            case 56:
                this.menuIndex += 3;
                this.menuIndex %= 6;
                this.clickSound.playOnce();
                break;
        }
    }

    /**
     * Advances the current event by one tick while one is active (eventType of 0 or more).
     */
    private void tickEvent() {
        if (this.eventType >= 0) {
            ++this.eventTimer;
            if (this.eventTimer > 20) {
                // After 21 ticks the event moves to the number stored for it in nextEvents, which
                // must be a valid event index 0..11.
                this.showEvent(this.nextEvents[this.eventType]);
            }
        }
    }

    /**
     * Starts an event, clearing the inserted text and restarting its timer; callers therefore
     * append text after this call.
     */
    public void showEvent(int event) {
        this.clearBuffer();
        this.eventType = event;
        this.eventTimer = 0;
    }

    /**
     * Empties the inserted text and both its counters together, which must stay in step for
     * drawStatusLine.
     */
    public void clearBuffer() {
        this.buffer.delete(0, this.buffer.length());
        this.insertedLengths = 0;
        this.insertedParts = 0;
    }

    /**
     * Appends s as the next inserted part and stores its length in nibble number insertedParts.
     * Shift binds looser than minus, so the length is what gets shifted. For example, appending 本家
     * and then pass gives 2, then 2 + (4 << 4) = 0x42. A part over 15 characters would spill into
     * the next nibble.
     */
    public void appendText(String s) {
        int l1 = this.buffer.length();
        this.buffer.append(s);
        int l2 = this.buffer.length();
        this.insertedLengths += l2 - l1 << (this.insertedParts << 2);
        ++this.insertedParts;
    }

    /**
     * Draws the bottom bar and the current event's text, merging fixed parts from the shared
     * dialog string with inserted parts from the buffer.
     */
    private void drawStatusLine(Graphics g) {
        g.setColor(1274605);
        g.fillRect(0, this.bottomBarY, MainCanvas.screenWidth, this.bottomBarHeight);
        g.setColor(16777215);
        // When the packed part lengths equal the character count, the event text is a single part
        // with nothing inserted. It is then drawn centred in one call.
        if (this.dlgPartLengths[this.eventType] == this.dlgCounts[this.eventType]) {
            g.drawSubstring("正在发牌本轮  先出牌轮到你出牌了按 5  按4/6移动光标按 2 选择牌按 8 取消选择左软键 菜单不能出此牌当前不能pass请稍候...", this.dlgOffsets[this.eventType], this.dlgCounts[this.eventType], MainCanvas.screenWidth >> 1, MainCanvas.screenHeight - 14, 17);
            return;
        }
        int y = MainCanvas.screenHeight - 14;
        int offsetInHardcoded = this.dlgOffsets[this.eventType];
        int len = this.dlgCounts[this.eventType];
        // Both widths are measured before drawing, so the fixed and inserted text are centred as
        // one line.
        int fullDialogWidth = this.font.substringWidth("正在发牌本轮  先出牌轮到你出牌了按 5  按4/6移动光标按 2 选择牌按 8 取消选择左软键 菜单不能出此牌当前不能pass请稍候...", offsetInHardcoded, len);
        int dynamicTextWidth = this.font.stringWidth(this.buffer.toString());
        // Minus binds tighter than shift, so this centres the combined width: on a 176-wide
        // screen, 100 pixels of text start at 38.
        int startX = MainCanvas.screenWidth - (fullDialogWidth + dynamicTextWidth) >> 1;

        // packed 4-bit part lengths of the fixed text and of the inserted text
        int fixedLengths = this.dlgPartLengths[this.eventType];
        int insertLengths = this.insertedLengths;

        // Character index into the buffer of the next inserted part.
        int cursorInDynamic = 0;

        // Walks the packed part lengths of the fixed text and, after each fixed part, draws the
        // next inserted part. For example, 0x32 with inserted lengths 0x2 draws 2 fixed
        // characters, then 2 inserted ones, then the remaining 3 fixed characters. Since the loop
        // tests the whole value, a zero nibble in the middle draws an empty part instead of
        // stopping.
        while (fixedLengths > 0) {
            int partLen = fixedLengths & 0xF;
            // draws the next fixed part
            g.drawSubstring("正在发牌本轮  先出牌轮到你出牌了按 5  按4/6移动光标按 2 选择牌按 8 取消选择左软键 菜单不能出此牌当前不能pass请稍候...", offsetInHardcoded, partLen, startX, y, 20);
            startX += this.font.substringWidth("正在发牌本轮  先出牌轮到你出牌了按 5  按4/6移动光标按 2 选择牌按 8 取消选择左软键 菜单不能出此牌当前不能pass请稍候...", offsetInHardcoded, partLen);
            offsetInHardcoded += partLen;
            fixedLengths >>= 4;

            if (insertLengths > 0) {
                int dynPartLen = insertLengths & 0xF;
                g.drawSubstring(this.buffer.toString(), cursorInDynamic, dynPartLen, startX, y, 20);
                startX += this.font.substringWidth(this.buffer.toString(), cursorInDynamic, dynPartLen);
                cursorInDynamic += dynPartLen;
                insertLengths >>= 4;
            }
        }
    }

    /**
     * Reads 12 event records from /dlg into four parallel tables indexed by event number.
     */
    private void loadDialogs() {
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(("").getClass().getResourceAsStream("/dlg"));
            this.dlgPartLengths = new short[12];
            this.dlgOffsets = new short[12];
            this.dlgCounts = new byte[12];
            this.nextEvents = new byte[12];
            // Each of the 12 records is 6 bytes in this order: count byte, nextEvents byte,
            // packed lengths short, offset short. On a read error the records not yet read stay
            // zero.
            for (int i = 0; i < 12; ++i) {
                this.dlgCounts[i] = dis.readByte();
                this.nextEvents[i] = dis.readByte();
                this.dlgPartLengths[i] = dis.readShort();
                this.dlgOffsets[i] = dis.readShort();
            }
        } catch (Exception e) {
        }
        try {
            dis.close();
        } catch (Exception e2) {
        }
    }

    /**
     * Number of the screen now shown, as listed in paint and handleKey; -1 before the first
     * applyNextScreen.
     */
    public int screen;

    /**
     * Screen to switch to at the next applyNextScreen, or -1 when none is pending.
     */
    public int nextScreen;

    /**
     * Help text with one string per line.
     */
    private StringTable helpText;

    /**
     * Current help page, counted from 0.
     */
    private int helpPage;

    private int pageCount;

    /**
     * Lines per help page, 15.
     */
    private int linesPerPage;

    /**
     * Number of help lines, taken from the string table.
     */
    private int helpLength;

    /**
     * Screen that the help screen's back key returns to.
     */
    private int helpBackScreen;

    private int lastIndex;

    /**
     * Decoded, the seats sit at (73, 129) for seat 0, (23, 83) for seat 1, (73, 30) for seat 2 and
     * (123, 83) for seat 3.
     */
    private final int[] seatPositions;

    /**
     * Played on each entry to the cover screen.
     */
    public SoundPlayer coverSound;

    /**
     * Click for menu moves, select-screen moves and plays.
     */
    public SoundPlayer clickSound;

    /**
     * Sound for an invalid play or a refused pass.
     */
    public SoundPlayer refuseSound;

    public SoundPlayer effectSound;

    private int bottomBarY;

    private int bottomBarHeight;
}
