/*
 * Draws every screen of the game and moves its screen state machine forward, one render call per
 * frame. render reads shared static state in MainGameCanvas (screenState, menuResult, introFlag
 * and the per-menu selections) and fields of the canvas passed in. It draws the branch for the
 * current state, then acts on this frame's key masks, either through canvas.gotoState or by
 * setting screenState directly. drawMenu draws the title and item list, runs the slide transition
 * that resetMenu ends by switching to canvas.pendingEvent, and sets menuResult for the screen code
 * that follows it in the same frame. The loading, splash and logo states load images across
 * several frames and move on by step count or by timer.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance is reused across frames. It keeps the menu label cache and the layout values
 * (contentY, markerX) that drawMenu sets and the screen branches read afterwards.
 */
public final class ScreenRenderer implements GameConstants {

	/**
	 * Number of menu rows shown at once. A menu with more items than this scrolls and shows rows
	 * scrollOffset up to scrollOffset + visibleCount - 1.
	 */
	int visibleCount;
	/**
	 * Index of the first visible menu row. It is reset to 0 on each label rebuild and whenever the
	 * menu fits without scrolling.
	 */
	int scrollOffset;
	/**
	 * Exclusive end of the drawn row range. It equals itemCount unless the menu scrolls, in which
	 * case it is scrollOffset + visibleCount.
	 */
	int itemEnd;
	/**
	 * Number of items, read from MainGameCanvas.stringFlags[menuId] on every drawMenu call.
	 * Screens can therefore change a menu's length by writing stringFlags before they draw it.
	 */
	int itemCount;
	boolean scrollable;
	/**
	 * Scratch label used while rebuilding the cache and while drawing each row.
	 */
	String itemText;
	/**
	 * Cached item labels, eight slots, filled from consecutive string ids that start at menuId.
	 */
	String[] itemLabels;
	/**
	 * Title drawn in the sprite bar above the items. It is an empty string when drawMenu gets
	 * labelId -1.
	 */
	String titleText;
	/**
	 * Key of the cached item list. A change in it or in labelId triggers a label rebuild.
	 */
	int menuId;
	/**
	 * Starts at -99, a value no caller passes, so the first drawMenu call always rebuilds the
	 * cache.
	 */
	int labelId;
	/**
	 * True when itemLabels must be refilled on the next drawMenu call. drawMenu clears it at its
	 * end, and resetMenu sets it when a transition switches screens.
	 */
	boolean needsRebuild;
	/**
	 * Y of the first menu row, written by each drawMenu call. A screen that places content from it
	 * must read it after its own drawMenu call in the same frame.
	 */
	public int contentY;
	/**
	 * Holds the menu row height (item sprite height plus 2), not an x coordinate. The quit screen
	 * uses it to place text three rows below contentY.
	 */
	public int markerX;
	/**
	 * Style numbers for the /bar<n>.png images. They are indexed by frameTick & 3 during loading
	 * and splash, and by the career stage sideD in the match preview.
	 */
	int[] barStyles;
	/**
	 * Style of the bar image last requested, -1 before the first load. loadBarImage compares
	 * against it to skip a reload.
	 */
	public int barIndex;

	public ScreenRenderer()
    {
		visibleCount = 5;
		scrollOffset = 0;
		itemEnd = 0;
		itemCount = 0;
		scrollable = false;
		itemText = "";
		itemLabels = new String[] {
		"", "", "", "", "", "", "", ""
		};
		titleText = "";
		menuId = -1;
		labelId = -99;
		needsRebuild = true;
		contentY = 0;
		markerX = 0;
		barStyles = (new int[] {
		1, 2, 0, 1, 2, 0, 1, 2, 0
		});
		barIndex = -1;
    }

	/**
	 * Runs one frame in three parts: the optional resume overlay, the branch for
	 * MainGameCanvas.screenState, then shared bookkeeping (pending resume, frame counter, demo
	 * timer). Each branch both draws and handles input. Branches that read
	 * MainGameCanvas.menuResult depend on their own drawMenu call having run earlier in the same
	 * frame, because drawMenu resets the value to -1 every time.
	 */
	public final void render(Graphics graphics, MainGameCanvas canvas)
    {
		// Nothing is drawn until the canvas reports itself initialized.
		if(!canvas.initialized)
		    return;
		// paused overlay
		if(canvas.resumeRequested > 0)
		{
		    // While a resume is pending, the overlay message replaces the frame and the state
		    // branch is skipped. It stays that way until a key in the 0x21020 mask (the mask
		    // isFirePressed tests) is pressed. That press is then cleared so the screen underneath
		    // does not also act on it. The slide values are zeroed so the screen reappears without
		    // a transition offset.
		    MainGameCanvas.introFlag = 0;
		    MainGameCanvas.slideOffset = 0;
		    canvas.drawBackground(graphics, 103, 0);
		    // The panel is sized to the message width plus 8 and one line height plus 4. The
		    // message is drawn half a line above y = 160, the vertical middle of the 320-high
		    // screen.
		    MainGameCanvas.drawPanel(graphics, MainGameCanvas.font.measure(MainGameCanvas.getString(113)) + 8, MainGameCanvas.lineHeight + 4, 0, 0);
		    MainGameCanvas.drawText(graphics, MainGameCanvas.getString(113), 160 - (MainGameCanvas.lineHeight >> 1), 0, 320);
		    if((canvas.keysPressed & 0x21020) == 0)
			return;
		    canvas.clearInput();
		}
		switch(MainGameCanvas.screenState)
		{
		// States without a branch draw nothing here, but they still get the bookkeeping that
		// follows the switch.
		default:
		    break;

		// loading, one step per frame
		case 0:
		    // hitStep counts the frames spent in this state. drawLoading sizes its bar from the
		    // value before this frame's increment, and each numbered step below loads one group of
		    // resources. Steps without a branch (1, 5, 7, 8) only advance the bar.
		    drawLoading(graphics, canvas);
		    canvas.hitStep++;
		    // An exception in any step ends this frame's work. hitStep was already incremented, so
		    // the next frame runs the next step and does not retry the failed one.
		    try
		    {
			if(canvas.hitStep == 2)
			{
			    MainGameCanvas.soundManager.setResources(MainGameCanvas.soundResources);
			    MainGameCanvas.soundManager.prefetch();
			    MainGameCanvas.soundManager.setMusicEnabled(false);
			}
			if(canvas.hitStep == 3)
			{
			    canvas.charsImage = Image.createImage("/chrs.png");
			    canvas.frameImage = Image.createImage("/frame.png");
			    // scoreA holds the frame image width. Every tile layout in this class centres or
			    // offsets tiles with it, so it has to be set before any screen draws a tile.
			    MainGameCanvas.scoreA = canvas.frameImage.getWidth();
			}
			if(canvas.hitStep == 4)
			    loadBarImage(canvas, barStyles[MainGameCanvas.frameTick & 3]);
			if(canvas.hitStep == 6)
			{
			    MainGameCanvas.loadTable("/costab.bin", canvas.sinRamp);
			    MainGameCanvas.loadTable("/atan.bin", canvas.angleTable);
			}
			if(canvas.hitStep == 9)
			    loadHudImages(canvas);
			if(canvas.hitStep == 10)
			{
			    canvas.panelImage = Image.createImage("/coins.png");
			    canvas.helpKeysImage = Image.createImage("/helpkeys.png");
			    canvas.dollarImage1 = Image.createImage("/dollar1.png");
			    canvas.dollarImage2 = Image.createImage("/dollar2.png");
			    // These breaks end the frame, so step 10, the collection at step 11 and the setup
			    // at step 12 each run on a separate frame.
			    break;
			}
			if(canvas.hitStep == 11)
			{
			    System.gc();
			    break;
			}
			if(canvas.hitStep == 12)
			{
			    // Step 12 finishes setup. startMatch(true) runs first, then titleHeight is read
			    // from titleImage, which the logo state 37 loaded. The strings for
			    // canvas.languageId are loaded next, and the splash state 31 starts with a
			    // deadline two seconds from now in screenEndTime.
			    canvas.startMatch(true);
			    MainGameCanvas.titleHeight = canvas.titleImage.getHeight();
			    MainGameCanvas.menuTop = 8;
			    canvas.loadStrings("language", canvas.languageId);
			    MainGameCanvas.checkBuyLink();
			    MainGameCanvas.screenState = 31;
			    canvas.screenEndTime = System.currentTimeMillis() + 2000L;
			    System.gc();
			    System.gc();
			    canvas.initScene();
			    System.gc();
			}
			break;
		    }
		    catch(Exception exception)
		    {
			break;
		    }

		// main menu
		case 1:
		    canvas.drawBackground(graphics, 179, 202);
		    // The same condition makes drawMenu paint the buy highlight on row 5 of this screen,
		    // so the list chosen here and the highlight stay matched.
		    if(MainGameCanvas.hasBuyButton && MainGameCanvas.hasMenuLink || MainGameCanvas.demoMode)
			MainGameCanvas.scoreB = drawMenu(canvas, graphics, 78, 79, MainGameCanvas.scoreB, true);
		    else
			MainGameCanvas.scoreB = drawMenu(canvas, graphics, 78, 86, MainGameCanvas.scoreB, true);
		    // Results are acted on only when introFlag is 0, that is, when the menu is not
		    // sliding. Result 16 is drawMenu's back code and leads to the quit confirmation state
		    // 40.
		    if(MainGameCanvas.menuResult >= 0 && MainGameCanvas.introFlag == 0)
		    {
			if(MainGameCanvas.menuResult == 16)
			{
			    canvas.gotoState(40, 0);
			    break;
			}
			switch(MainGameCanvas.menuResult)
			{
			default:
			    break;

			case 0:
			    canvas.gotoState(17, 0);
			    break;

			case 1:
			    canvas.gotoState(33, 0);
			    break;

			case 2:
			    MainGameCanvas.selectionD = 0;
			    canvas.gotoState(5, 0);
			    break;

			case 3:
			    // cheatFlag is set to 1 on the way into the high-score screen, and that screen
			    // clears it again when it goes back.
			    canvas.cheatFlag = 1;
			    canvas.gotoState(3, 0);
			    break;

			case 4:
			    canvas.gotoState(39, 0);
			    break;

			case 5:
			    // Row 5 depends on the build. Demo builds open the buy prompt 28 with showExitNote
			    // set, so its back key returns here. With a menu link, screen 29 opens with
			    // exitFlag set, so back also returns here. Otherwise row 5 leads to the quit
			    // confirmation, like row 6.
			    if(MainGameCanvas.demoMode)
			    {
				canvas.gotoState(28, 0);
				MainGameCanvas.showExitNote = true;
				break;
			    }
			    if(MainGameCanvas.hasMenuLink)
			    {
				MainGameCanvas.exitFlag = true;
				canvas.gotoState(29, 0);
				break;
			    }
			    canvas.gotoState(40, 0);
			    break;

			case 6:
			    canvas.gotoState(40, 0);
			    break;
			}
		    }
		    break;

		// game in progress
		case 2:
		{
		    // lastInputTick keeps last frame's moving flag, and shotCounter is recomputed as 1
		    // when any ball's speed is above 0. Comparing the two finds the single frame on which
		    // motion stops.
		    canvas.drawFrame(graphics);
		    canvas.lastInputTick = MainGameCanvas.shotCounter;
		    MainGameCanvas.shotCounter = 0;
		    for(int ball = 0; ball < canvas.ballCount; ball++)
			if(MainGameCanvas.speedArr[ball] > 0)
			    MainGameCanvas.shotCounter = 1;

		    if(MainGameCanvas.shotCounter > 0)
			canvas.updatePhysics();
		    // While shotCooldown counts down, shotCounter is held at 1. This delays the at-rest
		    // handling by that many frames after the balls have actually stopped.
		    if(MainGameCanvas.shotCounter == 0 && MainGameCanvas.shotCooldown > 0)
		    {
			MainGameCanvas.shotCooldown--;
			MainGameCanvas.shotCounter = 1;
		    }
		    // all balls came to rest
		    if(canvas.lastInputTick == 1 && MainGameCanvas.shotCounter == 0)
		    {
			// This block runs once per shot. runTurnLogic comes first, then the table is prepared
			// for the next shot (balls separated, cue pull set back to -70, potted flags and spin
			// cleared, visible list rebuilt), and then chooseTarget picks a target.
			canvas.lastInputTick = 0;
			SaveManager.runTurnLogic(canvas);
			canvas.lockedFlag = false;
			canvas.separateBalls();
			MainGameCanvas.cuePull = -70;
			MainGameCanvas.labelIndex = -1;
			if(MainGameCanvas.currentTeam == 1 && MainGameCanvas.teamMode == 0)
			    canvas.aiThinkStep = 1;
			for(int ball = 0; ball < MainGameCanvas.maxBalls; ball++)
			    canvas.pottedFlags[ball] = 0;

			MainGameCanvas.spinPower = 0;
			MainGameCanvas.spinBias = 0;
			canvas.buildVisibleList();
			// The check that follows runs only on a human-side turn (team 0, or teamMode 1) of a
			// running game, once the first toast has expired and something was potted. It adds the
			// distance from shotInfo[0..1] to shotInfo[3..4] and from there to ball shotInfo[2],
			// then drops the 16 fraction bits. resetBallFlags is called when the sum is 250 or
			// more, when shotInfo[5] lies outside -60..60, or when shotInfo[6] differs from
			// shotInfo[2]. Legs of 150 and 120, for example, sum to 270 and trigger it.
			SaveManager.chooseTarget(canvas);
			// distances are 16.16 fixed point
			if((MainGameCanvas.currentTeam == 0 || MainGameCanvas.teamMode == 1) && MainGameCanvas.gameOver == 0 && MainGameCanvas.toastEndTime[0] < System.currentTimeMillis() && canvas.pottedFlag > 0
			    && ((MainGameCanvas.distance(canvas.shotInfo[0], canvas.shotInfo[1], canvas.shotInfo[3], canvas.shotInfo[4])
			    + MainGameCanvas.distance(canvas.shotInfo[3], canvas.shotInfo[4], MainGameCanvas.positionXArr[canvas.shotInfo[2]], MainGameCanvas.positionYArr[canvas.shotInfo[2]]) >> 16) >= 250
			    || canvas.shotInfo[5] > 60 || canvas.shotInfo[5] < -60 || canvas.shotInfo[6] != canvas.shotInfo[2]))
			    canvas.resetBallFlags();
			// pottedFlag is cleared after the check, so the next shot starts from 0.
			canvas.pottedFlag = 0;
		    }
		    // stepAi runs while gameOver is 0 or negative, and settingsStore.update only while it
		    // is exactly 0. The HUD is drawn in every case, so the end-of-game overlays below are
		    // drawn on top of it.
		    if(MainGameCanvas.gameOver <= 0)
			canvas.stepAi();
		    if(MainGameCanvas.gameOver == 0)
			canvas.settingsStore.update(canvas);
		    canvas.settingsStore.drawHud(canvas, graphics);
		    // In gameMode 3 the game-over messages and keys are handled here on top of the table.
		    // Any other mode uses the winner banner branch below.
		    if(MainGameCanvas.gameMode == 3)
		    {
			if(MainGameCanvas.gameOver > 0)
			{
			    drawMenu(canvas, graphics, 30, 0, 0, true);
			    if(MainGameCanvas.gameOver == 1)
			    {
				canvas.drawSoftKeys(graphics, 101, 100);
				MainGameCanvas.drawText(graphics, MainGameCanvas.getString(156), 145, 0, 320);
				MainGameCanvas.drawText(graphics, MainGameCanvas.getString(157), 174, 0, 320);
			    }
			    if(MainGameCanvas.gameOver == 2)
			    {
				canvas.drawSoftKeys(graphics, 101, 100);
				MainGameCanvas.drawText(graphics, MainGameCanvas.getString(158), 145, 0, 320);
				MainGameCanvas.drawText(graphics, (new StringBuffer()).append(MainGameCanvas.getString(142)).append(canvas.prizeWon).toString(), 174, 0, 320);
				MainGameCanvas.drawText(graphics, MainGameCanvas.getString(159), 203, 0, 320);
			    }
			    // gameOver values 1 and 2 lead to the same briefing state 23; only the messages
			    // shown above differ.
			    if(isFirePressed(canvas))
			    {
				if(MainGameCanvas.gameOver == 1)
				{
				    canvas.gotoState(23, 0);
				} else
				{
				    canvas.gotoState(23, 0);
				}
			    }
			    // The back mask leaves the game: changeState(1) jumps straight to the main menu,
			    // gameOver is forced to 1 and the menu tune restarts.
			    if((canvas.keysPressed & 0x40000) != 0)
			    {
				canvas.changeState(1);
				MainGameCanvas.gameOver = 1;
				MainGameCanvas.soundManager.playTune(0, -1);
				break;
			    }
			}
		    } else
		    if(MainGameCanvas.gameOver == 1)
		    {
			// The winner banner stays up until winMessageEnd. After that time the result screen 14
			// is entered directly through screenState, with stateX[0] and lastResult cleared so
			// that case 14 pays out exactly once.
			if(canvas.winMessageEnd > System.currentTimeMillis())
			{
			    MainGameCanvas.drawText(graphics, MainGameCanvas.getString(70), 87, 0, 320);
			    // With teamMode 0 and winnerTeam 0, the name shown is string 47 + animationPhase.
			    // In every other case it is teamNames[1 - winnerTeam].
			    if(MainGameCanvas.teamMode == 0 && 1 - MainGameCanvas.winnerTeam == 1)
				MainGameCanvas.drawText(graphics, MainGameCanvas.getString(47 + MainGameCanvas.animationPhase), 116, 0, 320);
			    else
				MainGameCanvas.drawText(graphics, MainGameCanvas.teamNames[1 - MainGameCanvas.winnerTeam], 116, 0, 320);
			    for(int line = 0; line < MainGameCanvas.wrappedLines.size(); line++)
			    {
				MainGameCanvas.currentLine = (String)MainGameCanvas.wrappedLines.elementAt(line);
				MainGameCanvas.drawText(graphics, MainGameCanvas.currentLine, 145 + 29 * line, 0, 320);
			    }
			} else
			{
			    // In local team play, the two tile indices case 14 draws from are refreshed from
			    // teamScores. wheelOffset[2] gets the first index times 240, shifted left 8; index
			    // 2, for example, gives 480 << 8 = 122880.
			    if(canvas.matchFormat == 2 && canvas.multiplayerMode == 0)
			    {
				MainGameCanvas.lastTeamMode = canvas.teamScores[0];
				MainGameCanvas.animationPhase = canvas.teamScores[1];
				MainGameCanvas.wheelOffset[2] = MainGameCanvas.lastTeamMode * 240 << 8;
			    }
			    MainGameCanvas.screenState = 14;
			    canvas.stateX[0] = 0;
			    MainGameCanvas.lastResult = 0;
			}
		    }
		    // Back during play opens the pause menu with resumeFlag set. transitionType 2 at speed
		    // 3900 makes drawMenu slide in over six frames: 3740, 3580, 3420, 3260, 3100, then
		    // 2940, which clamps to 3072 and ends the transition.
		    if((canvas.keysPressed & 0x40000) != 0 && MainGameCanvas.gameOver == 0)
		    {
			MainGameCanvas.screenState = 4;
			MainGameCanvas.introFlag = 0;
			canvas.transitionSpeed = 3900;
			canvas.transitionType = 2;
			canvas.resumeFlag = 1;
		    }
		    break;
		}

		// high scores
		case 3:
		    canvas.drawBackground(graphics, 0, 104);
		    drawMenu(canvas, graphics, 26, 0, 0, false);
		    canvas.settingsStore.drawHighScores(canvas, graphics, canvas.scoreScroll);
		    // pauseTicks must be 0 before a back press counts, so a press that arrives while it is
		    // still counting does not leave at once.
		    if(isBackPressed(canvas) && canvas.pauseTicks == 0)
		    {
			canvas.cheatFlag = 0;
			canvas.gotoState(1, 1);
		    }
		    // Scrolling down is allowed only while showScore is 0, and up only while scoreScroll
		    // is negative, so scoreScroll runs from 0 downwards in steps of 10. The scroll arrows
		    // below use the same two conditions.
		    if((canvas.keysDown & 0x8100) != 0 && canvas.pauseTicks == 0 && canvas.showScore == 0)
			canvas.scoreScroll -= 10;
		    if((canvas.keysDown & 0x2004) != 0 && canvas.pauseTicks == 0 && canvas.scoreScroll < 0)
			canvas.scoreScroll += 10;
		    canvas.drawScrollArrows(graphics, contentY, 320 - GameConstants.LABEL_RECTS[3] - GameConstants.ARROW_RECTS[3], canvas.scoreScroll < 0 ? 1 : 0, canvas.showScore == 0 ? 1 : 0);
		    break;

		// pause menu
		case 4:
		    canvas.drawBackground(graphics, 179, 104);
		    // The switch below uses selectionB, which drawMenu returns as the highlighted row.
		    // menuResult >= 0 only limits the switch to the frame on which fire was pressed, since
		    // back was handled before it.
		    MainGameCanvas.selectionB = drawMenu(canvas, graphics, 108, 109, MainGameCanvas.selectionB, true);
		    if(MainGameCanvas.introFlag == 0)
		    {
			if(MainGameCanvas.menuResult == 16)
			{
			    canvas.gotoState(2, 0);
			    break;
			}
			if(MainGameCanvas.menuResult >= 0)
			    switch(MainGameCanvas.selectionB)
			    {
			    default:
				break;

			    case 0:
				canvas.gotoState(2, 0);
				break;

			    case 1:
				canvas.gotoState(33, 0);
				// cheatOn makes the options screen show its in-game menu and return to pause on
				// back. drawMenu clears it when a type 3 transition arrives at state 4.
				canvas.cheatOn = true;
				break;

			    case 2:
				MainGameCanvas.selectionD = 0;
				canvas.gotoState(5, 0);
				break;

			    case 3:
				canvas.gotoState(34, 0);
				break;
			    }
		    }
		    break;

		// help menu
		case 5:
		    canvas.drawBackground(graphics, 179, 104);
		    // Selection and input here use the local fire/back checks, gated on pauseTicks 0,
		    // rather than menuResult.
		    MainGameCanvas.selectionD = drawMenu(canvas, graphics, 25, 121, MainGameCanvas.selectionD, true);
		    if(canvas.pauseTicks == 0)
		    {
			if(isBackPressed(canvas))
			{
			    // resumeFlag shows that help was opened from the pause menu, so back returns there
			    // instead of to the main menu.
			    if(canvas.resumeFlag > 0)
			    {
				canvas.gotoState(4, 1);
				break;
			    }
			    canvas.gotoState(1, 1);
			    break;
			}
			// Rows 0 to 6 map to the text pages 80 and 6 to 11, and each page returns here on
			// back.
			if(isFirePressed(canvas))
			    switch(MainGameCanvas.selectionD)
			    {
			    default:
				break;

			    case 0:
				canvas.gotoState(80, 0);
				break;

			    case 1:
				canvas.gotoState(6, 0);
				break;

			    case 2:
				canvas.gotoState(7, 0);
				break;

			    case 3:
				canvas.gotoState(8, 0);
				break;

			    case 4:
				canvas.gotoState(9, 0);
				break;

			    case 5:
				canvas.gotoState(10, 0);
				break;

			    case 6:
				canvas.gotoState(11, 0);
				break;
			    }
		    }
		    break;

		// scrolling text pages
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 39:
		case 80:
		{
		    canvas.drawBackground(graphics, 0, 104);
		    // Title label per page: page 11 uses the buy label (-9) or, in demo builds, string
		    // 199; page 80 uses string 121; page 39 string 83; pages 6 to 10 strings 122 to 126.
		    if(MainGameCanvas.screenState == 11)
		    {
			if(!MainGameCanvas.demoMode)
			    drawMenu(canvas, graphics, -9, 0, 0, true);
			else
			    drawMenu(canvas, graphics, 199, 0, 0, true);
		    } else
		    if(MainGameCanvas.screenState == 80)
			drawMenu(canvas, graphics, 121, 0, 0, false);
		    else
		    if(MainGameCanvas.screenState == 39)
			drawMenu(canvas, graphics, 83, 0, 0, false);
		    else
			drawMenu(canvas, graphics, 122 + (MainGameCanvas.screenState - 6), 0, 0, false);
		    canvas.listTop = contentY;
		    // listSpan is the height from the list top down to the soft-key labels, less a 4 px
		    // margin and two arrow heights. Page 6 uses the full 320 instead, with a top that
		    // centres helpKeysImage. Shift binds looser than minus, so an image 200 high gives
		    // (320 - 200) >> 1 = 60.
		    canvas.listSpan = 320 - canvas.listTop - GameConstants.LABEL_RECTS[3] - 4 - GameConstants.ARROW_RECTS[3] * 2;
		    if(MainGameCanvas.screenState == 6)
		    {
			canvas.listTop = 320 - canvas.helpKeysImage.getHeight() >> 1;
			canvas.listSpan = 320;
		    }
		    // listY starts just below the top arrow and moves down one line per wrapped line.
		    // listOrigin keeps the starting value as the top edge for visibility checks.
		    canvas.listY = canvas.listTop + GameConstants.ARROW_RECTS[3] + 2;
		    canvas.listOrigin = canvas.listY;
		    int lineHeight = MainGameCanvas.lineHeight;
		    // 172 is the default, so page 7 gets it without a branch of its own.
		    int textId = 172;
		    if(MainGameCanvas.screenState == 6)
		    {
			textId = 181;
			graphics.drawImage(canvas.helpKeysImage, 4, canvas.listTop + 2, 0);
		    } else
		    if(MainGameCanvas.screenState == 80)
			textId = 171;
		    else
		    if(MainGameCanvas.screenState == 8)
			textId = 173;
		    else
		    if(MainGameCanvas.screenState == 9)
			textId = 174;
		    else
		    if(MainGameCanvas.screenState == 10)
			textId = 175;
		    else
		    if(MainGameCanvas.screenState == 11)
		    {
			if(!MainGameCanvas.demoMode)
			    textId = 198;
			else
			    textId = 200;
		    }
		    // Page text is drawn only when no transition is running. Scrolling, back and the
		    // arrows below still work during a slide.
		    if(canvas.transitionType == 0)
			if(MainGameCanvas.screenState == 6)
			{
			    // Page 6 draws the four strings textId to textId + 3 at offsets read in pairs from
			    // helpKeyOffsets: key k uses entries 2k (x) and 2k + 1 (y).
			    for(int key = 0; key < 4; key++)
				MainGameCanvas.drawText(graphics, MainGameCanvas.getString(textId + key), 8 + GameConstants.helpKeyOffsets[key << 1], canvas.listTop + 2 + GameConstants.helpKeyOffsets[(key << 1) + 1], 0, 320);

			} else
			{
			    MainGameCanvas.drawPanel(graphics, 224, canvas.listSpan - 2, 0, canvas.listY);
			    if(MainGameCanvas.screenState == 39)
				MainGameCanvas.wrapText((String)null, 191, 216);
			    else
				MainGameCanvas.wrapText((String)null, textId, 216);
			    for(int line = 0; line < MainGameCanvas.wrappedLines.size(); line++)
			    {
				// A line is drawn only if its scrolled y lies inside the panel: above listOrigin +
				// listSpan - 2 and no more than one line above listOrigin. listY advances for
				// every line, drawn or not, so after the loop listY - listScroll marks the bottom
				// of the whole text, and the scroll checks below use that.
				if(canvas.listY - MainGameCanvas.listScroll > canvas.listOrigin - lineHeight && canvas.listY - MainGameCanvas.listScroll < canvas.listOrigin + canvas.listSpan - 2)
				{
				    MainGameCanvas.currentLine = (String)MainGameCanvas.wrappedLines.elementAt(line);
				    if(line == 1 && MainGameCanvas.screenState == 39)
					MainGameCanvas.drawText(graphics, (new StringBuffer()).append("V").append(canvas.versionString).toString(), (canvas.listY + 3) - MainGameCanvas.listScroll, canvas.listOrigin + 3, canvas.listSpan - 4 - 3);
				    else
					MainGameCanvas.drawText(graphics, MainGameCanvas.currentLine, (canvas.listY + 3) - MainGameCanvas.listScroll, canvas.listOrigin + 3, canvas.listSpan - 4 - 3);
				}
				canvas.listY += lineHeight;
			    }
			}
		    // Restores the full-screen clip after text drawing.
		    graphics.setClip(0, 0, 240, 320);
		    if(MainGameCanvas.screenState != 6)
		    {
			// Down scrolls by one line while the text still reaches past the window bottom, and up
			// stops at 0. Page 6 never scrolls, because its listY is not advanced.
			if((canvas.keysDown & 0x8100) != 0 && 
			    canvas.listY - MainGameCanvas.listScroll > canvas.listTop + canvas.listSpan)
			    MainGameCanvas.listScroll += MainGameCanvas.lineHeight;
			if((canvas.keysDown & 0x2004) != 0 && MainGameCanvas.listScroll > 0)
			    MainGameCanvas.listScroll -= MainGameCanvas.lineHeight;
		    }
		    if(isBackPressed(canvas) && canvas.pauseTicks == 0)
		    {
			// Page 39 is opened from the main menu, so it returns there. Every other page returns
			// to help.
			if(MainGameCanvas.screenState == 39)
			    canvas.gotoState(1, 1);
			else
			    canvas.gotoState(5, 1);
		    }
		    if(MainGameCanvas.screenState != 6)
			canvas.drawScrollArrows(graphics, canvas.listTop, (320 - GameConstants.LABEL_RECTS[3] - GameConstants.ARROW_RECTS[3] - 2) + 0, MainGameCanvas.listScroll > 0 ? 1 : 0, 
			canvas.listY - MainGameCanvas.listScroll > canvas.listTop + canvas.listSpan ? 1 : 0);
		    break;
		}

		// game mode selection
		case 12:
		    canvas.drawBackground(graphics, 179, 104);
		    // The item count of menu 27 is written before the menu is drawn. Career and local team
		    // play offer only the first three modes, and a remembered choice above 2 is reset to 0
		    // so it cannot point past the shorter list.
		    if(canvas.matchFormat == 2 && canvas.multiplayerMode == 0 || canvas.matchFormat == 1)
		    {
			MainGameCanvas.stringFlags[27] = 3;
			if(MainGameCanvas.scoreC > 2)
			    MainGameCanvas.scoreC = 0;
		    } else
		    {
			MainGameCanvas.stringFlags[27] = 4;
		    }
		    MainGameCanvas.scoreC = drawMenu(canvas, graphics, 20, 27, MainGameCanvas.scoreC, true);
		    if(MainGameCanvas.menuResult >= 0 && MainGameCanvas.introFlag == 0)
		    {
			if(MainGameCanvas.menuResult == 16)
			{
			    // Back returns to the team menu 24 in local team play, otherwise to play mode
			    // selection 17.
			    if(canvas.matchFormat == 2 && canvas.multiplayerMode == 0)
			    {
				canvas.gotoState(24, 1);
				break;
			    }
			    canvas.gotoState(17, 1);
			    break;
			}
			// The row index becomes gameMode. Mode 3 skips the rounds menu: it goes to the
			// briefing 23 once a name is saved, otherwise to name entry 32 first.
			MainGameCanvas.gameMode = MainGameCanvas.scoreC;
			if(MainGameCanvas.gameMode == 3)
			{
			    if(MainGameCanvas.hasSavedName)
			    {
				canvas.gotoState(23, 0);
				break;
			    }
			    canvas.gotoState(32, 0);
			    break;
			}
			canvas.gotoState(21, 0);
		    }
		    break;

		case 13:
		    canvas.drawBackground(graphics, 179, 104);
		    // The chosen row becomes MainGameCanvas.difficulty. A career with a saved name goes
		    // straight to the match preview 19 with wheelOffset[2] set from lastTeamMode, and all
		    // other cases go through name entry 32.
		    MainGameCanvas.selectionI = drawMenu(canvas, graphics, 6, 7, MainGameCanvas.selectionI, true);
		    if(MainGameCanvas.menuResult >= 0 && MainGameCanvas.introFlag == 0)
		    {
			if(MainGameCanvas.menuResult == 16)
			{
			    canvas.gotoState(21, 1);
			    break;
			}
			MainGameCanvas.difficulty = MainGameCanvas.menuResult;
			if(MainGameCanvas.hasSavedName && canvas.matchFormat == 1)
			{
			    canvas.gotoState(19, 0);
			    MainGameCanvas.wheelOffset[2] = MainGameCanvas.lastTeamMode * 240 << 8;
			    break;
			}
			canvas.gotoState(32, 0);
		    }
		    break;

		// round result
		case 14:
		{
		    // cursorY is a flag here, not a position. It is 0 while the match continues, 1 when
		    // the match is over, and 2 when side 0 wins at sideD 5, which stops the career from
		    // moving to a next opponent below. startY places the winner's name below the tiles at
		    // y 53, using the frame width scoreA as tile height.
		    int cursorY = 0;
		    int nextY = MainGameCanvas.lineHeight - 2;
		    int startY = 49 + MainGameCanvas.scoreA + MainGameCanvas.lineHeight;
		    canvas.drawBackground(graphics, 103, 0);
		    drawMenu(canvas, graphics, 70, 0, 0, false);
		    // -1 means not yet chosen. The slot is filled once per result, from lastTeamMode, or
		    // from animationPhase when team 1 won, and the quit path resets it to -1.
		    if(canvas.lastWinnerSlot == -1)
		    {
			canvas.lastWinnerSlot = MainGameCanvas.lastTeamMode;
			if(MainGameCanvas.winnerTeam == 1)
			    canvas.lastWinnerSlot = MainGameCanvas.animationPhase;
		    }
		    // Team format shows the winning side's icons: one centred tile for a single player, or
		    // two tiles placed 4 px either side of x 120 (the left one ends at 116, the right one
		    // starts at 124).
		    if(canvas.matchFormat == 2)
		    {
			if(MainGameCanvas.winnerTeam == 0)
			{
			    if(canvas.playerCount == 2)
			    {
				drawTile(canvas, graphics, canvas.teamScores[0], 240 - MainGameCanvas.scoreA >> 1, 53, true, 240);
			    } else
			    {
				drawTile(canvas, graphics, canvas.teamScores[0], 120 - MainGameCanvas.scoreA - 4, 53, true, 240);
				drawTile(canvas, graphics, canvas.teamScores[2], 124, 53, true, 240);
			    }
			} else
			if(canvas.playerCount < 4)
			{
			    drawTile(canvas, graphics, canvas.teamScores[1], 240 - MainGameCanvas.scoreA >> 1, 53, true, 240);
			} else
			{
			    drawTile(canvas, graphics, canvas.teamScores[1], 120 - MainGameCanvas.scoreA - 4, 53, true, 240);
			    drawTile(canvas, graphics, canvas.teamScores[3], 124, 53, true, 240);
			}
			graphics.setClip(0, 0, 240, 320);
		    } else
		    {
			drawTile(canvas, graphics, canvas.lastWinnerSlot, 240 - MainGameCanvas.scoreA >> 1, 53, true, 240);
		    }
		    if(MainGameCanvas.winnerTeam == 0)
		    {
			if(canvas.matchFormat == 2)
			{
			    if(canvas.playerCount == 2)
				MainGameCanvas.drawText(graphics, MainGameCanvas.teamNames[0], startY, 0, 320);
			    else
				MainGameCanvas.drawText(graphics, (new StringBuffer()).append(MainGameCanvas.teamNames[0]).append(MainGameCanvas.getString(114)).append(MainGameCanvas.playerNames[2]).toString(), startY, 0, 320);
			} else
			{
			    MainGameCanvas.drawText(graphics, MainGameCanvas.teamNames[0], startY, 0, 320);
			}
			canvas.drawFallingSprites(graphics);
		    } else
		    if(canvas.matchFormat == 2)
		    {
			if(canvas.playerCount < 4)
			    MainGameCanvas.drawText(graphics, MainGameCanvas.teamNames[1], startY, 0, 320);
			else
			    MainGameCanvas.drawText(graphics, (new StringBuffer()).append(MainGameCanvas.teamNames[1]).append(MainGameCanvas.getString(114)).append(MainGameCanvas.teamNames[3]).toString(), startY, 0, 320);
		    } else
		    if(MainGameCanvas.teamMode == 0)
			MainGameCanvas.drawText(graphics, MainGameCanvas.getString(47 + canvas.lastWinnerSlot), startY, 0, 320);
		    else
			MainGameCanvas.drawText(graphics, MainGameCanvas.teamNames[1], startY, 0, 320);
		    // The match goes on while frameNumber has not reached matchLength and neither side has
		    // won more than half the frames. With matchLength 5, half is 5 >> 1 = 2, so a third
		    // win ends it. While a transition runs, this branch is taken and the text is hidden.
		    if(MainGameCanvas.frameNumber != MainGameCanvas.matchLength && canvas.roundWins[0] <= MainGameCanvas.matchLength >> 1 && canvas.roundWins[1] <= MainGameCanvas.matchLength >> 1 || canvas.transitionType != 0)
		    {
			if(canvas.transitionType == 0)
			    MainGameCanvas.drawText(graphics, MainGameCanvas.getString(12), startY + nextY * 3, 0, 320);
		    } else
		    {
			// match over
			cursorY = 1;
			if(MainGameCanvas.winnerTeam == 0 && canvas.sideD == 5)
			{
			    MainGameCanvas.drawText(graphics, MainGameCanvas.getString(144), startY + nextY * 1, 0, 320);
			    MainGameCanvas.drawText(graphics, MainGameCanvas.getString(145), startY + nextY * 2, 0, 320);
			    cursorY = 2;
			} else
			{
			    MainGameCanvas.drawText(graphics, MainGameCanvas.getString(11), startY + nextY * 1, 0, 320);
			}
			// lastResult guards the payout, because this screen is drawn every frame. The stake in
			// teamFlags[0] moves from loser to winner once, between the two selected players'
			// balances in local team play, otherwise between the team balances.
			if(MainGameCanvas.lastResult == 0)
			{
			    if(canvas.matchFormat == 2 && canvas.multiplayerMode == 0)
			    {
				MainGameCanvas.playerCash[MainGameCanvas.selectedPlayer[MainGameCanvas.winnerTeam]] += MainGameCanvas.teamFlags[0];
				MainGameCanvas.playerCash[MainGameCanvas.selectedPlayer[1 - MainGameCanvas.winnerTeam]] -= MainGameCanvas.teamFlags[0];
			    } else
			    {
				MainGameCanvas.teamCash[MainGameCanvas.winnerTeam] += MainGameCanvas.teamFlags[0];
				MainGameCanvas.teamCash[1 - MainGameCanvas.winnerTeam] -= MainGameCanvas.teamFlags[0];
			    }
			    // A career win adds a stage bonus of (sideD + 1 + difficulty) * 500. With sideD 2
			    // and difficulty 1 that is 4 * 500 = 2000, the same figure shown below and in the
			    // match preview.
			    if(canvas.matchFormat == 1 && MainGameCanvas.winnerTeam == 0)
			    {
				MainGameCanvas.teamCash[0] += (canvas.sideD + 1 + MainGameCanvas.difficulty) * 500;
			    }
			    MainGameCanvas.lastResult = 1;
			}
			if(MainGameCanvas.winnerTeam == 0)
			{
			    if(MainGameCanvas.teamFlags[0] > 0)
				MainGameCanvas.drawText(graphics, (new StringBuffer()).append(MainGameCanvas.getString(142)).append(MainGameCanvas.teamFlags[0]).toString(), startY + nextY * 3, 0, 320);
			    if(canvas.matchFormat == 1)
			    {
				MainGameCanvas.drawText(graphics, (new StringBuffer()).append(MainGameCanvas.getString(146)).append((canvas.sideD + 1 + MainGameCanvas.difficulty) * 500).toString(), startY + nextY * 4, 0, 320);
				MainGameCanvas.drawText(graphics, (new StringBuffer()).append(MainGameCanvas.getString(147)).append(MainGameCanvas.teamFlags[0] + (canvas.sideD + 1 + MainGameCanvas.difficulty) * 500).toString(), startY + nextY * 5, 0, 320);
			    }
			} else
			if(MainGameCanvas.teamFlags[0] > 0)
			    MainGameCanvas.drawText(graphics, (new StringBuffer()).append(MainGameCanvas.getString(143)).append(MainGameCanvas.teamFlags[0]).toString(), startY + nextY * 3, 0, 320);
			// The running balance teamCash[0] is shown in every format except team play.
			if(canvas.matchFormat != 2)
			    MainGameCanvas.drawText(graphics, (new StringBuffer()).append(MainGameCanvas.getString(148)).append(MainGameCanvas.teamCash[0]).toString(), startY + nextY * 6, 0, 320);
		    }
		    // Continues on the selected row only when it is not back (16) and no slide is running.
		    if(MainGameCanvas.menuResult >= 0 && MainGameCanvas.menuResult != 16 && MainGameCanvas.introFlag == 0)
		    {
			// For the next frame in team format, wheelOffset[2] and the two tile indices are
			// refreshed from teamScores before the round score screen 22 opens.
			if(MainGameCanvas.frameNumber < MainGameCanvas.matchLength && cursorY == 0)
			{
			    if(canvas.matchFormat == 2)
			    {
				MainGameCanvas.wheelOffset[2] = canvas.teamScores[0] * 240 << 8;
				if(canvas.multiplayerMode == 0)
				{
				    MainGameCanvas.lastTeamMode = canvas.teamScores[0];
				    MainGameCanvas.animationPhase = canvas.teamScores[1];
				}
			    }
			    canvas.gotoState(22, 0);
			} else
			if(canvas.matchFormat >= 0)
			{
			    MainGameCanvas.frameNumber = 1;
			    canvas.roundWins[0] = 0;
			    canvas.roundWins[1] = 0;
			    // A career win that is not the final stage (cursorY 2) moves on:
			    // nextOpponent(true), sideD goes up by one, and the match preview opens.
			    // frameNumber and round wins were already reset just above.
			    if(MainGameCanvas.winnerTeam != 1 && cursorY != 2 && canvas.matchFormat != 0 && canvas.matchFormat != 2)
			    {
				MainGameCanvas.nextOpponent(true);
				canvas.sideD++;
				canvas.gotoState(19, 0);
			    } else
			    if(canvas.matchFormat == 2 && canvas.multiplayerMode == 0)
			    {
				// Local team play: each of the ten stored player balances at 0 or below is set to
				// 10 before the teams are saved.
				for(int player = 0; player < 10; player++)
				    if(MainGameCanvas.playerCash[player] <= 0)
					MainGameCanvas.playerCash[player] = 10;

				canvas.settingsStore.syncTeams(canvas, 1);
				canvas.gotoState(15, 0);
			    } else
			    {
				// Other formats: a balance of exactly 0 becomes 10, then the name and a high score
				// with the balance are saved. In a career this branch also restarts the opponent
				// order from the beginning.
				if(MainGameCanvas.teamCash[0] == 0)
				    MainGameCanvas.teamCash[0] = 10;
				canvas.settingsStore.syncName(canvas, 1);
				canvas.settingsStore.addHighScore(canvas, MainGameCanvas.playerNames[0], MainGameCanvas.teamCash[0]);
				if(canvas.matchFormat == 1)
				{
				    MainGameCanvas.animationPhase = 0;
				    MainGameCanvas.nextOpponent(false);
				}
				canvas.gotoState(15, 0);
			    }
			}
			// career progress is saved as bytes
			if(canvas.matchFormat == 1)
			{
			    // The save runs on every confirmed result in a career, including rounds mid-match.
			    // The stake in teamFlags[0] is split into three bytes, lowest first, so values
			    // above 0xFFFFFF lose their top bits. 70000 (0x011170), for example, is stored as
			    // 0x70, 0x11, 0x01.
			    canvas.sideE[0] = canvas.sideD;
			    canvas.sideE[1] = MainGameCanvas.matchLength;
			    canvas.sideE[2] = canvas.roundWins[0];
			    canvas.sideE[3] = canvas.roundWins[1];
			    canvas.sideE[4] = MainGameCanvas.gameMode;
			    canvas.sideE[5] = MainGameCanvas.difficulty;
			    canvas.sideE[6] = (byte)(MainGameCanvas.teamFlags[0] & 0xff);
			    canvas.sideE[7] = (byte)(MainGameCanvas.teamFlags[0] >> 8 & 0xff);
			    canvas.sideE[8] = (byte)(MainGameCanvas.teamFlags[0] >> 16 & 0xff);
			}
		    }
		    break;
		}

		// end of game
		case 15:
		    canvas.drawBackground(graphics, 179, 0);
		    MainGameCanvas.selectionC = drawMenu(canvas, graphics, 16, 100, MainGameCanvas.selectionC, true);
		    if(isFirePressed(canvas))
		    {
			// In a career, either choice clears sideD and the saved stage sideE[0].
			if(canvas.matchFormat == 1)
			{
			    canvas.sideD = 0;
			    canvas.sideE[0] = 0;
			}
			switch(MainGameCanvas.selectionC)
			{
			default:
			    break;

			case 0:
			    canvas.gotoState(1, 0);
			    MainGameCanvas.soundManager.playTune(0, -1);
			    break;

			case 1:
			    // Playing again skips set-up: a career returns to the preview, other formats go to
			    // stake selection 20 with the stake and page flag cleared.
			    if(canvas.matchFormat == 1)
				canvas.gotoState(19, 0);
			    else
				canvas.gotoState(20, 0);
			    MainGameCanvas.teamFlags[0] = 0;
			    canvas.sideB = 0;
			    break;
			}
		    }
		    break;

		// opponent selection
		case 16:
		{
		    // loadSprites runs every frame these tile screens are shown.
		    canvas.loadSprites();
		    canvas.drawBackground(graphics, 179, 104);
		    drawMenu(canvas, graphics, 1, 1, 1, false);
		    int top = contentY;
		    int lineHeight = MainGameCanvas.lineHeight + 2;
		    drawTile(canvas, graphics, MainGameCanvas.lastTeamMode, 8, top, true, 240);
		    drawTile(canvas, graphics, 6, 232 - MainGameCanvas.scoreA, top, true, 240);
		    int nameY = top + MainGameCanvas.scoreA;
		    MainGameCanvas.drawText(graphics, MainGameCanvas.teamNames[0], 8, nameY + 2, 0, 320);
		    MainGameCanvas.drawText(graphics, MainGameCanvas.getString(46), 232 - MainGameCanvas.font.measure(MainGameCanvas.getString(46)), nameY + 2, 0, 320);
		    int boxY = nameY + (MainGameCanvas.lineHeight + 4);
		    // drawWheel returns the possibly changed selection. Writing it back keeps the wheel on
		    // that opponent next frame.
		    MainGameCanvas.animationPhase = drawWheel(canvas, graphics, 8, boxY, 58, MainGameCanvas.animationPhase);
		    boxY += 50;
		    boxY += 4;
		    // The info box fills the space between the wheel strip (50 high, plus a 4 px gap) and
		    // the soft-key labels, less an 8 px margin. It is drawn as three nested rectangles:
		    // border, fill and inner panel.
		    int boxHeight = 320 - boxY - GameConstants.LABEL_RECTS[3] - 8;
		    graphics.setColor(9474192);
		    graphics.fillRect(6, boxY - 1, 227, boxHeight + 2);
		    graphics.setColor(2103361);
		    graphics.fillRect(7, boxY, 225, boxHeight);
		    graphics.setColor(4866688);
		    graphics.fillRect(13, boxY + 6, 213, boxHeight - 12);
		    // Centres three lines in the box. Shift binds looser than minus, so this is (boxHeight
		    // - 3 * lineHeight) >> 1 below boxY.
		    int textY = boxY + (boxHeight - lineHeight * 3 >> 1);
		    MainGameCanvas.drawCentered(graphics, MainGameCanvas.getString(47 + MainGameCanvas.animationPhase), textY);
		    MainGameCanvas.drawCentered(graphics, (new StringBuffer()).append("'").append(MainGameCanvas.getString(57 + MainGameCanvas.animationPhase)).append("'").toString(), textY + lineHeight);
		    MainGameCanvas.drawCentered(graphics, (new StringBuffer()).append("(").append(MainGameCanvas.getString(53 + GameConstants.teamRegions[MainGameCanvas.animationPhase])).append(")").toString(), textY + lineHeight * 2);
		    // difficulty follows the region of the opponent shown, and is updated every frame the
		    // wheel moves.
		    MainGameCanvas.difficulty = GameConstants.teamRegions[MainGameCanvas.animationPhase];
		    if(isFirePressed(canvas))
		    {
			canvas.gotoState(19, 0);
			break;
		    }
		    if(isBackPressed(canvas))
			canvas.gotoState(21, 1);
		    break;
		}

		// play mode selection
		case 17:
		    canvas.drawBackground(graphics, 179, 104);
		    // editingTeam is cleared here so screens 18 and 32 treat later name and picture
		    // choices as the single player's, not a team member's.
		    canvas.editingTeam = false;
		    MainGameCanvas.selectionE = drawMenu(canvas, graphics, 63, 64, MainGameCanvas.selectionE, true);
		    if(MainGameCanvas.menuResult >= 0 && MainGameCanvas.introFlag == 0)
		    {
			if(MainGameCanvas.menuResult == 16)
			{
			    canvas.gotoState(1, 1);
			    break;
			}
			switch(MainGameCanvas.menuResult)
			{
			default:
			    break;

			case 0:
			    // Quick game: format 0 against the computer, starting from stage 0.
			    canvas.gotoState(12, 0);
			    canvas.matchFormat = 0;
			    canvas.multiplayerMode = 0;
			    MainGameCanvas.teamMode = 0;
			    canvas.sideD = 0;
			    break;

			case 1:
			    // Career: format 1. A saved career counts when sideE[0] (stage), sideE[2] or
			    // sideE[3] (round wins) is above 0; without one, the mode menu starts a new
			    // career.
			    canvas.matchFormat = 1;
			    canvas.multiplayerMode = 0;
			    MainGameCanvas.teamMode = 0;
			    canvas.sideD = 0;
			    MainGameCanvas.animationPhase = 0;
			    if(canvas.sideE[2] <= 0 && canvas.sideE[3] <= 0 && canvas.sideE[0] <= 0)
			    {
				canvas.gotoState(12, 0);
				break;
			    }
			    // resume saved career
			    canvas.sideD = canvas.sideE[0];
			    MainGameCanvas.matchLength = canvas.sideE[1];
			    canvas.roundWins[0] = canvas.sideE[2];
			    canvas.roundWins[1] = canvas.sideE[3];
			    MainGameCanvas.gameMode = canvas.sideE[4];
			    MainGameCanvas.difficulty = canvas.sideE[5];
			    MainGameCanvas.teamFlags[0] = canvas.sideE[6];
			    // Rebuilds the stake from the three stored bytes. Each one is read signed, so a
			    // negative value has 256 added: a stored (byte)200 reads as -56 and becomes 200
			    // again.
			    if(MainGameCanvas.teamFlags[0] < 0)
				MainGameCanvas.teamFlags[0] = 256 + MainGameCanvas.teamFlags[0];
			    int middleByte;
			    if((middleByte = canvas.sideE[7]) < 0)
				middleByte = 256 + middleByte;
			    MainGameCanvas.teamFlags[0] += middleByte << 8;
			    int highByte;
			    if((highByte = canvas.sideE[8]) < 0)
				highByte = 256 + highByte;
			    MainGameCanvas.teamFlags[0] += highByte << 16;
			    // frameNumber resumes after the frames already played. A saved score of 2-1 gives
			    // frame 4 and goes to the round score screen 22, while 0-0 with a saved stage goes
			    // to the preview 19.
			    MainGameCanvas.frameNumber = canvas.roundWins[0] + canvas.roundWins[1] + 1;
			    MainGameCanvas.animationPhase = canvas.sideD;
			    if(MainGameCanvas.frameNumber > 1)
			    {
				canvas.gotoState(22, 0);
				break;
			    }
			    canvas.gotoState(19, 0);
			    break;

			case 2:
			    // Team play: format 2 with teamMode 1, continued through the team menu 24.
			    canvas.gotoState(24, 0);
			    canvas.matchFormat = 2;
			    MainGameCanvas.teamMode = 1;
			    canvas.sideD = 0;
			    break;
			}
		    }
		    break;

		// player picture selection
		case 18:
		{
		    canvas.loadSprites();
		    canvas.drawBackground(graphics, 179, 104);
		    drawMenu(canvas, graphics, 69, 1, 1, false);
		    int lineHeight = MainGameCanvas.lineHeight + 2;
		    int tileY = contentY + lineHeight;
		    // Team format edits animationPhase, the icon of the current team player. Otherwise the
		    // wheel edits lastTeamMode, the player's own tile.
		    if(canvas.matchFormat == 2)
			drawTile(canvas, graphics, MainGameCanvas.animationPhase, 240 - MainGameCanvas.scoreA >> 1, tileY, true, 240);
		    else
			drawTile(canvas, graphics, MainGameCanvas.lastTeamMode, 240 - MainGameCanvas.scoreA >> 1, tileY, true, 240);
		    int nameY = tileY + MainGameCanvas.scoreA;
		    nameY += 2;
		    if(canvas.matchFormat == 2)
		    {
			if(canvas.editingTeam)
			{
			    // While editing a team member, the tag is shown only after a slot was picked
			    // (roundFlag 1 or 2) and the slide has ended.
			    if(MainGameCanvas.roundFlag > 0 && MainGameCanvas.introFlag == 0)
				MainGameCanvas.drawCentered(graphics, MainGameCanvas.playerTags[(MainGameCanvas.roundNumber << 1) + (MainGameCanvas.roundFlag - 1)], nameY);
			} else
			{
			    MainGameCanvas.drawCentered(graphics, MainGameCanvas.teamNames[canvas.playerSlot], nameY);
			}
		    } else
		    {
			MainGameCanvas.drawCentered(graphics, MainGameCanvas.teamNames[0], nameY);
		    }
		    int wheelY = nameY + lineHeight + lineHeight;
		    if(canvas.matchFormat == 2)
			MainGameCanvas.animationPhase = drawWheel(canvas, graphics, 0, wheelY, 58, MainGameCanvas.animationPhase);
		    else
			MainGameCanvas.lastTeamMode = drawWheel(canvas, graphics, 0, wheelY, 58, MainGameCanvas.lastTeamMode);
		    if(isFirePressed(canvas))
		    {
			if(canvas.editingTeam)
			{
			    // The icon goes to the slot (roundNumber << 1) + (roundFlag - 1), where roundFlag
			    // 1 is a team's first member and 2 its second. Team 3, member 2, for example, uses
			    // index 7. After the second member, roundFlag and both selections are cleared.
			    MainGameCanvas.playerIcons[(MainGameCanvas.roundNumber << 1) + (MainGameCanvas.roundFlag - 1)] = MainGameCanvas.animationPhase;
			    canvas.gotoState(26, 0);
			    if(MainGameCanvas.roundFlag == 2)
			    {
				MainGameCanvas.roundFlag = 0;
				MainGameCanvas.selectedPlayer[0] = -1;
				MainGameCanvas.selectedPlayer[1] = -1;
			    }
			    break;
			}
			canvas.settingsStore.syncName(canvas, 1);
			MainGameCanvas.hasSavedName = true;
			if(canvas.matchFormat == 0)
			{
			    if(MainGameCanvas.gameMode == 3)
				canvas.gotoState(23, 0);
			    else
				canvas.gotoState(16, 0);
			} else
			if(canvas.matchFormat == 2)
			{
			    // Each confirm stores the shown icon for the current player slot and steps to the
			    // next one. After the last slot the teams are saved and the rounds menu opens, and
			    // playerSlot is stepped back so it still indexes the last player.
			    canvas.teamScores[canvas.playerSlot] = MainGameCanvas.animationPhase;
			    canvas.playerSlot++;
			    if(canvas.playerSlot == canvas.playerCount)
			    {
				canvas.settingsStore.syncTeams(canvas, 1);
				canvas.gotoState(21, 0);
				canvas.playerSlot--;
			    }
			} else
			{
			    canvas.gotoState(19, 0);
			}
		    }
		    if(isBackPressed(canvas))
		    {
			// While editing a team, back returns to name entry. Otherwise it returns to the rounds
			// menu when a name is already saved, or to name entry when it is not.
			if(canvas.editingTeam)
			{
			    canvas.gotoState(32, 1);
			    break;
			}
			if(MainGameCanvas.hasSavedName)
			{
			    canvas.gotoState(21, 1);
			    break;
			}
			canvas.gotoState(32, 1);
		    }
		    break;
		}

		// match preview
		case 19:
		{
		    canvas.loadSprites();
		    // In a career, the bar image follows the stage through barStyles[sideD]. loadBarImage
		    // skips the load when the style is unchanged.
		    if(canvas.matchFormat == 1)
			loadBarImage(canvas, barStyles[canvas.sideD]);
		    if(canvas.matchFormat == 1 && canvas.sideD > 0)
			canvas.drawBackground(graphics, 103, 0);
		    else
			canvas.drawBackground(graphics, 103, 104);
		    drawMenu(canvas, graphics, 68, 1, 1, false);
		    if(canvas.matchFormat == 1)
		    {
			MainGameCanvas.drawCentered(graphics, MainGameCanvas.getString(15), contentY + 4);
			// The stage prize, (sideD + 1 + difficulty) * 500, blinks by showing on odd frames
			// only.
			if((MainGameCanvas.frameTick & 1) == 1)
			    MainGameCanvas.drawCentered(graphics, (new StringBuffer()).append("$").append((canvas.sideD + 1 + MainGameCanvas.difficulty) * 500).toString(), contentY + 4 + MainGameCanvas.lineHeight);
		    }
		    int tileY = contentY + 80;
		    drawTile(canvas, graphics, MainGameCanvas.lastTeamMode, 35, tileY, true, 240);
		    drawTile(canvas, graphics, MainGameCanvas.animationPhase, 205 - MainGameCanvas.scoreA, tileY, true, 240);
		    MainGameCanvas.drawCentered(graphics, (new StringBuffer()).append(MainGameCanvas.teamNames[0]).append(MainGameCanvas.getString(3)).append(MainGameCanvas.getString(47 + MainGameCanvas.animationPhase)).toString(), 214);
		    if(canvas.matchFormat == 1)
		    {
			int infoY = 214 + MainGameCanvas.lineHeight;
			MainGameCanvas.drawCentered(graphics, (new StringBuffer()).append(MainGameCanvas.getString(220)).append(" : ").toString(), infoY);
			MainGameCanvas.drawCentered(graphics, MainGameCanvas.getString(221 + barStyles[canvas.sideD]), infoY + MainGameCanvas.lineHeight);
		    }
		    if(isBackPressed(canvas))
		    {
			if(canvas.matchFormat == 0)
			{
			    canvas.gotoState(16, 1);
			    break;
			}
			// In a career only stage 0 can go back, to the menu 13. Later stages ignore back.
			if(canvas.matchFormat == 1)
			{
			    if(canvas.sideD == 0)
				canvas.gotoState(13, 1);
			    break;
			}
			canvas.gotoState(18, 1);
			break;
		    }
		    if(isFirePressed(canvas))
		    {
			canvas.sideB = 0;
			// tipIndex takes frameTick & 3, so one of four tip strings (128 to 131) is shown on
			// the stake screen.
			canvas.tipIndex = MainGameCanvas.frameTick & 3;
			MainGameCanvas.teamFlags[0] = 0;
			canvas.gotoState(20, 0);
		    }
		    break;
		}

		// stake selection
		case 20:
		{
		    canvas.loadSprites();
		    if(canvas.sideB == 0)
			canvas.drawBackground(graphics, 101, 100);
		    else
			canvas.drawBackground(graphics, 103, 0);
		    drawMenu(canvas, graphics, 187, 1, 1, false);
		    int top = contentY;
		    int lineHeight = MainGameCanvas.lineHeight + 2;
		    // remaining is the balance left after the current stake.
		    int remaining = MainGameCanvas.teamCash[0] - MainGameCanvas.teamFlags[0];
		    if(canvas.matchFormat == 2 && canvas.multiplayerMode == 0)
		    {
			// In local team play, stakeSide is chosen once (0 means not yet chosen). It becomes 2
			// when player 0's balance minus the stake exceeds player 1's, and remaining then
			// follows player 1. With balances 500 and 300 and no stake yet, side 2 is chosen and
			// remaining is 300.
			if(MainGameCanvas.stakeSide == 0)
			{
			    MainGameCanvas.stakeSide = 1;
			    if(MainGameCanvas.playerCash[MainGameCanvas.selectedPlayer[0]] - MainGameCanvas.teamFlags[0] > MainGameCanvas.playerCash[MainGameCanvas.selectedPlayer[1]])
				MainGameCanvas.stakeSide = 2;
			}
			if(MainGameCanvas.stakeSide == 2)
			    remaining = MainGameCanvas.playerCash[MainGameCanvas.selectedPlayer[1]] - MainGameCanvas.teamFlags[0];
			else
			    remaining = MainGameCanvas.playerCash[MainGameCanvas.selectedPlayer[0]] - MainGameCanvas.teamFlags[0];
		    }
		    drawTile(canvas, graphics, MainGameCanvas.animationPhase, 240 - MainGameCanvas.scoreA >> 1, top, true, 240);
		    int nameY = top + MainGameCanvas.scoreA;
		    if(canvas.matchFormat == 2 && canvas.multiplayerMode == 0)
			MainGameCanvas.drawCentered(graphics, (new StringBuffer()).append(MainGameCanvas.playerNames[1]).append(" :").toString(), nameY + 2);
		    else
			MainGameCanvas.drawCentered(graphics, (new StringBuffer()).append(MainGameCanvas.getString(47 + MainGameCanvas.animationPhase)).append(" :").toString(), nameY + 2);
		    int textY = nameY + (MainGameCanvas.lineHeight + 4);
		    // sideB 0 is the tip page. A press in the 0x21020 mask turns to the stake page, and
		    // back skips straight to the coin toss.
		    if(canvas.sideB == 0)
		    {
			MainGameCanvas.wrapText((String)null, 128 + canvas.tipIndex, 216);
			MainGameCanvas.drawPanel(graphics, 231, MainGameCanvas.wrappedLines.size() * lineHeight, 0, textY);
			textY += 2;
			for(int line = 0; line < MainGameCanvas.wrappedLines.size(); line++)
			{
			    MainGameCanvas.currentLine = (String)MainGameCanvas.wrappedLines.elementAt(line);
			    if(line == 0)
				MainGameCanvas.drawText(graphics, (new StringBuffer()).append(MainGameCanvas.currentLine).append(" ").append(MainGameCanvas.teamNames[0]).append(" !").toString(), 12, textY, 0, 320);
			    else
				MainGameCanvas.drawText(graphics, MainGameCanvas.currentLine, 12, textY + lineHeight * line, 0, 320);
			}
			if((canvas.keysPressed & 0x21020) != 0)
			    canvas.sideB = 1;
			if(isBackPressed(canvas))
			    canvas.gotoState(30, 0);
			break;
		    }
		    MainGameCanvas.wrapText((String)null, 132, 220);
		    MainGameCanvas.drawPanel(graphics, 231, (MainGameCanvas.wrappedLines.size() + 2) * lineHeight, 0, textY);
		    textY += 2;
		    int line;
		    for(line = 0; line < MainGameCanvas.wrappedLines.size(); line++)
		    {
			MainGameCanvas.currentLine = (String)MainGameCanvas.wrappedLines.elementAt(line);
			MainGameCanvas.drawText(graphics, MainGameCanvas.currentLine, 12, textY + lineHeight * line, 0, 320);
		    }
		    MainGameCanvas.font.drawString(graphics, (new StringBuffer()).append(MainGameCanvas.getString(134)).append(" $").append(MainGameCanvas.teamFlags[0]).toString(), 12, textY + lineHeight * line, 0, MainGameCanvas.useFrench);
		    line++;
		    MainGameCanvas.font.drawString(graphics, (new StringBuffer()).append(MainGameCanvas.getString(133)).append(" $").append(remaining).toString(), 12, textY + lineHeight * line, 0, MainGameCanvas.useFrench);
		    // The scroll arrows sit one line below the panel, which holds the wrapped lines plus
		    // the two amount lines. Up shows while there is money left to add, down while the
		    // stake is above 0.
		    int arrowY = textY + (MainGameCanvas.wrappedLines.size() + 2) * lineHeight + lineHeight;
		    canvas.drawScrollArrows(graphics, arrowY, arrowY + GameConstants.ARROW_RECTS[3] + 2, remaining > 0 ? 1 : 0, MainGameCanvas.teamFlags[0] > 0 ? 1 : 0);
		    // key repeat after a short delay
		    canvas.repeatTicks++;
		    // Holding a key changes the stake by 10 on the first frame, then on every frame after
		    // the eighth. A held key therefore changes it at repeatTicks 1, 9, 10, 11 and so on.
		    if((canvas.keysDown & 0x2004) != 0 && remaining > 0 && (canvas.repeatTicks == 1 || canvas.repeatTicks > 8))
			MainGameCanvas.teamFlags[0] += 10;
		    if((canvas.keysDown & 0x8100) != 0 && MainGameCanvas.teamFlags[0] > 0 && (canvas.repeatTicks == 1 || canvas.repeatTicks > 8))
			MainGameCanvas.teamFlags[0] -= 10;
		    // keysDown & ~0 is keysDown itself, so the counter resets only when no key at all is
		    // held.
		    if((canvas.keysDown & ~0) == 0)
			canvas.repeatTicks = 0;
		    if(isFirePressed(canvas))
			canvas.gotoState(30, 0);
		    break;
		}

		// number of rounds
		case 21:
		    canvas.drawBackground(graphics, 179, 104);
		    MainGameCanvas.roundsChoice = drawMenu(canvas, graphics, 135, 136, MainGameCanvas.roundsChoice, true);
		    // Only odd match lengths are offered: row 0 gives 1 frame, row 1 gives 3, row 2 gives
		    // 5. The frame number and round wins are reset every frame this menu shows.
		    MainGameCanvas.matchLength = MainGameCanvas.roundsChoice * 2 + 1;
		    MainGameCanvas.frameNumber = 1;
		    canvas.roundWins[0] = 0;
		    canvas.roundWins[1] = 0;
		    if(isFirePressed(canvas))
		    {
			if(canvas.matchFormat == 0)
			{
			    if(MainGameCanvas.hasSavedName)
			    {
				canvas.gotoState(16, 0);
				break;
			    }
			    canvas.gotoState(32, 0);
			    break;
			}
			if(canvas.matchFormat == 1)
			{
			    canvas.gotoState(13, 0);
			    break;
			}
			// Local team play clears both team selections before the team selection screen. Other
			// team cases stay on this screen.
			if(canvas.multiplayerMode == 0)
			{
			    MainGameCanvas.selectedPlayer[0] = -1;
			    MainGameCanvas.selectedPlayer[1] = -1;
			    canvas.gotoState(26, 0);
			}
			break;
		    }
		    if(isBackPressed(canvas))
			canvas.gotoState(12, 1);
		    break;

		// round score
		case 22:
		{
		    canvas.loadSprites();
		    canvas.drawBackground(graphics, 103, 0);
		    drawMenu(canvas, graphics, 141, 1, 0, false);
		    int tileY = contentY + 64;
		    drawTile(canvas, graphics, MainGameCanvas.lastTeamMode, 35, tileY, true, 240);
		    drawTile(canvas, graphics, MainGameCanvas.animationPhase, 205 - MainGameCanvas.scoreA, tileY, true, 240);
		    int scoreY = tileY + MainGameCanvas.scoreA;
		    scoreY += 4;
		    // Each score is centred under its tile: x = tile x + (scoreA - text width) >> 1.
		    MainGameCanvas.drawText(graphics, (new StringBuffer()).append("").append(canvas.roundWins[0]).toString(),
			35 + (MainGameCanvas.scoreA - MainGameCanvas.font.measure((new StringBuffer()).append("").append(canvas.roundWins[0]).toString()) >> 1), scoreY, 0, 320);
		    MainGameCanvas.drawText(graphics, (new StringBuffer()).append("").append(canvas.roundWins[1]).toString(),
			205 - MainGameCanvas.scoreA + (MainGameCanvas.scoreA - MainGameCanvas.font.measure((new StringBuffer()).append("").append(canvas.roundWins[1]).toString()) >> 1), scoreY, 0, 320);
		    MainGameCanvas.drawText(graphics, MainGameCanvas.teamNames[0], 35, 216, 0, 320);
		    MainGameCanvas.drawText(graphics, MainGameCanvas.getString(47 + MainGameCanvas.animationPhase), 205 - MainGameCanvas.font.measure(MainGameCanvas.getString(47 + MainGameCanvas.animationPhase)), 216, 0, 320);
		    if(isFirePressed(canvas))
		    {
			// the other side breaks next
			MainGameCanvas.currentTeam = 1 - MainGameCanvas.currentTeam;
			// startMatch(true) runs between the two assignments, so currentTeam is set again from
			// breakingTeam afterwards, whatever startMatch left in it.
			canvas.breakingTeam = MainGameCanvas.currentTeam;
			canvas.startMatch(true);
			MainGameCanvas.currentTeam = canvas.breakingTeam;
			// When team 1 breaks outside teamMode 1, simpleShot, ballInHand, turnTimer and
			// aiThinkStep get the same values the coin toss uses when side 1 wins it with teamMode
			// 0.
			if(MainGameCanvas.currentTeam == 1 && MainGameCanvas.teamMode != 1)
			{
			    canvas.simpleShot = 1;
			    MainGameCanvas.ballInHand = 0;
			    canvas.turnTimer = 0;
			    canvas.aiThinkStep = 1;
			}
			canvas.changeState(2);
			MainGameCanvas.frameNumber++;
		    }
		    break;
		}

		// challenge briefing
		case 23:
		{
		    int lineHeight = MainGameCanvas.lineHeight;
		    // Briefing strings indexed by ballRound. CHALLENGE_PRIZES uses the same index, so
		    // ballRound stays within the six entries here.
		    int[] stageTexts = {154, 155, 150, 151, 152, 153};
		    canvas.drawBackground(graphics, 179, 104);
		    drawMenu(canvas, graphics, 149, 0, 0, true);
		    int top = contentY;
		    MainGameCanvas.wrapText((String)null, stageTexts[canvas.ballRound], 224);
		    // The prize line shows on 4 frames out of every 8.
		    if((MainGameCanvas.frameTick & 7) < 4)
			MainGameCanvas.drawText(graphics, (new StringBuffer()).append(MainGameCanvas.getString(160)).append(GameConstants.CHALLENGE_PRIZES[canvas.ballRound]).toString(), top, 0, 320);
		    int textY = top + lineHeight * 2;
		    for(int line = 0; line < MainGameCanvas.wrappedLines.size(); line++)
		    {
			MainGameCanvas.currentLine = (String)MainGameCanvas.wrappedLines.elementAt(line);
			MainGameCanvas.drawText(graphics, MainGameCanvas.currentLine, textY + line * lineHeight, 0, 320);
		    }
		    if(MainGameCanvas.menuResult >= 0 && MainGameCanvas.introFlag == 0)
		    {
			if(MainGameCanvas.menuResult == 16)
			{
			    canvas.gotoState(12, 1);
			    break;
			}
			switch(MainGameCanvas.menuResult)
			{
			default:
			    break;

			case 0:
			    canvas.startMatch(true);
			    canvas.challengeScore = 0;
			    MainGameCanvas.ballInHand = 0;
			    canvas.challengeShots = 0;
			    canvas.changeState(2);
			    // Rounds 3 and 4 start with cameraAngle 1024, all other rounds with 0.
			    if(canvas.ballRound != 3 && canvas.ballRound != 4)
				MainGameCanvas.cameraAngle = 0;
			    else
				MainGameCanvas.cameraAngle = 1024;
			    canvas.pendingAngle = 0;
			    MainGameCanvas.soundManager.stopTune();
			    break;
			}
		    }
		    break;
		}

		case 24:
		    canvas.drawBackground(graphics, 179, 104);
		    MainGameCanvas.teamMenuChoice = drawMenu(canvas, graphics, 161, 162, MainGameCanvas.teamMenuChoice, true);
		    if(MainGameCanvas.menuResult >= 0 && MainGameCanvas.introFlag == 0)
		    {
			if(MainGameCanvas.menuResult == 16)
			{
			    canvas.gotoState(17, 1);
			    break;
			}
			switch(MainGameCanvas.menuResult)
			{
			default:
			    break;

			case 0:
			    // Only row 0 is handled: local team play (multiplayerMode 0) with difficulty 0,
			    // continuing to the mode menu.
			    canvas.multiplayerMode = 0;
			    canvas.gotoState(12, 0);
			    MainGameCanvas.difficulty = 0;
			    break;
			}
		    }
		    break;

		// team selection, "#" marks an empty slot
		case 26:
		{
		    // Five teams (roundNumber 0 to 4) each own two tag slots, 2n and 2n + 1. "#" marks an
		    // empty slot. emptySlot records whether the highlighted team's first slot is empty, so
		    // a confirm opens name entry instead of selecting the team.
		    int emptySlot = 0;
		    canvas.editingTeam = true;
		    canvas.matchFormat = 2;
		    canvas.multiplayerMode = 0;
		    MainGameCanvas.teamMode = 1;
		    // With cheatFlag 1 this is the team editor. The background depends on whether a delete
		    // is pending (labelKind 1), on the team's first slot, and on whether a member is being
		    // named.
		    if(canvas.cheatFlag == 1)
		    {
			if(canvas.labelKind == 1)
			{
			    canvas.drawBackground(graphics, 101, 100);
			} else
			if(MainGameCanvas.playerTags[MainGameCanvas.roundNumber << 1].compareTo("#") != 0 && MainGameCanvas.roundFlag != 1)
			{
			    canvas.drawBackground(graphics, 115, 104);
			} else
			{
			    if(MainGameCanvas.roundFlag == 1)
				canvas.drawBackground(graphics, 168, 169);
			    else
				canvas.drawBackground(graphics, 168, 104);
			    emptySlot = 1;
			}
		    } else
		    if(MainGameCanvas.playerTags[MainGameCanvas.roundNumber << 1].compareTo("#") == 0)
		    {
			canvas.drawBackground(graphics, 168, 104);
			emptySlot = 1;
		    } else
		    if(MainGameCanvas.roundFlag == 1)
			canvas.drawBackground(graphics, 168, 169);
		    else
			canvas.drawBackground(graphics, 179, 104);
		    if(canvas.cheatFlag == 1)
			drawMenu(canvas, graphics, 94, 0, 0, false);
		    else
		    if(MainGameCanvas.selectedPlayer[0] == -1)
			drawMenu(canvas, graphics, 166, 0, 0, false);
		    else
		    {
			drawMenu(canvas, graphics, 170, 0, 0, false);
			// Once a first team is chosen, the highlight moves off it automatically, so the same
			// team cannot be picked twice.
			if(MainGameCanvas.selectedPlayer[0] == MainGameCanvas.roundNumber << 1)
			{
			    MainGameCanvas.roundNumber++;
			    if(MainGameCanvas.roundNumber > 4)
				MainGameCanvas.roundNumber = 0;
			}
		    }
		    SaveManager.drawTeamList(canvas, graphics, MainGameCanvas.roundNumber);
		    if(canvas.labelKind == 1)
		    {
			// The delete warning is a red bar two lines above the soft-key labels.
			int noteY = 320 - GameConstants.LABEL_RECTS[3] - 2 - MainGameCanvas.lineHeight - MainGameCanvas.lineHeight;
			graphics.setColor(0xff0000);
			graphics.fillRect(0, noteY, 240, MainGameCanvas.lineHeight);
			MainGameCanvas.drawText(graphics, MainGameCanvas.getString(116), noteY, 0, 320);
		    }
		    // Down moves to the next team, wrapping 4 to 0, and skips the team already chosen.
		    // With team 2 chosen (selectedPlayer[0] = 4), going down from team 1 lands on team 3.
		    // Any move cancels a pending delete.
		    if((canvas.keysPressed & 0x8100) != 0 && canvas.pauseTicks == 0 && 
			MainGameCanvas.roundFlag == 0)
		    {
			MainGameCanvas.roundNumber++;
			if(MainGameCanvas.roundNumber > 4)
			    MainGameCanvas.roundNumber = 0;
			if(MainGameCanvas.selectedPlayer[0] == MainGameCanvas.roundNumber << 1)
			    MainGameCanvas.roundNumber++;
			if(MainGameCanvas.roundNumber > 4)
			    MainGameCanvas.roundNumber = 0;
			canvas.labelKind = 0;
		    }
		    if((canvas.keysPressed & 0x2004) != 0 && canvas.pauseTicks == 0 && 
			MainGameCanvas.roundFlag == 0)
		    {
			MainGameCanvas.roundNumber--;
			if(MainGameCanvas.roundNumber < 0)
			    MainGameCanvas.roundNumber = 4;
			if(MainGameCanvas.selectedPlayer[0] == MainGameCanvas.roundNumber << 1)
			    MainGameCanvas.roundNumber--;
			if(MainGameCanvas.roundNumber < 0)
			    MainGameCanvas.roundNumber = 4;
			canvas.labelKind = 0;
		    }
		    if((canvas.keysPressed & 0x21020) != 0)
		    {
			if(canvas.cheatFlag == 1)
			{
			    // In the editor, a first confirm on a named team asks for deletion (labelKind 1),
			    // and a second confirm clears both tags and resets the team's first balance to
			    // 100.
			    if(canvas.labelKind == 1)
			    {
				MainGameCanvas.playerTags[MainGameCanvas.roundNumber << 1] = "#";
				MainGameCanvas.playerTags[(MainGameCanvas.roundNumber << 1) + 1] = "#";
				MainGameCanvas.playerCash[MainGameCanvas.roundNumber << 1] = 100;
				canvas.labelKind = 0;
				break;
			    }
			    if(MainGameCanvas.playerTags[MainGameCanvas.roundNumber << 1].compareTo("#") != 0 && 
				MainGameCanvas.roundFlag == 0)
			    {
				canvas.labelKind = 1;
				break;
			    }
			}
			// A named team is selected here: the first confirm stores its first slot index, the
			// second builds the match line-up.
			if(emptySlot != 1 && MainGameCanvas.roundFlag != 1)
			{
			    if(MainGameCanvas.selectedPlayer[0] == -1)
			    {
				MainGameCanvas.selectedPlayer[0] = MainGameCanvas.roundNumber << 1;
			    } else
			    {
				// Names and icons are ordered first member of team A, first of team B, then any
				// second members. Two full teams give playerCount 4 with names A1, B1, A2, B2, and
				// this is the order the result screen uses for each side.
				MainGameCanvas.selectedPlayer[1] = MainGameCanvas.roundNumber << 1;
				canvas.playerCount = 2;
				MainGameCanvas.playerNames[0] = MainGameCanvas.playerTags[MainGameCanvas.selectedPlayer[0]];
				MainGameCanvas.playerNames[1] = MainGameCanvas.playerTags[MainGameCanvas.selectedPlayer[1]];
				canvas.teamScores[0] = MainGameCanvas.playerIcons[MainGameCanvas.selectedPlayer[0]];
				canvas.teamScores[1] = MainGameCanvas.playerIcons[MainGameCanvas.selectedPlayer[1]];
				if(MainGameCanvas.playerTags[MainGameCanvas.selectedPlayer[0] + 1].compareTo("#") != 0)
				{
				    MainGameCanvas.playerNames[canvas.playerCount] = MainGameCanvas.playerTags[MainGameCanvas.selectedPlayer[0] + 1];
				    canvas.teamScores[canvas.playerCount] = MainGameCanvas.playerIcons[MainGameCanvas.selectedPlayer[0] + 1];
				    canvas.playerCount++;
				}
				if(MainGameCanvas.playerTags[MainGameCanvas.selectedPlayer[1] + 1].compareTo("#") != 0)
				{
				    MainGameCanvas.playerNames[canvas.playerCount] = MainGameCanvas.playerTags[MainGameCanvas.selectedPlayer[1] + 1];
				    canvas.teamScores[canvas.playerCount] = MainGameCanvas.playerIcons[MainGameCanvas.selectedPlayer[1] + 1];
				    canvas.playerCount++;
				}
				// Copies all four name slots, so any slot past playerCount keeps whatever
				// playerNames held.
				for(int slot = 0; slot < 4; slot++)
				    MainGameCanvas.teamNames[slot] = MainGameCanvas.playerNames[slot];
				MainGameCanvas.lastTeamMode = canvas.teamScores[0];
				MainGameCanvas.animationPhase = canvas.teamScores[1];
				MainGameCanvas.wheelOffset[2] = MainGameCanvas.lastTeamMode * 240 << 8;
				canvas.gotoState(20, 0);
				MainGameCanvas.teamFlags[0] = 0;
				canvas.sideB = 0;
				canvas.settingsStore.syncTeams(canvas, 1);
			    }
			} else
			{
			    // An empty team, or a team whose first member was just named, goes to name entry.
			    // roundFlag counts up to say which member is being named.
			    canvas.gotoState(32, 0);
			    MainGameCanvas.roundFlag++;
			}
		    }
		    if(isBackPressed(canvas))
		    {
			// In the editor, back leaves only when nothing is pending, saving the teams. Outside
			// it, back leaves for the mode menu only before a first team is chosen. In every case
			// the pick and the pending states are cleared.
			if(canvas.cheatFlag == 1)
			{
			    if(MainGameCanvas.roundFlag == 0 && canvas.labelKind == 0)
			    {
				canvas.gotoState(33, 1);
				canvas.cheatFlag = 0;
				canvas.settingsStore.syncTeams(canvas, 1);
			    }
			} else
			if(MainGameCanvas.selectedPlayer[0] == -1 && 
			    MainGameCanvas.roundFlag == 0)
			{
			    canvas.gotoState(12, 1);
			}
			MainGameCanvas.roundFlag = 0;
			MainGameCanvas.selectedPlayer[0] = -1;
			MainGameCanvas.selectedPlayer[1] = -1;
			canvas.labelKind = 0;
		    }
		    if(MainGameCanvas.roundFlag == 0)
			canvas.drawScrollArrows(graphics, 320 - GameConstants.ARROW_RECTS[3] * 2 - 3, 320 - GameConstants.ARROW_RECTS[3] - 1, 1, 1);
		    break;
		}

		// sound on/off at start
		case 27:
		    canvas.drawBackground(graphics, 179, 0);
		    // A choice applies only once pauseTicks has reached 0. Sound settings are set on the
		    // first confirm, and the move to the main menu waits for introFlag 0.
		    MainGameCanvas.selectionC = drawMenu(canvas, graphics, 0, 101, MainGameCanvas.selectionC, true);
		    if(MainGameCanvas.menuResult >= 0 && MainGameCanvas.menuResult != 16 && canvas.pauseTicks == 0)
		    {
			switch(MainGameCanvas.selectionC)
			{
			default:
			    break;

			case 0:
			    MainGameCanvas.soundOn = 1;
			    MainGameCanvas.soundManager.setMusicEnabled(true);
			    MainGameCanvas.soundManager.setSoundEnabled(true);
			    MainGameCanvas.soundManager.playTune(0, -1);
			    break;

			case 1:
			    MainGameCanvas.soundOn = 0;
			    MainGameCanvas.soundManager.setMusicEnabled(false);
			    MainGameCanvas.soundManager.setSoundEnabled(false);
			    break;
			}
			if(MainGameCanvas.introFlag == 0)
			    canvas.gotoState(1, 0);
		    }
		    break;

		case 28:
		{
		    // -1 gives an empty title. The call also sets contentY for the prompt text.
		    drawMenu(canvas, graphics, -1, 0, 0, false);
		    if(MainGameCanvas.showExitNote)
			canvas.drawBackground(graphics, 201, 104);
		    else
			canvas.drawBackground(graphics, 201, 202);
		    drawPromptList(canvas, graphics, 193, contentY);
		    // A press in the 0x21020 mask opens the buy link and ends the MIDlet.
		    if((canvas.keysPressed & 0x21020) != 0)
		    {
			MainGameCanvas.openBuyLink();
			Pool.midlet.notifyDestroyed();
		    }
		    if(isBackPressed(canvas))
		    {
			// Back returns to the main menu when the prompt came from there (showExitNote).
			// Otherwise it goes to the exit logo 38 with a two-second timer.
			if(MainGameCanvas.showExitNote)
			{
			    canvas.gotoState(1, 1);
			    MainGameCanvas.showExitNote = false;
			} else
			{
			    MainGameCanvas.screenState = 38;
			}
			canvas.screenEndTime = System.currentTimeMillis() + 2000L;
		    }
		    break;
		}

		case 29:
		{
		    if(MainGameCanvas.exitFlag)
			canvas.drawBackground(graphics, 101, 100);
		    else
			canvas.drawBackground(graphics, 195, 202);
		    drawMenu(canvas, graphics, -9, 0, 0, true);
		    if(MainGameCanvas.hasMenuLink)
			MainGameCanvas.wrapText((String)null, 194, 232);
		    else
			MainGameCanvas.wrapText((String)null, 203, 232);
		    // When timeoutAt is set, the text is hidden and the screen goes to the exit logo once
		    // that time passes.
		    if(MainGameCanvas.timeoutAt > 0L)
		    {
			if(System.currentTimeMillis() > MainGameCanvas.timeoutAt)
			{
			    MainGameCanvas.screenState = 38;
			    canvas.screenEndTime = System.currentTimeMillis() + 2000L;
			}
		    } else
		    {
			for(int line = 0; line < MainGameCanvas.wrappedLines.size(); line++)
			{
			    MainGameCanvas.currentLine = (String)MainGameCanvas.wrappedLines.elementAt(line);
			    // Centres the wrapped lines around y 160 in 12 px steps. Four lines start at 160 -
			    // 2 * 12 = 136.
			    MainGameCanvas.drawText(graphics, MainGameCanvas.currentLine, 160 - (MainGameCanvas.wrappedLines.size() / 2) * 12 + line * 12, 0, 320);
			}

		    }
		    if((canvas.keysPressed & 0x21020) != 0)
		    {
			if(MainGameCanvas.hasMenuLink)
			{
			    MainGameCanvas.openBuyLink();
			    Pool.midlet.notifyDestroyed();
			} else
			if(MainGameCanvas.timeoutAt > 0L)
			{
			    MainGameCanvas.timeoutAt = 0L;
			    canvas.repeatTicks = 1;
			    MainGameCanvas.openBuyLink();
			    Pool.midlet.notifyDestroyed();
			} else
			{
			    MainGameCanvas.openBuyLink();
			    Pool.midlet.notifyDestroyed();
			}
		    }
		    // Back returns to the main menu when this screen came from there (exitFlag). Otherwise
		    // it goes to the exit logo with a two-second timer.
		    if((canvas.keysPressed & 0x40000) != 0)
		    {
			if(MainGameCanvas.exitFlag)
			{
			    MainGameCanvas.screenState = 1;
			    MainGameCanvas.exitFlag = false;
			    break;
			}
			MainGameCanvas.screenState = 38;
			canvas.screenEndTime = System.currentTimeMillis() + 2000L;
		    }
		    break;
		}

		// coin toss
		case 30:
		{
		    // The coin sheet is loaded on demand after charsImage is released, and the reverse is
		    // done before play starts, so only one of the two sheets is referenced during the
		    // toss.
		    if(canvas.panelImage == null)
		    {
			canvas.charsImage = null;
			try
			{
			    canvas.panelImage = Image.createImage("/coins.png");
			}
			catch(Exception exception) { }
		    }
		    // The sheet holds two coin faces side by side, so one face is half its width.
		    int coinSize = canvas.panelImage.getWidth() >> 1;
		    // Centres the coin in the area below contentY: contentY + (320 - contentY) / 2 - sheet
		    // height / 2.
		    int coinY = contentY + (320 - contentY >> 1) - (canvas.panelImage.getHeight() >> 1);
		    MainGameCanvas.frameCounter++;
		    canvas.fadeLevel = 0;
		    if(canvas.shakeTicks == 0)
			canvas.drawBackground(graphics, 103, 0);
		    else
			canvas.drawBackground(graphics, 0, 0);
		    if(canvas.shakeTicks == 0)
		    {
			canvas.drawSideArrows(graphics, 120 - GameConstants.ARROW_RECTS[10] - 2, 120 + GameConstants.ARROW_RECTS[10] + 2, coinY + coinSize, 1, 1);
			if(canvas.transitionType == 0)
			{
			    // shakeX is the side picked. The picked coin blinks (drawn on 2 of every 4 frames)
			    // while the other stays steady.
			    if(canvas.shakeX == 0 && (MainGameCanvas.frameTick & 3) < 2 || canvas.shakeX == 1)
			    {
				graphics.setClip((120 - coinSize) - 10, coinY, coinSize, coinSize);
				graphics.drawImage(canvas.panelImage, (120 - coinSize) - 10, coinY, 0);
			    }
			    if(canvas.shakeX == 1 && (MainGameCanvas.frameTick & 3) < 2 || canvas.shakeX == 0)
			    {
				graphics.setClip(130, coinY, coinSize, coinSize);
				graphics.drawImage(canvas.panelImage, 130 - coinSize, coinY, 0);
			    }
			    graphics.setClip(0, 0, 240, 320);
			}
		    } else
		    {
			// In flight, spinFrame cycles 0 to 7, changing every 2 frames. After landing it holds
			// 1 or 5 depending on coinSide and the side picked.
			if(canvas.shakeTicks >= 2)
			{
			    if(MainGameCanvas.coinSide == 0)
				canvas.spinFrame = 1 + 4 * canvas.shakeX;
			    else
				canvas.spinFrame = 1 + 4 * (1 - canvas.shakeX);
			} else
			{
			    canvas.spinFrame = (MainGameCanvas.frameTick & 0xf) >> 1;
			}
			int frameShift = 0;
			// Frames 3 to 5 draw the second face, shifted one face width into the sheet.
			if(canvas.spinFrame >= 3 && canvas.spinFrame <= 5)
			    frameShift = coinSize;
			// The shadow ellipse is 4 high on even frames and 8 high on odd ones.
			int shadowHeight = (canvas.spinFrame & 1) * 4 + 4;
			int shadowY = 235 - (shadowHeight >> 1);
			int coinTop = (235 - (coinSize >> 1)) + canvas.shakeHorizontal;
			graphics.setColor(0);
			graphics.fillArc(120 - (coinSize >> 1), shadowY, coinSize, shadowHeight, 0, 360);
			switch(canvas.spinFrame)
			{
			default:
			    break;

			case 0:
			case 4:
			    graphics.setClip(120 - (coinSize >> 1), coinTop, coinSize, coinSize);
			    graphics.drawImage(canvas.panelImage, (120 - (coinSize >> 1)) - frameShift, coinTop, 0);
			    break;

			case 1:
			case 3:
			case 5:
			case 7:
			    // Odd frames draw the coin squashed, one screen row per pass. Row r of the band
			    // shows image row 3r, over coinSize / 2 rows.
			    graphics.fillArc(120 - (coinSize >> 1), coinTop + (coinSize >> 2) + 3, coinSize, coinSize / 3, 0, 360);
			    for(int row = 0; row < coinSize >> 1; row++)
			    {
				graphics.setClip(120 - (coinSize >> 1), coinTop + row + (coinSize >> 2), coinSize, 1);
				graphics.drawImage(canvas.panelImage, (120 - (coinSize >> 1)) - frameShift, (coinTop - row * 2) + (coinSize >> 2), 0);
			    }

			    break;

			// Frames 2 and 6 show the coin edge-on as a 2 px bar.
			case 2:
			case 6:
			    graphics.setColor(8404992);
			    graphics.fillRect(120 - (coinSize >> 1), (coinTop + (coinSize >> 1)) - 2, coinSize, 2);
			    break;
			}
			graphics.setClip(0, 0, 240, 320);
		    }
		    if(canvas.shakeTicks == 0)
		    {
			drawMenu(canvas, graphics, 119, 0, 0, false);
			// Left and right masks pick the side. A press in the 0x21020 mask throws the coin.
			if((canvas.keysPressed & 0x10010) != 0)
			    canvas.shakeX = 0;
			if((canvas.keysPressed & 0x4040) != 0)
			    canvas.shakeX = 1;
			if((canvas.keysPressed & 0x21020) != 0)
			{
			    canvas.shakeTicks = 1;
			    MainGameCanvas.introFlag = 0;
			}
		    }
		    // Flight: shakeHorizontal moves by shakeVertical, which grows by one each frame, so
		    // the height follows an arc. shakeOffset turns by 400 per frame, kept within 0 to
		    // 4095.
		    if(canvas.shakeTicks == 1)
		    {
			MainGameCanvas.shakeOffset += 400;
			MainGameCanvas.shakeOffset &= 0xfff;
			canvas.shakeHorizontal += canvas.shakeVertical;
			canvas.shakeVertical++;
			// The coin lands when shakeHorizontal reaches exactly 0. Keeping only bit 0x800 of
			// shakeOffset decides the face: coinSide 2 when it is set, 0 otherwise.
			if(canvas.shakeHorizontal == 0)
			{
			    canvas.shakeTicks = 2;
			    MainGameCanvas.shakeOffset &= 0x800;
			    MainGameCanvas.coinSide = 0;
			    if(MainGameCanvas.shakeOffset >= 2048)
				MainGameCanvas.coinSide = 2;
			}
		    }
		    if(canvas.shakeTicks >= 2)
		    {
			MainGameCanvas.drawText(graphics, (new StringBuffer()).append(MainGameCanvas.getString(140)).append(MainGameCanvas.frameNumber).toString(), 101 - MainGameCanvas.lineHeight, 0, 320);
			// Bit 2 of coinSide gives the break to side 1. With teamMode 0 simpleShot is set, and
			// with teamMode 1 team 1 becomes the breaking and current team.
			if((MainGameCanvas.coinSide & 2) == 2)
			{
			    if(MainGameCanvas.teamMode == 0)
			    {
				MainGameCanvas.drawText(graphics, MainGameCanvas.getString(47 + MainGameCanvas.animationPhase), 101 + MainGameCanvas.lineHeight, 0, 320);
				canvas.simpleShot = 1;
			    } else
			    {
				MainGameCanvas.drawText(graphics, MainGameCanvas.teamNames[1], 101 + MainGameCanvas.lineHeight, 0, 320);
				canvas.breakingTeam = 1;
				MainGameCanvas.currentTeam = 1;
			    }
			    drawPromptList(canvas, graphics, 218, 101 + MainGameCanvas.lineHeight + MainGameCanvas.lineHeight);
			} else
			{
			    MainGameCanvas.drawText(graphics, MainGameCanvas.teamNames[0], 101 + MainGameCanvas.lineHeight, 0, 320);
			    drawPromptList(canvas, graphics, 218, 101 + MainGameCanvas.lineHeight + MainGameCanvas.lineHeight);
			    canvas.breakingTeam = 0;
			}
			canvas.shakeTicks++;
			// The result shows until shakeTicks, which starts at 2 on landing, reaches 30. That is
			// 28 frames.
			if(canvas.shakeTicks >= 30)
			{
			    if(canvas.simpleShot == 1)
			    {
				canvas.startMatch(true);
				canvas.simpleShot = 1;
				MainGameCanvas.ballInHand = 0;
				canvas.turnTimer = 0;
				canvas.aiThinkStep = 1;
				MainGameCanvas.currentTeam = 1;
			    } else
			    {
				canvas.startMatch(true);
				MainGameCanvas.currentTeam = canvas.breakingTeam;
			    }
			    MainGameCanvas.soundManager.stopTune();
			    MainGameCanvas.introFlag = 0;
			    // Releases the coin sheet and reloads charsImage if it was dropped, before play
			    // starts.
			    if(canvas.charsImage == null)
			    {
				canvas.panelImage = null;
				try
				{
				    canvas.charsImage = Image.createImage("/chrs.png");
				}
				catch(Exception exception) { }
			    }
			    canvas.changeState(2);
			    canvas.fadeLevel = 100;
			    canvas.baseWidth = 400;
			    canvas.pendingAngle = 0;
			}
		    }
		    break;
		}

		// splash screen
		case 31:
		    graphics.setColor(92, 92, 120);
		    graphics.fillRect(0, 0, 240, 320);
		    MainGameCanvas.selectionC = drawMenu(canvas, graphics, -1, 0, MainGameCanvas.selectionC, false);
		    if(canvas.numberImage != null)
		    {
			// Splash images taller than the screen are top-aligned, shorter ones are centred
			// vertically.
			if(canvas.numberImage.getHeight() > 320)
			    graphics.drawImage(canvas.numberImage, 240 - canvas.numberImage.getWidth() >> 1, 0, 0);
			else
			    graphics.drawImage(canvas.numberImage, 240 - canvas.numberImage.getWidth() >> 1, 320 - canvas.numberImage.getHeight() >> 1, 0);
		    }
		    // After the two-second deadline set at step 12 of loading, the sound prompt 27 opens.
		    // The splash image is released, and a bar image is loaded if none is held.
		    if(System.currentTimeMillis() > canvas.screenEndTime)
		    {
			MainGameCanvas.screenState = 27;
			canvas.numberImage = null;
			if(canvas.skyImage == null)
			    loadBarImage(canvas, barStyles[MainGameCanvas.frameTick & 3]);
		    }
		    break;

		// name entry keyboard
		case 32:
		{
		    int lineHeight = MainGameCanvas.lineHeight + 5;
		    canvas.drawBackground(graphics, 103, 104);
		    drawMenu(canvas, graphics, 118, 0, 0, true);
		    if(MainGameCanvas.introFlag != 0)
			break;
		    // bufferPos is the text cursor (0 to 6). bufferLen is used as the index of the
		    // highlighted key (0 to 26), not as a length.
		    int cursor = canvas.bufferPos;
		    int keySize = MainGameCanvas.font.measure("W") + 2;
		    int top = contentY;
		    int nameY = contentY + lineHeight;
		    int gridY = nameY + lineHeight;
		    int keyStep = keySize + 5;
		    int rowStep = keyStep;
		    // Centres 8 keys per row. A "W" 14 px wide gives keySize 16, keyStep 21 and gridX (240
		    // - 168) >> 1 = 36.
		    int gridX = 240 - keyStep * 8 >> 1;
		    // Centres the typed prefix up to the cursor.
		    int nameX = 240 - MainGameCanvas.font.measure(String.valueOf(canvas.buffer).substring(0, cursor)) >> 1;
		    if(canvas.matchFormat == 2)
			MainGameCanvas.drawText(graphics, (new StringBuffer()).append(MainGameCanvas.getString(13)).append(MainGameCanvas.roundFlag).append(" (").append(MainGameCanvas.getString(14)).append(MainGameCanvas.roundNumber + 1).append(")").toString(), top, 0, 320);
		    else
			MainGameCanvas.drawText(graphics, (new StringBuffer()).append(MainGameCanvas.getString(13)).append(canvas.nameSlot + 1).toString(), top, 0, 320);
		    for(int row = 0; row < 4; row++)
		    {
			for(int column = 0; column < 8; column++)
			{
			    graphics.setColor(15790320);
			    graphics.fillRect(gridX + column * keyStep, gridY + row * rowStep, keySize, keySize);
			    // The highlighted key is the one at index column + row * 8, and it blinks by
			    // changing fill colour on 2 of every 4 frames.
			    if(canvas.bufferLen == column + (row << 3) && (MainGameCanvas.frameTick & 3) < 2)
				graphics.setColor(14737632);
			    else
				graphics.setColor(6972064);
			    graphics.fillRect(gridX + column * keyStep - 1, (gridY + row * rowStep) - 1, keySize, keySize);
			    MainGameCanvas.drawText(graphics, GameConstants.keyboardKeys[column + (row << 3)], gridX + column * keyStep, ((gridY + row * rowStep) - 1) + 1, 0, 320);
			}

		    }
		    MainGameCanvas.drawText(graphics, String.valueOf(canvas.buffer), nameX, nameY, 0, 320);
		    // Typing and key moves are skipped on frames where the confirm (0x20000) or back mask
		    // is pressed.
		    if((canvas.keysPressed & 0x20000) == 0 && (canvas.keysPressed & 0x40000) == 0)
		    {
			if((canvas.keysPressed & 0x1020) != 0)
			{
			    // key 26 deletes, the rest type one character
			    if(canvas.bufferLen == 26)
			    {
				// Delete moves the cursor back first, then blanks that cell. At cursor 0 it just
				// blanks cell 0.
				if(cursor > 0)
				    cursor--;
				canvas.buffer[cursor] = ' ';
			    } else
			    {
				char[] keyChars = GameConstants.keyboardKeys[canvas.bufferLen].toCharArray();
				// Names hold at most 6 characters. Presses at cursor 6 type nothing.
				if(cursor < 6)
				    canvas.buffer[cursor] = keyChars[0];
				if(cursor < 6)
				    cursor++;
			    }
			}
			// Left and right step one key within 0 to 26. Down adds 8 and clamps to 26, so 22 goes
			// to 26 while 3 goes to 11. Up subtracts 8 only from 8 or more.
			if((canvas.keysPressed & 0x4040) != 0 && canvas.bufferLen < 26)
			    canvas.bufferLen++;
			if((canvas.keysPressed & 0x10010) != 0 && canvas.bufferLen > 0)
			    canvas.bufferLen--;
			if((canvas.keysPressed & 0x8100) != 0)
			{
			    if(canvas.bufferLen < 32)
				canvas.bufferLen += 8;
			    if(canvas.bufferLen > 26)
				canvas.bufferLen = 26;
			}
			if((canvas.keysPressed & 0x2004) != 0 && canvas.bufferLen >= 8)
			    canvas.bufferLen -= 8;
		    }

		    // The underscore cursor blinks on frameCounter and is hidden when the name is full.
		    if((MainGameCanvas.frameCounter & 3) < 2 && cursor != 6)
			MainGameCanvas.drawText(graphics, "_", nameX + MainGameCanvas.font.measure(String.valueOf(canvas.buffer).substring(0, cursor)), nameY, 0, 320);
		    canvas.bufferPos = cursor;
		    if((canvas.keysPressed & 0x20000) != 0)
		    {
			String name;
			// An empty name is not accepted, and the screen stays open.
			if((name = String.valueOf(canvas.buffer).substring(0, cursor)).compareTo("") == 0)
			    break;
			if(canvas.editingTeam)
			{
			    // In team editing, the name goes to the member slot picked in the team selection.
			    // Otherwise it replaces both name arrays at nameSlot.
			    MainGameCanvas.playerTags[(MainGameCanvas.roundNumber << 1) + (MainGameCanvas.roundFlag - 1)] = name;
			} else
			{
			    MainGameCanvas.playerNames[canvas.nameSlot] = name;
			    MainGameCanvas.teamNames[canvas.nameSlot] = name;
			}
			canvas.buffer = "          ".toCharArray();
			canvas.bufferLen = 0;
			canvas.bufferPos = 0;
			if(canvas.matchFormat == 2)
			{
			    canvas.gotoState(18, 0);
			} else
			{
			    canvas.gotoState(18, 0);
			}
			canvas.settingsStore.syncHighScores(canvas, 1);
		    }
		    if(isBackPressed(canvas))
		    {
			// In team play, back returns to the team screen and undoes the roundFlag step made
			// when name entry opened.
			if(canvas.matchFormat == 2)
			{
			    canvas.gotoState(26, 1);
			    MainGameCanvas.roundFlag--;
			    break;
			}
			if(canvas.matchFormat == 0)
			{
			    if(MainGameCanvas.gameMode == 3)
			    {
				canvas.gotoState(12, 1);
				break;
			    }
			    canvas.gotoState(21, 1);
			    break;
			}
			canvas.gotoState(13, 1);
		    }
		    break;
		}

		// options
		case 33:
		    canvas.drawBackground(graphics, 179, 104);
		    // The in-game variant (cheatOn) lists menu 97, always starts at row 0 and returns to
		    // pause on back.
		    if(canvas.cheatOn)
			MainGameCanvas.selectionF = drawMenu(canvas, graphics, 110, 97, 0, true);
		    else
			MainGameCanvas.selectionF = drawMenu(canvas, graphics, 92, 93, MainGameCanvas.selectionF, true);
		    if(MainGameCanvas.menuResult >= 0 && MainGameCanvas.introFlag == 0)
		    {
			if(MainGameCanvas.menuResult == 16)
			{
			    if(canvas.cheatOn)
			    {
				canvas.gotoState(4, 1);
				break;
			    }
			    canvas.gotoState(1, 1);
			    break;
			}
			switch(MainGameCanvas.menuResult)
			{
			default:
			    break;

			case 0:
			    // Sound toggles and is saved at once. The tune restarts only outside a running
			    // game (resumeFlag 0).
			    MainGameCanvas.soundOn = 1 - MainGameCanvas.soundOn;
			    if(MainGameCanvas.soundOn == 0)
			    {
				MainGameCanvas.soundManager.stopTune();
				MainGameCanvas.soundManager.setSoundEnabled(false);
				MainGameCanvas.soundManager.setMusicEnabled(false);
			    } else
			    {
				MainGameCanvas.soundManager.setMusicEnabled(true);
				MainGameCanvas.soundManager.setSoundEnabled(true);
				if(canvas.resumeFlag == 0)
				    MainGameCanvas.soundManager.playTune(0, -1);
			    }
			    canvas.settingsStore.syncHighScores(canvas, 1);
			    break;

			case 1:
			    // Opens the team editor: cheatFlag 1, nameSlot 0 and no teams picked.
			    canvas.cheatFlag = 1;
			    canvas.nameSlot = 0;
			    MainGameCanvas.selectedPlayer[0] = -1;
			    MainGameCanvas.selectedPlayer[1] = -1;
			    canvas.gotoState(26, 0);
			    break;

			case 2:
			    canvas.cheatFlag = 1;
			    canvas.gotoState(35, 0);
			    break;
			}
		    }
		    break;

		// quit confirmation
		case 34:
		case 40:
		    // State 40 comes from the main menu and 34 from the pause menu. Both share this
		    // branch, which also serves the challenge mode.
		    if(MainGameCanvas.screenState != 40 && MainGameCanvas.gameMode != 3)
			canvas.drawBackground(graphics, 179, 104);
		    else
			canvas.drawBackground(graphics, 101, 100);
		    if(MainGameCanvas.screenState == 34 && MainGameCanvas.gameMode != 3)
		    {
			if(canvas.matchFormat == 1)
			{
			    MainGameCanvas.selectionC = drawMenu(canvas, graphics, 106, 100, MainGameCanvas.selectionC, true);
			    // In a career the quit warning is placed two menu rows below contentY. Other
			    // formats show the stake at risk three rows below contentY instead.
			    drawPromptList(canvas, graphics, 217, contentY + GameConstants.menuSprite[7] * 2 + 2);
			} else
			{
			    MainGameCanvas.selectionC = drawMenu(canvas, graphics, 176, 100, MainGameCanvas.selectionC, false);
			    if(MainGameCanvas.teamFlags[0] > 0)
				MainGameCanvas.drawText(graphics, (new StringBuffer()).append(MainGameCanvas.getString(177)).append(MainGameCanvas.teamFlags[0]).toString(), contentY + markerX * 3, 0, 320);
			}
		    } else
		    {
			if(MainGameCanvas.screenState == 40)
			    MainGameCanvas.selectionC = drawMenu(canvas, graphics, 107, 0, MainGameCanvas.selectionC, true);
			else
			    MainGameCanvas.selectionC = drawMenu(canvas, graphics, 106, 0, MainGameCanvas.selectionC, true);
			drawPromptList(canvas, graphics, 203, 160);
		    }
		    // This screen gates on transitionType 0 rather than introFlag.
		    if(MainGameCanvas.menuResult >= 0 && canvas.transitionType == 0)
		    {
			if(MainGameCanvas.menuResult == 16)
			{
			    if(canvas.resumeFlag == 1)
			    {
				canvas.gotoState(4, 0);
				break;
			    }
			    canvas.gotoState(1, 0);
			    break;
			}
			// In state 40 and the challenge mode, any confirmed row counts as row 1, the quit row.
			if((MainGameCanvas.screenState == 40 || MainGameCanvas.gameMode == 3) && MainGameCanvas.selectionC >= 0)
			    MainGameCanvas.selectionC = 1;
			switch(MainGameCanvas.selectionC)
			{
			default:
			    break;

			case 0:
			    if(canvas.resumeFlag == 1)
			    {
				canvas.gotoState(4, 0);
				break;
			    }
			    canvas.gotoState(1, 0);
			    break;

			case 1:
			    // Leaving a running game outside a career shows the result screen with the side
			    // not in play as winner (local team play), or team 1 otherwise. frameNumber is set
			    // to matchLength so the match counts as over. The challenge mode returns straight
			    // to the main menu.
			    if(canvas.resumeFlag == 1)
			    {
				// leave the running game
				MainGameCanvas.gameOver = 1;
				if(canvas.matchFormat != 1)
				{
				    if(MainGameCanvas.gameMode == 3)
				    {
					canvas.gotoState(1, 0);
					MainGameCanvas.soundManager.playTune(0, -1);
					break;
				    }
				    MainGameCanvas.screenState = 14;
				    if(canvas.matchFormat == 2 && canvas.multiplayerMode == 0)
					MainGameCanvas.winnerTeam = 1 - MainGameCanvas.currentTeam;
				    else
					MainGameCanvas.winnerTeam = 1;
				    MainGameCanvas.frameNumber = MainGameCanvas.matchLength;
				    canvas.stateX[0] = 0;
				    MainGameCanvas.lastResult = 0;
				    canvas.lastWinnerSlot = -1;
				} else
				{
				    // A career keeps its saved stage; the balance is raised from 0 to 10 and saved
				    // before the main menu.
				    if(MainGameCanvas.teamCash[0] == 0)
					MainGameCanvas.teamCash[0] = 10;
				    if(canvas.matchFormat != 2 || canvas.multiplayerMode != 0)
					canvas.settingsStore.syncName(canvas, 1);
				    canvas.gotoState(1, 0);
				}
				MainGameCanvas.soundManager.playTune(0, -1);
				canvas.resumeFlag = 0;
				break;
			    }
			    // quit the application
			    canvas.titleImage = null;
			    MainGameCanvas.soundManager.stopTune();
			    if(MainGameCanvas.demoMode)
			    {
				MainGameCanvas.screenState = 28;
				break;
			    }
			    MainGameCanvas.screenState = 38;
			    break;
			}
		    }
		    break;

		// reset high scores
		case 35:
		    canvas.drawBackground(graphics, 179, 104);
		    MainGameCanvas.selectionC = drawMenu(canvas, graphics, 95, 100, MainGameCanvas.selectionC, true);
		    drawPromptList(canvas, graphics, 96, contentY + GameConstants.menuSprite[7] * 2 + 4);
		    // Acts only once pauseTicks is 0. Result 16 and row 0 both return to options.
		    if(MainGameCanvas.menuResult >= 0 && canvas.pauseTicks == 0)
		    {
			if(MainGameCanvas.menuResult == 16)
			{
			    canvas.gotoState(33, 0);
			    break;
			}
			switch(MainGameCanvas.selectionC)
			{
			default:
			    break;

			case 0:
			    canvas.gotoState(33, 0);
			    break;

			case 1:
			    // Row 1 copies each default name, score and image index back over the high-score
			    // table, saves it, then resets the saved progress.
			    for(int entry = 0; entry < canvas.settingsStore.playerNames.length; entry++)
			    {
				canvas.settingsStore.playerNames[entry] = canvas.settingsStore.defaultPlayerNames[entry];
				canvas.settingsStore.scores[entry] = canvas.settingsStore.defaultScores[entry];
				canvas.settingsStore.imageIndex[entry] = canvas.settingsStore.defaultImageIndex[entry];
			    }

			    canvas.settingsStore.syncHighScores(canvas, 1);
			    SaveManager.resetProgress(canvas);
			    canvas.gotoState(33, 0);
			    break;
			}
		    }
		    break;

		// publisher logo, before loading (37) and before exit (38)
		case 37:
		case 38:
		{
		    // The logo is loaded once on entry. The two-second deadline starts when it loads, and
		    // the exit logo releases the bar image first.
		    if(canvas.publisherLogo == null)
		    {
			if(MainGameCanvas.screenState == 38)
			    canvas.skyImage = null;
			try
			{
			    canvas.publisherLogo = Image.createImage("/handsonlogo.png");
			    canvas.screenEndTime = System.currentTimeMillis() + 2000L;
			}
			catch(Exception exception) { }
		    }
		    graphics.setColor(0);
		    graphics.fillRect(0, 0, 240, 320);
		    // Centres the logo on both axes. Shift binds looser than minus, so this is (320 -
		    // height) >> 1.
		    int logoY = 320 - canvas.publisherLogo.getHeight() >> 1;
		    graphics.drawImage(canvas.publisherLogo, 240 - canvas.publisherLogo.getWidth() >> 1, logoY, 0);
		    if(MainGameCanvas.screenState == 38)
		    {
			// With an exit link outside demo builds, the exit logo waits for a choice: a press in
			// the 0x21020 mask opens the link and ends the MIDlet, back saves scores and stops the
			// main loop.
			if(MainGameCanvas.hasExitLink && !MainGameCanvas.demoMode)
			{
			    canvas.drawSoftKeys(graphics, 195, 202);
			    if((canvas.keysPressed & 0x21020) != 0)
			    {
				MainGameCanvas.openBuyLink();
				Pool.midlet.notifyDestroyed();
				break;
			    }
			    if((canvas.keysPressed & 0x40000) != 0)
			    {
				canvas.settingsStore.syncHighScores(canvas, 1);
				Pool.running = false;
				break;
			    }
			}
			// Credit lines are drawn on the exit logo only.
			MainGameCanvas.drawText(graphics, "(C) 2007 SAMPLE STUDIO", 1, 0, 320);
			MainGameCanvas.drawText(graphics, "GAMES, LTD.", 14, 0, 320);
			MainGameCanvas.drawText(graphics, "WWW.STUDIO.EXAMPLE", logoY + canvas.publisherLogo.getHeight() + 2, 0, 320);
		    }
		    if(System.currentTimeMillis() > canvas.screenEndTime)
		    {
			if(MainGameCanvas.screenState == 37)
			{
			    // After the opening logo, loading starts at state 0 with the splash, title and
			    // board images. The board image is shared by sheetImage and markerImage.
			    MainGameCanvas.screenState = 0;
			    canvas.publisherLogo = null;
			    try
			    {
				canvas.numberImage = Image.createImage("/splash.png");
				canvas.titleImage = Image.createImage("/title.png");
				canvas.sheetImage = canvas.markerImage = Image.createImage("/boards.png");
				break;
			    }
			    catch(Exception exception)
			    {
				break;
			    }
			}
			// After the exit logo's timer, scores are saved and Pool.running is cleared to stop
			// the main loop.
			canvas.settingsStore.syncHighScores(canvas, 1);
			Pool.running = false;
		    }
		    break;
		}
		}

		if(canvas.resumeRequested > 0)
		{
		    // A resume handled this frame restarts the menu tune, but not during a game, on the
		    // game screen, the pause menu or the sound prompt.
		    if(canvas.resumeFlag == 0 && MainGameCanvas.screenState != 2 && MainGameCanvas.screenState != 27 && MainGameCanvas.screenState != 4)
			MainGameCanvas.soundManager.playTune(0, -1);
		    canvas.resumeRequested = 0;
		}
		MainGameCanvas.frameCounter++;
		// demo version ends two minutes after the first game starts
		if(MainGameCanvas.demoMode)
		{
		    // startTime doubles as the deadline. It stays 0 until the first frame of state 2, then
		    // becomes now + 120000 ms. Once that time passes, every frame outside the exit logo 38
		    // is forced to the buy prompt 28.
		    if(MainGameCanvas.screenState == 2 && canvas.startTime == 0L)
			canvas.startTime = System.currentTimeMillis() + 120000L;
		    if(canvas.startTime > 0L && canvas.startTime < System.currentTimeMillis() && MainGameCanvas.screenState != 38)
			MainGameCanvas.screenState = 28;
		}
    }

    /**
     * Fire counts only while no slide is running (introFlag 0), so a press during a transition is
     * not acted on.
     */
    private static boolean isFirePressed(MainGameCanvas canvas)
    {
		if((canvas.keysPressed & 0x21020) != 0 && MainGameCanvas.introFlag == 0)
		    return true;
		else
		    return false;
    }

    /**
     * Back uses the 0x40000 mask, also only while introFlag is 0.
     */
    private static boolean isBackPressed(MainGameCanvas canvas)
    {
		if((canvas.keysPressed & 0x40000) != 0 && MainGameCanvas.introFlag == 0)
		    return true;
		else
		    return false;
    }

    /**
     * Draws a strip of five tiles centred on the selected index of six, and eases the strip toward
     * its rest position. xPos is the strip's top edge and width the step between tiles. The method
     * returns the selection after this frame's left or right press.
     */
    private int drawWheel(MainGameCanvas canvas, Graphics graphics, int y, int xPos, int width, int selected)
    {
		// Tile positions start two steps left of 95 plus the eased offset in 8.8 fixed point. With
		// width 58 and no offset, tiles land at -21, 37, 95, 153 and 211, and the middle one, at
		// 95, is the selected index.
		int startY = 95 - width * 2 + (MainGameCanvas.wheelOffset[0] >> 8);
		graphics.setColor(9474192);
		graphics.fillRect(0, xPos - 1, 240, 52);
		graphics.setColor(2103361);
		graphics.fillRect(0, xPos, 240, 50);
		int tile;
		// Starts two indices before the selection and wraps within 0 to 5, so selection 1 draws
		// tiles 5, 0, 1, 2, 3.
		if((tile = selected - 2) < 0)
		    tile += 6;
		for(int slot = 0; slot < 5; slot++)
		{
		    drawTile(canvas, graphics, tile, startY, xPos, false, 240);
		    if(++tile >= 6)
			tile = 0;
		    startY += width;
		}
		graphics.drawImage(canvas.frameImage, 240 - MainGameCanvas.scoreA >> 1, xPos - 5, 0);
		// Tile 7 is drawn over the two neighbours of the centre tile, and the strip outside them
		// is painted over.
		drawTile(canvas, graphics, 7, 95 - width, xPos, false, 240);
		drawTile(canvas, graphics, 7, 95 + width, xPos, false, 240);
		graphics.setColor(2103361);
		graphics.fillRect(95 + width + 50, xPos, 100, 50);
		graphics.fillRect(0, xPos, (95 - width) - 2, 50);
		canvas.drawSideArrows(graphics, (95 - width) - GameConstants.ARROW_RECTS[10] * 2, 95 + width + 50 + GameConstants.ARROW_RECTS[10], xPos + ((50 - GameConstants.ARROW_RECTS[11]) >> 1), 1, 1);
		// The offset shrinks by a quarter each frame and snaps to 0 within half a pixel (plus or
		// minus 128 in 8.8). A step of 58 << 8 = 14848 eases to 11136, then 8352, then 6264, and
		// so on.
		MainGameCanvas.wheelOffset[0] -= MainGameCanvas.wheelOffset[0] / 4;
		if(MainGameCanvas.wheelOffset[0] > -128 && MainGameCanvas.wheelOffset[0] < 128)
		    MainGameCanvas.wheelOffset[0] = 0;
		// A press changes the selection with wraparound and adds one tile step, in 8.8, to the
		// offset, so the strip slides into place over the following frames.
		if((canvas.keysPressed & 0x10010) != 0)
		{
		    if(--selected < 0)
			selected = 5;
		    MainGameCanvas.wheelOffset[0] -= width << 8;
		}
		if((canvas.keysPressed & 0x4040) != 0)
		{
		    if(++selected >= 6)
			selected = 0;
		    MainGameCanvas.wheelOffset[0] += width << 8;
		}
		return selected;
    }

    /**
     * Draws tile number textId from charsImage, where tiles are 50 px apart in columns. It clips
     * to a band width px wide centred on the screen, and can add the frame image around it.
     */
    public static void drawTile(MainGameCanvas canvas, Graphics graphics, int textId, int x, int y, boolean framed, int width)
    {
		int blinkShift = 0;
		int inset = 0;
		// Each tile's blink phase is shifted by textId * 27, so tiles blink at different times. On
		// 4 of every 128 frames (phases 0, 1, 30, 31), a second sprite row, 50 px lower, is shown
		// when the sheet is taller than 50.
		int blinkPhase = (MainGameCanvas.frameTick + textId * 27) & 0x7f;
		// Horizontal margin on each side of the band: width 240 gives 0, the full screen.
		int margin = (240 - width) >> 1;
		if(framed)
		    inset = 5;
		// second sprite row holds the blinking frames
		if(canvas.charsImage.getHeight() > 50 && (blinkPhase < 2 || blinkPhase == 30 || blinkPhase == 31))
		    blinkShift = -50;
		// Tiles crossing the band edges are clipped to the part inside. With margin 0 and x +
		// inset = -21, the clip starts at 0 and is 50 - 21 = 29 px wide.
		if(x + inset < margin)
		    graphics.setClip(margin, y + inset, 50 - ((margin - (x + inset))), 50);
		else
		if(x + inset + 50 > 240 - margin)
		    graphics.setClip(x + inset, y + inset, 50 - ((x + inset + 50) - (240 - margin)), 50);
		else
		    graphics.setClip(x + inset, y + inset, 50, 50);
		// Shifts the sheet left by textId * 50, so the wanted column falls inside the clip.
		graphics.drawImage(canvas.charsImage, (x + inset) - textId * 50, y + inset + blinkShift, 0);
		graphics.setClip(0, 0, 240, 320);
		if(framed)
		    graphics.drawImage(canvas.frameImage, x, y, 0);
    }

    /**
     * Wraps string typeId to 232 px and draws its lines one line height apart, starting at
     * cursorY, in the shared line buffers of MainGameCanvas.
     */
    private static void drawPromptList(MainGameCanvas canvas, Graphics graphics, int typeId, int cursorY)
    {
		MainGameCanvas.wrapText((String)null, typeId, 232);
		for(int i = 0; i < MainGameCanvas.wrappedLines.size(); i++)
		{
		    MainGameCanvas.currentLine = (String)MainGameCanvas.wrappedLines.elementAt(i);
		    MainGameCanvas.drawText(graphics, MainGameCanvas.currentLine, cursorY + i * MainGameCanvas.lineHeight, 0, 320);
		}
    }

    /**
     * Draws a menu and returns the selection after this frame's up or down press. It also sets
     * contentY and markerX and moves the screen transition forward. menuResult is set to the
     * selection on a press in the 0x21020 mask, to 16 on back, and to -1 otherwise. Labels are
     * refetched only when menuId or labelId differ from the cached pair.
     */
    private int drawMenu(MainGameCanvas canvas, Graphics graphics, int labelId, int menuId, int selected, boolean withTitle)
    {
		int menuTop = MainGameCanvas.menuTop;
		int rowOffset = 0;
		int rowHeight = GameConstants.menuSprite[7] + 2;
		// Text offsets centre a line of text vertically in the title sprite (plus 2) and in an
		// item sprite.
		int titleTextOffset = ((GameConstants.menuSprite[3] - MainGameCanvas.lineHeight) >> 1) + 2;
		int itemTextOffset = ((GameConstants.menuSprite[7] - MainGameCanvas.lineHeight) >> 1) + 0;
		if(withTitle)
		    menuTop += MainGameCanvas.titleHeight + 2;
		int menuOffset = menuTop + GameConstants.menuSprite[3] + 3;
		contentY = menuOffset;
		markerX = rowHeight;
		if((this.menuId != menuId) | (labelId != this.labelId))
		{
		    this.menuId = menuId;
		    this.labelId = labelId;
		    needsRebuild = true;
		    if(labelId == -1)
			titleText = "";
		    else
		    if(labelId == -9)
			titleText = MainGameCanvas.buyLabel;
		    else
			titleText = MainGameCanvas.getString(labelId);
		    // Label 149 gets the challenge round number, ballRound + 1, appended once when the
		    // cache is rebuilt.
		    if(labelId == 149)
			titleText = (new StringBuffer()).append(titleText).append(canvas.ballRound + 1).toString();
		}
		if(MainGameCanvas.demoMode && MainGameCanvas.screenState == 1)
		{
		    // In demo builds the main menu title alternates between strings 77 and 78 every 16
		    // frames.
		    if((MainGameCanvas.frameTick & 0x1f) < 16)
			titleText = MainGameCanvas.getString(77);
		    else
			titleText = MainGameCanvas.getString(78);
		}
		// Reset on every call, so a result is only seen by code that runs after this call in the
		// same frame.
		MainGameCanvas.menuResult = -1;
		int[] itemX = new int[3];
		if(withTitle)
		    canvas.drawHeader(graphics, MainGameCanvas.menuTop + GameConstants.menuSprite[3] + 3);
		// slide offset of the menu during screen transitions
		if(canvas.transitionType == 0)
		{
		    MainGameCanvas.introFlag = 0;
		    MainGameCanvas.slideOffset = 0;
		} else
		if(canvas.transitionType != 2 && canvas.transitionType != 3)
		{
		    // Maps transitionSpeed (0 to 4095) onto a sinTable index in degrees: 3072 gives 3072 *
		    // 360 / 4096 = 270. The entry becomes the horizontal slide introFlag, negative for
		    // types 1 and 4, positive for types 2 and 3.
		    MainGameCanvas.introFlag = -((canvas.sinTable[(canvas.transitionSpeed * 360) / 4096] >> 4) + 256);
		    MainGameCanvas.slideOffset -= 20;
		} else
		{
		    MainGameCanvas.introFlag = (canvas.sinTable[(canvas.transitionSpeed * 360) / 4096] >> 4) + 256;
		    if(canvas.transitionType != 2 || MainGameCanvas.slideOffset != 0)
			MainGameCanvas.slideOffset += 20;
		}
		// Type 1 slides out, adding 160 per frame until 4000 or more; resetMenu then switches
		// screens and type 2 slides in, subtracting 160 until 3072. Types 3 and 4 follow the same
		// path, except that type 4 does not clamp. Any type moves only while the speed is above
		// 3072. Arriving at the game screen returns 0 before drawing.
		if(canvas.transitionType != 0)
		    if(canvas.transitionType == 2 && canvas.transitionSpeed > 3072)
		    {
			canvas.transitionSpeed -= 160;
			if(canvas.transitionSpeed <= 3072)
			{
			    canvas.transitionSpeed = 3072;
			    canvas.transitionType = 0;
			}
		    } else
		    if(canvas.transitionType == 1 && canvas.transitionSpeed > 3072)
		    {
			canvas.transitionSpeed += 160;
			if(canvas.transitionSpeed >= 4000)
			{
			    canvas.transitionType = 2;
			    resetMenu(canvas);
			    if(MainGameCanvas.screenState == 2)
				MainGameCanvas.introFlag = 0;
			    if(MainGameCanvas.screenState == 2)
				return 0;
			}
		    } else
		    if(canvas.transitionType == 3 && canvas.transitionSpeed > 3072)
		    {
			canvas.transitionSpeed += 160;
			if(canvas.transitionSpeed >= 4000)
			{
			    canvas.transitionType = 4;
			    resetMenu(canvas);
			    // Arriving at the pause menu through a type 3 transition clears cheatOn.
			    if(MainGameCanvas.screenState == 4)
				canvas.cheatOn = false;
			    if(MainGameCanvas.screenState == 2)
				return 0;
			}
		    } else
		    if(canvas.transitionType == 4 && canvas.transitionSpeed > 3072)
		    {
			canvas.transitionSpeed -= 160;
			if(canvas.transitionSpeed <= 3072)
			    canvas.transitionType = 0;
		    }
		// Title and items are centred on their sprite widths, and the items slide by introFlag.
		int xStart = (240 - GameConstants.menuSprite[2]) >> 1;
		itemX[0] = ((240 - GameConstants.menuSprite[6]) >> 1) + MainGameCanvas.introFlag;
		MainGameCanvas.font.measure(titleText);
		MainGameCanvas.font.measure(titleText);
		// The title bar and text are drawn only for a non-empty title, and the text only while the
		// menu is not sliding.
		if(titleText != "")
		{
		    graphics.setClip(xStart, MainGameCanvas.menuTop, GameConstants.menuSprite[2], GameConstants.menuSprite[3]);
		    graphics.drawImage(canvas.markerImage, xStart - GameConstants.menuSprite[0], MainGameCanvas.menuTop - GameConstants.menuSprite[1], 0);
		    graphics.setClip(0, 0, 240, 320);
		    graphics.setClip(0, 0, 240, 320);
		    if(MainGameCanvas.introFlag == 0)
			MainGameCanvas.drawText(graphics, titleText, MainGameCanvas.menuTop + titleTextOffset, 0, 320);
		}
		itemCount = MainGameCanvas.stringFlags[menuId];
		itemEnd = itemCount;
		scrollable = false;
		if(needsRebuild)
		{
		    scrollOffset = 0;
		    for(int index = 0; index < itemCount; index++)
		    {
			if(MainGameCanvas.screenState != 36)
			    itemText = MainGameCanvas.getString(menuId + index);
			// String ids 84 and 127 are replaced by the buy label, or by string 199 in demo
			// builds.
			if(menuId + index == 84 || menuId + index == 127)
			    if(MainGameCanvas.demoMode)
				itemText = MainGameCanvas.getString(199);
			    else
				itemText = MainGameCanvas.buyLabel;
			itemLabels[index] = itemText;
		    }

		}
		// More than five items scroll: the list moves down by one arrow height and the window
		// keeps the selection visible. With 7 items and row 6 selected, scrollOffset becomes 6 - 5
		// + 1 = 2 and rows 2 to 6 are drawn.
		if(itemCount > visibleCount)
		{
		    scrollable = true;
		    menuOffset += GameConstants.ARROW_RECTS[3] + 1;
		    itemEnd = scrollOffset + visibleCount;
		    if(selected > (visibleCount + scrollOffset) - 1)
			scrollOffset = (selected - visibleCount) + 1;
		} else
		{
		    scrollOffset = 0;
		}
		for(int row = scrollOffset; row < itemEnd; row++)
		{
		    if(selected == row)
		    {
			// The selected row's position is recorded for the focus marker drawn after the loop.
			MainGameCanvas.focusY = menuOffset + rowOffset;
			MainGameCanvas.focusX = itemX[0];
		    }
		    // Each row is clipped to one item sprite. The selected and unselected looks are
		    // different cells of markerImage.
		    graphics.setClip(itemX[0], menuOffset + rowOffset, GameConstants.menuSprite[6], GameConstants.menuSprite[7]);
		    if(selected == row)
			graphics.drawImage(canvas.markerImage, itemX[0] - GameConstants.menuSprite[4], (menuOffset + rowOffset) - GameConstants.menuSprite[5], 0);
		    else
			graphics.drawImage(canvas.markerImage, itemX[0] - GameConstants.menuSprite[8], (menuOffset + rowOffset) - GameConstants.menuSprite[9], 0);
		    // highlighted buy entry in the main menu
		    if(row == 5 && (MainGameCanvas.hasBuyButton && MainGameCanvas.hasMenuLink || MainGameCanvas.demoMode) && MainGameCanvas.screenState == 1)
		    {
			// On the main menu, row 5 gets a filled rounded box under its text, brighter when
			// selected, under the same condition that picks its item list.
			if(selected == row)
			    graphics.setColor(15728640);
			else
			    graphics.setColor(11534336);
			graphics.fillRoundRect(itemX[0] + GameConstants.buyButtonRect[0], menuOffset + GameConstants.buyButtonRect[1] + rowOffset, GameConstants.buyButtonRect[2], GameConstants.buyButtonRect[3], GameConstants.buyButtonRect[4], GameConstants.buyButtonRect[5]);
		    }
		    graphics.setClip(0, 0, 240, 320);
		    itemText = itemLabels[row];
		    // On screen 16 the rows embed the team names, and on the options screen row 0 adds the
		    // sound state string (98 + soundOn).
		    if(MainGameCanvas.screenState == 16)
		    {
			if(selected == row)
			{
			    if(row == 0)
				MainGameCanvas.drawText(graphics, (new StringBuffer()).append(MainGameCanvas.teamNames[0]).append(itemText).toString(), menuOffset + rowOffset + itemTextOffset, 0, 320);
			    else
				MainGameCanvas.drawText(graphics, (new StringBuffer()).append(MainGameCanvas.teamNames[0]).append(itemText).append(MainGameCanvas.teamNames[1]).toString(), menuOffset + rowOffset + itemTextOffset, 0, 320);
			} else
			if(row == 0)
			    MainGameCanvas.drawText(graphics, (new StringBuffer()).append(MainGameCanvas.teamNames[0]).append(itemText).toString(), menuOffset + rowOffset + itemTextOffset, 0, 320);
			else
			    MainGameCanvas.drawText(graphics, (new StringBuffer()).append(MainGameCanvas.teamNames[0]).append(itemText).append(MainGameCanvas.teamNames[1]).toString(), menuOffset + rowOffset + itemTextOffset, 0, 320);
		    } else
		    if(MainGameCanvas.screenState == 33 && row == 0)
			MainGameCanvas.drawText(graphics, (new StringBuffer()).append(itemText).append(" ").append(MainGameCanvas.getString(98 + MainGameCanvas.soundOn)).toString(), menuOffset + rowOffset + itemTextOffset, 0, 320);
		    else
			MainGameCanvas.drawText(graphics, itemText, menuOffset + rowOffset + itemTextOffset, 0, 320);
		    if(selected == row)
			graphics.setClip(0, 0, 240, 320);
		    rowOffset += rowHeight;
		}

		if(itemCount > 0)
		    canvas.drawFocus(graphics, MainGameCanvas.focusX, MainGameCanvas.focusY);
		// Up and down wrap around. Wrapping down from the last row to 0 also resets the scroll
		// window, and single-item menus ignore both keys.
		if(itemCount > 1)
		{
		    if((canvas.keysPressed & 0x2004) != 0)
		    {
			if(--selected < 0)
			    selected = itemCount - 1;
			if(scrollable)
			{
			    if(selected < scrollOffset)
				scrollOffset = selected;
			    if(selected > (visibleCount + scrollOffset) - 1)
				scrollOffset = (selected - visibleCount) + 1;
			}
			MainGameCanvas.tickerIndex = 1;
			MainGameCanvas.tickerSet = 0;
		    }
		    if((canvas.keysPressed & 0x8100) != 0)
		    {
			if(++selected >= itemCount)
			{
			    selected = 0;
			    scrollOffset = 0;
			}
			if(scrollable && selected > (visibleCount + scrollOffset) - 1)
			    scrollOffset = (selected - visibleCount) + 1;
			MainGameCanvas.tickerIndex = 1;
			MainGameCanvas.tickerSet = 1;
		    }
		}
		// Back is checked after fire, so 16 wins when both masks are set in the same frame.
		if((canvas.keysPressed & 0x21020) != 0)
		    MainGameCanvas.menuResult = selected;
		// 16 means back
		if((canvas.keysPressed & 0x40000) != 0)
		    MainGameCanvas.menuResult = 16;
		if(scrollable)
		    canvas.drawScrollArrows(graphics, contentY, ((menuOffset + rowOffset) - rowHeight) + 24 + 1, 1, 1);
		// When canvas.breakShot is 0, introFlag is cleared before returning, so the callers'
		// introFlag == 0 checks pass even during a slide.
		if(canvas.breakShot == 0)
		    MainGameCanvas.introFlag = 0;
		// The cache is marked fresh only after the rows were drawn from it.
		needsRebuild = false;
		return selected;
    }

    /**
     * Ends the outgoing half of a transition: switches to canvas.pendingEvent at speed 4000 and
     * clears list scroll, menu scroll and selectionC, and the next drawMenu refetches labels.
     * Entering name entry clears the buffer and, when a team member is being named, marks that
     * slot "#" until a name is confirmed.
     */
    private void resetMenu(MainGameCanvas canvas)
    {
		canvas.transitionSpeed = 4000;
		MainGameCanvas.screenState = canvas.pendingEvent;
		MainGameCanvas.listScroll = 0;
		scrollOffset = 0;
		needsRebuild = true;
		MainGameCanvas.selectionC = 0;
		if(MainGameCanvas.screenState == 2)
		    MainGameCanvas.introFlag = 0;
		if(MainGameCanvas.screenState == 32)
		{
		    canvas.buffer = "          ".toCharArray();
		    canvas.bufferLen = 0;
		    canvas.bufferPos = 0;
		    if(canvas.editingTeam)
			MainGameCanvas.playerTags[(MainGameCanvas.roundNumber << 1) + (MainGameCanvas.roundFlag - 1)] = "#";
		}
    }

    private void loadHudImages(MainGameCanvas canvas)
    {
		try
		{
		    // Each image goes through loadImage, which returns null when the file fails to load,
		    // so a missing file leaves only that field null.
		    canvas.powerBarImage = loadImage("strength");
		    canvas.buttonImage = loadImage("modes");
		    canvas.pocketsImage = loadImage("radar");
		    canvas.spinImage = loadImage("cueball");
		    canvas.cpuImage = loadImage("think");
		    MainGameCanvas.ballsImage = loadImage("statball2");
		    return;
		}
		catch(Exception exception)
		{
		    return;
		}
    }

    /**
     * Loads "/<s>.png" and returns null when the image cannot be created.
     */
    private static Image loadImage(String s)
    {
		try
		{
		    return Image.createImage((new StringBuffer()).append("/").append(s).append(".png").toString());
		}
		catch(Exception exception)
		{
		    return null;
		}
    }

    private void loadBarImage(MainGameCanvas canvas, int style)
    {
		// Skips the load when this style is already held. A failed load leaves skyImage null, so
		// the next call tries again.
		if(style == barIndex && canvas.skyImage != null)
		    return;
		// The old image is dropped before the new one loads, so two bar images are never
		// referenced at once.
		canvas.skyImage = null;
		try
		{
		    canvas.skyImage = Image.createImage((new StringBuffer()).append("/bar").append(style).append(".png").toString());
		}
		catch(Exception exception) { }
		barIndex = style;
    }

    /**
     * Draws the loading screen: splash image if present, then a progress bar 120 px wide for 12
     * steps.
     */
    private static void drawLoading(Graphics graphics, MainGameCanvas canvas)
    {
		graphics.setColor(92, 92, 120);
		graphics.fillRect(0, 0, 240, 320);
		// The bar grows 10 px per step. At hitStep 6 it is 120 * 6 / 12 = 60 px, and at 12 it
		// fills the 120 px inside the 122 px black frame.
		int progress = (120 * canvas.hitStep) / 12;
		if(canvas.numberImage != null)
		{
		    if(canvas.numberImage.getHeight() > 320)
			graphics.drawImage(canvas.numberImage, 240 - canvas.numberImage.getWidth() >> 1, 0, 0);
		    else
			graphics.drawImage(canvas.numberImage, 240 - canvas.numberImage.getWidth() >> 1, 320 - canvas.numberImage.getHeight() >> 1, 0);
		}
		graphics.setColor(0);
		graphics.fillRect(59, 299, 122, 12);
		graphics.setColor(0xffff);
		graphics.fillRect(60, 300, progress, 10);
    }
}
