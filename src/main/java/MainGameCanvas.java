/*
 * Plays 3D pool on a 240 by 320 MIDP screen. M3G draws the room, table, cushions, cue and ball
 * sprites, while integer fixed-point code moves balls, resolves ball, cushion and pocket-jaw
 * contacts, pots balls and plans computer shots. Ball state lives in static arrays indexed by ball
 * number, with the cue ball at 0, and physics, the AI scan and rendering all share them. Key
 * events fill pending masks that paint applies through pollKeys, and waitFrame repaints and sleeps
 * 40 ms. loadStrings must run before getString or wrapText. Helpers return results in shared
 * fields such as pointX, pointY, dirX, dirY and hitDistance, so each must be read before the next
 * call overwrites it.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class MainGameCanvas extends GameCanvas implements GameConstants {
    String versionString = "v0.0.1";
    static BitmapFont font = new BitmapFont("/medium");
    static SoundManager soundManager = new SoundManager();
    static SoundResources soundResources = new SoundResources();
    public static int frameCounter = 0;
    public boolean editingTeam = false;
    public static int lineHeight = 10;
    public long screenEndTime = 0L;
    public static int gameMode = 0;
    int matchFormat = 0;
    int multiplayerMode = 0;
    public static boolean useFrench = false;
    int bannerState = 0;
    int bannerY = 320;
    int bannerTextId = 0;
    int pottedFlag = 0;
    /**
     * Per-shot record. Slots 0 and 1 hold the cue ball start set by beginShot, slots 2 to 4 the
     * first object ball hit and its position, slot 5 the angleDiff between the cue ball's approach
     * and that ball's departure, and slot 6 the last ball potted.
     */
    int[] shotInfo = new int[8];
    int stateTurn = 1;
    int stateMode = 0;
    int stateBits = 0;
    int helpScroll = 0;
    /**
     * Eight falling sprites for drawFallingSprites. x is set 30 px apart by initTables, y is the
     * sprite's current top edge, frame is its animation cell and speed is the pixels it falls per
     * call (2 to 5).
     */
    int[] flakeX = new int[8];
    int[] flakeY = new int[8];
    int[] flakeFrame = new int[8];
    int[] flakeSpeed = new int[8];
    int flakeTick = 0;
    /**
     * Top of the sky strip in drawBackground; drawFrame also uses it as the base for its own sky
     * height.
     */
    int horizonY = -20;
    static int ballStyle = 1;
    public static int cameraDrift = 0;
    // Per ball and pocket (ball * 6 + pocket) results of the AI scan
    int[] pocketShotOk = new int[96];
    /**
     * Uses the same ball * 6 + pocket layout as pocketShotOk. It is 1 while the cue ball can still
     * reach that pair's strike point or placement spot; evaluatePockets, checkCueLines and
     * placeCueBall clear it.
     */
    int[] cueSpotOk = new int[96];
    /**
     * Bearing, in tenths of a degree, from the cue ball to the point behind the object ball that
     * sends it to the pocket. evaluatePockets writes it and checkCueLines reads it back.
     */
    int[] pocketBearing = new int[96];
    /**
     * Absolute difference, in tenths of a degree, between that cue bearing and the ball-to-pocket
     * bearing. A pair above 800 is rejected.
     */
    int[] pocketAngleError = new int[96];
    /**
     * Order in which balls are drawn. renderBalls walks it, then sortSprites rebuilds it from this
     * frame's matrices, so each frame draws in the order measured on the frame before.
     */
    int[] depthOrder = new int[16];
    /**
     * Rack layout as (x, y) pairs per ball in whole table units. resetRack and respotBall shift
     * the values left 16 to reach 16.16 fixed point.
     */
    int[] spawnTable;
    int ballRound = 0;
    int prizeWon = 0;
    int challengeScore;
    int challengeShots;
    int pendingAngle;
    int waitTicks = 0;
    int soundMuted = 0;
    /**
     * Two HUD message slots, each holding a string id, its text from getString and a timer.
     * setMessage zeroes the timer and resetMessageTimers sets it to 100.
     */
    static int[] messageActive = new int[2];
    static int[] messageOffset = new int[2];
    static int[] messageTimer = new int[2];
    static String[] messageText = new String[2];
    int viewMode = 0;
    int turnInput = 0;
    int swingAngle = 0;
    int targetX = 0;
    int targetY = 0;
    int targetHeading = 0;
    int aimValue = 0;
    /**
     * The side's own balls still on the table, in order of increasing bearing from the camera
     * heading, filled by buildVisibleList; visibleTotal holds the count.
     */
    int[] visibleBalls = new int[16];
    int visibleCount = 0;
    int visibleTotal = 0;
    /**
     * Cue pull-back and shot power share a resting value of -70. While launching, drawFrame sets
     * the cue back by 100 - cuePull * 30, so -70 puts it 2200 units behind.
     */
    public static int cuePull = -70;
    public static int powerLevel = -70;
    public static int launchFlag = 0;
    int cueReturning = 0;
    int cueAngle = 0;
    int aiPotAngle = 0;
    int aiTargetBall = 0;
    public static int matchLength = 1;
    public static int frameNumber = 1;
    int resumeRequested = 0;
    int readyFlag = 0;
    static int ballInHand = 1;
    int aiPlacePending = 0;
    int boundaryMode = 0;
    int showAimGuide = 0;
    int viewX;
    int viewY;
    int blinkBall = 0;
    int blinkTimer = 0;
    static int teamMode = 0;
    public static int lastTeamMode = 0;
    public static int animationPhase = 0;
    int sideA = 0;
    int sideB = 0;
    int sideC = 0;
    int sideD = 0;
    int[] sideE = new int[9];
    int playerCount = 0;
    public static int firstMatchFlag = 0;
    int scoreScroll = 0;
    public int showScore = 0;
    int breakingTeam = 0;
    int[] foulCount = {0, 0};
    static int matchType = 0;
    int breakShot = 1;
    int cushionHits = 0;
    int resetFlag = 0;
    int scanIndex = 0;
    int scanSlot = 0;
    int ballX = 0;
    int ballY = 0;
    int scanFrom = 1;
    int scanTo = 16;
    int scanBest;
    int scanAngle;
    int scanDir = 0;
    int spotBearing = 0;
    int scanBearing = 0;
    int scanBestPocket;
    int probeX;
    int probeY;
    int shakeIndex = -2;
    int simpleShot = 0;
    int bounceFlag = 0;
    int aiThinkStep = 0;
    public static int aiAimAngle = 0;
    public static int spinPower = 0;
    public static int spinBias = 0;
    static int gameOver = 0;
    long winMessageEnd = 0L;
    public static boolean hasSavedName = false;
    public static String[] playerNames = {"Player 1", "Player 2", "Player 3", "Player 4"};
    /**
     * A "#" tag marks a slot with no second player. With three players, swapTeam alternates within
     * a side only when the tag after that side's selected player is something else.
     */
    public static String[] playerTags = {"#", "#", "#", "#", "#", "#", "#", "#", "#", "#", "#", "#"};
    public int lastTeam = 0;
    public static int[] playerIcons = {0, 1, 2, 3, 4, 5, 0, 1, 0, 0, 0, 0};
    public static int[] playerCash = {100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100};
    public static int roundNumber = 0;
    public static int roundFlag = 0;
    public static int[] selectedPlayer = {-1, -1};
    public static int stakeSide = 0;
    public static String[] teamNames = {"", "", "", ""};
    int[] teamScores = {0, 0, 0, 0};
    public static int[] teamCash = {100, 100, 100, 100};
    public static int[] teamFlags = {0, 0, 0, 0};
    int teamBallCount = 0;
    static int currentTeam = 0;
    int playerSlot = 0;
    int opponentIndex = 0;
    int opponentSlot;
    int hudSlide;
    int nameTimer = 0;
    int firstHitBall = 0;
    int firstHitY = 0;
    int firstPottedBall = 0;
    static int activeBall = 1;
    /**
     * Toast slots. showShotMessage fills only slot 0, while startMatch clears all four and
     * anyToastActive checks all four; an active toast makes stepAi wait.
     */
    static int[] toastActive = new int[4];
    static long[] toastEndTime = new long[4];
    int[] toastX = new int[4];
    static int[] toastY = new int[4];
    int turnTimer = 0;
    int[] roundWins = {0, 0};
    public static int winnerTeam = -1;
    int lastWinnerSlot = -1;
    public static int lastResult = 0;
    long startTime;
    int idleTimer;
    public static int difficulty = 0;
    int renderReady;
    int renderCounter;
    private float cameraYaw;
    /**
     * Shared M3G object slots; releaseResources nulls all of them.
     */
    protected static Appearance[] appearances = new Appearance[36];
    protected static Material[] materials = new Material[36];
    public static IndexBuffer[] indexBuffers = new IndexBuffer[36];
    public static VertexBuffer[] vertexBuffers = new VertexBuffer[36];
    private static Background background = new Background();
    private static Camera camera;
    private static Graphics3D graphics3D = null;
    /**
     * Scratch vertex data. initScene sizes slot 0 to each mesh before scaleVerts fills it, and
     * VertexArray.set copies the data before the slot is replaced for the next mesh.
     */
    public static short[][] vertexScratch = new short[8][];
    private static Light keyLight;
    private static Light fillLight;
    private static Transform worldTransform = new Transform();
    /**
     * Per-ball sprite transforms. initScene creates 16 of the 20 slots, one per ball index.
     */
    private static Transform[] nodeTransforms;
    private static Transform projectTransform;
    private static Transform dotTransform;
    private float keyIntensity;
    private float fillIntensity;
    public static int shakeOffset;
    public int shakeTicks;
    public int spinFrame;
    public int shakeHorizontal;
    public int shakeVertical;
    static int coinSide;
    int fadeLevel;
    public int shakeX;
    public int cameraTilt;
    public static int cameraAngle;
    private int unusedBox;
    int baseWidth;
    int baseTilt;
    /**
     * Two-entry histories indexed by team. startMatch seeds both entries, and updateView stores
     * the current tilt for the side at play.
     */
    int[] widthHistory;
    int[] spinHistory;
    int[] tiltHistory;
    int tiltTarget;
    int tiltTimer;
    int cpuTilt;
    public int cameraPan;
    public int cameraPanB;
    public int cameraLift;
    public int cameraLiftB;
    /**
     * Row-major 4x4 matrix of each ball's last sprite transform. Element 11 is its z translation,
     * which sortSprites uses as depth.
     */
    float[][] spriteMatrices;
    float[] matrixScratch;
    public static int cameraSpin;
    int skyReady;
    int skyOffset;
    char[] buffer;
    int bufferLen;
    int bufferPos;
    int bufferFlag;
    Image publisherLogo;
    static int maxBalls;
    Image scratchImage;
    public static int scoreB;
    public static int scoreC;
    public static int hudValueA;
    public static int hudValueB;
    public static int hudValueC;
    public static int hudValueD;
    public static int[] wheelOffset;
    public static int hudSlotA;
    public static int hudSlotB;
    public static int hudCounter;
    public static int selectionB;
    public static int selectionC;
    public static int selectionD;
    public static int selectionE;
    public static int selectionF;
    public static int selectionI;
    public static int roundsChoice;
    public static int teamMenuChoice;
    public static int menuResult;
    public static int listScroll;
    public static int introFlag;
    public static int slideOffset;
    public static int focusX;
    public static int focusY;
    public static int tickerIndex;
    public static int tickerSet;
    int transitionSpeed;
    int transitionType;
    int listTop;
    int listSpan;
    int listY;
    int listOrigin;
    int tipIndex;
    int repeatTicks;
    int cheatFlag;
    boolean cheatOn;
    int labelKind;
    int nameSlot;
    // Ball state, indexed by ball number, in 16.16 fixed point where positions are concerned
    static int[] positionXArr;
    static int[] positionYArr;
    static int[] spinCounterArr;
    /**
     * heading[0] holds the cue ball's aim as a bearing in tenths of a degree; beginShot and
     * computeTarget subtract 900 from it to get the probe direction.
     */
    static int[] heading;
    /**
     * Speed in 1/256 units, as measured by applyFriction. speedArr[0] also carries the shot speed
     * into beginShot.
     */
    static int[] speedArr;
    /**
     * Pocket state per ball: 0 on the table, 1 just potted, and 2 once renderBalls has drawn its
     * final frame. Tests written as == 0, <= 0 or < 1 agree because nothing here sets it below 0.
     */
    static int[] ballOutArr;
    static int[] pocketIndexArr;
    /**
     * Potted balls in potting order, with -1 in unused slots. removeCount is the list length, and
     * respotBall removes entries.
     */
    static int[] removeQueueArr;
    /**
     * Set to 1 for each ball that has touched a cushion under the rules in registerCushionHit.
     * cushionHits counts these balls, not individual contacts.
     */
    static int[] hitFlagsArr;
    /**
     * Per-step displacement in 16.16, which stepBall adds to the position.
     */
    static int[] velocityXArr;
    static int[] velocityYArr;
    /**
     * Sideways push that stepBall computes from spinAmount and adds to the cue ball's velocity.
     * applyFriction scales it to 80 percent on each call.
     */
    static int spinX;
    static int spinY;
    /**
     * Side-spin strength, set by beginShot from spinBias and spinPower and negative for a positive
     * spinBias. stepBall keeps 80 percent of it per step, and applyFriction zeroes it when the cue
     * ball stops.
     */
    static int spinAmount;
    static int shotCounter;
    static int shotCooldown;
    int lastInputTick;
    int ballCount;
    int removeCount;
    int pendingCount;
    int rotateSpeed;
    /**
     * Set to 1 for each ball potted since startMatch cleared the array. potBall sets it and the
     * pottedGroup checks read it.
     */
    int[] pottedFlags;
    int topView;
    boolean lockedFlag;
    int cameraX;
    int cameraZ;
    int cameraBlend;
    static int soundOn;
    int lastSlot;
    int[] scoreArr;
    int[] scoreArrB;
    int[] stateX = new int[1];
    SaveManager settingsStore;
    ScreenRenderer hudRenderer;
    Random random;
    Image sheetImage;
    Image numberImage;
    Image titleImage;
    static int titleHeight;
    static int menuTop;
    Image spinImage;
    Image panelImage;
    Image skyImage;
    static Image ballsImage;
    Image markerImage;
    Image cpuImage;
    Image buttonImage;
    Image pocketsImage;
    Image helpKeysImage;
    Image powerBarImage;
    Image dollarImage1;
    Image dollarImage2;
    Image charsImage;
    Image frameImage;
    public static int scoreA;
    public static int screenState;
    int hitStep;
    int pointX;
    int screenY;
    int pointY;
    int hitDistance;
    int hitDeltaX;
    int hitDeltaY;
    int dotStep;
    int dirX;
    int dirY;
    int horizontalWallT;
    int verticalWallT;
    int targetDistance;
    boolean wallFlag;
    boolean hitFlag;
    int resumeFlag;
    int pauseTicks;
    int pendingEvent;
    public static int frameTick;
    public static int levelSeed;
    public static int levelSeed2;
    /**
     * Degree tables of 360 entries each, filled by initTables and indexed 0 to 359.
     */
    short[] sinTable;
    short[] cosTable;
    /**
     * sinRamp covers one quarter turn in tenths of a degree (indices 0 to 900) for sinAt and
     * cosAt. angleTable maps a slope ratio scaled by 1000 (0 to 1000) to tenths of a degree for
     * the bearing methods.
     */
    short[] sinRamp;
    short[] angleTable;
    public boolean initialized;
    public VertexBuffer sideAVertices;
    public VertexArray sideAPositions;
    public VertexArray sideANormals;
    public VertexArray sideATexCoords;
    public TriangleStripArray sideAStrip;
    public VertexBuffer sideBVertices;
    public VertexArray sideBPositions;
    public VertexArray sideBNormals;
    public VertexArray sideBTexCoords;
    public TriangleStripArray sideBStrip;
    public VertexBuffer sideCVertices;
    public VertexArray sideCPositions;
    public VertexArray sideCNormals;
    public VertexArray sideCTexCoords;
    public TriangleStripArray sideCStrip;
    public VertexBuffer sideDVertices;
    public VertexArray sideDPositions;
    public VertexArray sideDNormals;
    public VertexArray sideDTexCoords;
    public TriangleStripArray sideDStrip;
    public VertexBuffer tableVertices;
    public VertexArray tablePositions;
    public VertexArray tableNormals;
    public VertexArray tableTexCoords;
    public TriangleStripArray tableStrip;
    public VertexBuffer planVertices;
    public VertexArray planPositions;
    public VertexArray planNormals;
    public VertexArray planTexCoords;
    public TriangleStripArray planStrip;
    public VertexBuffer cueVertices;
    public VertexArray cuePositions;
    public VertexArray cueNormals;
    public VertexArray cueTexCoords;
    public TriangleStripArray cueStrip;
    public VertexBuffer roomVertices;
    public VertexArray roomPositions;
    public VertexArray roomNormals;
    public VertexArray roomTexCoords;
    public TriangleStripArray roomStrip;
    Material material;
    Appearance appearanceA;
    Appearance appearanceB;
    PolygonMode polygonMode;
    CompositingMode compositingMode;
    private Sprite3D[] sprites;
    public Appearance ballAppearance;
    public static final int[] cornerPoints;
    /**
     * Per-ball pocket tracking for stepBall: the pocket zone entered on the previous step (-1 if
     * none) and the ball's position at the end of that step.
     */
    int[] trackPocket;
    int[] trackX;
    int[] trackY;
    int frictionSkipped;
    int[] depthScratch;
    String leftLabel;
    String rightLabel;
    int lastLeftId;
    int lastRightId;
    /**
     * Key bits from keyMask. keysDown is what is held now, keysPrevious what was held at the last
     * poll, and keysPressed what went down at this poll; the pending masks collect events until
     * pollKeys applies them.
     */
    public int keysDown;
    public int keysPrevious;
    public int keysPressed;
    protected int keysPendingDown;
    protected int keysPendingUp;
    /**
     * Lines from the latest wrapText call, shared by every caller, so a new wrap replaces whatever
     * text was showing.
     */
    public static Vector wrappedLines;
    public static String currentLine;
    public static int labelIndex;
    /**
     * The whole string resource loaded by loadStrings; getString rereads it through
     * resourceStream.
     */
    static byte[] resourceBytes;
    static byte localeIndex;
    int languageId;
    protected static DataInputStream resourceStream;
    public static final String[] localeCodes;
    /**
     * Value per string id, 226 entries. showNotify sets them from stringFlagPairs and checkBuyLink
     * adjusts entry 121.
     */
    public static int[] stringFlags;
    public static int[] stringFlagPairs;
    /**
     * Purchase-link state read from the application descriptor by checkDemo, checkBuyLink and
     * loadBuyUrl.
     */
    public static boolean demoMode;
    public static boolean hasBuyButton;
    public static boolean hasMenuLink;
    public static boolean hasExitLink;
    public static long timeoutAt;
    public static boolean exitFlag;
    public static boolean showExitNote;
    public static boolean unusedFlagGa;
    public static String buyUrl;
    public static String buyLabel;

    static {
        new Transform();
        nodeTransforms = new Transform[20];
        projectTransform = new Transform();
        new Transform();
        dotTransform = new Transform();
        shakeOffset = 0;
        cameraAngle = 0;
        cameraSpin = 0;
        maxBalls = 16;
        scoreB = 0;
        scoreC = 0;
        hudValueA = 0;
        hudValueB = 0;
        hudValueC = 0;
        hudValueD = 0;
        wheelOffset = new int[4];
        hudSlotA = 0;
        hudSlotB = 0;
        hudCounter = 0;
        menuResult = -1;
        listScroll = 0;
        introFlag = 0;
        slideOffset = -240;
        focusX = 0;
        focusY = 0;
        tickerIndex = 0;
        tickerSet = 0;
        positionXArr = new int[maxBalls];
        positionYArr = new int[maxBalls];
        spinCounterArr = new int[maxBalls];
        heading = new int[maxBalls];
        speedArr = new int[maxBalls];
        ballOutArr = new int[maxBalls];
        pocketIndexArr = new int[maxBalls];
        removeQueueArr = new int[maxBalls];
        hitFlagsArr = new int[maxBalls];
        velocityXArr = new int[maxBalls];
        velocityYArr = new int[maxBalls];
        shotCounter = 0;
        shotCooldown = 0;
        soundOn = 0;
        scoreA = 0;
        screenState = 0;
        frameTick = 0;
        levelSeed = 0;
        levelSeed2 = 0;
        // Twelve pocket-jaw points as (x, y) pairs in 16.16. The first four sit at x ±122 and y
        // ±20 units beside the side pockets; the rest sit at (±122, ±222) and (±98, ±250) near the
        // corners. simulateHit treats each point as a round obstacle, hit at the same 448 contact
        // distance used between balls.
        cornerPoints = new int[]{-7995392, -1310720, -7995392, 1310720, 7995392, -1310720, 7995392, 1310720, -7995392,
                -14548992, -6422528, -16384000, -7995392, 14548992, -6422528, 16384000, 7995392, -14548992, 6422528,
                -16384000, 7995392, 14548992, 6422528, 16384000};
        wrappedLines = null;
        currentLine = "";
        labelIndex = -1;
        localeIndex = 0;
        localeCodes = new String[]{"en-GB"};
        stringFlags = new int[226];
        // (string id, value) pairs that showNotify copies into stringFlags in order, so a later
        // pair for the same id wins. The (0, 0) pair leaves id 0 at its default.
        stringFlagPairs = new int[]{1, 0, 2, 2, 6, 1, 7, 4, 20, 1, 27, 4, 64, 3, 78, 1, 79, 7, 86, 6, 92, 1, 93, 3, 97,
                1, 83, 1, 99, 1, 100, 2, 101, 2, 108, 1, 109, 4, 121, 6, 135, 1, 136, 4, 150, 4, 162, 2, 164, 2, 151,
                6, 0, 0, 181, 5};
        demoMode = false;
        hasBuyButton = false;
        hasMenuLink = false;
        hasExitLink = false;
        timeoutAt = 0L;
        exitFlag = false;
        unusedFlagGa = false;
    }

    /**
     * super(false) keeps key events flowing to keyPressed and keyReleased. The constructor only
     * sets defaults; M3G objects, tables and images are built later by showNotify, initScene and
     * the image loaders.
     */
    public MainGameCanvas() {
        super(false);
        int[] spare = {0, 0};
        this.startTime = 0L;
        this.idleTimer = 0;
        this.renderReady = -1;
        this.renderCounter = 0;
        this.cameraYaw = 30.0f;
        int[] ballOrder = {24, 28, 32, 2, 26, 30, 0, 25, 29, 1, 27, 31, 4, 4, 2, 27, 26, 31, 30, 0, 24, 1, 28, 25, 32,
                29, 4, 1, 27, 25, 31, 29, 0, 24, 2, 28, 26, 32, 30, 24, 1, 28, 25, 32, 29, 0, 27, 26, 31, 30, 4, 2};
        this.keyIntensity = 4.0f;
        this.fillIntensity = 0.5f;
        this.shakeTicks = 0;
        this.spinFrame = 0;
        this.shakeHorizontal = 0;
        this.shakeVertical = 0;
        this.shakeX = 0;
        this.cameraTilt = 0;
        this.unusedBox = 0;
        this.baseWidth = 800;
        this.baseTilt = 0;
        // Each history starts with both team entries equal to the starting value.
        this.widthHistory = new int[]{this.baseWidth, this.baseWidth};
        this.spinHistory = new int[]{this.baseTilt, this.baseTilt};
        this.tiltHistory = new int[]{this.cameraTilt, this.cameraTilt};
        this.tiltTarget = 0;
        this.tiltTimer = 0;
        this.cpuTilt = 0;
        this.spriteMatrices = new float[16][16];
        this.matrixScratch = new float[16];
        this.skyReady = 0;
        this.skyOffset = 0;
        this.buffer = new char[10];
        this.bufferLen = 0;
        this.bufferPos = 0;
        this.bufferFlag = 0;
        this.scratchImage = null;
        this.transitionSpeed = 3900;
        this.transitionType = 2;
        this.cheatFlag = 0;
        this.cheatOn = false;
        this.lastInputTick = 0;
        this.ballCount = 16;
        this.removeCount = 0;
        this.pendingCount = 0;
        this.rotateSpeed = 0;
        this.pottedFlags = new int[maxBalls];
        this.topView = 0;
        this.lockedFlag = false;
        this.cameraX = 0;
        this.cameraZ = 0;
        this.cameraBlend = 0;
        this.lastSlot = 0;
        this.scoreArr = new int[4];
        this.scoreArrB = new int[4];
        this.settingsStore = new SaveManager();
        this.hudRenderer = new ScreenRenderer();
        this.random = new Random();
        this.dollarImage1 = null;
        this.charsImage = null;
        this.frameImage = null;
        this.hitStep = 0;
        this.dotStep = 0;
        this.wallFlag = false;
        this.hitFlag = false;
        this.resumeFlag = 0;
        this.pauseTicks = 0;
        this.pendingEvent = 0;
        this.sinTable = new short[360];
        this.cosTable = new short[360];
        this.sinRamp = new short[902];
        this.angleTable = new short[1002];
        this.initialized = false;
        this.sideAVertices = null;
        this.sideAPositions = null;
        this.sideANormals = null;
        this.sideATexCoords = null;
        this.sideAStrip = null;
        this.sideBVertices = null;
        this.sideBPositions = null;
        this.sideBNormals = null;
        this.sideBTexCoords = null;
        this.sideBStrip = null;
        this.sideCVertices = null;
        this.sideCPositions = null;
        this.sideCNormals = null;
        this.sideCTexCoords = null;
        this.sideCStrip = null;
        this.sideDVertices = null;
        this.sideDPositions = null;
        this.sideDNormals = null;
        this.sideDTexCoords = null;
        this.sideDStrip = null;
        this.tableVertices = null;
        this.tablePositions = null;
        this.tableNormals = null;
        this.tableTexCoords = null;
        this.tableStrip = null;
        this.planVertices = null;
        this.planPositions = null;
        this.planNormals = null;
        this.planTexCoords = null;
        this.planStrip = null;
        this.cueVertices = null;
        this.cuePositions = null;
        this.cueNormals = null;
        this.cueTexCoords = null;
        this.cueStrip = null;
        this.roomVertices = null;
        this.roomPositions = null;
        this.roomNormals = null;
        this.roomTexCoords = null;
        this.roomStrip = null;
        this.material = new Material();
        this.appearanceA = new Appearance();
        this.appearanceB = new Appearance();
        this.polygonMode = new PolygonMode();
        this.compositingMode = new CompositingMode();
        this.sprites = null;
        this.ballAppearance = null;
        this.trackPocket = new int[16];
        this.trackX = new int[16];
        this.trackY = new int[16];
        this.frictionSkipped = 0;
        this.depthScratch = new int[16];
        int[] panelColors = {6066336, 192, 64};
        int[] textColors = {16777200, 12632304, 8421568};
        this.leftLabel = "";
        this.rightLabel = "";
        this.lastLeftId = -1;
        this.lastRightId = -1;
        this.keysDown = 0;
        this.keysPrevious = 0;
        this.keysPressed = 0;
        this.keysPendingDown = 0;
        this.keysPendingUp = 0;
        this.setFullScreenMode(true);
    }

    /**
     * The first call does one-time setup. Later calls clear held keys and, outside a few states,
     * request a resume and stop the tune. Pool.running is set on every path except a failed first
     * setup.
     */
    protected final void showNotify() {
        if (!this.initialized) {
            try {
                lineHeight = font.getLineHeight();
                this.scratchImage = Image.createImage(240, 320);
                this.scratchImage.getGraphics();
                // Resets every flag, then applies the (id, value) pairs. Afterwards id 162 is
                // forced to 1, and demo mode also forces ids 93 and 164.
                for (int i = 0; i < stringFlags.length; i++) {
                    stringFlags[i] = 0;
                }
                for (int i = 0; i < stringFlagPairs.length; i += 2) {
                    stringFlags[stringFlagPairs[i]] = stringFlagPairs[i + 1];
                }
                stringFlags[162] = 1;
                if (demoMode) {
                    stringFlags[93] = 1;
                    stringFlags[162] = 1;
                    stringFlags[164] = 1;
                }
                // Loads saved high scores and teams with argument 0, while releaseResources calls
                // syncHighScores with 1. A saved name is loaded only when its record exists.
                this.settingsStore.syncHighScores(this, 0);
                this.settingsStore.syncTeams(this, 0);
                this.buffer = "          ".toCharArray();
                if (this.settingsStore.recordExists("name")) {
                    hasSavedName = true;
                    this.settingsStore.syncName(this, 0);
                }
                // Starts at screen state 37, which later showNotify calls also exclude from the
                // resume prompt.
                screenState = 37;
                this.initTables();
                Pool.running = true;
                this.initialized = true;
            } catch (Exception e) {
                return;
            }
        } else {
            this.keysDown = 0;
            this.keysPressed = 0;
            // States 0, 2, 4, 36, 37 and 38 come back without a resume request; hideNotify has
            // already switched state 2 to 4.
            if (screenState != 4 && screenState != 2 && screenState != 36 && screenState != 37 && screenState != 38
                    && screenState != 0) {
                this.resumeRequested = 1;
                soundManager.stopTune();
            }
        }
        Pool.running = true;
    }

    /**
     * Builds the 360-entry degree tables from Models.QUARTER_SINE. Each 90-entry quarter copies
     * the source forwards or backwards, negated in two quarters, and the loop writes every index 0
     * to 359 exactly once. QUARTER_SINE needs at least 91 entries because 90 - i reaches 90. Also
     * scatters the eight falling sprites.
     */
    private void initTables() {
        for (int i = 0; i < 90; i++) {
            this.cosTable[i] = Models.QUARTER_SINE[i];
            this.cosTable[i + 270] = Models.QUARTER_SINE[90 - i];
            this.cosTable[i + 180] = (short) -Models.QUARTER_SINE[i];
            this.cosTable[i + 90] = (short) -Models.QUARTER_SINE[90 - i];
            this.sinTable[i] = Models.QUARTER_SINE[90 - i];
            this.sinTable[i + 90] = Models.QUARTER_SINE[i];
            this.sinTable[i + 180] = (short) -Models.QUARTER_SINE[90 - i];
            this.sinTable[i + 270] = (short) -Models.QUARTER_SINE[i];
        }
        // Flakes start 30 px apart across the width at a random height on screen, with a random
        // frame from 0 to 5 and a speed from 2 to 5.
        for (int i = 0; i < 8; i++) {
            this.flakeFrame[i] = this.randomInt(6);
            this.flakeSpeed[i] = this.randomInt(4) + 2;
            this.flakeX[i] = 30 * i;
            this.flakeY[i] = this.randomInt(320);
        }
    }

    /**
     * Creates the M3G scene: camera, two lights, per-ball transforms, eight meshes and the sixteen
     * ball sprites. Any exception is printed, and the objects after the failing step stay unbuilt.
     */
    public final void initScene() {
        try {
            graphics3D = null;
            graphics3D = Graphics3D.getInstance();
            background.setColor(-16777216);
            camera = new Camera();
            // 50 degree vertical field of view, aspect 0.75 to match the 240 by 320 screen, near
            // plane 1 and far plane 50000.
            camera.setPerspective(50.0f, 0.75f, 1.0f, 50000.0f);
            keyLight = new Light();
            keyLight.setColor(16777215);
            keyLight.setIntensity(this.keyIntensity);
            // Mode 128 is the M3G ambient light mode. fillLight is built the same way, but
            // drawFrame and drawBackground add only keyLight.
            keyLight.setMode(128);
            fillLight = new Light();
            fillLight.setColor(16777215);
            fillLight.setIntensity(this.fillIntensity);
            fillLight.setMode(128);
            // Only the 16 ball transforms are created; renderBalls indexes them by ball number.
            for (int i = 0; i < 16; i++) {
                nodeTransforms[i] = new Transform();
            }
            // Every mesh follows one pattern: size the scratch array, scale the model's positions
            // into it, copy positions, normals and texture coordinates into 16-bit VertexArrays,
            // and build the strip from the model's index and strip-length tables.
            vertexScratch[0] = new short[Models.SIDE_A_POSITIONS.length];
            scaleVerts(Models.SIDE_A_POSITIONS, 29, 29, 29);
            this.sideAPositions = new VertexArray(Models.SIDE_A_POSITIONS.length / 3, 3, 2);
            this.sideANormals = new VertexArray(Models.SIDE_A_NORMALS.length / 3, 3, 2);
            this.sideATexCoords = new VertexArray(Models.SIDE_A_TEXCOORDS.length / 2, 2, 2);
            this.sideAPositions.set(0, Models.SIDE_A_POSITIONS.length / 3, vertexScratch[0]);
            this.sideANormals.set(0, Models.SIDE_A_NORMALS.length / 3, Models.SIDE_A_NORMALS);
            this.sideATexCoords.set(0, Models.SIDE_A_TEXCOORDS.length / 2, Models.SIDE_A_TEXCOORDS);
            this.sideAVertices = new VertexBuffer();
            this.sideAVertices.setPositions(this.sideAPositions, 1.0f, null);
            this.sideAVertices.setNormals(this.sideANormals);
            // Texture coordinates are scaled by 1/4096, so a value of 4096 in the model data spans
            // the full texture.
            this.sideAVertices.setTexCoords(0, this.sideATexCoords, 2.4414062E-4f, null);
            this.sideAStrip = new TriangleStripArray(Models.SIDE_A_INDICES, Models.SIDE_A_STRIPS);
            vertexScratch[0] = new short[Models.SIDE_B_POSITIONS.length];
            scaleVerts(Models.SIDE_B_POSITIONS, 29, 29, 29);
            this.sideBPositions = new VertexArray(Models.SIDE_B_POSITIONS.length / 3, 3, 2);
            this.sideBNormals = new VertexArray(Models.SIDE_B_NORMALS.length / 3, 3, 2);
            this.sideBTexCoords = new VertexArray(Models.SIDE_B_TEXCOORDS.length / 2, 2, 2);
            this.sideBPositions.set(0, Models.SIDE_B_POSITIONS.length / 3, vertexScratch[0]);
            this.sideBNormals.set(0, Models.SIDE_B_NORMALS.length / 3, Models.SIDE_B_NORMALS);
            this.sideBTexCoords.set(0, Models.SIDE_B_TEXCOORDS.length / 2, Models.SIDE_B_TEXCOORDS);
            this.sideBVertices = new VertexBuffer();
            this.sideBVertices.setPositions(this.sideBPositions, 1.0f, null);
            this.sideBVertices.setNormals(this.sideBNormals);
            this.sideBVertices.setTexCoords(0, this.sideBTexCoords, 2.4414062E-4f, null);
            this.sideBStrip = new TriangleStripArray(Models.SIDE_B_INDICES, Models.SIDE_B_STRIPS);
            vertexScratch[0] = new short[Models.SIDE_C_POSITIONS.length];
            scaleVerts(Models.SIDE_C_POSITIONS, 29, 29, 29);
            this.sideCPositions = new VertexArray(Models.SIDE_C_POSITIONS.length / 3, 3, 2);
            this.sideCNormals = new VertexArray(Models.SIDE_C_NORMALS.length / 3, 3, 2);
            this.sideCTexCoords = new VertexArray(Models.SIDE_C_TEXCOORDS.length / 2, 2, 2);
            this.sideCPositions.set(0, Models.SIDE_C_POSITIONS.length / 3, vertexScratch[0]);
            this.sideCNormals.set(0, Models.SIDE_C_NORMALS.length / 3, Models.SIDE_C_NORMALS);
            this.sideCTexCoords.set(0, Models.SIDE_C_TEXCOORDS.length / 2, Models.SIDE_C_TEXCOORDS);
            this.sideCVertices = new VertexBuffer();
            this.sideCVertices.setPositions(this.sideCPositions, 1.0f, null);
            this.sideCVertices.setNormals(this.sideCNormals);
            this.sideCVertices.setTexCoords(0, this.sideCTexCoords, 2.4414062E-4f, null);
            this.sideCStrip = new TriangleStripArray(Models.SIDE_C_INDICES, Models.SIDE_C_STRIPS);
            vertexScratch[0] = new short[Models.SIDE_D_POSITIONS.length];
            scaleVerts(Models.SIDE_D_POSITIONS, 29, 29, 29);
            this.sideDPositions = new VertexArray(Models.SIDE_D_POSITIONS.length / 3, 3, 2);
            this.sideDNormals = new VertexArray(Models.SIDE_D_NORMALS.length / 3, 3, 2);
            this.sideDTexCoords = new VertexArray(Models.SIDE_D_TEXCOORDS.length / 2, 2, 2);
            this.sideDPositions.set(0, Models.SIDE_D_POSITIONS.length / 3, vertexScratch[0]);
            this.sideDNormals.set(0, Models.SIDE_D_NORMALS.length / 3, Models.SIDE_D_NORMALS);
            this.sideDTexCoords.set(0, Models.SIDE_D_TEXCOORDS.length / 2, Models.SIDE_D_TEXCOORDS);
            this.sideDVertices = new VertexBuffer();
            this.sideDVertices.setPositions(this.sideDPositions, 1.0f, null);
            this.sideDVertices.setNormals(this.sideDNormals);
            this.sideDVertices.setTexCoords(0, this.sideDTexCoords, 2.4414062E-4f, null);
            this.sideDStrip = new TriangleStripArray(Models.SIDE_D_INDICES, Models.SIDE_D_STRIPS);
            vertexScratch[0] = new short[Models.TABLE_POSITIONS.length];
            scaleVerts(Models.TABLE_POSITIONS, 29, 29, 29);
            this.tablePositions = new VertexArray(Models.TABLE_POSITIONS.length / 3, 3, 2);
            this.tableNormals = new VertexArray(Models.TABLE_NORMALS.length / 3, 3, 2);
            this.tableTexCoords = new VertexArray(Models.TABLE_TEXCOORDS.length / 2, 2, 2);
            this.tablePositions.set(0, Models.TABLE_POSITIONS.length / 3, vertexScratch[0]);
            this.tableNormals.set(0, Models.TABLE_NORMALS.length / 3, Models.TABLE_NORMALS);
            this.tableTexCoords.set(0, Models.TABLE_TEXCOORDS.length / 2, Models.TABLE_TEXCOORDS);
            this.tableVertices = new VertexBuffer();
            this.tableVertices.setPositions(this.tablePositions, 1.0f, null);
            this.tableVertices.setNormals(this.tableNormals);
            this.tableVertices.setTexCoords(0, this.tableTexCoords, 2.4414062E-4f, null);
            this.tableStrip = new TriangleStripArray(Models.TABLE_INDICES, Models.TABLE_STRIPS);
            vertexScratch[0] = new short[Models.PLAN_POSITIONS.length];
            // The plan mesh, drawn in top view, is scaled by 30 rather than 29.
            scaleVerts(Models.PLAN_POSITIONS, 30, 30, 30);
            this.planPositions = new VertexArray(Models.PLAN_POSITIONS.length / 3, 3, 2);
            this.planNormals = new VertexArray(Models.PLAN_NORMALS.length / 3, 3, 2);
            this.planTexCoords = new VertexArray(Models.PLAN_TEXCOORDS.length / 2, 2, 2);
            this.planPositions.set(0, Models.PLAN_POSITIONS.length / 3, vertexScratch[0]);
            this.planNormals.set(0, Models.PLAN_NORMALS.length / 3, Models.PLAN_NORMALS);
            this.planTexCoords.set(0, Models.PLAN_TEXCOORDS.length / 2, Models.PLAN_TEXCOORDS);
            this.planVertices = new VertexBuffer();
            this.planVertices.setPositions(this.planPositions, 1.0f, null);
            this.planVertices.setNormals(this.planNormals);
            this.planVertices.setTexCoords(0, this.planTexCoords, 2.4414062E-4f, null);
            this.planStrip = new TriangleStripArray(Models.PLAN_INDICES, Models.PLAN_STRIPS);
            vertexScratch[0] = new short[GameConstants.CUE_POSITIONS.length];
            scaleVerts(GameConstants.CUE_POSITIONS, 29, 29, 29);
            this.cuePositions = new VertexArray(GameConstants.CUE_POSITIONS.length / 3, 3, 2);
            this.cueNormals = new VertexArray(GameConstants.CUE_NORMALS.length / 3, 3, 2);
            this.cueTexCoords = new VertexArray(GameConstants.CUE_TEXCOORDS.length / 2, 2, 2);
            this.cuePositions.set(0, GameConstants.CUE_POSITIONS.length / 3, vertexScratch[0]);
            this.cueNormals.set(0, GameConstants.CUE_NORMALS.length / 3, GameConstants.CUE_NORMALS);
            this.cueTexCoords.set(0, GameConstants.CUE_TEXCOORDS.length / 2, GameConstants.CUE_TEXCOORDS);
            this.cueVertices = new VertexBuffer();
            this.cueVertices.setPositions(this.cuePositions, 1.0f, null);
            this.cueVertices.setNormals(this.cueNormals);
            this.cueVertices.setTexCoords(0, this.cueTexCoords, 2.4414062E-4f, null);
            this.cueStrip = new TriangleStripArray(GameConstants.CUE_INDICES, GameConstants.CUE_STRIPS);
            vertexScratch[0] = new short[Models.ROOM_POSITIONS.length];
            scaleVerts(Models.ROOM_POSITIONS, 29, 29, 29);
            this.roomPositions = new VertexArray(Models.ROOM_POSITIONS.length / 3, 3, 2);
            this.roomNormals = new VertexArray(Models.ROOM_NORMALS.length / 3, 3, 2);
            this.roomTexCoords = new VertexArray(Models.ROOM_TEXCOORDS.length / 2, 2, 2);
            this.roomPositions.set(0, Models.ROOM_POSITIONS.length / 3, vertexScratch[0]);
            this.roomNormals.set(0, Models.ROOM_NORMALS.length / 3, Models.ROOM_NORMALS);
            this.roomTexCoords.set(0, Models.ROOM_TEXCOORDS.length / 2, Models.ROOM_TEXCOORDS);
            this.roomVertices = new VertexBuffer();
            this.roomVertices.setPositions(this.roomPositions, 1.0f, null);
            this.roomVertices.setNormals(this.roomNormals);
            this.roomVertices.setTexCoords(0, this.roomTexCoords, 2.4414062E-4f, null);
            this.roomStrip = new TriangleStripArray(Models.ROOM_INDICES, Models.ROOM_STRIPS);
            // Both table appearances share one PolygonMode and one CompositingMode, so changing
            // either affects every mesh drawn with appearanceA or appearanceB.
            this.polygonMode.setPerspectiveCorrectionEnable(true);
            this.compositingMode = new CompositingMode();
            this.compositingMode.setDepthTestEnable(true);
            this.compositingMode.setDepthWriteEnable(true);
            // 64 is CompositingMode.ALPHA blending, used here with depth test and depth write on.
            this.compositingMode.setBlending(64);
            this.appearanceA.setMaterial(this.material);
            // 164 is PolygonMode.SHADE_FLAT.
            this.polygonMode.setShading(164);
            this.appearanceA.setPolygonMode(this.polygonMode);
            this.appearanceA.setCompositingMode(this.compositingMode);
            this.appearanceB.setMaterial(this.material);
            this.appearanceB.setPolygonMode(this.polygonMode);
            this.appearanceB.setCompositingMode(this.compositingMode);
            Image skin = Image.createImage("/s.png");
            // 99 is Image2D.RGB, so the skin textures carry no alpha.
            Image2D skinImage = new Image2D(99, skin);
            Texture2D skinTexture = new Texture2D(skinImage);
            this.appearanceA.setTexture(0, skinTexture);
            Image skin2 = Image.createImage("/s2.png");
            Image2D skin2Image = new Image2D(99, skin2);
            Texture2D skin2Texture = new Texture2D(skin2Image);
            this.appearanceB.setTexture(0, skin2Texture);
            // Ball sprites get their own modes and material, so their state is independent of the
            // table appearances.
            this.sprites = new Sprite3D[16];
            PolygonMode ballPolygonMode;
            (ballPolygonMode = new PolygonMode()).setPerspectiveCorrectionEnable(true);
            ballPolygonMode.setShading(164);
            CompositingMode ballCompositing;
            (ballCompositing = new CompositingMode()).setDepthTestEnable(true);
            ballCompositing.setDepthWriteEnable(true);
            ballCompositing.setBlending(64);
            Material ballMaterial = new Material();
            this.ballAppearance = new Appearance();
            this.ballAppearance.setMaterial(ballMaterial);
            this.ballAppearance.setPolygonMode(ballPolygonMode);
            this.ballAppearance.setCompositingMode(ballCompositing);
            Object placeholder = null;
            Image ballSheet = Image.createImage("/cballs.png");
            // 100 is Image2D.RGBA, which keeps the ball sheet's transparency around each ball
            // face.
            Image2D ballSheetImage = new Image2D(100, ballSheet);
            Texture2D ballSheetTexture = new Texture2D(ballSheetImage);
            this.ballAppearance.setTexture(0, ballSheetTexture);
            // All sixteen sprites share one appearance and one image; resetRack later picks each
            // ball's face with setCrop.
            for (int i = 0; i < 16; i++) {
                this.sprites[i] = new Sprite3D(true, ballSheetImage, this.ballAppearance);
                this.sprites[i].setRenderingEnable(true);
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Error creating JSR184 model ").append(e.toString())
                    .toString());
        }
    }

    /**
     * Writes src, scaled per axis, into vertexScratch[0]. The loop length comes from the scratch
     * array, so the caller must size it to src first. Products are cast to short, so a source
     * value times 29 must stay within about ±1129 to fit in ±32767.
     */
    private static void scaleVerts(short[] src, int sx, int sy, int sz) {
        for (int i = 0; i < vertexScratch[0].length; i += 3) {
            vertexScratch[0][i] = (short) (src[i] * sx);
            vertexScratch[0][i + 1] = (short) (src[i + 1] * sy);
            vertexScratch[0][i + 2] = (short) (src[i + 2] * sz);
        }
    }

    /**
     * When backgrounded in state 2, switches to state 4, sets resumeFlag and returns before
     * stopping sounds. In any other state, music and effects stop and currentSound becomes -1.
     */
    protected final void hideNotify() {
        if (screenState == 2) {
            screenState = 4;
            this.resumeFlag = 1;
            return;
        }
        if (soundManager != null) {
            soundManager.stopTune();
            soundManager.stopAll();
            SoundManager.currentSound = -1;
        }
    }

    /**
     * Saves high scores with argument 1, stops the music and Pool.running, drops the shared M3G
     * objects and the large images, then asks for garbage collection. background and graphics3D
     * are left null.
     */
    public final void releaseResources() {
        this.settingsStore.syncHighScores(this, 1);
        soundManager.stopTune();
        Pool.running = false;
        for (int i = 0; i < materials.length; i++) {
            materials[i] = null;
            indexBuffers[i] = null;
            vertexBuffers[i] = null;
            appearances[i] = null;
        }
        background = null;
        graphics3D = null;
        this.titleImage = null;
        this.skyImage = null;
        System.gc();
    }

    /**
     * Chooses the layout for the mode (9-ball, the trick round given by ballRound, or the full
     * rack). Places the first ballCount balls when screenState is not 0, refreshes the visible
     * list, jitters the cue ball on a break, clears shot flags and sets each ball sprite's face.
     */
    public final void resetRack() {
        if (gameMode == 2) {
            this.spawnTable = GameConstants.NINE_BALL_LAYOUT;
        } else if (gameMode == 3) {
            this.spawnTable = GameConstants.TRICK_LAYOUTS[this.ballRound];
        } else {
            this.spawnTable = GameConstants.RACK_LAYOUT;
        }
        if (screenState != 0) {
            for (int i = 0; i < this.ballCount; i++) {
                // Layout values are whole units shifted into 16.16; spawnTable must hold at least
                // ballCount pairs.
                positionXArr[i] = this.spawnTable[i * 2] << 16;
                positionYArr[i] = this.spawnTable[i * 2 + 1] << 16;
                heading[i] = 0;
                velocityXArr[i] = 0;
                velocityYArr[i] = 0;
            }
        }
        this.buildVisibleList();
        // On a break outside trick mode, the cue ball x becomes (8 - r) << 14 with r from 0 to 15.
        // That is a quarter-unit grid from -1.75 to +2 units; for example, r = 3 gives 5 << 14, or
        // 1.25 units.
        if (this.breakShot > 0 && gameMode != 3) {
            positionXArr[0] = 8 - this.randomInt(16) << 14;
        }
        this.shakeIndex = -2;
        this.bannerState = 0;
        this.pottedFlag = 0;
        spinX = 0;
        spinY = 0;
        // A zero stateMode returns the turn state to 1 with no bits set.
        if (this.stateMode == 0) {
            this.stateTurn = 1;
            this.stateBits = 0;
        }
        this.lockedFlag = false;
        // 9-ball and trick modes recrop only the first ten sprites, using the 9-ball crop tables.
        // Any exception is printed and ignored.
        try {
            if (this.sprites != null) {
                if (gameMode != 2 && gameMode != 3) {
                    for (int i = 0; i < 16; i++) {
                        this.sprites[i].setCrop(GameConstants.BALL_CROP_X[i], GameConstants.BALL_CROP_Y[i], 32, 32);
                    }
                } else {
                    for (int i = 0; i < 10; i++) {
                        this.sprites[i].setCrop(GameConstants.NINE_CROP_X[i], GameConstants.NINE_CROP_Y[i], 32, 32);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("ex = ").append(e.toString()).toString());
        }
    }

    /**
     * Resets every per-match counter and all ball state, then re-racks. clearScores only decides
     * whether the camera angle returns to 0.
     */
    public final void startMatch(boolean clearScores) {
        ballStyle = 1;
        if (gameMode == 2 || gameMode == 3) {
            ballStyle = 0;
        }
        this.turnTimer = 0;
        cameraDrift = 0;
        this.lastInputTick = 0;
        shotCooldown = 0;
        shotCounter = 0;
        this.cushionHits = 0;
        this.breakShot = 1;
        gameOver = 0;
        this.shakeTicks = 0;
        currentTeam = 0;
        this.playerSlot = 0;
        this.opponentIndex = 0;
        this.aiThinkStep = 0;
        this.readyFlag = 0;
        this.sideB = 0;
        this.resetFlag = 0;
        this.simpleShot = 0;
        ballInHand = 1;
        launchFlag = 0;
        this.cpuTilt = 0;
        this.idleTimer = 8;
        matchType = 0;
        this.firstPottedBall = 0;
        this.boundaryMode = 0;
        this.firstHitBall = 0;
        this.frictionSkipped = 0;
        this.topView = 0;
        this.foulCount[0] = 0;
        this.foulCount[1] = 0;
        // ballCount must be set before resetRack, which places exactly that many balls. A trick
        // round uses half its layout length, one pair per ball.
        if (gameMode == 2) {
            this.ballCount = 10;
        } else if (gameMode == 3) {
            this.ballCount = GameConstants.TRICK_LAYOUTS[this.ballRound].length / 2;
        } else {
            this.ballCount = 16;
        }
        // Clears all maxBalls slots, so slots past the new ballCount are cleared too.
        for (int i = 0; i < maxBalls; i++) {
            speedArr[i] = 0;
            ballOutArr[i] = 0;
        }
        this.resetRack();
        for (int i = 0; i < 16; i++) {
            hitFlagsArr[i] = 0;
        }
        for (int i = 0; i < 4; i++) {
            toastActive[i] = 0;
        }
        cuePull = -70;
        if (clearScores) {
            cameraAngle = 0;
        }
        activeBall = 1;
        for (int i = 0; i < maxBalls; i++) {
            this.pottedFlags[i] = 0;
            removeQueueArr[i] = -1;
        }
        this.removeCount = 0;
        this.aiPlacePending = 0;
        this.resumeFlag = 0;
        gameOver = 0;
        this.scoreArr[0] = 0;
        this.scoreArrB[0] = 0;
        // The camera tilt starts at -60, and both per-team tilt histories are synced to it.
        this.cameraTilt = -60;
        this.tiltHistory[0] = this.cameraTilt;
        this.tiltHistory[1] = this.cameraTilt;
        this.baseTilt = 0;
        this.spinHistory[0] = 0;
        this.spinHistory[1] = 0;
        this.baseWidth = 800;
        this.widthHistory[0] = 800;
        this.widthHistory[1] = 800;
    }

    /**
     * Requests a repaint and sleeps 40 ms, so the loop runs at most about 25 frames a second, then
     * counts frameTick. Interrupts are ignored.
     */
    public final void waitFrame() {
        this.repaint();
        try {
            Thread.sleep(40L);
            Thread.yield();
        } catch (Exception e) {
        }
        frameTick++;
    }

    /**
     * Applies pending key events before the HUD renderer draws, so key state advances once per
     * paint.
     */
    public final void paint(Graphics graphics) {
        this.pollKeys();
        this.hudRenderer.render(graphics, this);
    }

    /**
     * Advances the balls one frame in two sub-steps. Each sub-step resolves ball contacts in up to
     * eight rounds, stopping at a round that finds none, then moves every rolling ball and handles
     * cushions and pockets. Friction is applied once, after both sub-steps.
     */
    public final void updatePhysics() {
        int unusedA = 0;
        int unusedB = 0;
        int unusedC = 0;
        for (int pass = 0; pass < 2; pass++) {
            int changed = 1;
            // Repeating the rounds lets a contact that pushes a ball into a third one be resolved
            // in the same sub-step; the cap of eight bounds the cost on a packed rack.
            for (int iter = 0; changed != 0 && iter < 8; iter++) {
                int collisions = 0;
                for (int a = 0; a < this.ballCount; a++) {
                    if (ballOutArr[a] <= 0) {
                        for (int b = a + 1; b < this.ballCount; b++) {
                            // Pairs where neither ball is moving are skipped, so resting balls
                            // never collide with each other.
                            if (ballOutArr[b] <= 0 && (velocityXArr[a] != 0 || velocityYArr[a] != 0
                                    || velocityXArr[b] != 0 || velocityYArr[b] != 0) && this.collideBalls(a, b)) {
                                collisions++;
                            }
                        }
                    }
                }
                if (collisions == 0) {
                    changed = 0;
                }
            }
            for (int i = 0; i < this.ballCount; i++) {
                if (ballOutArr[i] <= 0 && (velocityXArr[i] != 0 || velocityYArr[i] != 0)) {
                    this.stepBall(i);
                    // spinCounterArr grows by one fifth of the last measured speed on each
                    // sub-step.
                    if (speedArr[i] > 0) {
                        spinCounterArr[i] += speedArr[i] / 5;
                    }
                }
            }
        }
        this.applyFriction();
    }

    /**
     * Resolves one ball-ball contact within the current step, working in 1/32 units (16.16 shifted
     * right 11), where 448 is the centre distance at contact, 14 whole units. The relative motion
     * of ballA against the other ball is swept as a ray. On contact, both balls move by the
     * fraction of their own velocity that brings them to the touching point, then swap the
     * velocity component along the line of centres, keeping 98 percent. Returns true only when a
     * contact was applied and something still moves.
     */
    private boolean collideBalls(int ballA, int other) {
        int ax = positionXArr[ballA] >> 11;
        int ay = positionYArr[ballA] >> 11;
        int bx = positionXArr[other] >> 11;
        int by = positionYArr[other] >> 11;
        int avx = velocityXArr[ballA] >> 11;
        int avy = velocityYArr[ballA] >> 11;
        int bvx = velocityXArr[other] >> 11;
        int bvy = velocityYArr[other] >> 11;
        int unusedZero = 0;
        int dvx = avx - bvx;
        int dvy = avy - bvy;
        int dist;
        // minDist is the gap between the two balls' surfaces; if the relative step is shorter than
        // it, they cannot meet this step.
        int minDist = (dist = integerSqrt((ax - bx) * (ax - bx) + (ay - by) * (ay - by))) - 448;
        int relSpeed;
        if ((relSpeed = integerSqrt(dvx * dvx + dvy * dvy)) < minDist) {
            return false;
        }
        int nx = dvx;
        int ny = dvy;
        int len = relSpeed;
        if (relSpeed != 0) {
            // Normalises the relative velocity to a 16.16 unit vector; a zero speed keeps the raw
            // components.
            nx = (nx << 16) / len;
            ny = (ny << 16) / len;
        }
        int ox = bx - ax;
        int oy = by - ay;
        int proj;
        // Length of the offset to the other ball along the relative motion; zero or negative means
        // the balls are moving apart.
        if ((proj = ox * nx + oy * ny >> 16) <= 0) {
            return false;
        }
        int oLen;
        // perp is the squared distance from the other ball's centre to the line of motion; at 448
        // * 448 or more the balls pass clear.
        int perp = (oLen = integerSqrt(ox * ox + oy * oy)) * oLen - proj * proj;
        int radSq = 448 * 448;
        if (perp >= radSq) {
            return false;
        }
        int inside;
        if ((inside = radSq - perp) < 0) {
            return false;
        }
        // Distance along the relative path to first contact. Head-on example: centres 500 apart
        // with relative speed 100 give minDist 52, proj 500 and perp 0; inside is 200704, whose
        // root is 448, so travel is 52, which fits within 100.
        int travel = proj - integerSqrt(inside);
        if (relSpeed < travel) {
            return false;
        }
        // Move both balls back to the moment of contact
        int moveAx = avx * ((travel << 8) / relSpeed) >> 8;
        // The fraction travel / relSpeed is kept in 8 bits: (52 << 8) / 100 is 133, about 0.52,
        // and it is applied to each ball's own velocity.
        int moveAy = avy * ((travel << 8) / relSpeed) >> 8;
        positionXArr[ballA] = positionXArr[ballA] + (moveAx << 11);
        positionYArr[ballA] = positionYArr[ballA] + (moveAy << 11);
        int moveBx = bvx * ((travel << 8) / relSpeed) >> 8;
        int moveBy = bvy * ((travel << 8) / relSpeed) >> 8;
        positionXArr[other] = positionXArr[other] + (moveBx << 11);
        positionYArr[other] = positionYArr[other] + (moveBy << 11);
        // Recomputes the line of centres from the moved positions as a 16.16 unit vector.
        int ax2 = positionXArr[ballA] >> 11;
        int ay2 = positionYArr[ballA] >> 11;
        int bx2 = positionXArr[other] >> 11;
        int by2 = positionYArr[other] >> 11;
        int sepX = ax2 - bx2;
        int sepY = ay2 - by2;
        int sepLen;
        if ((sepLen = integerSqrt(sepX * sepX + sepY * sepY)) != 0) {
            sepX = (sepX << 16) / sepLen;
            sepY = (sepY << 16) / sepLen;
        }
        // impulse is the closing speed along the line of centres, the difference of the two
        // velocities projected onto it. Subtracting it from one ball and adding it to the other
        // exchanges those components, as in an equal-mass elastic hit.
        int impulse = 2 * ((avx * sepX + avy * sepY >> 16) - (bvx * sepX + bvy * sepY >> 16)) / 2;
        int newAx = avx - (impulse * sepX >> 16);
        int newAy = avy - (impulse * sepY >> 16);
        int newBx = bvx + (impulse * sepX >> 16);
        int newBy = bvy + (impulse * sepY >> 16);
        // Each new velocity keeps 98 percent and is shifted back from 1/32 units to 16.16.
        velocityXArr[ballA] = newAx * 98 / 100 << 11;
        velocityYArr[ballA] = newAy * 98 / 100 << 11;
        velocityXArr[other] = newBx * 98 / 100 << 11;
        velocityYArr[other] = newBy * 98 / 100 << 11;
        // On the computer's side (team 1 with teamMode 0), the cue ball loses spinPower percent of
        // its speed. If it struck aiTargetBall, that ball keeps its speed but its direction is
        // forced to aiPotAngle.
        if (currentTeam == 1 && teamMode == 0) {
            if (ballA == 0 && other == this.aiTargetBall && this.aiTargetBall != 0) {
                int keep = 100 - spinPower;
                velocityXArr[ballA] = velocityXArr[ballA] * keep / 100;
                velocityYArr[ballA] = velocityYArr[ballA] * keep / 100;
                int speed = integerSqrt((velocityXArr[other] >> 8) * (velocityXArr[other] >> 8)
                        + (velocityYArr[other] >> 8) * (velocityYArr[other] >> 8));
                // Speed is measured in 1/256 units and turned back into components through sinAt
                // and cosAt, the same scale beginShot uses.
                velocityXArr[other] = this.sinAt(this.aiPotAngle) * speed >> 4;
                velocityYArr[other] = this.cosAt(this.aiPotAngle) * speed >> 4;
            } else if (ballA == 0) {
                int keep = 100 - spinPower;
                velocityXArr[ballA] = velocityXArr[ballA] * keep / 100;
                velocityYArr[ballA] = velocityYArr[ballA] * keep / 100;
            }
        } else if (ballA == 0 && (spinPower != 0 || spinBias != 0)) {
            // Otherwise, when spin is set, the cue ball keeps 100 - spinPower percent of its
            // speed. The object ball's heading is turned by spinBias degrees and rebuilt through
            // the degree tables with its speed unchanged.
            int keep = 100 - spinPower;
            velocityXArr[ballA] = velocityXArr[ballA] * keep / 100;
            velocityYArr[ballA] = velocityYArr[ballA] * keep / 100;
            int heading;
            int deflected = (heading = this.bearingDegrees(positionXArr[other], positionYArr[other],
                    positionXArr[other] + velocityXArr[other], positionYArr[other] + velocityYArr[other])) - spinBias;
            // A single wrap of 360 in each direction brings the index back into the degree tables.
            deflected -= 90;
            if (deflected < 0) {
                deflected += 360;
            }
            if (deflected >= 360) {
                deflected -= 360;
            }
            int speed = integerSqrt((velocityXArr[other] >> 8) * (velocityXArr[other] >> 8)
                    + (velocityYArr[other] >> 8) * (velocityYArr[other] >> 8));
            velocityXArr[other] = this.cosTable[deflected] * speed >> 4;
            velocityYArr[other] = this.sinTable[deflected] * speed >> 4;
        }
        // Records the first object ball the cue ball touches, once; startMatch zeroes
        // firstHitBall.
        if (ballA == 0 && this.firstHitBall == 0) {
            this.firstHitBall = other;
            this.firstHitY = positionYArr[other];
            this.shotInfo[2] = other;
            this.shotInfo[3] = positionXArr[other];
            this.shotInfo[4] = positionYArr[other];
            // shotInfo[5] is the angleDiff, in whole degrees, from the cue ball's approach bearing
            // to the object ball's new bearing.
            this.shotInfo[5] = angleDiff(
                    this.bearingDegrees(ax2 << 11, ay2 << 11, (ax2 << 11) + (avx << 11), (ay2 << 11) + (avy << 11)),
                    this.bearingDegrees(positionXArr[other], positionYArr[other],
                            positionXArr[other] + velocityXArr[other], positionYArr[other] + velocityYArr[other]));
            // beginShot sets shakeIndex to -1 for a hard shot; the first contact turns that into
            // 0, which starts the camera shake in drawFrame.
            if (this.shakeIndex == -1 && gameMode != 3) {
                this.shakeIndex = 0;
            }
        }
        // A contact that leaves all four components zero is not counted, which lets the loop in
        // updatePhysics stop.
        if (velocityXArr[ballA] == 0 && velocityYArr[ballA] == 0 && velocityXArr[other] == 0
                && velocityYArr[other] == 0) {
            return false;
        }
        // The contact sound plays once per shot for the cue ball; beginShot clears bounceFlag.
        if (ballA == 0 && this.bounceFlag == 0) {
            this.bounceFlag = 1;
            this.playSound(0);
        }
        return true;
    }

    /**
     * Marks a ball as having reached a cushion. The cue ball is ignored while in hand; any other
     * call clears spinPower. A ball is marked only on the break or after the cue ball has touched
     * a first object ball, and the count of marked balls is then rebuilt from scratch.
     */
    private void registerCushionHit(int ball) {
        if (ball == 0 && ballInHand > 0) {
            return;
        }
        spinPower = 0;
        if (this.breakShot == 1 || this.firstHitBall > 0) {
            hitFlagsArr[ball] = 1;
        }
        this.cushionHits = 0;
        for (int i = 0; i < 16; i++) {
            if (hitFlagsArr[i] > 0) {
                this.cushionHits++;
            }
        }
    }

    /**
     * Tests whether ball from, probed along angle (tenths of a degree, sinAt convention) for one
     * step of length speed, would strike ball to with a cut under 85 degrees. Results go to shared
     * fields: pointX and pointY end at the probe tip or the contact point, targetDistance is the
     * centre distance, hitDistance the surface gap once a contact point is found, and hitDeltaX
     * and hitDeltaY the object ball's departure vector.
     */
    public final boolean canHit(int from, int to, int speed, int angle) {
        int scale = speed;
        // The direction vector is 320 times the sinAt and cosAt values; dirX and dirY keep it for
        // later wall tests.
        int vx = this.sinAt(angle) * 5120 >> 4;
        int vy = this.cosAt(angle) * 5120 >> 4;
        this.dirX = vx;
        this.dirY = vy;
        int ax = positionXArr[from] >> 11;
        int ay = positionYArr[from] >> 11;
        int bx = positionXArr[to] >> 11;
        int by = positionYArr[to] >> 11;
        // The probe length is vx * speed / 2048 in 1/32 units; every caller passes 26.
        int mx = vx * scale >> 11;
        int my = vy * scale >> 11;
        int mx2 = mx - 0;
        int my2 = my - 0;
        int dist = integerSqrt((ax - bx) * (ax - bx) + (ay - by) * (ay - by));
        this.targetDistance = dist << 11;
        this.hitDistance = 0;
        int minDist = dist - 448;
        int stepLen = integerSqrt(mx2 * mx2 + my2 * my2);
        // The probe tip is stored before any early return, and resolveWalls later reads pointX and
        // pointY as the far end of its ray.
        this.pointX = positionXArr[from] + (mx << 11);
        this.pointY = positionYArr[from] + (my << 11);
        // The rest mirrors collideBalls with the target ball at rest: gap test, projection,
        // perpendicular distance and travel to contact.
        if (stepLen < minDist) {
            return false;
        }
        int nx = mx2;
        int ny = my2;
        int len = stepLen;
        if (stepLen != 0) {
            nx = (nx << 16) / len;
            ny = (ny << 16) / len;
        }
        int ox = bx - ax;
        int oy = by - ay;
        int proj;
        if ((proj = ox * nx + oy * ny >> 16) <= 0) {
            return false;
        }
        int oLen;
        int perp = (oLen = integerSqrt(ox * ox + oy * oy)) * oLen - proj * proj;
        int radSq = 448 * 448;
        if (perp >= radSq) {
            return false;
        }
        int inside;
        if ((inside = radSq - perp) < 0) {
            return false;
        }
        int travel = proj - integerSqrt(inside);
        if (stepLen < travel) {
            return false;
        }
        // Contact point, taken at the 16-bit fraction travel / stepLen of the probe.
        int advX = mx * ((travel << 16) / stepLen) >> 16;
        int advY = my * ((travel << 16) / stepLen) >> 16;
        this.pointX = positionXArr[from] + (advX << 11);
        this.pointY = positionYArr[from] + (advY << 11);
        // hitDistance is the surface gap here, so comparing it across balls ranks them by centre
        // distance.
        this.hitDistance = minDist;
        int hx = this.pointX >> 11;
        int hy = this.pointY >> 11;
        int tx = positionXArr[to] >> 11;
        int ty = positionYArr[to] >> 11;
        // Unit vector from the object ball's centre to the cue ball at contact.
        int sx = hx - tx;
        int sy = hy - ty;
        int sLen;
        if ((sLen = integerSqrt(sx * sx + sy * sy)) != 0) {
            sx = (sx << 16) / sLen;
            sy = (sy << 16) / sLen;
        }
        // Projecting the probe direction onto that vector gives the speed handed to the resting
        // object ball, whose new velocity lies along the line of centres.
        int impulse = 2 * (((vx >> 11) * sx + (vy >> 11) * sy >> 16) - (0 * sx + 0 * sy >> 16)) / 2;
        int outX = 0 + (impulse * 1 * sx >> 16);
        int outY = 0 + (impulse * 1 * sy >> 16);
        this.hitDeltaX = outX << 11;
        this.hitDeltaY = outY << 11;
        int outAngle;
        // Converts the departure bearing to the sinAt convention by subtracting 900, so it can be
        // compared with the probe angle.
        if ((outAngle = this.bearingTenths(tx, ty, tx + this.hitDeltaX, ty + this.hitDeltaY) - 900) < 0) {
            outAngle += 3600;
        }
        // Rejects shots where angleDiff reports 850 or more, that is 85 degrees between the probe
        // and the object ball's departure.
        if (angleDiff(angle, outAngle) >= 850) {
            return false;
        }
        return true;
    }

    /**
     * Like canHit, but against pocket-jaw point corner, treated as a fixed ball. A dirAngle of -1
     * uses the ball's current velocity as the probe; otherwise the probe is built from the angle.
     * On a hit, stores the contact in pointX and pointY, the distance actually travelled in
     * hitDistance and the rebound in dirX and dirY, and sets hitFlag.
     */
    private boolean simulateHit(int ball, int speed, int dirAngle, int corner) {
        int scale = speed;
        int vx;
        int vy;
        if (dirAngle == -1) {
            vx = velocityXArr[ball];
            vy = velocityYArr[ball];
        } else {
            vx = this.sinAt(dirAngle) * 5120 >> 4;
            vy = this.cosAt(dirAngle) * 5120 >> 4;
        }
        this.dirX = vx;
        this.dirY = vy;
        int ax = positionXArr[ball] >> 11;
        int ay = positionYArr[ball] >> 11;
        // corner indexes cornerPoints by pair: jaw k uses elements 2k and 2k + 1.
        int cx = cornerPoints[corner << 1] >> 11;
        int cy = cornerPoints[(corner << 1) + 1] >> 11;
        int mx = vx * scale >> 11;
        int my = vy * scale >> 11;
        int mx2 = mx - 0;
        int my2 = my - 0;
        int dist = integerSqrt((ax - cx) * (ax - cx) + (ay - cy) * (ay - cy));
        this.targetDistance = dist << 11;
        this.hitDistance = 0;
        int minDist = dist - 448;
        int stepLen = integerSqrt(mx2 * mx2 + my2 * my2);
        this.pointX = positionXArr[ball] + (mx << 11);
        this.pointY = positionYArr[ball] + (my << 11);
        if (stepLen < minDist) {
            return false;
        }
        int nx = mx2;
        int ny = my2;
        int len = stepLen;
        if (stepLen != 0) {
            nx = (nx << 16) / len;
            ny = (ny << 16) / len;
        }
        int ox = cx - ax;
        int oy = cy - ay;
        int proj;
        if ((proj = ox * nx + oy * ny >> 16) <= 0) {
            return false;
        }
        int oLen;
        int perp = (oLen = integerSqrt(ox * ox + oy * oy)) * oLen - proj * proj;
        int radSq = 448 * 448;
        if (perp >= radSq) {
            return false;
        }
        int inside;
        if ((inside = radSq - perp) < 0) {
            return false;
        }
        int travel = proj - integerSqrt(inside);
        if (stepLen < travel) {
            return false;
        }
        int advX = mx * ((travel << 16) / stepLen) >> 16;
        int advY = my * ((travel << 16) / stepLen) >> 16;
        this.pointX = positionXArr[ball] + (advX << 11);
        this.pointY = positionYArr[ball] + (advY << 11);
        // Unlike in canHit, hitDistance here is the distance travelled to contact, in whole units,
        // so stepBall and resolveWalls pick the first jaw reached.
        this.hitDistance = distance(positionXArr[ball], positionYArr[ball], this.pointX, this.pointY);
        int hx = this.pointX >> 11;
        int hy = this.pointY >> 11;
        int sx = hx - cx;
        int sy = hy - cy;
        int sLen;
        if ((sLen = integerSqrt(sx * sx + sy * sy)) != 0) {
            sx = (sx << 16) / sLen;
            sy = (sy << 16) / sLen;
        }
        int vxi = vx >> 11;
        int vyi = vy >> 11;
        // impulse is twice the normal component divided by 11, and ten times it is subtracted, so
        // the normal component becomes 1 - 20/11 = -9/11 of itself. The ball rebounds off a jaw
        // with about 82 percent of its normal speed, and the tangential part is unchanged.
        int impulse = 2 * ((vxi * sx + vyi * sy >> 16) - (0 * sx + 0 * sy >> 16)) / 11;
        this.dirX = vxi - (impulse * 10 * sx >> 16);
        this.dirY = vyi - (impulse * 10 * sy >> 16);
        // Scales the rebound back from 1/32 units to 16.16.
        this.dirX <<= 11;
        this.dirY <<= 11;
        this.hitFlag = true;
        return true;
    }

    /**
     * Moves one ball by its velocity and handles the four cushion lines, pocket entry and pocket
     * jaws. Works in 1/1024 units (16.16 shifted right 10), where the cushion lines lie at x ±6912
     * and y ±15104, that is 108 and 236 whole units. A ball crossing a line on the cushion's
     * straight part bounces. A crossing inside a mouth records a pocket zone and tries the jaws,
     * and a later crossing near that pocket pots the ball.
     */
    private void stepBall(int ball) {
        int prevX = positionXArr[ball] >> 10;
        int prevY = positionYArr[ball] >> 10;
        int t = 0;
        int crossX = 0;
        int crossY = 0;
        int bounceVx = 0;
        int bounceVy = 0;
        int newDist = 0;
        int oldDist = 0;
        int nearest = Integer.MAX_VALUE;
        // Side spin. Bearing minus 1800 is a quarter turn from the travel direction in the sinAt
        // convention, which uses bearing minus 900 as beginShot does, so the push is sideways,
        // with size sinAt times spinAmount / 32.
        if (ball == 0 && spinAmount != 0) {
            int back;
            if ((back = this.bearingTenths(positionXArr[ball], positionYArr[ball],
                    positionXArr[ball] + velocityXArr[ball], positionYArr[ball] + velocityYArr[ball]) - 1800) < 0) {
                back += 3600;
            }
            spinX = this.sinAt(back) * spinAmount / 32;
            spinY = this.cosAt(back) * spinAmount / 32;
            velocityXArr[ball] += spinX;
            velocityYArr[ball] += spinY;
            // spinAmount keeps 80 percent per step, so about 11 percent remains after ten steps.
            spinAmount = spinAmount * 80 / 100;
        }
        positionXArr[ball] += velocityXArr[ball];
        positionYArr[ball] += velocityYArr[ball];
        int curX = positionXArr[ball] >> 10;
        int curY = positionYArr[ball] >> 10;
        int bounced = 0;
        int crossed = 0;
        int pocket = -1;
        // Top cushion (y below -236 units): finds where this step crossed the line y = -15104 in
        // 1/1024 units.
        if (positionYArr[ball] < -15466496) {
            crossed = 1;
            // t is the crossing point as a 16-bit fraction of the step. Example: prevY -15000 and
            // curY -15200 give num 13824 * 104 = 1437696 and den 2764800, which shifted right 16
            // is 42, so t = 34230, about 0.52 of the step.
            int num = 13824 * (prevY - -15104) - 0 * (prevX - -6912);
            int den;
            if ((den = 0 * (curX - prevX) - 13824 * (curY - prevY)) >> 16 != 0) {
                t = num / (den >> 16);
            }
            int hitX = prevX + (t * (curX - prevX) >> 16);
            int hitY = prevY + (t * (curY - prevY) >> 16);
            crossX = hitX << 10;
            crossY = hitY << 10;
            curX = crossX >> 10;
            curY = crossY >> 10;
            // If the previous step entered a pocket mouth, measures that pocket's distance from
            // this crossing and from where the ball stood then.
            if (this.trackPocket[ball] >= 0) {
                newDist = distance(crossX, crossY, GameConstants.POCKETS[this.trackPocket[ball] << 1],
                        GameConstants.POCKETS[(this.trackPocket[ball] << 1) + 1]);
                oldDist = distance(this.trackX[ball], this.trackY[ball],
                        GameConstants.POCKETS[this.trackPocket[ball] << 1],
                        GameConstants.POCKETS[(this.trackPocket[ball] << 1) + 1]);
            }
            // Pots into the tracked pocket when the ball was already within 8 units of it, or
            // already beyond its y on this side.
            if (this.trackPocket[ball] >= 0 && (oldDist < 524288
                    || this.trackY[ball] < GameConstants.POCKETS[(this.trackPocket[ball] << 1) + 1])) {
                pocket = this.trackPocket[ball];
            } else if ((this.trackPocket[ball] < 0 || newDist <= oldDist) && crossX < 6488064 && crossX > -6488064) {
                // Otherwise bounces if no pocket is tracked or the ball is not moving away from
                // the tracked one, and the crossing lies on the cushion's straight part, with |x|
                // under 99 units. The ball is placed on the line and its y velocity reversed.
                positionXArr[ball] = crossX;
                positionYArr[ball] = crossY;
                velocityYArr[ball] = -velocityYArr[ball];
                this.registerCushionHit(ball);
                bounced = 1;
            }
        }
        // Right cushion (x above 108 units), handled the same way with the line x = 6912.
        if (positionXArr[ball] > 7077888) {
            crossed = 1;
            int num = 0 * (prevY - -15104) - 30208 * (prevX - 6912);
            int den;
            if ((den = 30208 * (curX - prevX) - 0 * (curY - prevY)) >> 16 != 0) {
                t = num / (den >> 16);
            }
            int hitX = prevX + (t * (curX - prevX) >> 16);
            int hitY = prevY + (t * (curY - prevY) >> 16);
            crossX = hitX << 10;
            crossY = hitY << 10;
            curX = crossX >> 10;
            curY = crossY >> 10;
            if (this.trackPocket[ball] >= 0) {
                newDist = distance(crossX, crossY, GameConstants.POCKETS[this.trackPocket[ball] << 1],
                        GameConstants.POCKETS[(this.trackPocket[ball] << 1) + 1]);
                oldDist = distance(this.trackX[ball], this.trackY[ball],
                        GameConstants.POCKETS[this.trackPocket[ball] << 1],
                        GameConstants.POCKETS[(this.trackPocket[ball] << 1) + 1]);
            }
            if (this.trackPocket[ball] >= 0 && (oldDist < 524288
                    || this.trackX[ball] > GameConstants.POCKETS[this.trackPocket[ball] << 1])) {
                pocket = this.trackPocket[ball];
            } else if ((this.trackPocket[ball] < 0 || newDist <= oldDist)
                    && (crossY >= -14876672 && crossY < -1310720 || crossY <= 14876672 && crossY > 1310720)) {
                // Side cushions bounce only for 20 < |y| ≤ 227 units, leaving the middle and end
                // gaps as pocket mouths.
                positionXArr[ball] = crossX;
                positionYArr[ball] = crossY;
                velocityXArr[ball] = -velocityXArr[ball];
                this.registerCushionHit(ball);
                bounced = 1;
            }
        }
        // Left cushion, mirrored from the right.
        if (positionXArr[ball] < -7077888) {
            crossed = 1;
            int num = 0 * (prevY - -15104) - 30208 * (prevX - -6912);
            int den;
            if ((den = 30208 * (curX - prevX) - 0 * (curY - prevY)) >> 16 != 0) {
                t = num / (den >> 16);
            }
            crossX = prevX + (t * (curX - prevX) >> 16) << 10;
            crossY = prevY + (t * (curY - prevY) >> 16) << 10;
            curX = crossX >> 10;
            curY = crossY >> 10;
            if (this.trackPocket[ball] >= 0) {
                newDist = distance(crossX, crossY, GameConstants.POCKETS[this.trackPocket[ball] << 1],
                        GameConstants.POCKETS[(this.trackPocket[ball] << 1) + 1]);
                oldDist = distance(this.trackX[ball], this.trackY[ball],
                        GameConstants.POCKETS[this.trackPocket[ball] << 1],
                        GameConstants.POCKETS[(this.trackPocket[ball] << 1) + 1]);
            }
            if (this.trackPocket[ball] >= 0 && (oldDist < 524288
                    || this.trackX[ball] < GameConstants.POCKETS[this.trackPocket[ball] << 1])) {
                pocket = this.trackPocket[ball];
            } else if ((this.trackPocket[ball] < 0 || newDist <= oldDist)
                    && (crossY >= -14876672 && crossY < -1310720 || crossY <= 14876672 && crossY > 1310720)) {
                velocityXArr[ball] = -velocityXArr[ball];
                positionXArr[ball] = crossX;
                positionYArr[ball] = crossY;
                this.registerCushionHit(ball);
                bounced = 1;
            }
        }
        // Bottom cushion (y above 236 units), mirrored from the top.
        if (positionYArr[ball] > 15466496) {
            crossed = 1;
            int num = 13824 * (prevY - 15104) - 0 * (prevX - -6912);
            int den;
            if ((den = 0 * (curX - prevX) - 13824 * (curY - prevY)) >> 16 != 0) {
                t = num / (den >> 16);
            }
            crossX = prevX + (t * (curX - prevX) >> 16) << 10;
            crossY = prevY + (t * (curY - prevY) >> 16) << 10;
            if (this.trackPocket[ball] >= 0) {
                newDist = distance(crossX, crossY, GameConstants.POCKETS[this.trackPocket[ball] << 1],
                        GameConstants.POCKETS[(this.trackPocket[ball] << 1) + 1]);
                oldDist = distance(this.trackX[ball], this.trackY[ball],
                        GameConstants.POCKETS[this.trackPocket[ball] << 1],
                        GameConstants.POCKETS[(this.trackPocket[ball] << 1) + 1]);
            }
            if (this.trackPocket[ball] >= 0 && (oldDist < 524288
                    || this.trackY[ball] > GameConstants.POCKETS[(this.trackPocket[ball] << 1) + 1])) {
                pocket = this.trackPocket[ball];
            } else if ((this.trackPocket[ball] < 0 || newDist <= oldDist) && crossX < 6488064 && crossX > -6488064) {
                positionXArr[ball] = crossX;
                positionYArr[ball] = crossY;
                velocityYArr[ball] = -velocityYArr[ball];
                this.registerCushionHit(ball);
                bounced = 1;
            }
        }
        // Tracking lasts one step: it is cleared here and set again only below, and the end
        // position is kept for the next step's distance test.
        this.trackPocket[ball] = -1;
        this.trackX[ball] = positionXArr[ball];
        this.trackY[ball] = positionYArr[ball];
        // Crossed a cushion line inside a pocket mouth: check the pocket jaws
        if (crossed != 0 && bounced == 0 && pocket == -1) {
            int unusedZero = 0;
            int zone;
            // Chooses the pocket zone from the sixth of the table the ball is in. The sign of x
            // picks the side and y beyond ±118 units picks an end; 5 is the middle with x ≤ 0 and
            // 4 the middle with x > 0.
            if (this.trackX[ball] > 0 && this.trackY[ball] < -7733248) {
                zone = 3;
            } else if (this.trackX[ball] > 0 && this.trackY[ball] > 7733248) {
                zone = 1;
            } else if (this.trackX[ball] > 0) {
                zone = 4;
            } else if (this.trackY[ball] < -7733248) {
                zone = 2;
            } else if (this.trackY[ball] > 7733248) {
                zone = 0;
            } else {
                zone = 5;
            }
            this.trackPocket[ball] = zone;
            // Tests all twelve jaw points with the ball's own velocity as the probe and keeps the
            // nearest contact; registerCushionHit runs each time a closer jaw is found.
            for (int k = 0; k < cornerPoints.length >> 1; k++) {
                if (this.simulateHit(ball, 1, -1, k) && this.hitDistance < nearest) {
                    nearest = this.hitDistance;
                    crossX = this.pointX;
                    crossY = this.pointY;
                    bounceVx = this.dirX;
                    bounceVy = this.dirY;
                    this.registerCushionHit(ball);
                }
            }
            // Applies the nearest jaw rebound and restarts tracking from the contact point.
            if (nearest != Integer.MAX_VALUE) {
                positionXArr[ball] = crossX;
                positionYArr[ball] = crossY;
                velocityXArr[ball] = bounceVx;
                velocityYArr[ball] = bounceVy;
                this.trackX[ball] = positionXArr[ball];
                this.trackY[ball] = positionYArr[ball];
            }
        }
        // Snaps the ball to the pocket centre and pots it; pocketIndexArr stores the pocket's
        // offset into POCKETS, twice its index.
        if (pocket >= 0) {
            int p = pocket;
            positionXArr[ball] = GameConstants.POCKETS[p << 1];
            positionYArr[ball] = GameConstants.POCKETS[(p << 1) + 1];
            this.potBall(ball);
            pocketIndexArr[ball] = p << 1;
        }
    }

    /**
     * Slows every moving ball to 96 percent per call and stops it below 64 in 1/256 units, a
     * quarter unit per frame. On the break, the first moving object ball met after first contact
     * skips the slowing once, until startMatch clears frictionSkipped. The cue ball's spin push
     * decays alongside, and its spinAmount clears when it stops.
     */
    private void applyFriction() {
        for (int i = 0; i < this.ballCount; i++) {
            if (ballOutArr[i] <= 0 && (velocityXArr[i] != 0 || velocityYArr[i] != 0 || speedArr[i] != 0)) {
                if (this.firstHitBall > 0 && this.frictionSkipped == 0 && this.breakShot > 0 && i != 0) {
                    this.frictionSkipped = 1;
                } else {
                    velocityXArr[i] = velocityXArr[i] * 96 / 100;
                    velocityYArr[i] = velocityYArr[i] * 96 / 100;
                    if (i == 0) {
                        spinX = spinX * 80 / 100;
                        spinY = spinY * 80 / 100;
                    }
                }
                // Speed is measured after slowing, from components shifted right 8 so that their
                // squares stay small.
                speedArr[i] = integerSqrt((velocityXArr[i] >> 8) * (velocityXArr[i] >> 8)
                        + (velocityYArr[i] >> 8) * (velocityYArr[i] >> 8));
                if (speedArr[i] < 64) {
                    velocityXArr[i] = 0;
                    velocityYArr[i] = 0;
                    speedArr[i] = 0;
                    if (i == 0) {
                        spinAmount = 0;
                    }
                }
            }
        }
    }

    /**
     * True when the side to play has cleared its group. matchType 1 gives team 0 balls 1 to 7 and
     * team 1 balls 9 to 15, and matchType 2 the reverse; matchType 0 always gives false.
     */
    public final boolean allBallsOut() {
        if (groupOneCleared() && matchType == 1 && currentTeam == 0) {
            return true;
        }
        if (groupTwoCleared() && matchType == 2 && currentTeam == 0) {
            return true;
        }
        if (groupOneCleared() && matchType == 2 && currentTeam == 1) {
            return true;
        }
        if (groupTwoCleared() && matchType == 1 && currentTeam == 1) {
            return true;
        }
        return false;
    }

    /**
     * True when the balls potted since pottedFlags was cleared come from exactly one group, 1 to 7
     * or 9 to 15. Balls 0 and 8 are ignored, and none potted gives false.
     */
    public final boolean pottedSingleGroup() {
        int[] groups = {0, 0};
        for (int i = 1; i < 16; i++) {
            if (this.pottedFlags[i] > 0 && i < 8) {
                groups[0] = 1;
            } else if (this.pottedFlags[i] > 0 && i > 8) {
                groups[1] = 1;
            }
        }
        if (groups[0] == 1 && groups[1] == 1 || groups[0] == 0 && groups[1] == 0) {
            return false;
        }
        return true;
    }

    /**
     * A side's third foul ends the match for the other side with message 75; startMatch resets
     * both counts.
     */
    public final void addFoul() {
        this.foulCount[currentTeam]++;
        if (this.foulCount[currentTeam] == 3) {
            winnerTeam = 1 - currentTeam;
            this.declareWinner(winnerTeam, 75);
        }
    }

    /**
     * Chooses where the computer places the cue ball when it has ball in hand. In gameMode 1 it
     * only drops the ball at (0, 160 units) and separates it. Otherwise it rates each target ball
     * and pocket, probes thirteen directions around each target for a clear spot at reach 410, and
     * picks the spot whose line to the ball best matches the ball-to-pocket line among shots
     * evaluatePockets passed.
     */
    private void placeCueBall() {
        int unusedA = 0;
        int spotCount = 0;
        // Candidates are stored as triples: ball number plus pocket << 8, then x, then y.
        int[] spots = new int[512];
        int fallbackX = 0;
        int fallbackY = 0;
        int startY = 0;
        if (gameMode == 1) {
            startY = 10485760;
        }
        positionXArr[0] = 0;
        positionYArr[0] = startY;
        // Separates the cue ball from any touching ball first, so the scan starts from a spot that
        // does not overlap a ball.
        this.separateBalls();
        if (gameMode == 1) {
            return;
        }
        // prepareAiScan sets the target range and resets the tables; evaluatePockets then fills
        // them for the starting cue position.
        this.prepareAiScan();
        this.evaluatePockets();
        this.scanIndex = this.scanFrom;
        while (this.scanIndex < this.scanTo) {
            if (ballOutArr[this.scanIndex] == 0) {
                this.scanSlot = 0;
                while (this.scanSlot < 6) {
                    this.scanBearing = this.bearingDegrees(positionXArr[this.scanIndex], positionYArr[this.scanIndex],
                            GameConstants.POCKET_AIM_X[this.scanSlot], GameConstants.POCKET_AIM_Y[this.scanSlot]);
                    // Net effect of the three shifts: scanAngle is the ball-to-pocket bearing
                    // minus 90, wrapped into 0 to 359.
                    this.scanDir = this.scanBearing + 180;
                    if (this.scanDir >= 360) {
                        this.scanDir -= 360;
                    }
                    this.scanAngle = this.scanDir - 90;
                    if (this.scanAngle < 0) {
                        this.scanAngle += 360;
                    }
                    int clear = 1;
                    this.scanAngle -= 180;
                    if (this.scanAngle < 0) {
                        this.scanAngle += 360;
                    }
                    // Thirteen directions 30 degrees apart, at offsets 0 to 360 from the first, so
                    // the first and last coincide.
                    int step = -6;
                    while (step < 7) {
                        // Probes 19 points at reach 230 to 410 in steps of 10. A direction is
                        // blocked if a point leaves the table, if the target ball lies beyond y
                        // 130 units while boundaryMode is set, or if a point comes within 14 units
                        // of another live ball.
                        for (int reach = 230; reach < 420; reach += 10) {
                            this.probeX = positionXArr[this.scanIndex] + this.cosTable[this.scanAngle] * reach;
                            this.probeY = positionYArr[this.scanIndex] + this.sinTable[this.scanAngle] * reach;
                            if (this.probeX < -7077888 || this.probeX > 7077888 || this.probeY > 15466496
                                    || this.probeY < -15466496
                                    || this.boundaryMode > 0 && positionYArr[this.scanIndex] > 8519680) {
                                clear = 0;
                                this.cueSpotOk[this.scanIndex * 6 + this.scanSlot] = 0;
                                break;
                            }
                            for (int j = 1; j < this.ballCount; j++) {
                                if (j != this.scanIndex && ballOutArr[j] == 0
                                        && distance(this.probeX, this.probeY, positionXArr[j], positionYArr[j])
                                                < 917504) {
                                    this.cueSpotOk[this.scanIndex * 6 + this.scanSlot] = 0;
                                    clear = 0;
                                    // Setting reach to 420 ends the reach loop as well, since
                                    // break only leaves the ball loop.
                                    reach = 420;
                                    break;
                                }
                            }
                        }
                        if (clear != 0) {
                            // Only the middle seven directions, offsets 90 to 270 degrees, become
                            // candidates. Any clear direction becomes the fallback, and the last
                            // one found wins.
                            if (step >= -3 && step <= 3) {
                                spots[spotCount] = this.scanIndex + (this.scanSlot << 8);
                                spots[spotCount + 1] = positionXArr[this.scanIndex] + this.cosTable[this.scanAngle] * 410;
                                spots[spotCount + 2] = positionYArr[this.scanIndex] + this.sinTable[this.scanAngle] * 410;
                                // spotCount stops growing at 501, so further candidates overwrite
                                // the last triple instead of running past the 512-slot array.
                                if (spotCount < 500) {
                                    spotCount += 3;
                                }
                            }
                            fallbackX = positionXArr[this.scanIndex] + this.cosTable[this.scanAngle] * 410;
                            fallbackY = positionYArr[this.scanIndex] + this.sinTable[this.scanAngle] * 410;
                        }
                        clear = 1;
                        this.scanAngle += 30;
                        step++;
                        if (this.scanAngle >= 360) {
                            this.scanAngle -= 360;
                        }
                    }
                    this.scanSlot++;
                }
            }
            this.scanIndex++;
        }
        // With no candidate, the cue ball goes to the last clear direction; with none at all, the
        // fallback stays at (0, 0).
        if (spotCount == 0) {
            positionXArr[0] = fallbackX;
            positionYArr[0] = fallbackY;
        } else {
            // Among candidates whose pocket shot passed evaluatePockets, keeps the spot whose
            // bearing to the ball is closest to the ball-to-pocket bearing; 1000 means none was
            // found.
            int bestError = 1000;
            for (int k = 0; k < spotCount; k += 3) {
                this.scanIndex = spots[k] & 0xff;
                this.scanSlot = spots[k] >> 8 & 0xff;
                if (this.pocketShotOk[this.scanIndex * 6 + this.scanSlot] == 1) {
                    this.scanBearing = this.bearingDegrees(positionXArr[this.scanIndex], positionYArr[this.scanIndex],
                            GameConstants.POCKET_AIM_X[this.scanSlot], GameConstants.POCKET_AIM_Y[this.scanSlot]);
                    this.spotBearing = this.bearingDegrees(spots[k + 1], spots[k + 2], positionXArr[this.scanIndex],
                            positionYArr[this.scanIndex]);
                    int error;
                    if ((error = angleDiff(this.scanBearing, this.spotBearing)) < 0) {
                        error = -error;
                    }
                    if (error < bestError) {
                        positionXArr[0] = spots[k + 1];
                        positionYArr[0] = spots[k + 2];
                        bestError = error;
                    }
                }
            }
            // No usable pocket shot: takes the first candidate whose cue line is still open.
            if (bestError == 1000) {
                for (int k = 0; k < spotCount; k += 3) {
                    this.scanIndex = spots[k] & 0xff;
                    this.scanSlot = spots[k] >> 8 & 0xff;
                    if (this.cueSpotOk[this.scanIndex * 6 + this.scanSlot] == 1) {
                        positionXArr[0] = spots[k + 1];
                        positionYArr[0] = spots[k + 2];
                        break;
                    }
                }
            }
        }
        // With boundaryMode set, the cue ball is kept at y 130 units or more.
        if (this.boundaryMode > 0 && positionYArr[0] < 8519680) {
            positionYArr[0] = 8519680;
        }
    }

    /**
     * For each target ball and pocket in the scan range, records the cue-to-strike-point bearing
     * and the cut error. Clears pocketShotOk when the cut exceeds 80 degrees or another ball,
     * including the cue ball, blocks the object ball's path to the pocket. Potted targets, or
     * targets beyond y 130 units while boundaryMode is set, have both flags cleared.
     */
    private void evaluatePockets() {
        int unusedA = 0;
        int unusedB = 0;
        this.scanIndex = this.scanFrom;
        while (this.scanIndex < this.scanTo) {
            this.scanSlot = 0;
            while (this.scanSlot < 6) {
                if (ballOutArr[this.scanIndex] <= 0 && (this.boundaryMode <= 0 || positionYArr[this.scanIndex] <= 8519680)) {
                    this.ballX = positionXArr[this.scanIndex];
                    this.ballY = positionYArr[this.scanIndex];
                    this.scanDir = this.bearingTenths(this.ballX, this.ballY, GameConstants.POCKET_AIM_X[this.scanSlot],
                            GameConstants.POCKET_AIM_Y[this.scanSlot]);
                    // Turns the bearing into the sinAt convention used for probes by subtracting
                    // 900.
                    this.scanAngle = this.scanDir - 900;
                    if (this.scanAngle < 0) {
                        this.scanAngle += 3600;
                    }
                    int back;
                    if ((back = this.scanAngle + 1800) >= 3600) {
                        back -= 3600;
                    }
                    // Point on the far side of the object ball where the cue ball must strike
                    this.probeX = this.ballX + this.sinAt(back) * 224;
                    this.probeY = this.ballY + this.cosAt(back) * 224;
                    // pocketBearing is the direction the cue ball must travel to meet the strike
                    // point.
                    this.pocketBearing[this.scanIndex * 6 + this.scanSlot] = this.bearingTenths(positionXArr[0],
                            positionYArr[0], this.probeX, this.probeY);
                    int error;
                    if ((error = angleDiff(this.pocketBearing[this.scanIndex * 6 + this.scanSlot], this.scanDir)) < 0) {
                        error = -error;
                    }
                    this.pocketAngleError[this.scanIndex * 6 + this.scanSlot] = error;
                    // At 800 (80 degrees) or less, the shot is kept if no other ball lies on the
                    // object ball's path, checked with the same 26-long probe as the other scans.
                    if (error <= 800) {
                        int other = 0;
                        while (true) {
                            if (other >= this.ballCount) {
                                break;
                            }
                            // other starts at 0, so the cue ball itself can block the path.
                            if (this.scanIndex != other && ballOutArr[other] < 1
                                    && this.canHit(this.scanIndex, other, 26, this.scanAngle)) {
                                this.pocketShotOk[this.scanIndex * 6 + this.scanSlot] = 0;
                                break;
                            }
                            other++;
                        }
                    } else {
                        this.pocketShotOk[this.scanIndex * 6 + this.scanSlot] = 0;
                    }
                } else {
                    this.pocketShotOk[this.scanIndex * 6 + this.scanSlot] = 0;
                    this.cueSpotOk[this.scanIndex * 6 + this.scanSlot] = 0;
                }
                this.scanSlot++;
            }
            this.scanIndex++;
        }
    }

    /**
     * Clears cueSpotOk for each target and pocket whose cue line, along the bearing
     * evaluatePockets stored, meets another object ball. Must run after evaluatePockets, since it
     * reads pocketBearing.
     */
    private void checkCueLines() {
        int unusedA = 0;
        this.scanIndex = this.scanFrom;
        while (this.scanIndex < this.scanTo) {
            if (ballOutArr[this.scanIndex] <= 0) {
                this.scanSlot = 0;
                while (this.scanSlot < 6) {
                    this.scanDir = this.pocketBearing[this.scanIndex * 6 + this.scanSlot];
                    this.scanAngle = this.scanDir - 900;
                    if (this.scanAngle < 0) {
                        this.scanAngle += 3600;
                    }
                    for (int other = 1; other < this.ballCount; other++) {
                        if (ballOutArr[other] < 1 && this.canHit(0, other, 26, this.scanAngle) && other != this.scanIndex) {
                            this.cueSpotOk[this.scanIndex * 6 + this.scanSlot] = 0;
                            break;
                        }
                    }
                    this.scanSlot++;
                }
            }
            this.scanIndex++;
        }
    }

    /**
     * Points activeBall at the lowest-numbered ball from 1 to 9 still on the table; if all are
     * potted, it stays unchanged.
     */
    public static void nextBall() {
        for (int i = 1; i < 10; i++) {
            if (ballOutArr[i] == 0) {
                activeBall = i;
                return;
            }
        }
    }

    /**
     * In gameMode 1, also sets resetFlag. On the computer's turn it only sets aiPlacePending, so
     * stepAi will place the cue ball. For a human side it enters ball in hand in top view, with
     * message 33 and the camera angle reset.
     */
    public final void giveBallInHand() {
        if (gameMode == 1) {
            this.resetFlag = 1;
        }
        if (currentTeam != 0 && teamMode != 1) {
            this.aiPlacePending = 1;
            return;
        }
        ballInHand = 1;
        this.viewMode = 0;
        setMessage(33 + this.viewMode, 0);
        this.turnTimer = 0;
        cameraAngle = 0;
        this.topView = 1;
    }

    /**
     * Moves each ball that lies within 14 units of another to a point beside that ball, at their
     * bearing plus 90 read through the degree tables. While ball in hand is active, only the cue
     * ball is moved. It is a single pass, so the result depends on ball order.
     */
    public final void separateBalls() {
        for (int i = 0; i < this.ballCount; i++) {
            for (int j = 0; j < this.ballCount; j++) {
                if (i != j && ballOutArr[j] <= 0 && (ballInHand <= 0 || i == 0)
                        && distance(positionXArr[i], positionYArr[i], positionXArr[j], positionYArr[j]) < 917504) {
                    int bearing;
                    int side;
                    if ((side = (bearing = this.bearingDegrees(positionXArr[i], positionYArr[i], positionXArr[j],
                            positionYArr[j])) + 90) >= 360) {
                        side -= 360;
                    }
                    positionXArr[i] = positionXArr[j] + (this.cosTable[side] * 3584 >> 4);
                    positionYArr[i] = positionYArr[j] + (this.sinTable[side] * 3584 >> 4);
                }
            }
        }
    }

    /**
     * Passes the turn to the other side. With four players, each side alternates its two players;
     * with three, a side alternates only when the tag after its selected player is not "#".
     * resetFlag is cleared.
     */
    public final void swapTeam() {
        if (this.playerCount == 3) {
            if (currentTeam == 0 && playerTags[selectedPlayer[0] + 1].compareTo("#") != 0) {
                this.playerSlot = 1 - this.playerSlot;
            }
            if (currentTeam == 1 && playerTags[selectedPlayer[1] + 1].compareTo("#") != 0) {
                this.opponentIndex = 1 - this.opponentIndex;
            }
        }
        if (this.playerCount == 4) {
            if (currentTeam == 0) {
                this.playerSlot = 1 - this.playerSlot;
            } else {
                this.opponentIndex = 1 - this.opponentIndex;
            }
        }
        currentTeam = 1 - currentTeam;
        this.nameTimer = 20;
        this.resetFlag = 0;
    }

    /**
     * True when no ball from 1 to 7 is still on the table.
     */
    public static boolean groupOneCleared() {
        for (int i = 1; i < 8; i++) {
            if (ballOutArr[i] == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * True if any of balls 1 to 7 has been potted since pottedFlags was last cleared.
     */
    public final boolean pottedGroupOne() {
        for (int i = 1; i < 8; i++) {
            if (this.pottedFlags[i] == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as pottedGroupOne, but also counts ball 8.
     */
    public final boolean pottedGroupOneOrBlack() {
        for (int i = 1; i < 9; i++) {
            if (this.pottedFlags[i] == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as pottedGroupOne, for balls 9 to 15.
     */
    public final boolean pottedGroupTwo() {
        for (int i = 9; i < 16; i++) {
            if (this.pottedFlags[i] == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when no ball from 9 to 15 is still on the table.
     */
    public static boolean groupTwoCleared() {
        for (int i = 9; i < 16; i++) {
            if (ballOutArr[i] == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a potted ball to its rack spot at rest. Removes its first entry from removeQueueArr
     * by shifting later slots down one, and decrements removeCount and pendingCount. Respotting
     * the cue ball also resets the camera angle.
     */
    public final void respotBall(int ball) {
        int idx = ball * 2;
        if (ball == 0) {
            cameraAngle = 0;
        }
        ballOutArr[ball] = 0;
        positionXArr[ball] = this.spawnTable[idx] << 16;
        positionYArr[ball] = this.spawnTable[idx + 1] << 16;
        speedArr[ball] = 0;
        velocityXArr[ball] = 0;
        velocityYArr[ball] = 0;
        int i = 0;
        // The shift always covers slots up to 15, whatever removeCount is.
        while (i < this.removeCount) {
            if (removeQueueArr[i] != ball) {
                i++;
                continue;
            }
            for (int j = i; j < 15; j++) {
                removeQueueArr[j] = removeQueueArr[j + 1];
            }
            if (this.removeCount > 0) {
                this.removeCount--;
                this.pendingCount--;
                return;
            }
            break;
        }
    }

    /**
     * Pots a ball unless the cue ball is in hand. Marks it out and potted, appends it to the
     * remove queue, plays the sound, and stores it in firstPottedBall if that is still 0.
     */
    private void potBall(int ball) {
        if (ballInHand == 1) {
            return;
        }
        if (this.firstPottedBall == 0) {
            this.firstPottedBall = ball;
        }
        ballOutArr[ball] = 1;
        this.pottedFlags[ball] = 1;
        speedArr[ball] = 0;
        this.shotInfo[6] = ball;
        removeQueueArr[this.removeCount] = ball;
        if (this.removeCount < 31) {
            this.removeCount++;
        }
        this.pendingCount++;
        this.playSound(0);
        this.pottedFlag = 1;
    }

    /**
     * Starts an AI search, and does nothing while a shot is running; simpleShot goes straight to
     * prepareSimpleShot. Otherwise it marks every pair possible, resets scanBest and chooses the
     * target range: the active ball in gameMode 2, the whole rack when groups are open, team 1's
     * group otherwise, or ball 8 alone once that group is cleared.
     */
    private void prepareAiScan() {
        if (shotCounter > 0) {
            return;
        }
        if (this.simpleShot == 1) {
            this.prepareSimpleShot();
            this.aiThinkStep = 0;
            return;
        }
        for (int i = 0; i < 96; i++) {
            this.pocketShotOk[i] = 1;
            this.cueSpotOk[i] = 1;
            this.pocketBearing[i] = 0;
            this.pocketAngleError[i] = 0;
        }
        this.scanBest = 10000000;
        this.idleTimer = -1;
        if (gameMode == 2) {
            this.scanFrom = activeBall;
            this.scanTo = activeBall + 1;
        } else {
            if (matchType == 0) {
                this.scanFrom = 1;
                this.scanTo = 16;
            } else if (matchType == 1) {
                this.scanFrom = 9;
                this.scanTo = 16;
            } else {
                this.scanFrom = 1;
                this.scanTo = 8;
            }
            if (matchType == 1 && groupTwoCleared()) {
                this.scanFrom = 8;
                this.scanTo = 9;
            } else if (matchType == 2 && groupOneCleared()) {
                this.scanFrom = 8;
                this.scanTo = 9;
            }
        }
        // With the whole rack in range, ball 8's six pairs (slots 48 to 53) are ruled out.
        if (this.scanFrom == 1 && this.scanTo == 16) {
            this.scanSlot = 0;
            while (this.scanSlot < 6) {
                this.pocketShotOk[48 + this.scanSlot] = 0;
                this.cueSpotOk[48 + this.scanSlot] = 0;
                this.scanSlot++;
            }
        }
        this.scanIndex = this.scanFrom;
        this.scanSlot = 0;
    }

    /**
     * Sets a near-straight aim and low-end power for a simple shot, and flags it for launch.
     */
    private void prepareSimpleShot() {
        if (gameMode == 2) {
            aiAimAngle = 0;
        } else {
            // 3580 plus 0 to 39 wraps into 3580 to 3599 or 0 to 19, within two degrees of 0; for
            // example, 3610 becomes 10.
            aiAimAngle = 3580 + this.randomInt(40);
        }
        if (aiAimAngle >= 3600) {
            aiAimAngle -= 3600;
        }
        this.aiTargetBall = 0;
        // powerLevel lands between -70 and -67.
        powerLevel = -70 + this.randomInt(4);
        launchFlag = 1;
    }

    /**
     * Sweeps cue directions 1 degree apart from 0 and returns the first whose nearest direct hit
     * is a ball from firstBall to endBall - 1, shifted into the bearing convention by adding 900.
     * Directions that hit nothing are followed over up to two cushions. If none is found, returns
     * bankAngle unshifted: a direction whose leg after two cushions can reach a wanted ball, or
     * 900 by default. The cue ball position is borrowed for the bounce legs and restored.
     */
    public final int findClearAngle(int firstBall, int endBall) {
        int unusedA = 0;
        int unusedB = 0;
        int startX = positionXArr[0];
        int startY = positionYArr[0];
        int unusedC = 0;
        int unusedD = 0;
        int unusedE = 0;
        int angle = 0;
        int found = 0;
        int bankAngle = 900;
        while (angle < 3600 && found == 0) {
            int shotAngle = angle;
            int resolved = 0;
            int nearestBall = 0;
            positionXArr[0] = startX;
            positionYArr[0] = startY;
            int nearest = Integer.MAX_VALUE;
            // Nearest ball by centre distance among those the probe reaches; a nearest ball
            // outside the wanted range ends this direction.
            for (int other = 1; other < this.ballCount; other++) {
                if (ballOutArr[other] <= 0 && this.canHit(0, other, 26, shotAngle) && this.targetDistance < nearest) {
                    nearest = this.targetDistance;
                    nearestBall = other;
                }
            }
            if (nearestBall >= firstBall && nearestBall < endBall) {
                found = 1;
                resolved = 1;
            } else if (nearestBall > 0) {
                resolved = 1;
            }
            int bounce = 0;
            // Up to two cushion legs. resolveWalls finds the crossing on the ray to the last probe
            // tip, the direction flips on whichever wall is hit first, and the cue ball moves to
            // the bounce point to test the next leg.
            while (bounce < 2 && resolved == 0) {
                this.horizontalWallT = Integer.MAX_VALUE;
                this.verticalWallT = Integer.MAX_VALUE;
                boolean hit;
                if (hit = this.resolveWalls(shotAngle, false)) {
                    if (this.horizontalWallT < this.verticalWallT) {
                        this.dirY = -this.dirY;
                    } else {
                        this.dirX = -this.dirX;
                    }
                    positionXArr[0] = this.pointX;
                    positionYArr[0] = this.pointY;
                    // New leg direction, converted back to the sinAt convention.
                    if ((shotAngle = this.bearingTenths(this.pointX, this.pointY, this.pointX + this.dirX,
                            this.pointY + this.dirY) - 900) < 0) {
                        shotAngle += 3600;
                    }
                    resolved = 0;
                    int nearest2 = Integer.MAX_VALUE;
                    int nearestBall2 = 0;
                    for (int other = 1; other < this.ballCount; other++) {
                        if (ballOutArr[other] <= 0 && this.canHit(0, other, 26, shotAngle)) {
                            // On the leg after the second cushion, any wanted ball the probe
                            // reaches records this direction, even if another ball is nearer.
                            if (bounce == 1 && other >= firstBall && other < endBall) {
                                bankAngle = angle;
                            }
                            if (this.targetDistance < nearest2) {
                                nearest2 = this.targetDistance;
                                nearestBall2 = other;
                            }
                        }
                    }
                    if (nearestBall2 >= firstBall && nearestBall2 < endBall) {
                        found = 1;
                        resolved = 1;
                    } else if (nearestBall2 > 0) {
                        resolved = 1;
                    }
                    bounce++;
                    continue;
                }
                resolved = 1;
            }
            // Only unresolved directions advance, so when a direction is found, angle stays at it.
            if (found == 0) {
                angle += 10;
            }
        }
        positionXArr[0] = startX;
        positionYArr[0] = startY;
        // Adds 900 to turn the probe angle into the bearing convention.
        angle += 900;
        if (angle >= 3600) {
            angle -= 3600;
        }
        if (found == 0) {
            angle = bankAngle;
        }
        return angle;
    }

    /**
     * Ends the match in favour of team. Sets gameOver and winnerTeam and adds a round win; a
     * non-zero messageId is wrapped for four seconds of display.
     */
    public final void declareWinner(int team, int messageId) {
        gameOver = 1;
        winnerTeam = team;
        this.lastWinnerSlot = -1;
        this.roundWins[team]++;
        if (messageId != 0) {
            wrapText((String) null, messageId, 224);
            this.winMessageEnd = System.currentTimeMillis() + 4000L;
        }
    }

    /**
     * Draws a 13 px cell of the ball strip for a side. In gameMode 2 it is the cell for
     * activeBall, activeBall + 3. Otherwise it is cell 1 - team or cell team depending on
     * matchType, moved two cells on when gameMode is 1 or ballStyle is 1. matchType 0 draws
     * nothing. The clip is restored to the full screen.
     */
    static void drawBallIcon(Graphics graphics, int x, int y, int team) {
        int offset = 0;
        if (gameMode == 2) {
            graphics.setClip(x, y, 13, 13);
            graphics.drawImage(ballsImage, x - (activeBall + 3) * 13, y, 0);
        } else {
            graphics.setClip(x, y, 13, 13);
            if (gameMode == 1 || ballStyle == 1) {
                offset = 2;
            }
            if (matchType == 1) {
                graphics.drawImage(ballsImage, x - (1 - team + offset) * 13, y, 0);
            } else if (matchType == 2) {
                graphics.drawImage(ballsImage, x - (team + offset) * 13, y, 0);
            }
        }
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Joins up to four string ids, skipping ids of 0 or less, and adds string 44 on a new line in
     * gameMode 1. Wraps the result to 224 px and shows it in toast slot 0 for three seconds.
     */
    public final void showShotMessage(int textA, int textB, int textC, int textD, int x, int y) {
        String text = "";
        if (textA > 0) {
            text = new StringBuffer().append(text).append(getString(textA)).toString();
        }
        if (textB > 0) {
            text = new StringBuffer().append(text).append(getString(textB)).toString();
        }
        if (textC > 0) {
            text = new StringBuffer().append(text).append(getString(textC)).toString();
        }
        if (textD > 0) {
            text = new StringBuffer().append(text).append(getString(textD)).toString();
        }
        if (gameMode == 1) {
            String withBreak = new StringBuffer().append(text).append("\n").toString();
            text = new StringBuffer().append(withBreak).append(getString(44)).toString();
        }
        wrapText(text, 0, 224);
        toastEndTime[0] = System.currentTimeMillis() + 3000L;
        this.toastX[0] = x;
        toastY[0] = y;
        toastActive[0] = 1;
    }

    /**
     * While toast 0 has time left, draws its wrapped lines one lineHeight apart starting at its y;
     * once it expires, clears its flag. Nothing is drawn after game over. It draws the shared
     * wrappedLines, so any later wrapText replaces its text.
     */
    public static void drawToasts(Graphics graphics) {
        int step = lineHeight;
        if (gameOver > 0) {
            return;
        }
        if (toastEndTime[0] > System.currentTimeMillis()) {
            for (int i = 0; i < wrappedLines.size(); i++) {
                currentLine = (String) wrappedLines.elementAt(i);
                drawText(graphics, currentLine, toastY[0] + step * i, 0, 320);
            }
        } else {
            toastActive[0] = 0;
        }
    }

    /**
     * True while any of the four toast slots is flagged; stepAi waits on this.
     */
    static boolean anyToastActive() {
        for (int i = 0; i < 4; i++) {
            if (toastActive[i] > 0) {
                return true;
            }
        }
        return false;
    }

    // Angles here are in tenths of a degree
    private int sinAt(int angle) {
        // Angles run from 0 to 3599; each quarter reads the 901-entry ramp forwards or backwards
        // with a sign. 3600 itself reads index 0, and larger values index below 0.
        if (angle < 900) {
            return this.sinRamp[angle];
        }
        if (angle < 1800) {
            return -this.sinRamp[900 - (angle - 900)];
        }
        if (angle < 2700) {
            return -this.sinRamp[angle - 1800];
        }
        return this.sinRamp[900 - (angle - 2700)];
    }

    /**
     * Quarter by quarter, this equals sinAt(angle - 900) wrapped, so both share one ramp and take
     * the same 0 to 3599 input range.
     */
    private int cosAt(int angle) {
        if (angle < 900) {
            return this.sinRamp[900 - angle];
        }
        if (angle < 1800) {
            return this.sinRamp[angle - 900];
        }
        if (angle < 2700) {
            return -this.sinRamp[900 - (angle - 1800)];
        }
        return -this.sinRamp[angle - 2700];
    }

    /**
     * Same as bearingTenths, but in whole degrees, truncated: 3599 tenths gives 359.
     */
    public final int bearingDegrees(int x1, int y1, int x2, int y2) {
        int ratio = 0;
        int unusedA = 0;
        int dxFull = x1 - x2;
        int dyScaled;
        if ((dyScaled = (y1 - y2) / 1000) != 0) {
            ratio = dxFull / dyScaled;
        }
        int absRatio;
        int angle;
        if ((absRatio = Math.abs(ratio)) > 1000) {
            int dxScaled = (x1 - x2) / 1000;
            int dyFull = y1 - y2;
            int inverse = 0;
            if (dxScaled != 0) {
                inverse = dyFull / dxScaled;
            }
            int absInverse;
            if ((absInverse = Math.abs(inverse)) > 1000) {
                absInverse = 1000;
            }
            angle = 900 - this.angleTable[absInverse];
        } else {
            angle = this.angleTable[absRatio];
        }
        int dx = x1 - x2;
        int dy = y1 - y2;
        if (dx < 0 && dy == 0) {
            angle = 900;
        } else if (dx == 0 && dy < 0) {
            angle = 1800;
        } else if (dx == 0 && dy > 0) {
            angle = 0;
        } else if (dy == 0 && dx > 0) {
            angle = 2700;
        } else if (dx <= 0) {
            if (dx < 0 && dy <= 0) {
                int mirrored;
                angle = (mirrored = 900 - angle) + 900;
            }
        } else if (dy >= 0) {
            angle = 900 - angle;
            angle += 2700;
        } else {
            angle += 1800;
        }
        int degrees;
        return degrees = angle / 10;
    }

    /**
     * Bearing from (x1, y1) to (x2, y2) in tenths of a degree, 0 to 3599. 0 points toward smaller
     * y, 900 toward larger x, 1800 toward larger y and 2700 toward smaller x. The angle within a
     * quarter comes from angleTable, indexed by the smaller-over-larger slope scaled by 1000, and
     * quadrant rules then place it. Identical points read angleTable[0].
     */
    public final int bearingTenths(int x1, int y1, int x2, int y2) {
        int ratio = 0;
        int unusedA = 0;
        int dxFull = x1 - x2;
        int dyScaled;
        // ratio is about 1000 * dx / dy; dy is divided by 1000 first so the product stays in
        // range.
        if ((dyScaled = (y1 - y2) / 1000) != 0) {
            ratio = dxFull / dyScaled;
        }
        int absRatio;
        int angle;
        // Steeper than 45 degrees: uses the inverse slope, capped at 1000, and takes the
        // complement, 900 minus the table value.
        if ((absRatio = Math.abs(ratio)) > 1000) {
            int dxScaled = (x1 - x2) / 1000;
            int dyFull = y1 - y2;
            int inverse = 0;
            if (dxScaled != 0) {
                inverse = dyFull / dxScaled;
            }
            int absInverse;
            if ((absInverse = Math.abs(inverse)) > 1000) {
                absInverse = 1000;
            }
            angle = 900 - this.angleTable[absInverse];
        } else {
            angle = this.angleTable[absRatio];
        }
        int dx = x1 - x2;
        int dy = y1 - y2;
        // Exact axis directions get fixed values.
        if (dx < 0 && dy == 0) {
            angle = 900;
        } else if (dx == 0 && dy < 0) {
            angle = 1800;
        } else if (dx == 0 && dy > 0) {
            angle = 0;
        } else if (dy == 0 && dx > 0) {
            angle = 2700;
        } else if (dx <= 0) {
            if (dx < 0 && dy <= 0) {
                int mirrored;
                angle = (mirrored = 900 - angle) + 900;
            }
        } else if (dy >= 0) {
            angle = 900 - angle;
            angle += 2700;
        } else {
            angle += 1800;
        }
        return angle;
    }

    /**
     * Returns b - a wrapped into -1800 to 1800. Example: a = 3500 and b = 100 give diff 3400 and
     * result 3600 - 3400 = 200, while a = 100 and b = 3500 give -200. Callers that want a
     * magnitude negate negative results themselves.
     */
    private static int angleDiff(int a, int b) {
        int diff;
        int wrapped;
        if ((diff = a - b) <= -1800) {
            wrapped = -3600 - diff;
        } else if (diff >= 1800) {
            wrapped = 3600 - diff;
        } else {
            wrapped = -diff;
        }
        return wrapped;
    }

    /**
     * Steps animationPhase through 0 to 5 when advance is set, wrapping at 6. Without advance it
     * only wraps a value already at 6 or more.
     */
    public static void nextOpponent(boolean advance) {
        if (advance) {
            animationPhase++;
        }
        if (animationPhase >= 6) {
            animationPhase = 0;
        }
    }

    /**
     * Draws the eight falling sprites: even ones from the first sheet in 22 by 14 cells with 9
     * frames, odd ones from the second in 24 by 22 cells with 7 frames. Frames advance every other
     * call, each sprite falls by its speed, and one past the bottom restarts 22 to 41 px above the
     * top. Does nothing until dollarImage1 is loaded.
     */
    public final void drawFallingSprites(Graphics graphics) {
        if (this.dollarImage1 == null) {
            return;
        }
        for (int i = 0; i < 8; i++) {
            if ((i & 1) == 0) {
                graphics.setClip(this.flakeX[i], this.flakeY[i], 22, 14);
                graphics.drawImage(this.dollarImage1, this.flakeX[i] - 22 * this.flakeFrame[i], this.flakeY[i], 0);
                if ((this.flakeTick & 1) == 1) {
                    this.flakeFrame[i]++;
                }
                if (this.flakeFrame[i] >= 9) {
                    this.flakeFrame[i] = 0;
                }
            } else {
                graphics.setClip(this.flakeX[i], this.flakeY[i], 24, 22);
                graphics.drawImage(this.dollarImage2, this.flakeX[i] - 24 * this.flakeFrame[i], this.flakeY[i], 0);
                if ((this.flakeTick & 1) == 1) {
                    this.flakeFrame[i]++;
                }
                if (this.flakeFrame[i] >= 7) {
                    this.flakeFrame[i] = 0;
                }
            }
            this.flakeY[i] += this.flakeSpeed[i];
            if (this.flakeY[i] > 320) {
                this.flakeY[i] = -22 - this.randomInt(20);
            }
        }
        this.flakeTick++;
    }

    /**
     * Runs one AI stage per call while no toast is showing and waitTicks is not positive; a
     * pending cue placement runs first. Once aiThinkStep is positive it counts up. Stage 2
     * prepares the scan, 3 to 12 are idle calls, 13 evaluates pockets, 14 checks cue lines, 15
     * hands over to Pool.pickTarget, and 16 returns to idle, spreading the work over frames.
     */
    public final void stepAi() {
        if (!anyToastActive() && this.waitTicks <= 0) {
            if (this.aiPlacePending > 0) {
                this.placeCueBall();
                this.aiPlacePending = 0;
                return;
            }
            // The AI spreads its search over several frames
            if (this.aiThinkStep > 0) {
                this.aiThinkStep++;
                if (this.aiThinkStep == 2) {
                    this.prepareAiScan();
                    return;
                }
                if (this.aiThinkStep == 13) {
                    this.evaluatePockets();
                    return;
                }
                if (this.aiThinkStep == 14) {
                    this.checkCueLines();
                    return;
                }
                if (this.aiThinkStep == 15) {
                    Pool.pickTarget(this);
                    return;
                }
                if (this.aiThinkStep == 16) {
                    this.aiThinkStep = 0;
                }
            }
        }
    }

    /**
     * Loads the character sheet if it is absent, dropping the title image first; drawHeader does
     * the reverse. Load errors are ignored.
     */
    public final void loadSprites() {
        if (this.charsImage == null) {
            this.titleImage = null;
            try {
                this.charsImage = Image.createImage("/chrs.png");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Draws each ball sprite in depthOrder with the shared world transform, then re-sorts for the
     * next frame. A just-potted ball is drawn one last time as its state moves from 1 to 2. The
     * cue ball flashes on alternate frames while in hand, and blinkBall is shown only on odd
     * blinkTimer values while that timer runs.
     */
    private void renderBalls(Graphics3D g3d, Transform transform) {
        if (this.blinkTimer > 0) {
            this.blinkTimer--;
        }
        this.renderCounter++;
        for (int i = 0; i < this.ballCount; i++) {
            int ball = this.depthOrder[i];
            if (ballOutArr[ball] > 0) {
                if (ballOutArr[ball] >= 2) {
                    continue;
                }
                ballOutArr[ball]++;
            }
            if ((ball != 0 || ballInHand <= 0 || (this.renderCounter & 1) != 1)
                    && (this.blinkTimer <= 0 || this.blinkBall != ball || (this.blinkTimer & 1) != 0)) {
                nodeTransforms[ball].set(transform);
                // Table coordinates are divided by 2248 to get scene units, with x mirrored; the
                // sprite is lifted 50 units and scaled to 400.
                nodeTransforms[ball].postTranslate(-positionXArr[ball] / 2248, positionYArr[ball] / 2248, 50.0f);
                nodeTransforms[ball].postScale(400.0f, 400.0f, 400.0f);
                // Saves the matrix for sortSprites.
                nodeTransforms[ball].get(this.spriteMatrices[ball]);
                g3d.render(this.sprites[ball], nodeTransforms[ball]);
            }
        }
        this.sortSprites();
    }

    /**
     * Renders one game frame. Clears the screen, draws the sky strip, and sets the camera and
     * light. Then draws the table or the top-view plan, a line at y 130 units, the cushions and
     * balls in view order, the aim guide and the cue. The camera follows the cue ball while aiming
     * and the shot target afterwards.
     */
    public final void drawFrame(Graphics graphics) {
        // Camera distance grows as baseTilt falls: baseTilt 0 gives 2000 + 228 * 32 = 9296.
        int cameraDist = 2000 + (228 - this.baseTilt << 5);
        int tilt = this.cameraTilt;
        if (shotCounter == 0) {
            this.cameraX = positionXArr[0];
            this.cameraZ = positionYArr[0];
        }
        // After the cue is released, the first 20 frames look from the computed target point along
        // its heading. Later frames cut to a fixed view 70 units from the centre on the target's
        // side, at distance 13400.
        if (shotCounter > 0 && launchFlag == 0) {
            if (this.cameraBlend < 20) {
                this.cameraX = this.targetX;
                this.cameraZ = this.targetY;
                // Converts heading degrees to 4096 units per turn and turns half round: 90 degrees
                // gives 1024 + 2048 = 3072.
                cameraAngle = this.targetHeading * 4096 / 360 + 2048 & 0xfff;
            } else {
                this.cameraX = 0;
                if (this.targetY > 0) {
                    this.cameraZ = 4587520;
                    cameraAngle = 0;
                } else {
                    this.cameraZ = -4587520;
                    cameraAngle = 2048;
                }
                cameraDist = 13400;
            }
            this.cameraBlend++;
        }
        if (this.topView > 0) {
            tilt = 0;
        }
        try {
            graphics3D.bindTarget(graphics, false, 0);
            background.setColorClearEnable(true);
            graphics3D.clear(background);
            graphics3D.releaseTarget();
            // The sky offset wraps into 0 to 799, and the 800 px strip is drawn at that x and 800
            // px to the left, so it covers the screen at any offset. cameraAngle 1024 with no spin
            // gives -200 + 400 = 200.
            this.skyOffset = -cameraAngle * 800 / 4096 + 400 + (cameraSpin >> 4);
            if (this.skyOffset < 0) {
                this.skyOffset += 800;
            }
            if (this.skyOffset >= 800) {
                this.skyOffset -= 800;
            }
            int skyY = this.horizonY - 40 + ((this.baseWidth >> 3) - 100) / 4 - (this.cameraTilt + 70) * 4;
            graphics.setColor(70, 60, 60);
            graphics.fillRect(0, 0, 240, 320);
            if (this.topView == 0) {
                graphics.drawImage(this.skyImage, this.skyOffset, skyY, 0);
                graphics.drawImage(this.skyImage, this.skyOffset - 800, skyY, 0);
            }
            // Camera angle in degrees plus a tenth of cameraDrift, mirrored as 180 minus that
            // value.
            this.cameraYaw = cameraAngle * 360 / 4096 + cameraDrift * 0.1f;
            this.cameraYaw = 180.0f - this.cameraYaw;
            if (this.cameraYaw < 0.0f) {
                this.cameraYaw += 360.0f;
            }
            // Top view uses a fixed far camera and a yaw of 180.
            if (this.topView > 0) {
                cameraDist = 18000;
                this.cameraYaw = 180.0f;
            }
            Transform transform;
            (transform = new Transform()).postTranslate(0.0f, 0.0f, cameraDist);
            graphics3D.setCamera(camera, transform);
            graphics3D.resetLights();
            graphics3D.addLight(keyLight, worldTransform);
            worldTransform.setIdentity();
            worldTransform.postRotate(tilt, 1.0f, 0.0f, 0.0f);
            worldTransform.postRotate(this.cameraYaw, 0.0f, 0.0f, -1.0f);
            // Top view shifts the table 1800 units to one side, depending on the side to play.
            if (this.topView > 0) {
                if (currentTeam == 0) {
                    worldTransform.postTranslate(-1800.0f, 0.0f, 0.0f);
                } else {
                    worldTransform.postTranslate(1800.0f, 0.0f, 0.0f);
                }
            }
            if (this.shakeIndex >= 0) {
                worldTransform.postTranslate(GameConstants.SHAKE_OFFSETS[this.shakeIndex] * 100, 0.0f, 0.0f);
                this.shakeIndex++;
                if (this.shakeIndex >= 8) {
                    this.shakeIndex = -2;
                }
            }
            if (this.topView == 0) {
                if (shotCounter == 0) {
                    worldTransform.postTranslate(positionXArr[0] / 2248, -positionYArr[0] / 2248, 0.0f);
                } else if (this.topView == 0 && shotCounter > 0) {
                    worldTransform.postTranslate(this.cameraX / 2248, -this.cameraZ / 2248, 0.0f);
                }
            }
            graphics3D.bindTarget(graphics, false, 0);
            if (this.topView == 1) {
                graphics3D.render(this.planVertices, this.planStrip, this.appearanceB, worldTransform);
            } else {
                graphics3D.render(this.tableVertices, this.tableStrip, this.appearanceA, worldTransform);
            }
            graphics3D.releaseTarget();
            int unusedA = 0;
            int unusedB = 0;
            this.viewX = positionXArr[0];
            this.viewY = positionYArr[0];
            graphics.setColor(12420842);
            this.projectPoint(-9175040, 8519680, tilt, cameraDist);
            int lineX = this.pointX;
            int lineY = this.screenY;
            this.projectPoint(9175040, 8519680, tilt, cameraDist);
            graphics.drawLine(lineX, lineY, this.pointX, this.screenY);
            if (gameMode == 1) {
                for (int a = 0; a < 180; a += 10) {
                    this.projectPoint(this.cosTable[a] * 863, 8519680 + this.sinTable[a] * 863, tilt, cameraDist);
                    int startX = this.pointX;
                    int startY = this.screenY;
                    this.projectPoint(this.cosTable[a + 10] * 863, 8519680 + this.sinTable[a + 10] * 863, tilt,
                            cameraDist);
                    if (this.pointX >= -200 && this.pointX <= 300 && this.screenY >= -200 && this.screenY <= 300) {
                        if (this.topView == 0 && this.baseTilt > 60) {
                            for (int w = 1; w < 2; w++) {
                                graphics.drawLine(startX - w, startY, this.pointX - w, this.screenY);
                                graphics.drawLine(startX, startY + w, this.pointX, this.screenY + w);
                            }
                        }
                        graphics.drawLine(startX, startY, this.pointX, this.screenY);
                    }
                }
            }
            int angle = cameraAngle;
            graphics3D.bindTarget(graphics, false, 0);
            // Draw the near cushions after the balls so they cover them
            if (angle >= 3072) {
                graphics3D.render(this.sideDVertices, this.sideDStrip, this.appearanceA, worldTransform);
                this.renderBalls(graphics3D, worldTransform);
                graphics3D.render(this.sideAVertices, this.sideAStrip, this.appearanceA, worldTransform);
            } else if (angle >= 2048) {
                graphics3D.render(this.sideBVertices, this.sideBStrip, this.appearanceA, worldTransform);
                this.renderBalls(graphics3D, worldTransform);
                graphics3D.render(this.sideCVertices, this.sideCStrip, this.appearanceA, worldTransform);
            } else if (angle >= 1024) {
                graphics3D.render(this.sideAVertices, this.sideAStrip, this.appearanceA, worldTransform);
                this.renderBalls(graphics3D, worldTransform);
                graphics3D.render(this.sideDVertices, this.sideDStrip, this.appearanceA, worldTransform);
            } else {
                graphics3D.render(this.sideCVertices, this.sideCStrip, this.appearanceA, worldTransform);
                this.renderBalls(graphics3D, worldTransform);
                graphics3D.render(this.sideBVertices, this.sideBStrip, this.appearanceA, worldTransform);
            }
            if ((currentTeam == 0 || teamMode == 1) && shotCounter == 0 && this.showAimGuide > 0) {
                this.drawAimPreview(graphics, 0, tilt, cameraDist);
            }
            if (ballInHand == 0 && (shotCounter == 0 || launchFlag > 0) && this.stateTurn == 0
                    || this.stateTurn == 2 && (frameTick & 7) < 4) {
                graphics3D.releaseTarget();
                graphics3D.bindTarget(graphics, false, 0);
                if (this.topView > 0) {
                    worldTransform.postTranslate(-positionXArr[0] / 2248, positionYArr[0] / 2248, 50.0f);
                    if (teamMode == 0 && currentTeam == 1) {
                        worldTransform.postRotate(-(aiAimAngle / 10), 0.0f, 0.0f, 1.0f);
                        this.cueAngle = aiAimAngle * 4096 / 3600;
                        this.cueAngle &= 0xfff;
                    } else {
                        worldTransform.postRotate(-cameraAngle * 360 / 4096, 0.0f, 0.0f, 1.0f);
                    }
                } else if (teamMode == 0 && currentTeam == 1) {
                    worldTransform.setIdentity();
                    worldTransform.postRotate(tilt, 1.0f, 0.0f, 0.0f);
                    worldTransform.postRotate(this.cameraYaw, 0.0f, 0.0f, -1.0f);
                    worldTransform.postRotate(-(aiAimAngle / 10), 0.0f, 0.0f, 1.0f);
                } else {
                    worldTransform.setIdentity();
                    worldTransform.postRotate(tilt, 1.0f, 0.0f, 0.0f);
                    worldTransform.postRotate(180 - 180 * this.swingAngle, 0.0f, 0.0f, 1.0f);
                }
                if (currentTeam == 0 || teamMode == 1) {
                    worldTransform.postTranslate(-spinBias * 8, 0.0f, -spinPower * 10);
                }
                if (this.topView > 0) {
                    if (launchFlag > 0) {
                        worldTransform.postTranslate(0.0f, 100 - cuePull * 30, 0.0f);
                    } else {
                        worldTransform.postTranslate(0.0f, 200.0f, 0.0f);
                    }
                } else if (launchFlag > 0) {
                    worldTransform.postTranslate(0.0f, 100 - cuePull * 30, 0.0f);
                } else {
                    worldTransform.postTranslate(0.0f, 200.0f, 0.0f);
                }
                graphics3D.render(this.cueVertices, this.cueStrip, this.appearanceA, worldTransform);
            }
            graphics3D.releaseTarget();
        } catch (Exception e) {
            try {
                graphics3D.releaseTarget();
            } catch (Exception e2) {
            }
        }
    }

    public final void drawHeader(Graphics graphics, int y) {
        if (screenState == 1 && this.titleImage == null) {
            this.charsImage = null;
            try {
                this.titleImage = Image.createImage("/title.png");
            } catch (Exception e) {
            }
        }
        if (this.titleImage != null) {
            graphics.drawImage(this.titleImage, 240 - this.titleImage.getWidth() >> 1, y, 0);
        }
    }

    static void drawPanel(Graphics graphics, int w, int h, int x, int y) {
        int px;
        if (x != 0) {
            px = x;
        } else {
            px = 240 - w >> 1;
        }
        int py;
        if (y != 0) {
            py = y;
        } else {
            py = 320 - h >> 1;
        }
        graphics.setColor(9474192);
        graphics.fillRect(px - 1, py - 1, w + 2, h + 2);
        graphics.setColor(2103361);
        graphics.fillRect(px, py, w, h);
        graphics.setColor(4866688);
        graphics.fillRect(px + 2, py + 2, w - 4, h - 4);
    }

    public final void computeTarget(int unusedArg) {
        int unusedA = 0;
        int unusedB = 0;
        this.targetHeading = 0;
        this.targetX = 0;
        this.targetY = -15466496;
        int angle;
        if ((angle = heading[0] - 900) < 0) {
            angle += 3600;
        }
        for (int i = 1; i < this.ballCount; i++) {
            if (this.canHit(0, i, 26, angle)) {
                this.targetHeading = this.bearingDegrees(positionXArr[i], positionYArr[i],
                        positionXArr[i] + this.hitDeltaX, positionYArr[i] + this.hitDeltaY);
                int side;
                if ((side = this.targetHeading - 90) < 0) {
                    side += 360;
                }
                this.targetX = positionXArr[i] + (this.cosTable[side] << 12);
                this.targetY = positionYArr[i] + (this.sinTable[side] << 12);
                if (this.targetY < -15466496) {
                    this.targetY = -15466496;
                } else if (this.targetY > 15466496) {
                    this.targetY = 15466496;
                }
                if (this.targetX > 7077888) {
                    this.targetX = 7077888;
                    return;
                }
                if (this.targetX < -7077888) {
                    this.targetX = -7077888;
                }
                return;
            }
        }
        if (positionYArr[0] > 0) {
            this.targetY = 15466496;
        }
    }

    public final void buildVisibleList() {
        int count = 0;
        int angle = cameraAngle * 360 / 4096;
        int base = 0;
        int limit = 8;
        if (matchType == 0) {
            limit = this.ballCount;
        }
        if (matchType == 1 && currentTeam == 1) {
            base = 8;
        }
        if (matchType == 2 && currentTeam == 0) {
            base = 8;
        }
        for (int i = 0; i < 16; i++) {
            this.visibleBalls[i] = 0;
        }
        // Collect the player's balls in the order they appear when turning clockwise
        for (int a = 0; a < 360; a++) {
            for (int j = 1; j < limit; j++) {
                if (j != 8 && ballOutArr[j + base] == 0 && this.bearingDegrees(positionXArr[0], positionYArr[0],
                        positionXArr[j + base], positionYArr[j + base]) == angle) {
                    int seen = 0;
                    for (int k = 0; k < count; k++) {
                        if (this.visibleBalls[k] == j + base) {
                            seen = 1;
                        }
                    }
                    if (seen == 0) {
                        this.visibleBalls[count] = j + base;
                        count++;
                    }
                }
            }
            if (++angle >= 360) {
                angle -= 360;
            }
        }
        this.visibleTotal = count;
        this.visibleCount = 0;
    }

    public static void resetMessageTimers() {
        messageTimer[0] = 100;
        messageTimer[1] = 100;
    }

    public static void setMessage(int id, int slot) {
        messageActive[slot] = id;
        messageText[slot] = getString(id);
        messageTimer[slot] = 0;
    }

    public final void updateView() {
        if (this.lockedFlag) {
            return;
        }
        if (this.turnInput == 0 && ballInHand == 0 || this.viewMode == 1 && ballInHand == 1) {
            if ((this.keysDown & 0x10010) == 0 && (this.keysDown & 0x10) == 0) {
                if ((this.keysDown & 0x4040) == 0 && (this.keysDown & 0x40) == 0) {
                    this.rotateSpeed = 0;
                } else {
                    this.rotateSpeed++;
                    if (this.rotateSpeed > 40) {
                        this.rotateSpeed = 40;
                    }
                }
            } else {
                this.rotateSpeed--;
                if (this.rotateSpeed < -40) {
                    this.rotateSpeed = -40;
                }
            }
            cameraAngle += this.rotateSpeed;
            cameraAngle &= 0xfff;
        }
        if (this.turnInput == 1 && ballInHand == 0 || this.viewMode == 1 && ballInHand == 1) {
            if ((this.keysDown & 0x2004) != 0 && this.cameraTilt <= -30) {
                this.cameraTilt += 2;
            }
            if ((this.keysDown & 0x8100) != 0 && this.cameraTilt >= -70) {
                this.cameraTilt -= 2;
            }
            if ((this.keysDown & 0x2004) != 0 || (this.keysDown & 0x8100) != 0) {
                this.tiltHistory[currentTeam] = this.cameraTilt;
            }
        }
    }

    public final void resetBallFlags() {
        this.bannerState = 1;
        this.bannerY = 320;
        this.bannerTextId = this.randomInt(4) & 3;
    }

    public final void beginShot() {
        int unusedA = 0;
        cameraSpin = 0;
        cuePull = 0;
        shotCooldown = 20;
        this.playSound(0);
        this.bounceFlag = 0;
        if (this.targetX == 0) {
            this.cameraBlend = 20;
        } else {
            this.cameraBlend = 0;
        }
        this.shotInfo[0] = positionXArr[0];
        this.shotInfo[1] = positionYArr[0];
        if (powerLevel < -55) {
            this.shakeIndex = -1;
        }
        int angle = heading[0];
        angle -= 900;
        if (angle < 0) {
            angle += 3600;
        }
        velocityXArr[0] = this.sinAt(angle) * speedArr[0] >> 4;
        velocityYArr[0] = this.cosAt(angle) * speedArr[0] >> 4;
        if (spinPower != 0 && spinBias != 0) {
            int power = speedArr[0] / 150;
            spinAmount = Math.abs(spinBias) * Math.abs(spinPower) * power;
            if (spinBias > 0) {
                spinAmount = -spinAmount;
            }
            velocityXArr[0] = velocityXArr[0] * (100 - spinPower * 5) / 100;
            velocityYArr[0] = velocityYArr[0] * (100 - spinPower * 5) / 100;
        }
    }

    // Projects a table point to the screen; leaves screen x in pointX, screen y in screenY and depth in pointY
    private void projectPoint(int worldX, int worldY, int tilt, int dist) {
        projectTransform.setIdentity();
        projectTransform.postRotate(tilt, 1.0f, 0.0f, 0.0f);
        projectTransform.postRotate(this.cameraYaw, 0.0f, 0.0f, 1.0f);
        if (this.topView > 0) {
            if (currentTeam == 0) {
                projectTransform.postTranslate(-1800.0f, 0.0f, 0.0f);
            } else {
                projectTransform.postTranslate(1800.0f, 0.0f, 0.0f);
            }
            projectTransform.postTranslate(-worldX / 2248, worldY / 2248, 0.0f);
        } else {
            projectTransform.postTranslate(worldX / 2248, worldY / 2248, 0.0f);
        }
        if (this.topView == 0 && shotCounter == 0) {
            projectTransform.postTranslate(-this.viewX / 2248, -this.viewY / 2248, 0.0f);
        }
        if (shotCounter > 0 && this.topView == 0) {
            projectTransform.postTranslate(-this.cameraX / 2248, -this.cameraZ / 2248, 0.0f);
        }
        projectTransform.get(this.matrixScratch);
        float depth = this.matrixScratch[11];
        this.pointY = (int) depth;
        float span = dist - depth;
        float sx = this.matrixScratch[3] * 320 / span;
        float sy = this.matrixScratch[7] * 320 / span;
        if (this.topView == 0) {
            sx = -sx;
        }
        this.pointX = (int) sx + 120;
        this.screenY = (int) -sy + 160;
    }

    private void sortSprites() {
        for (int i = 0; i < this.ballCount; i++) {
            this.depthOrder[i] = i;
            this.depthScratch[i] = (int) this.spriteMatrices[this.depthOrder[i]][11];
        }
        for (int pass = 0; pass < this.ballCount; pass++) {
            for (int i = 0; i < this.ballCount - 1; i++) {
                if (this.depthScratch[this.depthOrder[i]] > this.depthScratch[this.depthOrder[i + 1]]) {
                    int tmp = this.depthOrder[i];
                    this.depthOrder[i] = this.depthOrder[i + 1];
                    this.depthOrder[i + 1] = tmp;
                }
            }
        }
    }

    private void drawAimPreview(Graphics graphics, int unusedArg, int tilt, int dist) {
        if (spinBias == 0 && spinPower == 0) {
            if (ballInHand <= 0 && gameOver <= 0 && !this.lockedFlag) {
                int hitX = 0;
                int hitY = 0;
                int stepX = 0;
                int stepY = 0;
                int targetBall = 0;
                int deflectX = 0;
                int deflectY = 0;
                int unusedA = 0;
                int noWall = 0;
                this.horizontalWallT = Integer.MAX_VALUE;
                this.verticalWallT = Integer.MAX_VALUE;
                this.pointX = 0;
                this.pointY = 0;
                this.hitDeltaX = 0;
                this.hitDeltaY = 0;
                int nearest = Integer.MAX_VALUE;
                int aim = (cameraAngle & 0xfff) * 3600 / 4096;
                aim -= 900;
                if (aim < 0) {
                    aim += 3600;
                }
                for (int i = 1; i < this.ballCount; i++) {
                    if (ballOutArr[i] == 0 && this.canHit(0, i, 26, aim) && this.hitDistance < nearest) {
                        nearest = this.hitDistance;
                        hitX = this.pointX;
                        hitY = this.pointY;
                        targetBall = i;
                        deflectX = this.hitDeltaX;
                        deflectY = this.hitDeltaY;
                    }
                }
                if (nearest == Integer.MAX_VALUE) {
                    this.wallFlag = false;
                    this.hitFlag = false;
                    boolean hitWall;
                    if (!(hitWall = this.resolveWalls(aim, true))) {
                        noWall = 1;
                        if (this.pointX > 0 && this.pointY < -7733248 || this.pointX > 0 && this.pointY > 7733248
                                || this.pointX > 0 || this.pointY < -7733248 || this.pointY > 7733248) {
                        }
                    } else if (!this.hitFlag) {
                        if (this.horizontalWallT < this.verticalWallT) {
                            this.dirY = -this.dirY;
                        } else {
                            this.dirX = -this.dirX;
                        }
                    }
                } else {
                    this.pointX = hitX;
                    this.pointY = hitY;
                }
                int startX = positionXArr[0];
                int startY = positionYArr[0];
                int endX = this.pointX;
                int endY = this.pointY;
                int segments;
                if ((segments = distance(startX, startY, endX, endY) / 917504) > 0) {
                    stepX = (endX - startX) / segments;
                    stepY = (endY - startY) / segments;
                }
                for (int s = 1; s < segments + 1; s++) {
                    int dotX = startX + s * stepX;
                    int dotY = startY + s * stepY;
                    if (this.dotStep == s) {
                        this.drawAimDot(tilt, dotX, dotY, false, 0);
                    } else {
                        this.drawAimDot(tilt, dotX, dotY, true, 0);
                    }
                }
                int guideX;
                int guideY;
                if (targetBall > 0) {
                    guideX = deflectX;
                    guideY = deflectY;
                    this.pointX = positionXArr[targetBall];
                    this.pointY = positionYArr[targetBall];
                } else {
                    guideX = this.dirX;
                    guideY = this.dirY;
                }
                int guideSegments;
                if ((guideSegments = distance(this.pointX, this.pointY, this.pointX + 80 * guideX,
                        this.pointY + 80 * guideY) / 917504) > 0) {
                    guideX = 80 * guideX / guideSegments;
                    guideY = 80 * guideY / guideSegments;
                }
                if (noWall == 0) {
                    for (int k = 0; k < GameConstants.GUIDE_LENGTHS[difficulty]; k++) {
                        int dotX = this.pointX + k * guideX;
                        int dotY = this.pointY + k * guideY;
                        if (this.dotStep == k + segments) {
                            this.drawAimDot(tilt, dotX, dotY, false, targetBall);
                        } else {
                            this.drawAimDot(tilt, dotX, dotY, true, targetBall);
                        }
                    }
                }
                this.dotStep++;
                if (this.dotStep > segments + 8) {
                    this.dotStep = 0;
                }
                return;
            }
            return;
        }
    }

    private void drawAimDot(int tilt, int x, int y, boolean small, int ballIndex) {
        dotTransform.setIdentity();
        dotTransform.postRotate(tilt, 1.0f, 0.0f, 0.0f);
        dotTransform.postRotate(this.cameraYaw + 180 * this.swingAngle, 0.0f, 0.0f, -1.0f);
        if (this.topView > 0) {
            if (currentTeam == 0) {
                dotTransform.postTranslate(-1800.0f, 0.0f, 0.0f);
            } else {
                dotTransform.postTranslate(1800.0f, 0.0f, 0.0f);
            }
            dotTransform.postTranslate(-x / 2248, y / 2248, 100.0f);
        } else {
            dotTransform.postTranslate(-x / 2248, y / 2248, 100.0f);
        }
        if (this.topView == 0) {
            if (this.swingAngle > 0) {
                dotTransform.postTranslate(this.targetX / 2248, -this.targetY / 2248, 0.0f);
            } else {
                dotTransform.postTranslate(positionXArr[0] / 2248, -positionYArr[0] / 2248, 0.0f);
            }
        }
        if (small) {
            dotTransform.postScale(250.0f, 250.0f, 250.0f);
        } else {
            dotTransform.postScale(400.0f, 400.0f, 400.0f);
        }
        try {
            graphics3D.render(this.sprites[ballIndex], dotTransform);
        } catch (Exception e) {
        }
    }

    private boolean resolveWalls(int angle, boolean allowCorners) {
        int unusedA = 0;
        int unusedB = 0;
        int t = 0;
        boolean hit = false;
        int crossX = 0;
        int crossY = 0;
        int bestDirX = 0;
        int bestDirY = 0;
        int nearest = Integer.MAX_VALUE;
        int startX = positionXArr[0] >> 10;
        int startY = positionYArr[0] >> 10;
        int endX = this.pointX >> 10;
        int endY = this.pointY >> 10;
        if (this.pointY < -15466496) {
            int num = 13824 * (startY - -15104) - 0 * (startX - -6912);
            int den;
            if ((den = 0 * (endX - startX) - 13824 * (endY - startY)) >> 16 != 0) {
                t = num / (den >> 16);
            }
            crossX = startX + (t * (endX - startX) >> 16) << 10;
            crossY = startY + (t * (endY - startY) >> 16) << 10;
            this.wallFlag = true;
            if (crossX < 6488064 && crossX > -6488064) {
                this.pointX = crossX;
                this.pointY = crossY;
                this.horizontalWallT = t;
                hit = true;
            }
        }
        if (this.pointX > 7077888) {
            int num = 0 * (startY - -15104) - 30208 * (startX - 6912);
            int den;
            if ((den = 30208 * (endX - startX) - 0 * (endY - startY)) >> 16 != 0) {
                t = num / (den >> 16);
            }
            crossX = startX + (t * (endX - startX) >> 16) << 10;
            crossY = startY + (t * (endY - startY) >> 16) << 10;
            this.wallFlag = true;
            if (crossY >= -14876672 && crossY < -1310720 || crossY <= 14876672 && crossY > 1310720) {
                this.verticalWallT = t;
                hit = true;
                this.pointX = crossX;
                this.pointY = crossY;
            }
        }
        if (this.pointX < -7077888) {
            int num = 0 * (startY - -15104) - 30208 * (startX - -6912);
            int den;
            if ((den = 30208 * (endX - startX) - 0 * (endY - startY)) >> 16 != 0) {
                t = num / (den >> 16);
            }
            crossX = startX + (t * (endX - startX) >> 16) << 10;
            crossY = startY + (t * (endY - startY) >> 16) << 10;
            this.wallFlag = true;
            if (crossY >= -14876672 && crossY < -1310720 || crossY <= 14876672 && crossY > 1310720) {
                this.pointX = crossX;
                this.pointY = crossY;
                this.verticalWallT = t;
                hit = true;
            }
        }
        if (this.pointY > 15466496) {
            int num = 13824 * (startY - 15104) - 0 * (startX - -6912);
            int den;
            if ((den = 0 * (endX - startX) - 13824 * (endY - startY)) >> 16 != 0) {
                t = num / (den >> 16);
            }
            crossX = startX + (t * (endX - startX) >> 16) << 10;
            crossY = startY + (t * (endY - startY) >> 16) << 10;
            this.wallFlag = true;
            if (crossX < 6488064 && crossX > -6488064) {
                this.horizontalWallT = t;
                hit = true;
                this.pointX = crossX;
                this.pointY = crossY;
            }
        }
        if (this.wallFlag && !hit && allowCorners) {
            for (int k = 0; k < cornerPoints.length >> 1; k++) {
                if (this.simulateHit(0, 26, angle, k) && this.hitDistance < nearest) {
                    nearest = this.hitDistance;
                    crossX = this.pointX;
                    crossY = this.pointY;
                    bestDirX = this.dirX;
                    bestDirY = this.dirY;
                    hit = true;
                }
            }
            if (nearest != Integer.MAX_VALUE) {
                this.pointX = crossX;
                this.pointY = crossY;
                this.dirX = bestDirX;
                this.dirY = bestDirY;
            }
        }
        return hit;
    }

    public final void drawScrollArrows(Graphics graphics, int y1, int y2, int showA, int showB) {
        if (introFlag != 0) {
            return;
        }
        int x = 240 - GameConstants.ARROW_RECTS[2] >> 1;
        if (showA == 1) {
            graphics.setClip(x, y1, GameConstants.ARROW_RECTS[2], GameConstants.ARROW_RECTS[3]);
            graphics.drawImage(this.sheetImage, x - GameConstants.ARROW_RECTS[0], y1 - GameConstants.ARROW_RECTS[1], 0);
        }
        if (showB == 1) {
            graphics.setClip(x, y2, GameConstants.ARROW_RECTS[2], GameConstants.ARROW_RECTS[3]);
            graphics.drawImage(this.sheetImage, x - GameConstants.ARROW_RECTS[4], y2 - GameConstants.ARROW_RECTS[5], 0);
        }
        graphics.setClip(0, 0, 240, 320);
    }

    public final void drawSideArrows(Graphics graphics, int x1, int x2, int y, int showA, int showB) {
        if (showA == 1) {
            graphics.setClip(x1, y, GameConstants.ARROW_RECTS[10], GameConstants.ARROW_RECTS[11]);
            graphics.drawImage(this.sheetImage, x1 - GameConstants.ARROW_RECTS[8], y - GameConstants.ARROW_RECTS[9], 0);
        }
        if (showB == 1) {
            graphics.setClip(x2, y, GameConstants.ARROW_RECTS[14], GameConstants.ARROW_RECTS[15]);
            graphics.drawImage(this.sheetImage, x2 - GameConstants.ARROW_RECTS[12], y - GameConstants.ARROW_RECTS[13],
                    0);
        }
        graphics.setClip(0, 0, 240, 320);
    }

    public final void drawFocus(Graphics graphics, int x, int y) {
        int dx = 0;
        int dy = 0;
        int[] offsetsX;
        int[] offsetsY;
        if (tickerSet == 0) {
            offsetsX = GameConstants.TICKER_X;
            offsetsY = GameConstants.TICKER_Y;
        } else {
            offsetsX = GameConstants.TICKER_X_ALT;
            offsetsY = GameConstants.TICKER_Y_ALT;
        }
        if (tickerIndex > 0) {
            dx = offsetsX[tickerIndex];
            dy = offsetsY[tickerIndex];
        }
        graphics.setClip(x + 192 + dx, y + dy + 1, GameConstants.TICKER_RECT[2], GameConstants.TICKER_RECT[3]);
        graphics.drawImage(this.sheetImage, x + 192 - GameConstants.TICKER_RECT[0] + dx,
                y - GameConstants.TICKER_RECT[1] + dy + 1, 0);
        graphics.setClip(0, 0, 240, 320);
        if (tickerIndex > 0) {
            tickerIndex++;
        }
        if (tickerIndex >= offsetsX.length) {
            tickerIndex = 0;
        }
    }

    public final void gotoState(int event, int mode) {
        if (event == 30) {
            this.shakeVertical = -16;
            this.shakeHorizontal = 0;
            shakeOffset = (levelSeed & 3) * 1024;
            this.shakeTicks = 0;
        }
        stakeSide = 0;
        if (event == 33) {
            this.cheatFlag = 0;
        }
        if (event == 17 && hasSavedName) {
            this.settingsStore.syncName(this, 0);
        }
        if (event == 1) {
            this.startMatch(false);
        }
        if (mode == 0) {
            this.transitionType = 1;
            this.transitionSpeed = 3082;
            this.pendingEvent = event;
            return;
        }
        if (mode == 1) {
            this.transitionSpeed = 3082;
            this.transitionType = 3;
            this.pendingEvent = event;
        }
    }

    public final void drawBackground(Graphics graphics, int leftId, int rightId) {
        if (this.renderReady == 0) {
            return;
        }
        int dist = 15000;
        this.cameraTilt = -60;
        if (screenState == 30 && this.shakeTicks > 0) {
            dist = 10000;
        }
        if (graphics3D == null) {
            graphics3D = Graphics3D.getInstance();
        }
        try {
            graphics3D.bindTarget(graphics, false, 0);
            graphics3D.clear(background);
            graphics3D.releaseTarget();
        } catch (Exception e) {
            try {
                graphics3D.releaseTarget();
            } catch (Exception e2) {
            }
        }
        this.skyOffset = cameraAngle * 800 / 4096 + 100;
        if (this.skyOffset < 0) {
            this.skyOffset += 800;
        }
        if (this.skyOffset >= 800) {
            this.skyOffset -= 800;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(this.skyImage, this.skyOffset, this.horizonY, 0);
        graphics.drawImage(this.skyImage, this.skyOffset - 800, this.horizonY, 0);
        try {
            this.cameraYaw = cameraAngle * 360 / 4096;
            this.cameraYaw = 180.0f - this.cameraYaw;
            if (this.cameraYaw < 0.0f) {
                this.cameraYaw += 360.0f;
            }
            Transform transform;
            (transform = new Transform()).postTranslate(0.0f, 0.0f, dist);
            graphics3D.setCamera(camera, transform);
            graphics3D.resetLights();
            worldTransform.setIdentity();
            worldTransform.postRotate(-70, 1.0f, 0.0f, 0.0f);
            worldTransform.postRotate(this.cameraYaw, 0.0f, 0.0f, 1.0f);
            graphics3D.addLight(keyLight, worldTransform);
            graphics3D.bindTarget(graphics, false, 0);
            graphics3D.render(this.roomVertices, this.roomStrip, this.appearanceA, worldTransform);
            graphics3D.render(this.tableVertices, this.tableStrip, this.appearanceA, worldTransform);
            graphics3D.releaseTarget();
            graphics3D.bindTarget(graphics, false, 0);
            graphics3D.render(this.sideAVertices, this.sideAStrip, this.appearanceA, worldTransform);
            graphics3D.render(this.sideDVertices, this.sideDStrip, this.appearanceA, worldTransform);
            graphics3D.releaseTarget();
        } catch (Exception e) {
            try {
                graphics3D.releaseTarget();
            } catch (Exception e2) {
            }
        }
        if (screenState == 30 && this.shakeTicks >= 1) {
            cameraAngle = 0;
        } else if (this.resumeFlag == 0) {
            this.rotateSpeed = 20;
            cameraAngle -= this.rotateSpeed;
            cameraAngle &= 0xfff;
        }
        this.drawSoftKeys(graphics, leftId, rightId);
    }

    public final void drawSoftKeys(Graphics graphics, int leftId, int rightId) {
        int unusedA = 0;
        if (leftId != this.lastLeftId) {
            this.lastLeftId = leftId;
            if (leftId == 0) {
                this.leftLabel = "";
            } else {
                this.leftLabel = getString(leftId);
            }
        }
        if (rightId != this.lastRightId) {
            this.lastRightId = rightId;
            if (rightId == 0) {
                this.rightLabel = "";
            } else {
                this.rightLabel = getString(rightId);
            }
        }
        if ((screenState == 29 || leftId == 195) && !exitFlag) {
            this.leftLabel = buyLabel;
        }
        if (leftId > 0) {
            int textX = this.drawLabel(graphics, this.leftLabel, 0);
            drawText(graphics, this.leftLabel, textX, 320 - lineHeight - 2, 0, 320);
        }
        if (rightId > 0) {
            int textX = this.drawLabel(graphics, this.rightLabel, 1);
            drawText(graphics, this.rightLabel, textX, 320 - lineHeight - 2, 0, 320);
        }
    }

    private int drawLabel(Graphics graphics, String text, int side) {
        int textWidth = font.measure(text);
        int unusedA = 0;
        int width = GameConstants.LABEL_RECTS[2];
        int slide = slideOffset;
        if (this.transitionType >= 3) {
            slide = -slide;
        }
        int x;
        if (side == 0) {
            if (textWidth > 70) {
                x = textWidth - 70;
            } else {
                x = 0;
            }
            graphics.setClip(x + slide, 320 - GameConstants.LABEL_RECTS[3] - 1, GameConstants.LABEL_RECTS[2],
                    GameConstants.LABEL_RECTS[3]);
            graphics.drawImage(this.sheetImage, x + slide - GameConstants.LABEL_RECTS[0],
                    320 - GameConstants.LABEL_RECTS[3] - GameConstants.LABEL_RECTS[1] - 1, 0);
            if (textWidth > 70) {
                x = 0;
                graphics.setClip(0 + slide, 320 - GameConstants.LABEL_RECTS[3] - 1, GameConstants.LABEL_RECTS[10],
                        GameConstants.LABEL_RECTS[11]);
                graphics.drawImage(this.sheetImage, 0 + slide - GameConstants.LABEL_RECTS[0],
                        320 - GameConstants.LABEL_RECTS[11] - GameConstants.LABEL_RECTS[1] - 1, 0);
                width += textWidth - 70;
            }
        } else {
            slide = -slide;
            x = 240 - GameConstants.LABEL_RECTS[6];
            if (textWidth > 70) {
                x -= textWidth - 70;
            }
            graphics.setClip(x + slide, 320 - GameConstants.LABEL_RECTS[7] - 1, GameConstants.LABEL_RECTS[6],
                    GameConstants.LABEL_RECTS[7]);
            graphics.drawImage(this.sheetImage, x + slide - GameConstants.LABEL_RECTS[4],
                    320 - GameConstants.LABEL_RECTS[7] - GameConstants.LABEL_RECTS[5] - 1, 0);
            if (textWidth > 70) {
                int capX = 240 - GameConstants.LABEL_RECTS[14];
                graphics.setClip(capX + slide, 320 - GameConstants.LABEL_RECTS[7] - 1, GameConstants.LABEL_RECTS[14],
                        GameConstants.LABEL_RECTS[15]);
                graphics.drawImage(this.sheetImage, capX + slide - GameConstants.LABEL_RECTS[12],
                        320 - GameConstants.LABEL_RECTS[15] - GameConstants.LABEL_RECTS[13] - 1, 0);
                width += textWidth - 70;
                int baseX;
                x = (baseX = 240 - GameConstants.LABEL_RECTS[6]) - (textWidth - 70);
            }
        }
        int textX = x + (width - textWidth >> 1);
        graphics.setClip(0, 0, 240, 320);
        return textX + slide;
    }

    private void playSound(int id) {
        if (this.soundMuted == 0) {
            soundManager.play(id);
        }
    }

    public final void changeState(int state) {
        stakeSide = 0;
        if (state == 2) {
            if (ballInHand > 0) {
                setMessage(33, 0);
            } else if (this.lockedFlag) {
                setMessage(180, 0);
            } else if (this.topView == 0) {
                setMessage(31, 0);
            }
            setMessage(4, 1);
        }
        this.tiltTimer = 100;
        this.tiltTarget = -70;
        screenState = state;
        listScroll = 0;
        this.scoreScroll = 0;
        hudCounter = 0;
        introFlag = 0;
    }

    // Table-seeded integer square root with one or two Newton steps
    private static int integerSqrt(int value) {
        if (value >= 65536) {
            if (value >= 16777216) {
                int guess;
                if (value >= 268435456) {
                    if (value >= 1073741824) {
                        guess = GameConstants.SQRT_TABLE[value >> 24] << 8;
                    } else {
                        guess = GameConstants.SQRT_TABLE[value >> 22] << 7;
                    }
                } else if (value >= 67108864) {
                    guess = GameConstants.SQRT_TABLE[value >> 20] << 6;
                } else {
                    guess = GameConstants.SQRT_TABLE[value >> 18] << 5;
                }
                int mid;
                int root;
                if ((root = (mid = guess + 1 + value / guess >> 1) + 1 + value / mid >> 1) * root > value) {
                    root--;
                    return root;
                }
                return root;
            }
            int guess;
            if (value >= 1048576) {
                if (value >= 4194304) {
                    guess = GameConstants.SQRT_TABLE[value >> 16] << 4;
                } else {
                    guess = GameConstants.SQRT_TABLE[value >> 14] << 3;
                }
            } else if (value >= 262144) {
                guess = GameConstants.SQRT_TABLE[value >> 12] << 2;
            } else {
                guess = GameConstants.SQRT_TABLE[value >> 10] << 1;
            }
            int root;
            if ((root = guess + 1 + value / guess >> 1) * root > value) {
                root--;
                return root;
            }
            return root;
        }
        if (value >= 256) {
            int guess;
            if (value >= 4096) {
                if (value >= 16384) {
                    guess = GameConstants.SQRT_TABLE[value >> 8] + 1;
                } else {
                    guess = (GameConstants.SQRT_TABLE[value >> 6] >> 1) + 1;
                }
            } else if (value >= 1024) {
                guess = (GameConstants.SQRT_TABLE[value >> 4] >> 2) + 1;
            } else {
                guess = (GameConstants.SQRT_TABLE[value >> 2] >> 3) + 1;
            }
            if (guess * guess > value) {
                guess--;
                return guess;
            }
            return guess;
        }
        if (value >= 0) {
            return GameConstants.SQRT_TABLE[value] >> 4;
        }
        return 0;
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        int ax = x1 >> 16;
        int ay = y1 >> 16;
        int bx = x2 >> 16;
        int by = y2 >> 16;
        return integerSqrt((ay - by) * (ay - by) + (ax - bx) * (ax - bx)) << 16;
    }

    public final int randomInt(int bound) {
        int value;
        try {
            value = Math.abs(this.random.nextInt() % bound);
        } catch (Exception e) {
            value = 0;
        }
        return value;
    }

    private void pollKeys() {
        this.keysPrevious = this.keysDown;
        this.keysDown |= this.keysPendingDown;
        this.keysDown &= ~this.keysPendingUp;
        this.keysPressed = this.keysDown & ~this.keysPrevious;
        this.keysPendingDown = 0;
        this.keysPendingUp = 0;
    }

    final void clearInput() {
        this.keysPendingUp = 0;
        this.keysPendingDown = 0;
        this.keysPrevious = 0;
        this.keysPressed = 0;
        this.keysDown = 0;
    }

    private int keyMask(int keyCode) {
        int mask = 0;
        if (keyCode >= 48 && keyCode <= 57) {
            int bit;
            return bit = 1 << keyCode - 48;
        }
        switch (keyCode) {
            case -7:
                return 262144;
            case -6:
                return 131072;
            case 35:
                return 2048;
            case 42:
                return 1024;
            default: {
                int gameAction;
                if ((gameAction = this.getGameAction(keyCode)) == 0) {
                    gameAction = keyCode;
                }
                switch (gameAction) {
                    case 1:
                        mask = 8192;
                        break;
                    case 2:
                        mask = 65536;
                        break;
                    case 5:
                        mask = 16384;
                        break;
                    case 6:
                        mask = 32768;
                        break;
                    case 8:
                        mask = 4096;
                        break;
                    default:
                        break;
                }
                return mask;
            }
        }
    }

    protected final void keyPressed(int keyCode) {
        int mask = this.keyMask(keyCode);
        this.keysPendingDown |= mask;
    }

    protected final void keyReleased(int keyCode) {
        this.keysPendingUp |= this.keyMask(keyCode);
    }

    public static void wrapText(String text, int textId, int maxWidth) {
        if (text == null) {
            if (textId == labelIndex) {
                return;
            }
            labelIndex = textId;
            wrappedLines = null;
            text = getString(textId);
        } else {
            wrappedLines = null;
            labelIndex = -1;
        }
        int length = text.length();
        wrappedLines = new Vector();
        int lineStart = 0;
        int wordEnd = 0;
        int newline = text.indexOf("\n", 0);
        try {
            while (lineStart < length) {
                if (wordEnd >= length) {
                    wrappedLines.addElement(text.substring(lineStart, wordEnd));
                    lineStart = length;
                    continue;
                }
                int space;
                if ((space = text.indexOf(" ", wordEnd)) == -1) {
                    space = length - 1;
                }
                if (newline != -1 && space > newline) {
                    int width;
                    if ((width = font.measure(text.substring(lineStart, newline))) > maxWidth) {
                        wrappedLines.addElement(text.substring(lineStart, wordEnd - 1));
                        lineStart = wordEnd;
                    }
                    wrappedLines.addElement(text.substring(lineStart, newline));
                    wordEnd = lineStart = newline + 1;
                    newline = text.indexOf("\n", lineStart);
                    continue;
                }
                int width;
                if ((width = font.measure(text.substring(lineStart, space))) > maxWidth) {
                    if (text.indexOf(" ", lineStart) == -1) {
                        for (; font.measure(text.substring(lineStart, space)) > maxWidth; space--) {
                        }
                        wordEnd = space + 1;
                        wrappedLines.addElement(text.substring(lineStart, wordEnd));
                        lineStart = wordEnd;
                        continue;
                    }
                    wrappedLines.addElement(text.substring(lineStart, wordEnd - 1));
                    lineStart = wordEnd;
                    continue;
                }
                wordEnd = space + 1;
            }
        } catch (Exception e) {
        }
    }

    public static void drawText(Graphics graphics, String text, int y, int clipY, int clipH) {
        graphics.setClip(0, clipY, 240, clipH);
        font.drawString(graphics, text, introFlag + 120, y, 1, useFrench);
    }

    public static void drawText(Graphics graphics, String text, int x, int y, int clipY, int clipH) {
        graphics.setClip(0, clipY, 240, clipH);
        font.drawString(graphics, text, x, y, 0, useFrench);
    }

    public static void drawCentered(Graphics graphics, String text, int y) {
        font.drawString(graphics, text, 120, y, 1, useFrench);
    }

    public static void drawLabel(Graphics graphics, String text, int x, int y) {
        drawText(graphics, text, x, y, 0, 320);
    }

    public static void loadTable(String path, short[] dest) {
        DataInputStream stream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(path));
        try {
            short count = stream.readShort();
            for (int i = 0; i < count; i++) {
                dest[i] = stream.readShort();
            }
            stream.close();
        } catch (Exception e) {
        }
    }

    public final void loadStrings(String baseName, int localeId) {
        try {
            localeIndex = (byte) (localeId & 0x7fff);
            String localeCode = localeCodes[localeIndex];
            Object placeholder = null;
            if (localeCode.compareTo("fr-FR") == 0) {
                useFrench = true;
            }
            InputStream resourceAsStream;
            if ((resourceAsStream = this.getClass().getResourceAsStream(
                    new StringBuffer().append(baseName).append(".").append(localeCode).toString())) == null) {
                if (localeCode.compareTo("en-GB") == 0) {
                    localeCode = "en-US";
                } else if (localeCode.compareTo("en-US") == 0) {
                    localeCode = "en-GB";
                }
                resourceAsStream = this.getClass().getResourceAsStream(
                        new StringBuffer().append(baseName).append(".").append(localeCode).toString());
            }
            DataInputStream stream;
            int size;
            resourceBytes = new byte[size = (stream = new DataInputStream(resourceAsStream)).readInt()];
            int read = 0;
            while ((read += stream.read(resourceBytes, read, size - read)) < size) {
            }
            stream.close();
        } catch (Exception e) {
        }
        resourceStream = new DataInputStream(new ByteArrayInputStream(resourceBytes));
    }

    public static String getString(int textIndex) {
        try {
            int unusedA = 0;
            resourceStream.reset();
            resourceStream.skip(textIndex << 2);
            resourceStream.skip(resourceStream.readInt());
            resourceStream.skip(2L);
            String text;
            return text = resourceStream.readUTF();
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("Couldn't find word ").append(textIndex).append(" ").append(e)
                    .toString());
            return null;
        }
    }

    final void checkDemo() {
        demoMode = true;
        String appProperty;
        int hash;
        if ((appProperty = Pool.midlet.getAppProperty("HO-Demo")) != null
                && (hash = appProperty.trim().hashCode()) == 1703977900) {
            demoMode = false;
        }
        if (demoMode) {
            loadBuyUrl();
        }
    }

    static void checkBuyLink() {
        String localeCode = localeCodes[localeIndex];
        try {
            String setup;
            String setupLower = (setup = Pool.midlet.getAppProperty("HO-BuySetup")).toLowerCase();
            buyUrl = Pool.midlet.getAppProperty(new StringBuffer().append("HO-URL-").append(localeCode).toString());
            hasExitLink = buyUrl != null && buyUrl.length() > 0 && setupLower.indexOf("exit") > -1;
            hasMenuLink = buyUrl != null && buyUrl.length() > 0 && setupLower.indexOf("menu") > -1;
        } catch (Exception e) {
        }
        hasBuyButton = hasMenuLink || hasExitLink;
        buyLabel = getString(195);
        String appProperty;
        if ((appProperty = Pool.midlet.getAppProperty(
                new StringBuffer().append("HO-Label-").append(localeCodes[localeIndex]).toString())) != null
                && appProperty.length() > 0) {
            buyLabel = appProperty;
        }
        // Decode \\uXXXX escapes written into the descriptor label
        if (buyLabel.indexOf("\\u") >= 0) {
            StringBuffer sb = new StringBuffer(buyLabel);
            int pos = 0;
            char[] hexDigits = new char[4];
            do {
                if (sb.charAt(pos++) == '\\' && sb.charAt(pos) == 'u') {
                    sb.getChars(pos + 1, pos + 5, hexDigits, 0);
                    sb.setCharAt(pos - 1, (char) Integer.parseInt(new String(hexDigits), 16));
                    sb.delete(pos, pos + 5);
                }
            } while (pos < sb.length());
            buyLabel = sb.toString();
        }
        if (buyLabel.length() > 12) {
            buyLabel = buyLabel.substring(0, 12);
        }
        if (hasBuyButton && hasMenuLink || demoMode) {
            stringFlags[121] = 7;
            return;
        }
        stringFlags[121] = 6;
    }

    private static boolean loadBuyUrl() {
        buyUrl = Pool.midlet.getAppProperty(new StringBuffer().append("HO-URL-").append(localeCodes[localeIndex])
                .toString());
        if (buyUrl == null) {
            buyUrl = "";
        }
        if (buyUrl.length() > 0) {
            return true;
        }
        return false;
    }

    static boolean openBuyLink() {
        boolean opened = false;
        try {
            opened = Pool.midlet.platformRequest(buyUrl);
        } catch (Exception e) {
            Exception cause = e;
            e.printStackTrace();
        }
        return opened;
    }
}
