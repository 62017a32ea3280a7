/*
 * Saves and loads game progress in MIDP record stores, and also draws the team list, the
 * high-score table and the in-match HUD, reads input each frame and settles the rules after each
 * shot. Each sync method opens its store and writes record 1 when the store is empty or mode is 1;
 * otherwise it reads record 1 back in the same field order. It then closes the store and swallows
 * every exception. Drawing, input and rules code share state through the canvas instance and
 * MainGameCanvas statics. Stores, per-frame update and drawHud all advance the same turn, tutorial
 * and launch counters.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class SaveManager implements GameConstants {

    /**
     * Restores the starting state: 100 cash for every team slot, round and side counters zeroed,
     * every tag set to "#". It then deletes the three stores so the next sync calls see empty
     * stores and write fresh records. All deletions run in order inside one try, so an exception
     * from one delete leaves the stores after it in place.
     */
    public static void resetProgress(MainGameCanvas canvas) {
        try {
            MainGameCanvas.hasSavedName = false;
            MainGameCanvas.teamCash[0] = 100;
            for (int i = 0; i < MainGameCanvas.playerCash.length; i++) {
                MainGameCanvas.playerCash[i] = 100;
            }
            canvas.ballRound = 0;
            canvas.sideD = 0;
            for (int i = 0; i < canvas.sideE.length; i++) {
                canvas.sideE[i] = 0;
            }
            // Ten tags cover five rounds of two slots each, the layout drawTeamList walks; "#" is
            // the marker it treats as an empty slot.
            for (int i = 0; i < 10; i++) {
                MainGameCanvas.playerTags[i] = "#";
            }

            // Order matters only for failure: "name" is removed first, so if it throws, "teams"
            // and "gs" survive.
            RecordStore.deleteRecordStore("name");
            RecordStore.deleteRecordStore("teams");
            RecordStore.deleteRecordStore("gs");
        } catch (Exception exception) {
        }
    }

    /**
     * Reports whether a store holds any record. Opening with create set to true means a missing
     * store is created empty and reported as false, not as an error.
     */
    public final boolean recordExists(String storeName) {
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            if (recordStore.getNumRecords() == 0) {
                recordStore.closeRecordStore();
                return false;
            } else {
                recordStore.closeRecordStore();
                return true;
            }
        } catch (Exception exception) {
        }
        // Reached only when opening or counting throws, so a failure is reported as an existing
        // record.
        return true;
    }

    /**
     * Saves or loads the ten team slots through the shared teamData buffer. Each slot is a length
     * byte, the tag characters, one icon byte and a three-byte little-endian cash value. Example:
     * tag "AB", icon 3 and cash 100 give 2, 'A', 'B', 3, 100, 0, 0, seven bytes. A slot takes five
     * bytes plus its tag length, so ten tags of up to seven characters fit the 128-byte record.
     */
    public final void syncTeams(MainGameCanvas canvas, int mode) {
        int writePos = 0;
        try {
            recordStore = RecordStore.openRecordStore("teams", true);
            // mode 1 forces a save; otherwise an existing record is loaded
            if (recordStore.getNumRecords() == 0 || mode == 1) {
                // If the tags are too long for 128 bytes, the write throws, the catch swallows it,
                // and no record is added or replaced.
                for (int i = 0; i < 10; i++) {
                    writePos = writeString(teamData, MainGameCanvas.playerTags[i], writePos);
                    teamData[writePos] = (byte) MainGameCanvas.playerIcons[i];
                    writePos++;
                    // Cash is kept to its low 24 bits, so values from 0 to 16777215 round-trip
                    // unchanged.
                    writeInt24(MainGameCanvas.playerCash[i], teamData, writePos);
                    writePos += 3;
                }

                // A new store gets its first record through addRecord, which takes record id 1.
                // Every later save overwrites that id, so the stores here only ever hold record 1.
                if (recordStore.getNumRecords() == 0) {
                    recordStore.addRecord(teamData, 0, 128);
                } else {
                    recordStore.setRecord(1, teamData, 0, 128);
                }
            } else {
                // getRecord hands back a fresh array that replaces teamData. The read loop must
                // walk the fields in exactly the order the write loop laid them down.
                teamData = recordStore.getRecord(1);
                int readPos = 0;
                for (int i = 0; i < 10; i++) {
                    readPos = readString(teamData, readPos, MainGameCanvas.playerTags, i);
                    MainGameCanvas.playerIcons[i] = teamData[readPos];
                    readPos++;
                    MainGameCanvas.playerCash[i] = readInt24(teamData, readPos);
                    readPos += 3;
                }

            }
            recordStore.closeRecordStore();
        } catch (Exception exception) {
        }
    }

    /**
     * Stores the player name followed by the lastTeamMode byte in a 32-byte record, using the same
     * length-prefixed string layout as syncTeams. On load it also derives the short team label
     * shown in the HUD and team list.
     */
    public final void syncName(MainGameCanvas canvas, int mode) {
        int writePos = 0;
        try {
            recordStore = RecordStore.openRecordStore("name", true);
            if (recordStore.getNumRecords() == 0 || mode == 1) {
                // The name takes one length byte plus its characters, so names of up to 30
                // characters leave room for the mode byte inside 32 bytes.
                writePos = writeString(nameData, MainGameCanvas.playerNames[0], writePos);
                nameData[writePos] = (byte) MainGameCanvas.lastTeamMode;
                if (recordStore.getNumRecords() == 0) {
                    recordStore.addRecord(nameData, 0, 32);
                } else {
                    recordStore.setRecord(1, nameData, 0, 32);
                }
            } else {
                nameData = recordStore.getRecord(1);
                int readPos = 0;
                // readString returns the position just after the name's last character, and that
                // is where the mode byte was written.
                readPos = readString(nameData, 0, MainGameCanvas.playerNames, 0);
                MainGameCanvas.teamNames[0] = MainGameCanvas.playerNames[0];
                // Labels longer than six characters are cut to six plus a dot. Example: "CHARLIE"
                // becomes "CHARLI.", and "ACE" is kept as is.
                if (MainGameCanvas.teamNames[0].length() > 6) {
                    MainGameCanvas.teamNames[0] = (new StringBuffer())
                            .append(MainGameCanvas.teamNames[0].substring(0, 6)).append(".").toString();
                }
                MainGameCanvas.lastTeamMode = nameData[readPos];
            }
            recordStore.closeRecordStore();
        } catch (Exception exception) {
        }
    }

    /**
     * Rebuilds an unsigned 24-bit value from three little-endian bytes. Each signed byte below
     * zero is lifted by 256 before shifting. Example: bytes -96, -122, 1 become 160, 134 and 1,
     * giving 160 + 134*256 + 65536 = 100000.
     */
    private static int readInt24(byte data[], int pos) {
        int value = 0;
        int part = 0;
        if ((value = data[pos]) < 0) {
            value = 256 + data[pos];
        }
        if ((part = data[pos + 1]) < 0) {
            part = 256 + part;
        }
        value += part << 8;
        if ((part = data[pos + 2]) < 0) {
            part = 256 + part;
        }
        value += part << 16;
        return value;
    }

    /**
     * Writes the low three bytes of value, lowest first, which is the order readInt24 expects.
     * Anything above 24 bits is dropped.
     */
    private static void writeInt24(int value, byte data[], int pos) {
        data[pos] = (byte) (value & 255);
        data[pos + 1] = (byte) (value >> 8 & 255);
        data[pos + 2] = (byte) (value >> 16 & 255);
    }

    // Writes a length byte followed by one byte per character; returns the next position
    private int writeString(byte data[], String text, int pos) {
        // charBuffer is a shared scratch field, so writeString and readString are not meant to run
        // at the same time on one instance.
        charBuffer = text.toCharArray();
        // The length goes into a single signed byte. Lengths from 0 to 127 read back as written;
        // longer ones come back negative and make readString's array allocation throw.
        data[pos] = (byte) text.length();
        pos++;
        for (int i = 0; i < text.length(); i++) {
            data[pos] = (byte) charBuffer[i];
            pos++;
        }

        return pos;
    }

    /**
     * Reads a length-prefixed string written by writeString, stores it in target[index] and
     * returns the position after its last character. That return value lets callers chain reads
     * across a record.
     */
    private int readString(byte data[], int pos, String target[], int index) {
        byte length = data[pos];
        pos++;
        charBuffer = new char[length];
        for (int i = 0; i < length; i++) {
            // Casting a negative byte to char sign-extends it, so only characters below 128 read
            // back as the same character.
            charBuffer[i] = (char) data[pos];
            pos++;
        }

        target[index] = String.valueOf(charBuffer);
        return pos;
    }

    /**
     * Saves or loads the high-score table together with settings and progress, in one 128-byte
     * record in the "hstable" store. The layout is eight names, eight four-byte scores, eight
     * portrait bytes, the sound flag, ballRound, each sideE byte, three bytes of teamCash plus one
     * unused byte, and three bytes of levelSeed2. Read and write must keep this exact order. The
     * record shares the teamData buffer with syncTeams.
     */
    public final void syncHighScores(MainGameCanvas canvas, int mode) {
        int writePos = 0;
        int readPos = 0;
        try {
            hsStore = RecordStore.openRecordStore("hstable", true);
            if (hsStore.getNumRecords() == 0 || mode == 1) {
                // With the default six-character names, the eight names take 8 * 7 = 56 bytes, and
                // the scores start at offset 56.
                for (int i = 0; i < 8; i++) {
                    writePos = writeString(teamData, playerNames[i], writePos);
                }

                // Scores use the full four bytes each, so this call moves writePos forward by 32.
                writePos = writeIntArray(teamData, writePos, 0, scores, 8);
                for (int i = 0; i < 8; i++) {
                    teamData[writePos] = (byte) imageIndex[i];
                    writePos++;
                }

                teamData[writePos] = (byte) MainGameCanvas.soundOn;
                writePos++;
                teamData[writePos] = (byte) canvas.ballRound;
                writePos++;
                for (int i = 0; i < canvas.sideE.length; i++) {
                    teamData[writePos] = (byte) canvas.sideE[i];
                    writePos++;
                }

                // A cash value of zero is stored as 10, so a reload never starts with empty funds.
                if (MainGameCanvas.teamCash[0] == 0) {
                    MainGameCanvas.teamCash[0] = 10;
                }
                writeInt24(MainGameCanvas.teamCash[0], teamData, writePos);
                // The step of four after a three-byte value leaves one unused byte; the reader
                // also steps by four, so both sides stay aligned.
                writePos += 4;
                teamData[writePos] = (byte) (MainGameCanvas.levelSeed2 & 255);
                writePos++;
                teamData[writePos] = (byte) (MainGameCanvas.levelSeed2 >> 8 & 255);
                writePos++;
                teamData[writePos] = (byte) (MainGameCanvas.levelSeed2 >> 16 & 255);
                if (hsStore.getNumRecords() == 0) {
                    hsStore.addRecord(teamData, 0, 128);
                } else {
                    hsStore.setRecord(1, teamData, 0, 128);
                }
            } else {
                // Reading mirrors the write order step for step. Changing one side without the
                // other shifts every later field.
                teamData = hsStore.getRecord(1);
                for (int i = 0; i < 8; i++) {
                    readPos = readString(teamData, readPos, playerNames, i);
                }

                readPos = readIntArray(teamData, readPos, 0, scores, 8);
                for (int i = 0; i < 8; i++) {
                    imageIndex[i] = teamData[readPos];
                    readPos++;
                }

                MainGameCanvas.soundOn = teamData[readPos];
                readPos++;
                canvas.ballRound = teamData[readPos];
                readPos++;
                for (int i = 0; i < canvas.sideE.length; i++) {
                    canvas.sideE[i] = teamData[readPos];
                    readPos++;
                }

                MainGameCanvas.teamCash[0] = readInt24(teamData, readPos);
                readPos += 4;
                // levelSeed2 is rebuilt here the same way readInt24 works: three little-endian
                // bytes, each lifted by 256 when negative.
                MainGameCanvas.levelSeed2 = teamData[readPos];
                if (MainGameCanvas.levelSeed2 < 0) {
                    MainGameCanvas.levelSeed2 = 256 + MainGameCanvas.levelSeed2;
                }
                int part = 0;
                if ((part = teamData[readPos + 1]) < 0) {
                    part = 256 + part;
                }
                MainGameCanvas.levelSeed2 += part << 8;
                if ((part = teamData[readPos + 2]) < 0) {
                    part = 256 + part;
                }
                MainGameCanvas.levelSeed2 += part << 16;
            }
            hsStore.closeRecordStore();
        } catch (Exception exception) {
        }
    }

    /**
     * Writes count ints as four little-endian bytes each, starting at pos + base. It returns pos
     * advanced by 4 * count, with base not added. Example: 240000 is written as bytes 0x80, 0xA9,
     * 0x03, 0x00.
     */
    private static int writeIntArray(byte data[], int pos, int base, int values[], int count) {
        for (int i = 0; i < count; i++) {
            data[pos + base] = (byte) (values[i] & 0xff);
            data[pos + base + 1] = (byte) (values[i] >> 8 & 0xff);
            data[pos + base + 2] = (byte) (values[i] >> 16 & 0xff);
            data[pos + base + 3] = (byte) (values[i] >> 24 & 0xff);
            pos += 4;
        }

        return pos;
    }

    /**
     * Reverses writeIntArray. Each byte is made unsigned before shifting, and the top byte shifted
     * by 24 restores the sign bit, so negative ints round-trip too.
     */
    private static int readIntArray(byte data[], int pos, int base, int values[], int count) {
        for (int i = 0; i < count; i++) {
            values[i] = data[pos + base];
            if (values[i] < 0) {
                values[i] = 256 + values[i];
            }
            int part = 0;
            if ((part = data[pos + base + 1]) < 0) {
                part = 256 + part;
            }
            values[i] += part << 8;
            if ((part = data[pos + base + 2]) < 0) {
                part = 256 + part;
            }
            values[i] += part << 16;
            if ((part = data[pos + base + 3]) < 0) {
                part = 256 + part;
            }
            values[i] += part << 24;
            pos += 4;
        }

        return pos;
    }

    /**
     * Draws the two slots of the current round with their tag icons and names, a header line and a
     * blinking selection frame. The loop covers slot 2*roundNumber and the next one, so it always
     * runs exactly two passes: the even slot first, then the odd slot.
     */
    public static void drawTeamList(MainGameCanvas canvas, Graphics graphics, int selected) {
        int offset = 0;
        canvas.loadSprites();
        int splitState = 0;
        int rowOffset = 0;
        int round = MainGameCanvas.roundNumber;
        int top = canvas.hudRenderer.contentY;
        // rowOffset and round change only after the odd slot, which is the loop's last pass. Both
        // slots are therefore drawn on the same row, for the same round.
        for (int slot = MainGameCanvas.roundNumber << 1; slot < (MainGameCanvas.roundNumber << 1) + 2; slot++) {
            int iconWidth = MainGameCanvas.scoreA;
            int iconHeight = MainGameCanvas.scoreA;
            int textX = (240 - MainGameCanvas.font.measure(MainGameCanvas.playerTags[slot])) / 2;
            // both slots of the round are taken: draw them side by side
            if (MainGameCanvas.playerTags[round << 1].compareTo("#") != 0
                    && MainGameCanvas.playerTags[(round << 1) + 1].compareTo("#") != 0 && splitState == 0) {
                splitState = 1;
            }
            int iconX;
            // When both slots are taken, splitState puts the first slot centred in the left 120
            // pixels and the second centred in the right half, then resets. Example: a 40-pixel
            // icon lands at x 40, then at x 160. A lone slot is centred on the full 240-pixel
            // width instead.
            if (splitState > 0) {
                if (splitState == 1) {
                    iconX = (120 - iconWidth) / 2;
                    textX = (120 - MainGameCanvas.font.measure(MainGameCanvas.playerTags[slot])) / 2;
                    splitState++;
                } else {
                    iconX = ((120 - iconWidth) / 2) + 120;
                    textX = ((120 - MainGameCanvas.font.measure(MainGameCanvas.playerTags[slot])) / 2) + 120;
                    splitState = 0;
                }
            } else {
                iconX = ((240 - iconWidth) / 2);
            }
            // A slot whose tag is still "#" gets no icon or name, only the header text below.
            if (MainGameCanvas.playerTags[slot].compareTo("#") != 0) {
                ScreenRenderer.drawTile(canvas, graphics, MainGameCanvas.playerIcons[slot],
                        iconX + MainGameCanvas.introFlag, 180 + rowOffset - iconHeight, true, 240);
                MainGameCanvas.drawText(graphics, MainGameCanvas.playerTags[slot],
                        textX + MainGameCanvas.introFlag, 180 + rowOffset, 0, 320);
            }
            graphics.setClip(0, 0, 240, 320);
            // The frame blinks while this round is the highlighted choice: frameTick & 3 below 2
            // shows it on two of every four frames. It stays lit once selectedPlayer[0] equals the
            // round's first slot.
            if ((selected == round && (MainGameCanvas.frameTick & 3) < 2) || MainGameCanvas.selectedPlayer[0] == (round << 1)) {
                graphics.setColor(0xffffff);
                graphics.drawRect(1 + MainGameCanvas.introFlag, top, 240 - 3, 320 - top - top);
                graphics.setColor(255);
                graphics.drawRect(2 + MainGameCanvas.introFlag, top + 1, 240 - 5, 320 - top - top);
            }
            // A taken round shows its title, number and cash on the even pass only. An empty round
            // shows the empty-round text and number instead.
            if (MainGameCanvas.playerTags[round << 1].compareTo("#") != 0) {
                if ((slot & 1) == 0) {
                    MainGameCanvas.drawText(graphics,
                            (new StringBuffer()).append(MainGameCanvas.getString(14)).append(round + 1).append("   ")
                                    .append(MainGameCanvas.getString(165))
                                    .append(MainGameCanvas.playerCash[slot]).toString(),
                            top + offset + rowOffset + 4, 0, 320);
                }
            } else {
                MainGameCanvas.drawText(graphics,
                        (new StringBuffer()).append(MainGameCanvas.getString(167)).append(" ").append(round + 1).toString(),
                        top + offset + rowOffset + 4, 0, 320);
            }
            if ((slot & 1) == 1) {
                rowOffset += 320;
                round++;
            }
        }

        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Draws the eight high-score rows, each with a portrait, a frame, the rank, the name and the
     * score, inside the window between top and 320 - bottom, shifted by scroll. It also sets
     * showScore to say whether the last row is fully in view. Nothing is drawn while introFlag is
     * set.
     */
    public final void drawHighScores(MainGameCanvas canvas, Graphics graphics, int scroll) {
        canvas.loadSprites();
        if (MainGameCanvas.introFlag != 0) {
            return;
        }
        int top = canvas.hudRenderer.contentY + GameConstants.ARROW_RECTS[3] + 2;
        int bottom = GameConstants.LABEL_RECTS[3] + 2 + GameConstants.ARROW_RECTS[3];
        int frameX = (240 - MainGameCanvas.scoreA) >> 1;
        int iconSize;
        // Each row is one icon tall plus a text line plus two pixels. Example: a 50-pixel icon and
        // a 12-pixel line give rows 64 pixels apart.
        int rowHeight = (iconSize = MainGameCanvas.scoreA) + MainGameCanvas.lineHeight + 2;
        canvas.showScore = 0;
        for (int row = 0; row < 8; row++) {
            int portraitY = top + row * rowHeight + scroll + 5;
            int portraitHeight = 50;
            // The clip is trimmed at both window edges so rows partly scrolled out are cut off
            // rather than drawn over the header or footer. Example: top 40 and portraitY 30 leave
            // a clip 40 pixels tall starting at y 40.
            if (portraitY < top) {
                portraitHeight = 50 - (top - portraitY);
            }
            if (portraitY + portraitHeight > 320 - bottom) {
                portraitHeight = (320 - bottom) - portraitY;
            }
            if (portraitY < top) {
                graphics.setClip(95, top, 50, portraitHeight);
            } else {
                graphics.setClip(95, portraitY, 50, portraitHeight);
            }
            if (portraitY < 320 - bottom) {
                // charsImage is a strip of 50-pixel-wide portraits, and shifting it left by
                // imageIndex * 50 puts the chosen one under the 50-pixel clip at x 95.
                graphics.drawImage(canvas.charsImage, 95 - imageIndex[row] * 50, portraitY, 0);
            }
            int frameY = top + row * rowHeight + scroll;
            int frameHeight = iconSize;
            int textY = frameY + frameHeight;
            if (frameY < top) {
                frameHeight -= top - frameY;
            }
            if (frameY + frameHeight > 320 - bottom) {
                frameHeight = (320 - bottom) - frameY;
            }
            if (frameY < top) {
                graphics.setClip(frameX, top, iconSize, frameHeight);
            } else {
                graphics.setClip(frameX, frameY, iconSize, frameHeight);
            }
            if (frameY < 320 - bottom) {
                graphics.drawImage(canvas.frameImage, frameX, frameY, 0);
            }
            graphics.setClip(0, 0, 240, 320);
            MainGameCanvas.drawText(graphics, (new StringBuffer()).append("").append(row + 1).append(".").toString(), 4,
                    textY, top, 320 - bottom - top);
            MainGameCanvas.drawText(
                    graphics, playerNames[row], 4 + MainGameCanvas.font
                            .measure((new StringBuffer()).append("").append(row + 1).append(".").toString()) + 2,
                    textY, top, 320 - bottom - top);
            MainGameCanvas.drawText(graphics, (new StringBuffer()).append("$").append(scores[row]).toString(),
                    240 - (MainGameCanvas.font
                            .measure((new StringBuffer()).append("$").append(scores[row]).toString()) + 2),
                    textY, top, 320 - bottom - top);
            // showScore becomes 1 only when row 8's text line ends above the bottom edge, meaning
            // the list has been scrolled fully into view.
            if (row == 7 && textY < 320 - bottom - MainGameCanvas.lineHeight) {
                canvas.showScore = 1;
            }
        }

        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Inserts a result into the eight-entry table and saves it, leaving the table unsaved when the
     * score does not rank. A name already listed with a higher score blocks the insert; an equal
     * or lower listed score does not.
     */
    public final void addHighScore(MainGameCanvas canvas, String name, int score) {
        for (int i = 0; i < 8; i++) {
            if (name.compareTo(playerNames[i]) == 0 && score < scores[i]) {
                return;
            }
        }

        // Before ranking, the live names, scores and portraits are refilled from the default
        // arrays, so the insert below compares against those values.
        for (int i = 0; i < 8; i++) {
            scores[i] = defaultScores[i];
            playerNames[i] = defaultPlayerNames[i];
            imageIndex[i] = defaultImageIndex[i];
        }

        // Finds the first entry the score strictly beats, shifts that entry and everything after
        // it down one place, and drops the old eighth entry. Example: 100000 against the defaults
        // beats 96000 at index 3. Entries 3 to 6 move to 4 to 7, and the 100 entry is lost.
        for (int i = 0; i < 8; i++) {
            if (score > scores[i]) {
                for (int j = 7; j > i; j--) {
                    playerNames[j] = playerNames[j - 1];
                    scores[j] = scores[j - 1];
                    imageIndex[j] = imageIndex[j - 1];
                }

                scores[i] = score;
                playerNames[i] = name;
                // The new entry's portrait is the player's lastTeamMode, the same value syncName
                // saves.
                imageIndex[i] = MainGameCanvas.lastTeamMode;
                syncHighScores(canvas, 1);
                return;
            }
        }
    }

    /**
     * Scratch array reused by writeString and readString for one string at a time.
     */
    char[] charBuffer;

    /**
     * Shared 128-byte buffer for the team record and the high-score record. A load replaces it
     * with the array read from the store.
     */
    public byte[] teamData = new byte[128];
    public byte[] nameData = new byte[32];
    /**
     * Store handles are opened and closed inside each sync call and are not kept open between
     * calls.
     */
    public RecordStore hsStore = null;
    public RecordStore recordStore = null;
    /**
     * The live table that drawHighScores shows and syncHighScores saves. Names are padded to six
     * characters.
     */
    String playerNames[] = {
            "DAVE T", "ZOOM  ", "ASTRO ", "BULLY ", "TOBY  ", "ZERO  ", "DR. G ", "PHANTA"
    };
    int scores[] = {
            240000, 165000, 124000, 96000, 60000, 30000, 1000, 100
    };
    /**
     * Defaults that addHighScore copies back into the live table before ranking a new score.
     */
    int defaultImageIndex[] = {
            0, 1, 2, 3, 0, 5, 2, 3
    };
    int imageIndex[] = {
            0, 1, 2, 3, 0, 5, 2, 3
    };
    String defaultPlayerNames[] = {
            "DAVE T", "ZOOM  ", "ASTRO ", "BULLY ", "TOBY  ", "ZERO  ", "DR. G ", "PHANTA"
    };
    int defaultScores[] = {
            240000, 165000, 124000, 96000, 60000, 30000, 1000, 100
    };

    /**
     * Draws the per-frame HUD: key hints, two sliding toasts, tutorial pages, the potted-ball
     * column in top view, the ball-in-hand panel, the power and spin gauges, the pocket diagram,
     * the sliding player portraits, names and the banner. It also advances the toast, slide, name
     * and banner timers as it draws. The tutorial and ball-in-hand branches return early, and so
     * does challenge mode (gameMode 3) before toasts and portraits.
     */
    final void drawHud(MainGameCanvas canvas, Graphics graphics) {
        int rightX = 240 - MainGameCanvas.scoreA - 2;
        int pocketX = 2;
        if (MainGameCanvas.currentTeam > 0) {
            pocketX = rightX;
        }
        // Key hints appear only while a human shooter is idle and aiming. Any lock, ball in hand,
        // running shot, spin setup, top view, game over or tutorial step hides them.
        if (!canvas.lockedFlag && MainGameCanvas.ballInHand == 0
                && (MainGameCanvas.currentTeam == 0 || MainGameCanvas.teamMode == 1)
                && MainGameCanvas.shotCounter == 0 && canvas.readyFlag == 0 && canvas.topView == 0
                && MainGameCanvas.gameOver == 0 && canvas.stateTurn == 0) {
            // key hints; each key entry is mask, x, y, width, height
            if (canvas.turnInput == 0) {
                graphics.setClip(4, 255, GameConstants.HUD_FRAME_A[0], GameConstants.HUD_FRAME_A[1]);
                graphics.drawImage(canvas.buttonImage, 4, 255, 0);
                for (int i = 0; i < GameConstants.HUD_KEYS_A.length; i += 5) {
                    // Each held key's rectangle is redrawn from a shifted part of the button strip
                    // inside a clip of that key's size, so only pressed keys change appearance.
                    if ((canvas.keysDown & GameConstants.HUD_KEYS_A[i]) != 0) {
                        graphics.setClip(4 + GameConstants.HUD_KEYS_A[i + 1], 255 + GameConstants.HUD_KEYS_A[i + 2],
                                GameConstants.HUD_KEYS_A[i + 3], GameConstants.HUD_KEYS_A[i + 4]);
                        graphics.drawImage(canvas.buttonImage, 4 - GameConstants.HUD_FRAME_A[2], 255, 0);
                    }
                }
            } else {
                graphics.setClip(6, 250, GameConstants.HUD_FRAME_B[0], GameConstants.HUD_FRAME_B[1]);
                graphics.drawImage(canvas.buttonImage, 6 - GameConstants.HUD_FRAME_B[2], 250, 0);
                for (int i = 0; i < GameConstants.HUD_KEYS_B.length; i += 5) {
                    if ((canvas.keysDown & GameConstants.HUD_KEYS_B[i]) != 0) {
                        graphics.setClip(6 + GameConstants.HUD_KEYS_B[i + 1], 250 + GameConstants.HUD_KEYS_B[i + 2],
                                GameConstants.HUD_KEYS_B[i + 3], GameConstants.HUD_KEYS_B[i + 4]);
                        graphics.drawImage(canvas.buttonImage, 6 - GameConstants.HUD_FRAME_B[3], 250, 0);
                    }
                }
            }
        }
        graphics.setClip(0, 0, 240, 320);
        // Slot 0 is a toast anchored at the left edge and slot 1 one anchored at the right edge.
        // Each is drawn as an offset back panel, a front panel and then the text, rising from the
        // bottom by messageOffset.
        for (int i = 0; i < 2; i++) {
            if (MainGameCanvas.messageActive[i] > 0 && MainGameCanvas.gameOver == 0) {
                if (i == 0) {
                    graphics.setColor(15790335);
                    graphics.fillRect(4, 320 - MainGameCanvas.messageOffset[i] - 1,
                            MainGameCanvas.font.measure(MainGameCanvas.messageText[i]) + 2, MainGameCanvas.lineHeight);
                    graphics.setColor(4467100);
                    graphics.fillRect(3, 320 - MainGameCanvas.messageOffset[i],
                            MainGameCanvas.font.measure(MainGameCanvas.messageText[i]) + 2, MainGameCanvas.lineHeight);
                    MainGameCanvas.drawLabel(graphics, MainGameCanvas.messageText[i], 4,
                            320 - MainGameCanvas.messageOffset[i] + 1);
                } else {
                    graphics.setColor(15790335);
                    graphics.fillRect(240 - MainGameCanvas.font.measure(MainGameCanvas.messageText[i]) - 6,
                            320 - MainGameCanvas.messageOffset[i] - 1,
                            MainGameCanvas.font.measure(MainGameCanvas.messageText[i]) + 2, MainGameCanvas.lineHeight);
                    graphics.setColor(4467100);
                    graphics.fillRect(240 - MainGameCanvas.font.measure(MainGameCanvas.messageText[i]) - 5,
                            320 - MainGameCanvas.messageOffset[i],
                            MainGameCanvas.font.measure(MainGameCanvas.messageText[i]) + 2, MainGameCanvas.lineHeight);
                    MainGameCanvas.drawLabel(graphics, MainGameCanvas.messageText[i],
                            240 - MainGameCanvas.font.measure(MainGameCanvas.messageText[i]) - 4,
                            320 - MainGameCanvas.messageOffset[i] + 1);
                }
                MainGameCanvas.messageTimer[i]++;
                // A toast rises two pixels per frame for up to 20 frames until it is one line
                // tall, holds, then sinks one pixel per frame after frame 80. Example: with a
                // 12-pixel line it is fully up after six frames.
                if (MainGameCanvas.messageTimer[i] < 20 && MainGameCanvas.messageOffset[i] < MainGameCanvas.lineHeight) {
                    MainGameCanvas.messageOffset[i] += 2;
                }
                if (MainGameCanvas.messageTimer[i] > 80 && MainGameCanvas.messageOffset[i] > 0) {
                    MainGameCanvas.messageOffset[i]--;
                }
                // At 100 frames the toast is switched off and its timer reset. Other code can end
                // a toast early by setting the timer to 100.
                if (MainGameCanvas.messageTimer[i] >= 100) {
                    MainGameCanvas.messageActive[i] = 0;
                    MainGameCanvas.messageTimer[i] = 0;
                }
            }
        }
        // During the tutorial only the help page and, on step 5, the gauges are drawn, and the
        // rest of the HUD is skipped.
        if (canvas.stateTurn > 0) {
            MainGameCanvas.setMessage(216, 0);
            // stateBits remembers which step's text is loaded, because showHelpPage copies
            // stateTurn into it. A page is therefore wrapped once per step, not every frame.
            // Challenge mode uses text 209 for step 1, and other steps use 210 onward.
            if (canvas.stateBits != canvas.stateTurn) {
                if (MainGameCanvas.gameMode == 3 && canvas.stateTurn == 1) {
                    showHelpPage(canvas, 209);
                } else {
                    showHelpPage(canvas, 210 + (canvas.stateTurn - 1));
                }
            }
            if (canvas.stateBits > 0) {
                drawHelpText(graphics, canvas);
            }
            // On step 5 the power bar and spin indicator blink, shown on four of every eight
            // frames.
            if (canvas.stateTurn == 5 && (MainGameCanvas.frameTick & 7) < 4) {
                drawPowerBar(canvas, graphics);
                drawSpinIndicator(canvas, graphics);
            }
            return;
        }
        // In top view, each ball marked out is listed as a 13-pixel icon in a column on the
        // shooter's side of the screen.
        if (canvas.topView > 0 && MainGameCanvas.shotCounter == 0) {
            int x = 2;
            int yOffset = 0;
            int y = 6 + MainGameCanvas.scoreA + 2;
            if (MainGameCanvas.currentTeam == 1) {
                x = rightX;
            }
            for (int ball = 0; ball < canvas.ballCount; ball++) {
                if (MainGameCanvas.ballOutArr[ball] > 0) {
                    graphics.setClip(x, y + yOffset, 13, 13);
                    // Outside modes 2 and 3, balls other than 8 use one shared icon per group,
                    // with the cue ball at strip offset 247. Otherwise each ball has its own icon
                    // at offset 39 + 13 * ball; for example, ball 3 sits at 78.
                    if (MainGameCanvas.gameMode != 2 && ball != 8 && MainGameCanvas.gameMode != 3) {
                        if (ball == 0) {
                            graphics.drawImage(MainGameCanvas.ballsImage, x - 247, y + yOffset, 0);
                        } else if (ball < 8) {
                            graphics.drawImage(MainGameCanvas.ballsImage, x - 13, y + yOffset, 0);
                        } else {
                            graphics.drawImage(MainGameCanvas.ballsImage, x - 26, y + yOffset, 0);
                        }
                    } else {
                        graphics.drawImage(MainGameCanvas.ballsImage, x - (39 + ball * 13), y + yOffset, 0);
                    }
                    // Icons are spaced 15 pixels apart, so after eight icons (offset 120) the
                    // column restarts one column to the right.
                    if ((yOffset += 15) == 120) {
                        yOffset = 0;
                        x += 15;
                    }
                }
            }
            graphics.setClip(0, 0, 240, 320);
        }
        // In match format 2, the portrait and opponent values are refreshed from the selected
        // slots every frame before the panels below use them.
        if (canvas.matchFormat == 2) {
            MainGameCanvas.lastTeamMode = canvas.teamScores[canvas.playerSlot << 1];
            canvas.opponentSlot = 1 + (canvas.opponentIndex << 1);
            MainGameCanvas.animationPhase = MainGameCanvas.playerIcons[MainGameCanvas.selectedPlayer[1] + canvas.opponentIndex];
        }
        int lineHeight = MainGameCanvas.lineHeight;
        // While the cue ball is in hand, a panel shows the shooter's name and the wrapped
        // placement text, lines below the name. It stays for 80 frames of turnTimer and then gives
        // way to the normal HUD. The return skips the rest of the HUD while it shows.
        if (MainGameCanvas.ballInHand > 0 && MainGameCanvas.gameOver == 0 && MainGameCanvas.gameMode != 3
                && canvas.stateTurn == 0 && !MainGameCanvas.anyToastActive() && canvas.turnTimer < 80) {
            MainGameCanvas.wrapText((String) null, 76, 224);
            MainGameCanvas.drawPanel(graphics, 238, lineHeight * (MainGameCanvas.wrappedLines.size() + 1), 0, 2);
            canvas.turnTimer++;
            if (MainGameCanvas.currentTeam == 0) {
                MainGameCanvas.drawText(graphics, MainGameCanvas.teamNames[canvas.playerSlot << 1], 4, 0, 320);
            } else if (MainGameCanvas.teamMode == 0) {
                MainGameCanvas.drawText(graphics, MainGameCanvas.getString(47 + MainGameCanvas.animationPhase), 4, 0, 320);
            } else if (MainGameCanvas.teamMode == 1) {
                MainGameCanvas.drawText(graphics,
                        MainGameCanvas.playerTags[MainGameCanvas.selectedPlayer[1] + canvas.opponentIndex], 4, 0, 320);
            } else {
                MainGameCanvas.drawText(graphics, MainGameCanvas.teamNames[canvas.opponentSlot], 4, 0, 320);
            }
            // Lines start one line below the name, so line i sits at 4 + (i + 1) * lineHeight.
            for (int i = 0; i < MainGameCanvas.wrappedLines.size(); i++) {
                MainGameCanvas.currentLine = (String) MainGameCanvas.wrappedLines.elementAt(i);
                MainGameCanvas.drawText(graphics, MainGameCanvas.currentLine, 2 + lineHeight + i * lineHeight + 2,
                        0, 320);
            }
            return;
        }
        if ((MainGameCanvas.teamMode == 1 || MainGameCanvas.currentTeam == 0) && MainGameCanvas.shotCounter == 0
                && canvas.lockedFlag) {
            drawPowerBar(canvas, graphics);
        }
        if (canvas.readyFlag > 0) {
            drawSpinIndicator(canvas, graphics);
        }
        if (MainGameCanvas.gameMode == 3) {
            return;
        }
        MainGameCanvas.drawToasts(graphics);
        if (MainGameCanvas.shotCounter > 0 && MainGameCanvas.gameOver == 0) {
            // The pocket diagram shows only while a shot is running, on the shooter's side. Balls
            // that went in blink on it for four of every eight frames.
            graphics.drawImage(canvas.pocketsImage, pocketX + 13, 260, 0);
            // x, y offset of each pocket on the pocket diagram
            int[] pocketOffsets = {-4, 27, 14, 27, -4, -6, 14, -6, 14, 11, -4, 11};
            for (int ball = 0; ball < canvas.ballCount; ball++) {
                if ((MainGameCanvas.frameTick & 7) < 4 && (canvas.pottedFlags[ball] > 0
                        || ball == 0 && MainGameCanvas.ballOutArr[ball] > 0
                        || ball == 8 && MainGameCanvas.ballOutArr[ball] > 0 && MainGameCanvas.gameMode != 2)) {
                    // pocketIndexArr values index the x offset in pocketOffsets directly, with the
                    // y offset at the next entry. To stay in bounds they must be even numbers no
                    // greater than 10.
                    int pocket = MainGameCanvas.pocketIndexArr[ball];
                    graphics.setClip(pocketX + pocketOffsets[pocket] + 13, 260 + pocketOffsets[pocket + 1], 13, 13);
                    if (ball == 0) {
                        graphics.drawImage(MainGameCanvas.ballsImage, pocketX - 247 + pocketOffsets[pocket] + 13,
                                260 + pocketOffsets[pocket + 1], 0);
                    } else if (ball == 8) {
                        graphics.drawImage(MainGameCanvas.ballsImage, pocketX - 39 - ball * 13 + pocketOffsets[pocket] + 13,
                                260 + pocketOffsets[pocket + 1], 0);
                    } else if (MainGameCanvas.ballStyle != 1 && MainGameCanvas.gameMode != 1) {
                        graphics.drawImage(MainGameCanvas.ballsImage, pocketX - 39 - ball * 13 + pocketOffsets[pocket] + 13,
                                260 + pocketOffsets[pocket + 1], 0);
                    } else if (ball < 8) {
                        graphics.drawImage(MainGameCanvas.ballsImage, pocketX - 26 - 13 + pocketOffsets[pocket] + 13,
                                260 + pocketOffsets[pocket + 1], 0);
                    } else {
                        graphics.drawImage(MainGameCanvas.ballsImage, pocketX - 26 + pocketOffsets[pocket] + 13,
                                260 + pocketOffsets[pocket + 1], 0);
                    }
                }
            }
            graphics.setClip(0, 0, 240, 320);
        }
        // hudSlide moves the portraits off screen while a shot plays. It is zero in top view. It
        // slides back 10 pixels per frame once the cue ball has stopped, and slides out 10 per
        // frame, up to scoreA + 14, once launchFlag passes 10 or a shot is running.
        if (canvas.topView > 0) {
            canvas.hudSlide = 0;
        } else if (MainGameCanvas.launchFlag <= 10 && MainGameCanvas.shotCounter <= 0) {
            if (MainGameCanvas.shotCounter == 0 && MainGameCanvas.speedArr[0] == 0 && canvas.hudSlide > 0) {
                canvas.hudSlide -= 10;
                if (canvas.hudSlide < 0) {
                    canvas.hudSlide = 0;
                }
            }
        } else {
            // Sliding out also clears nameTimer, so the name tag does not reappear as the portrait
            // returns.
            if (canvas.hudSlide < MainGameCanvas.scoreA + 14) {
                canvas.hudSlide += 10;
                if (canvas.hudSlide > MainGameCanvas.scoreA + 14) {
                    canvas.hudSlide = MainGameCanvas.scoreA + 14;
                }
            }
            canvas.nameTimer = 0;
        }
        // A portrait is drawn only while the slide has not moved it a full icon width off screen.
        if (canvas.hudSlide <= MainGameCanvas.scoreA) {
            if (MainGameCanvas.currentTeam == 0) {
                ScreenRenderer.drawTile(canvas, graphics, MainGameCanvas.lastTeamMode, 2 - canvas.hudSlide, 6, true, 240);
            }
            if (MainGameCanvas.currentTeam == 1) {
                ScreenRenderer.drawTile(canvas, graphics, MainGameCanvas.animationPhase,
                        240 - MainGameCanvas.scoreA - 2 + canvas.hudSlide, 6, true, 240);
            }
        }
        if (MainGameCanvas.currentTeam == 0) {
            if (canvas.hudSlide <= MainGameCanvas.scoreA) {
                MainGameCanvas.drawBallIcon(graphics, 2 - canvas.hudSlide + MainGameCanvas.scoreA - 6, 8, 0);
            }
            if (canvas.nameTimer > 0 && !MainGameCanvas.anyToastActive() && MainGameCanvas.gameOver == 0
                    && canvas.hudSlide == 0) {
                MainGameCanvas.drawPanel(graphics,
                        MainGameCanvas.font.measure(MainGameCanvas.teamNames[canvas.playerSlot << 1]) + 4,
                        MainGameCanvas.lineHeight, 2 + MainGameCanvas.scoreA + 4 + 6, 7);
                MainGameCanvas.drawText(graphics, MainGameCanvas.teamNames[canvas.playerSlot << 1],
                        2 + MainGameCanvas.scoreA + 5 + 6, 8, 0, 320);
                canvas.nameTimer--;
            }
        } else {
            graphics.setClip(0, 0, 240, 320);
            if (canvas.nameTimer > 0 && !MainGameCanvas.anyToastActive() && MainGameCanvas.gameOver == 0
                    && canvas.hudSlide == 0) {
                if (canvas.matchFormat == 2) {
                    String name = MainGameCanvas.playerTags[MainGameCanvas.selectedPlayer[1] + canvas.opponentIndex];
                    MainGameCanvas.drawPanel(graphics, MainGameCanvas.font.measure(name) + 4, MainGameCanvas.lineHeight,
                            rightX - (MainGameCanvas.font.measure(name) + 8) - 6, 7);
                    MainGameCanvas.drawText(graphics, name, rightX + 1 - (MainGameCanvas.font.measure(name) + 8) - 6, 8, 0,
                            320);
                } else {
                    MainGameCanvas.drawPanel(graphics,
                            MainGameCanvas.font.measure(MainGameCanvas.getString(47 + MainGameCanvas.animationPhase)) + 4,
                            MainGameCanvas.lineHeight,
                            rightX - (MainGameCanvas.font.measure(MainGameCanvas.getString(47 + MainGameCanvas.animationPhase))
                                    + 8) - 6, 7);
                    MainGameCanvas.drawText(graphics, MainGameCanvas.getString(47 + MainGameCanvas.animationPhase),
                            rightX + 1 - (MainGameCanvas.font.measure(MainGameCanvas.getString(47 + MainGameCanvas.animationPhase))
                                    + 8) - 6, 8, 0, 320);
                }
                canvas.nameTimer--;
            }
            if (canvas.hudSlide <= MainGameCanvas.scoreA) {
                MainGameCanvas.drawBallIcon(graphics, 240 - MainGameCanvas.scoreA - 2 + canvas.hudSlide - 6, 8, 1);
            }
            // The thinking icon shows on the computer's side while aiThinkStep is set. It is
            // centred on y 7 and never placed above y 1.
            if (canvas.aiThinkStep > 0 && MainGameCanvas.gameOver == 0) {
                int iconY;
                if ((iconY = 7 - (canvas.cpuImage.getHeight() >> 1)) < 1) {
                    iconY = 1;
                }
                graphics.drawImage(canvas.cpuImage, 240 - canvas.cpuImage.getWidth() + canvas.hudSlide - 2, iconY, 0);
            }
        }
        // Banner cycle: state 1 moves the text 32 pixels per frame until it would pass 160, then
        // holds at 160. States 2 to 9 hold for eight frames. From state 10 it moves 32 per frame
        // again until below 0, and then stops.
        if (canvas.bannerState > 0) {
            if (canvas.bannerState == 1) {
                canvas.bannerY -= 32;
                if (canvas.bannerY < 160) {
                    canvas.bannerState = 2;
                    canvas.bannerY = 160;
                }
            } else if (canvas.bannerState >= 2 && canvas.bannerState < 10) {
                canvas.bannerState++;
            } else {
                canvas.bannerY -= 32;
                if (canvas.bannerY < 0) {
                    canvas.bannerState = 0;
                }
            }
            // During the hold, the banner is shown only on even frameTick values, which makes it
            // flash.
            if (canvas.bannerState < 2 || canvas.bannerState >= 10
                    || canvas.bannerState >= 2 && canvas.bannerState < 10 && (MainGameCanvas.frameTick & 1) == 0) {
                MainGameCanvas.drawText(graphics, MainGameCanvas.getString(204 + canvas.bannerTextId), canvas.bannerY,
                        0, 320);
            }
        }
    }

    /**
     * Draws the spin target with a dot offset by spinBias and spinPower, which update keeps within
     * -7 to 7. It draws nothing on a computer turn (team 1 with teamMode other than 1).
     */
    private static void drawSpinIndicator(MainGameCanvas canvas, Graphics graphics) {
        int y = 320 - canvas.spinImage.getHeight() - GameConstants.LABEL_RECTS[3] - 2;
        if (MainGameCanvas.currentTeam == 1 && MainGameCanvas.teamMode != 1) {
            return;
        }
        graphics.drawImage(canvas.spinImage, 2, y, 0);
        graphics.setColor(128);
        graphics.fillArc(26 + MainGameCanvas.spinBias, y + 26 + MainGameCanvas.spinPower, 5, 5, 0, 360);
    }

    /**
     * Draws the power gauge. Its fill height is 68 plus the pull level, so a pull of -68 shows an
     * empty bar and -4 shows 64 pixels.
     */
    private static void drawPowerBar(MainGameCanvas canvas, Graphics graphics) {
        int x = 240 - canvas.powerBarImage.getWidth() - 4;
        int y = 320 - canvas.powerBarImage.getHeight() - GameConstants.LABEL_RECTS[3] - 4;
        int level;
        // The sweeping pull is clamped at -68 so the fill height never goes negative.
        if ((level = MainGameCanvas.cuePull) < -68) {
            level = -68;
        }
        // Once the shot is launched, the gauge shows the captured powerLevel instead of the
        // animating cue pull.
        if (MainGameCanvas.launchFlag > 0) {
            level = MainGameCanvas.powerLevel;
        }
        graphics.drawImage(canvas.powerBarImage, x, y, 0);
        graphics.setColor(255);
        graphics.fillRect(x + 4, y + 4, 3, 68 - -level);
    }

    /**
     * Wraps the help text and marks the current step as loaded, so drawHud does not wrap it again.
     * It also resets the scroll to the top of the new page.
     */
    private static void showHelpPage(MainGameCanvas canvas, int textId) {
        MainGameCanvas.wrapText((String) null, textId, 232);
        canvas.stateBits = canvas.stateTurn;
        canvas.helpScroll = 0;
    }

    /**
     * Draws the help panel with a title, as many wrapped lines as fit, and scroll arrows when the
     * text is longer than the panel. It also reacts to the scroll keys, so scrolling happens while
     * the page is drawn.
     */
    private static void drawHelpText(Graphics graphics, MainGameCanvas canvas) {
        // Division happens before the shift, so this is half the lines that fit on the screen.
        // Example: a 16-pixel line gives 20 >> 1 = 10.
        int visibleLines = 320 / MainGameCanvas.lineHeight >> 1;
        int line = 0;
        int top = MainGameCanvas.lineHeight;
        int height;
        // Short text gets a panel sized to its lines plus the title. Long text gets visibleLines +
        // 2 lines of panel, shows one line fewer, and moves the text down to make room for the
        // arrows.
        if (visibleLines >= MainGameCanvas.wrappedLines.size()) {
            height = ((visibleLines = MainGameCanvas.wrappedLines.size()) + 1) * MainGameCanvas.lineHeight;
        } else {
            height = (visibleLines + 2) * MainGameCanvas.lineHeight;
        }
        MainGameCanvas.drawPanel(graphics, 236, height, 0, MainGameCanvas.lineHeight);
        MainGameCanvas.drawText(graphics, MainGameCanvas.getString(208), top + 2, 0, 320);
        int end;
        if (visibleLines < MainGameCanvas.wrappedLines.size()) {
            end = canvas.helpScroll + visibleLines - 1;
            top += GameConstants.ARROW_RECTS[3];
        } else {
            end = canvas.helpScroll + visibleLines;
        }
        for (int i = canvas.helpScroll; i < end; i++) {
            MainGameCanvas.currentLine = (String) MainGameCanvas.wrappedLines.elementAt(i);
            MainGameCanvas.drawText(graphics, MainGameCanvas.currentLine,
                    top + (line + 1) * MainGameCanvas.lineHeight + 1, 0, 320);
            line++;
        }
        if (visibleLines < MainGameCanvas.wrappedLines.size()) {
            canvas.drawScrollArrows(graphics, MainGameCanvas.lineHeight + MainGameCanvas.lineHeight, height,
                    canvas.helpScroll > 0 ? 1 : 0, end < MainGameCanvas.wrappedLines.size() ? 1 : 0);
            // The down keys advance while lines remain below, and the up keys move back while the
            // scroll is above zero. The scroll therefore stays within the wrapped text.
            if ((canvas.keysPressed & 0x8100) != 0 && end < MainGameCanvas.wrappedLines.size()) {
                canvas.helpScroll++;
            }
            if ((canvas.keysPressed & 0x2004) != 0 && canvas.helpScroll > 0) {
                canvas.helpScroll--;
            }
        }
    }

    /**
     * Per-frame input and state step. The order is: tutorial paging, camera easing after a shot,
     * the launch animation, view toggles, cue-ball placement, spin setting, the power sweep with
     * target cycling and shot locking, then tilt adjustment and view refresh. The tutorial,
     * launch, placement and spin-setup stages each return early, so only one of them handles input
     * in a frame.
     */
    public final void update(MainGameCanvas canvas) {
        if (canvas.stateTurn > 0) {
            // Any key in the confirm mask moves the tutorial on one step. Challenge mode skips
            // step 2. Passing step 6 ends the tutorial, clears both toasts and sets stateMode to
            // 1.
            if ((canvas.keysPressed & 0x21020) != 0) {
                canvas.stateTurn++;
                if (MainGameCanvas.gameMode == 3 && canvas.stateTurn == 2) {
                    canvas.stateTurn = 3;
                }
                if (canvas.stateTurn > 6) {
                    canvas.stateTurn = 0;
                    canvas.stateBits = 0;
                    MainGameCanvas.messageActive[0] = 0;
                    MainGameCanvas.messageActive[1] = 0;
                    canvas.stateMode = 1;
                }
            }
            return;
        }
        // After a human shot, both tilts ease halfway toward the values saved when the cue was
        // drawn back. cpuTilt counts up from 1 and wraps to 0 after 7, so the easing runs for
        // seven frames.
        if (canvas.cpuTilt > 0 && MainGameCanvas.shotCounter == 0 && (MainGameCanvas.currentTeam == 0
                || MainGameCanvas.teamMode == 1)) {
            canvas.baseTilt += (canvas.tiltTimer - canvas.baseTilt) >> 1;
            canvas.cameraTilt += (canvas.tiltTarget - canvas.cameraTilt) >> 1;
            canvas.cpuTilt++;
            canvas.cpuTilt &= 7;
        }
        // Launch stages. Stage 1 pushes the cue forward 10 per frame to 0. Stage 2 pulls it back
        // 15 per frame to powerLevel and saves the current tilts. Stages 3 to 11 ease the camera
        // toward tilt 0 and -44. Stage 12 drives the cue forward 30 per frame. Stage 13 strikes.
        if (MainGameCanvas.launchFlag > 0) {
            if (MainGameCanvas.launchFlag == 1) {
                if (MainGameCanvas.cuePull < 0) {
                    MainGameCanvas.cuePull += 10;
                }
                if (MainGameCanvas.cuePull >= 0) {
                    MainGameCanvas.cuePull = 0;
                    MainGameCanvas.launchFlag++;
                }
            } else if (MainGameCanvas.launchFlag == 2) {
                // Pulling back stops exactly at powerLevel, and the camera tilts reached here are
                // stored for the later easing back.
                if (MainGameCanvas.cuePull > MainGameCanvas.powerLevel) {
                    MainGameCanvas.cuePull -= 15;
                }
                if (MainGameCanvas.cuePull <= MainGameCanvas.powerLevel) {
                    MainGameCanvas.cuePull = MainGameCanvas.powerLevel;
                    MainGameCanvas.launchFlag++;
                    canvas.tiltTarget = canvas.cameraTilt;
                    canvas.tiltTimer = canvas.baseTilt;
                }
            } else if (MainGameCanvas.launchFlag < 12) {
                MainGameCanvas.launchFlag++;
                canvas.baseTilt += (0 - canvas.baseTilt) >> 1;
                canvas.cameraTilt += (-44 - canvas.cameraTilt) >> 1;
            } else if (MainGameCanvas.launchFlag == 12) {
                if (MainGameCanvas.cuePull < 0) {
                    MainGameCanvas.cuePull += 30;
                }
                if (MainGameCanvas.cuePull >= 0) {
                    MainGameCanvas.cuePull = 0;
                    MainGameCanvas.launchFlag++;
                }
            }
            // The strike happens in the same frame the cue reaches 0. Speed is -80 times
            // powerLevel, and powerLevel is negative or zero. Example: a powerLevel of -40 gives a
            // cue-ball speed of 3200.
            if (MainGameCanvas.launchFlag == 13) {
                if (MainGameCanvas.currentTeam == 1 && MainGameCanvas.teamMode != 1) {
                    if (canvas.simpleShot == 1) {
                        MainGameCanvas.speedArr[0] = -(MainGameCanvas.powerLevel * 80);
                        canvas.simpleShot = 0;
                    } else {
                        MainGameCanvas.speedArr[0] = -(MainGameCanvas.powerLevel * 80);
                    }
                } else {
                    MainGameCanvas.speedArr[0] = -MainGameCanvas.powerLevel * 80;
                }
                canvas.computeTarget(MainGameCanvas.heading[0]);
                canvas.beginShot();
                canvas.cpuTilt = 1;
            }
            // After the strike, launchFlag counts to 16 and then resets, which keeps the HUD
            // slide-out condition (above 10) true for a few frames.
            if (MainGameCanvas.launchFlag >= 13) {
                MainGameCanvas.launchFlag++;
                if (MainGameCanvas.launchFlag > 16) {
                    MainGameCanvas.launchFlag = 0;
                }
            }
            return;
        }
        // This key toggles between the two placement views while the ball is in hand. When aiming
        // it toggles the tilt-adjust input mode instead, and only while no spin setup, shot or
        // launch is running.
        if ((canvas.keysPressed & 0x20000) != 0) {
            if ((MainGameCanvas.currentTeam == 0 || MainGameCanvas.teamMode == 1) && canvas.topView == 0
                    && canvas.lockedFlag == false) {
                if (MainGameCanvas.ballInHand > 0) {
                    canvas.viewMode = 1 - canvas.viewMode;
                    MainGameCanvas.setMessage(33 + canvas.viewMode, 0);
                } else if (canvas.readyFlag == 0 && MainGameCanvas.shotCounter == 0 && MainGameCanvas.launchFlag == 0) {
                    canvas.turnInput = 1 - canvas.turnInput;
                    MainGameCanvas.setMessage(31 + canvas.turnInput, 0);
                    canvas.swingAngle = 0;
                }
            }
        }
        if ((canvas.keysPressed & 0x800) != 0) {
            canvas.topView = 1 - canvas.topView;
            if (canvas.topView == 1) {
                // Entering top view pushes toast 0 to its end time, so drawHud clears it on the
                // next frame.
                MainGameCanvas.messageTimer[0] = 100;
            }
            canvas.swingAngle = 0;
            if (canvas.topView == 1) {
                canvas.turnInput = 0;
            }
        }
        if ((canvas.keysPressed & 1) != 0 && !canvas.lockedFlag) {
            canvas.showAimGuide = 1 - canvas.showAimGuide;
        }
        // camera angle is stored in 4096 steps per turn
        int angle = MainGameCanvas.cameraAngle * 360 / 4096;
        // Top view always moves the ball along screen-fixed axes, so the angle is forced to 0.
        // sideAngle is the perpendicular direction, wrapped into 0 to 359 for the table lookup.
        if (canvas.topView > 0) {
            angle = 0;
        }
        int sideAngle;
        if ((sideAngle = angle + 90) >= 360) {
            sideAngle -= 360;
        }
        if (MainGameCanvas.ballInHand > 0) {
            if (canvas.viewMode != 0 && canvas.topView <= 0) {
                canvas.updateView();
            } else {
                if ((canvas.keysDown & 0x10010) != 0) {
                    // Ball-in-hand movement steps 50 table units along the view direction, or
                    // across it with sideAngle. Example: cameraAngle 1024 gives angle 90 and
                    // sideAngle 180.
                    MainGameCanvas.positionXArr[0] -= canvas.cosTable[angle] * 50;
                    MainGameCanvas.positionYArr[0] -= canvas.sinTable[angle] * 50;
                }
                if ((canvas.keysDown & 0x4040) != 0) {
                    MainGameCanvas.positionXArr[0] += canvas.cosTable[angle] * 50;
                    MainGameCanvas.positionYArr[0] += canvas.sinTable[angle] * 50;
                }
                if ((canvas.keysDown & 0x2004) != 0) {
                    MainGameCanvas.positionXArr[0] -= canvas.cosTable[sideAngle] * 50;
                    MainGameCanvas.positionYArr[0] -= canvas.sinTable[sideAngle] * 50;
                }
                if ((canvas.keysDown & 0x8100) != 0) {
                    MainGameCanvas.positionXArr[0] += canvas.cosTable[sideAngle] * 50;
                    MainGameCanvas.positionYArr[0] += canvas.sinTable[sideAngle] * 50;
                }
            }
            // While the boundary rule, a break or mode 1 applies, the cue ball cannot go below y
            // 130 << 16, which keeps it behind that line.
            if (canvas.boundaryMode > 0 && MainGameCanvas.positionYArr[0] < (130 << 16)) {
                MainGameCanvas.positionYArr[0] = 130 << 16;
            }
            if ((canvas.breakShot > 0 || MainGameCanvas.gameMode == 1) && MainGameCanvas.positionYArr[0] < (130 << 16)) {
                MainGameCanvas.positionYArr[0] = 130 << 16;
            }
            // In mode 1 the ball must stay within the 50-unit radius around (0, 130 << 16). A ball
            // outside it is moved back onto the circle at its bearing from the centre, with the
            // bearing shifted 270 degrees to the table's angle origin.
            if (MainGameCanvas.gameMode == 1
                    && MainGameCanvas.distance(MainGameCanvas.positionXArr[0], MainGameCanvas.positionYArr[0], 0, 130 << 16) > (50
                            << 16)) {
                int direction = 0;
                int radius = 0;
                direction = canvas.bearingDegrees(MainGameCanvas.positionXArr[0], MainGameCanvas.positionYArr[0], 0, 130 << 16);
                direction -= 270;
                if (direction < 0) {
                    direction += 360;
                }
                radius = MainGameCanvas.distance(0, 130 << 16, 0, 180 << 16) >> 8;
                MainGameCanvas.positionXArr[0] = canvas.cosTable[direction] * radius >> 4;
                MainGameCanvas.positionYArr[0] = (130 << 16) + ((canvas.sinTable[direction] * radius) >> 4);
            }
            // Hard table bounds: x within ±7077888 (108 << 16) and y within ±15466496 (236 << 16),
            // on the same scale as the 130 << 16 line.
            if (MainGameCanvas.positionXArr[0] < -7077888) {
                MainGameCanvas.positionXArr[0] = -7077888;
            } else if (MainGameCanvas.positionXArr[0] > 7077888) {
                MainGameCanvas.positionXArr[0] = 7077888;
            }
            if (MainGameCanvas.positionYArr[0] > 15466496) {
                MainGameCanvas.positionYArr[0] = 15466496;
            } else if (MainGameCanvas.positionYArr[0] < -15466496) {
                MainGameCanvas.positionYArr[0] = -15466496;
            }
            // Overlaps with other balls are resolved after every move, so the placed ball never
            // rests inside another.
            canvas.separateBalls();
            // Confirming placement ends ball in hand and restores the hint toast for the current
            // input mode.
            if ((canvas.keysDown & 0x1020) != 0) {
                MainGameCanvas.ballInHand = 0;
                MainGameCanvas.setMessage(31 + canvas.turnInput, 0);
            }
            return;
        }
        if (canvas.readyFlag > 0) {
            // During spin setup, the four directions move the spin point one step per frame,
            // clamped to -7 to 7 on each axis.
            if ((canvas.keysDown & 0x10010) != 0 && MainGameCanvas.spinBias > -7) {
                MainGameCanvas.spinBias--;
            }
            if ((canvas.keysDown & 0x4040) != 0 && MainGameCanvas.spinBias < 7) {
                MainGameCanvas.spinBias++;
            }
            if ((canvas.keysDown & 0x2004) != 0 && MainGameCanvas.spinPower > -7) {
                MainGameCanvas.spinPower--;
            }
            if ((canvas.keysDown & 0x8100) != 0 && MainGameCanvas.spinPower < 7) {
                MainGameCanvas.spinPower++;
            }
        }
        // The cue pull and aiming controls are skipped only on team 1's turn when teamMode is 0,
        // which is the computer's turn.
        if ((MainGameCanvas.teamMode != 0 || MainGameCanvas.currentTeam != 1)
                && MainGameCanvas.shotCounter == 0) {
            // Power sweep: the pull drops 4 per frame until it passes -68, then rises 4 per frame
            // until it is at least -4, and repeats. Example: from -4 it takes 17 frames to reach
            // -72 and turn.
            if (canvas.cueReturning == 0) {
                MainGameCanvas.cuePull -= 4;
                if (MainGameCanvas.cuePull < -68) {
                    canvas.cueReturning = 1;
                }
            } else {
                MainGameCanvas.cuePull += 4;
                if (MainGameCanvas.cuePull >= -4) {
                    canvas.cueReturning = 0;
                }
            }
            // In normal aiming, the side keys cycle through visibleBalls, wrapping at both ends.
            // The camera is turned to the new target, and that ball blinks for 20 frames.
            if (canvas.readyFlag == 0 && !canvas.lockedFlag && canvas.turnInput == 0) {
                if ((canvas.keysPressed & 0x2004) != 0 || (canvas.keysPressed & 0x8100) != 0) {
                    if ((canvas.keysPressed & 0x2004) != 0) {
                        canvas.visibleCount++;
                        if (canvas.visibleCount >= canvas.visibleTotal) {
                            canvas.visibleCount = 0;
                        }
                    }
                    if ((canvas.keysPressed & 0x8100) != 0) {
                        canvas.visibleCount--;
                        if (canvas.visibleCount < 0) {
                            canvas.visibleCount = canvas.visibleTotal - 1;
                        }
                    }
                    chooseTarget(canvas);
                    canvas.blinkBall = canvas.aimValue;
                    canvas.blinkTimer = 20;
                }
            }
            // The cancel key unlocks a locked shot, leaves spin setup and zeroes the spin, so
            // aiming starts over.
            if ((canvas.keysPressed & 0x20000) != 0 && MainGameCanvas.speedArr[0] == 0 && canvas.lockedFlag) {
                canvas.lockedFlag = false;
                canvas.readyFlag = 0;
                MainGameCanvas.spinBias = 0;
                MainGameCanvas.spinPower = 0;
                MainGameCanvas.resetMessageTimers();
                return;
            }
            // The confirm key first locks the aim and enters spin setup. A second press, while the
            // cue ball is still, fires. The return after locking keeps the same press from also
            // firing.
            if ((canvas.keysPressed & 0x1020) != 0 && MainGameCanvas.speedArr[0] == 0) {
                if (!canvas.lockedFlag) {
                    canvas.lockedFlag = true;
                    MainGameCanvas.setMessage(180, 0);
                    canvas.readyFlag = 1;
                    return;
                }
                // The heading is kept in tenths of a degree. Example: cameraAngle 2048 gives 1800.
                MainGameCanvas.heading[0] = MainGameCanvas.cameraAngle * 3600 / 4096;
                MainGameCanvas.launchFlag = 1;
                canvas.readyFlag = 0;
                MainGameCanvas.resetMessageTimers();
                // The power is captured from wherever the sweep is at the moment of the press.
                MainGameCanvas.powerLevel = MainGameCanvas.cuePull;
            }
        }
        // While spin is being set, tilt keys and the view refresh are skipped.
        if (canvas.readyFlag > 0) {
            return;
        }
        // In tilt mode, up raises the camera 10 per frame to at most 130 and narrows baseWidth by
        // 40 while it is above 160. Down reverses both, with width capped at 1200. Each team's
        // last settings are kept in the history arrays.
        if (canvas.turnInput == 1) {
            if ((canvas.keysDown & 0x10010) != 0 && canvas.baseTilt < 130) {
                canvas.baseTilt += 10;
                if (canvas.baseWidth > 160) {
                    canvas.baseWidth -= 40;
                }
                canvas.spinHistory[MainGameCanvas.currentTeam] = canvas.baseTilt;
                canvas.widthHistory[MainGameCanvas.currentTeam] = canvas.baseWidth;
            }
            if ((canvas.keysDown & 0x4040) != 0 && canvas.baseTilt > 0) {
                canvas.baseTilt -= 10;
                if (canvas.baseWidth < 1200) {
                    canvas.baseWidth += 40;
                }
                canvas.spinHistory[MainGameCanvas.currentTeam] = canvas.baseTilt;
                canvas.widthHistory[MainGameCanvas.currentTeam] = canvas.baseWidth;
            }
        }
        if (canvas.swingAngle == 1) {
            canvas.computeTarget(MainGameCanvas.cameraAngle * 360 / 4096);
        }
        canvas.updateView();
    }

    /**
     * Picks the ball to aim at and turns the camera toward it. In mode 2 this is the active ball.
     * Otherwise it is the 8 once the shooter's group is cleared, and the cycled visible ball
     * before that.
     */
    public static void chooseTarget(MainGameCanvas canvas) {
        int eightBall = 0;
        if (MainGameCanvas.gameMode == 2) {
            canvas.aimValue = MainGameCanvas.activeBall;
        } else {
            if (MainGameCanvas.currentTeam == 0) {
                // Group ownership follows matchType: with matchType 1, team 0 owns group one and
                // team 1 group two; matchType 2 swaps them. Open tables (matchType 0) never aim at
                // the 8 here.
                if (MainGameCanvas.matchType == 1 && MainGameCanvas.groupOneCleared()) {
                    eightBall = 1;
                } else if (MainGameCanvas.matchType == 2 && MainGameCanvas.groupTwoCleared()) {
                    eightBall = 1;
                }
            } else if (MainGameCanvas.matchType == 1 && MainGameCanvas.groupTwoCleared()) {
                eightBall = 1;
            } else if (MainGameCanvas.matchType == 2 && MainGameCanvas.groupOneCleared()) {
                eightBall = 1;
            }
            if (eightBall == 1) {
                canvas.aimValue = 8;
            } else {
                canvas.aimValue = canvas.visibleBalls[canvas.visibleCount];
            }
        }
        int direction = canvas.bearingDegrees(MainGameCanvas.positionXArr[0], MainGameCanvas.positionYArr[0],
                MainGameCanvas.positionXArr[canvas.aimValue],
                MainGameCanvas.positionYArr[canvas.aimValue]);
        // Bearings in degrees become the 4096-step camera angle. Example: 90 degrees gives 1024.
        MainGameCanvas.cameraAngle = direction * 4096 / 360;
    }

    /**
     * Settles the result of a finished shot: challenge pass or fail, wins and losses on the 8 or
     * 9, fouls with ball in hand, group assignment on an open table, and whether the turn passes.
     * The shot counters are then cleared for the next shot. Challenge mode returns early and skips
     * that clearing.
     */
    public static void runTurnLogic(MainGameCanvas canvas) {
        // Each challenge round (ballRound 0 to 5) has one required shot. Any result other than
        // success sets gameOver to 1, a fail, and success sets it to 2. Potting the cue ball fails
        // every round.
        if (MainGameCanvas.gameMode == 3) {
            switch (canvas.ballRound) {
                case 0:
                    if (MainGameCanvas.ballOutArr[0] >= 1) {
                        MainGameCanvas.gameOver = 1;
                        break;
                    }
                    if (MainGameCanvas.ballOutArr[1] >= 1 && MainGameCanvas.pocketIndexArr[1] == 2 && canvas.firstHitBall == 1) {
                        MainGameCanvas.gameOver = 2;
                        break;
                    } else {
                        MainGameCanvas.gameOver = 1;
                    }
                    break;
                case 1:
                    if (MainGameCanvas.ballOutArr[0] >= 1) {
                        MainGameCanvas.gameOver = 1;
                        break;
                    }
                    if (MainGameCanvas.ballOutArr[8] >= 1 && MainGameCanvas.pocketIndexArr[8] == 6 && canvas.firstHitBall == 8) {
                        MainGameCanvas.gameOver = 2;
                        break;
                    } else {
                        MainGameCanvas.gameOver = 1;
                    }
                    break;
                case 2:
                    // Round 2 passes when ball 2 is out and the cue ball is not; no pocket is
                    // checked.
                    if (MainGameCanvas.ballOutArr[0] >= 1 || MainGameCanvas.ballOutArr[2] == 0) {
                        MainGameCanvas.gameOver = 1;
                        break;
                    } else {
                        MainGameCanvas.gameOver = 2;
                    }
                    break;
                case 3:
                    if (MainGameCanvas.ballOutArr[0] >= 1 || canvas.firstHitBall == 2) {
                        MainGameCanvas.gameOver = 1;
                        break;
                    }
                    if (MainGameCanvas.ballOutArr[1] >= 1 && MainGameCanvas.pocketIndexArr[1] == 8) {
                        MainGameCanvas.gameOver = 2;
                    } else {
                        MainGameCanvas.gameOver = 1;
                    }
                    break;
                case 4:
                    if (MainGameCanvas.ballOutArr[0] >= 1) {
                        MainGameCanvas.gameOver = 1;
                        break;
                    }
                    if (MainGameCanvas.ballOutArr[3] >= 1 && MainGameCanvas.pocketIndexArr[3] == 8) {
                        MainGameCanvas.gameOver = 2;
                        break;
                    } else {
                        MainGameCanvas.gameOver = 1;
                    }
                    break;
                case 5:
                    if (MainGameCanvas.ballOutArr[0] >= 1) {
                        MainGameCanvas.gameOver = 1;
                    } else if (MainGameCanvas.ballOutArr[1] >= 1 && MainGameCanvas.pocketIndexArr[1] == 6
                            && MainGameCanvas.ballOutArr[2] >= 1 && MainGameCanvas.pocketIndexArr[2] == 4) {
                        MainGameCanvas.gameOver = 2;
                    } else {
                        MainGameCanvas.gameOver = 1;
                    }
                    break;
            }
            // A pass adds the round's prize to cash, saves the name record and offers the new cash
            // total as a high score. The round then advances, returning to 0 after round 5.
            if (MainGameCanvas.gameOver == 2) {
                MainGameCanvas.teamCash[0] += GameConstants.CHALLENGE_PRIZES[canvas.ballRound];
                canvas.settingsStore.syncName(canvas, 1);
                canvas.settingsStore.addHighScore(canvas, MainGameCanvas.playerNames[0], MainGameCanvas.teamCash[0]);
                canvas.prizeWon = GameConstants.CHALLENGE_PRIZES[canvas.ballRound];
                canvas.ballRound++;
                if (canvas.ballRound == 6) {
                    canvas.ballRound = 0;
                }
            }
            return;
        }
        // When the 8 goes down outside mode 2: with the cue ball as well, the opponent wins (text
        // 71). On a mode-0 break the shooter wins. Otherwise the shooter loses (72) if their group
        // is not cleared, loses (73) on an open table with neither group cleared, and loses (74)
        // if group balls went down with it.
        if (MainGameCanvas.gameMode != 2 && MainGameCanvas.ballOutArr[8] >= 1) {
            if (MainGameCanvas.ballOutArr[0] >= 1) {
                canvas.declareWinner(1 - MainGameCanvas.currentTeam, 71);
                return;
            }
            if (canvas.breakShot == 1 && MainGameCanvas.gameMode == 0) {
                canvas.declareWinner(MainGameCanvas.currentTeam, 0);
            } else {
                if (MainGameCanvas.matchType == 1 && MainGameCanvas.currentTeam == 0 && !MainGameCanvas.groupOneCleared()) {
                    canvas.declareWinner(1 - MainGameCanvas.currentTeam, 72);
                    return;
                }
                if (MainGameCanvas.matchType == 1 && MainGameCanvas.currentTeam == 1 && !MainGameCanvas.groupTwoCleared()) {
                    canvas.declareWinner(1 - MainGameCanvas.currentTeam, 72);
                    return;
                }
                if (MainGameCanvas.matchType == 2 && MainGameCanvas.currentTeam == 0 && !MainGameCanvas.groupTwoCleared()) {
                    canvas.declareWinner(1 - MainGameCanvas.currentTeam, 72);
                    return;
                }
                if (MainGameCanvas.matchType == 2 && MainGameCanvas.currentTeam == 1 && !MainGameCanvas.groupOneCleared()) {
                    canvas.declareWinner(1 - MainGameCanvas.currentTeam, 72);
                    return;
                }
                if (MainGameCanvas.matchType == 0 && !MainGameCanvas.groupOneCleared()
                        && !MainGameCanvas.groupTwoCleared()) {
                    canvas.declareWinner(1 - MainGameCanvas.currentTeam, 73);
                    return;
                }
                if (canvas.pottedGroupOne() || canvas.pottedGroupTwo()) {
                    canvas.declareWinner(1 - MainGameCanvas.currentTeam, 74);
                    return;
                }
            }
            // If none of the losing checks returned, the shooter wins when allBallsOut reports
            // true.
            if (canvas.allBallsOut()) {
                canvas.declareWinner(MainGameCanvas.currentTeam, 0);
            }
        } else if (MainGameCanvas.ballOutArr[0] >= 1) {
            // In mode 0, a scratch after first hitting the 8 with allBallsOut true loses the game
            // (74) instead of giving ball in hand.
            if (MainGameCanvas.gameMode == 0 && canvas.allBallsOut() && canvas.firstHitBall == 8) {
                canvas.declareWinner(1 - MainGameCanvas.currentTeam, 74);
                return;
            }
            // On a scratch, the cue ball is respotted. In mode 2 the foul is counted, a potted 9
            // is respotted and the next ball is made active. The turn passes with ball in hand.
            canvas.respotBall(0);
            if (MainGameCanvas.gameMode == 2) {
                canvas.addFoul();
                if (canvas.pottedFlags[9] == 1) {
                    canvas.respotBall(9);
                }
                MainGameCanvas.nextBall();
            }
            canvas.swapTeam();
            canvas.showShotMessage(35, 36, 0, 0, 0, 87);
            canvas.giveBallInHand();
            // A mode-0 break scratch that still hit four cushions or potted a ball turns on the
            // boundary rule for the incoming shooter's placement.
            if (MainGameCanvas.gameMode == 0 && canvas.breakShot > 0 && (canvas.cushionHits >= 4 || canvas.firstPottedBall > 0)) {
                canvas.boundaryMode = 1;
            }
        } else if (MainGameCanvas.matchType == 0 && canvas.firstPottedBall > 0 && canvas.pottedSingleGroup()
                && MainGameCanvas.gameMode != 2) {
            // On an open table, the first ball potted fixes the groups unless the shot broke the
            // boundary rule. A ball below 8 gives the shooter group one, higher balls group two.
            // Example: team 1 first pots ball 3, so matchType becomes 2.
            if (MainGameCanvas.gameMode == 0 && canvas.boundaryMode > 0 && canvas.firstHitBall > 0
                    && canvas.firstHitY > (130 << 16)) {
                canvas.showShotMessage(35, 0, 0, 0, 0, 87);
                canvas.swapTeam();
                canvas.giveBallInHand();
                canvas.boundaryMode = 0;
            } else {
                canvas.resetFlag = 0;
                if (canvas.firstPottedBall < 8) {
                    if (MainGameCanvas.currentTeam == 0) {
                        MainGameCanvas.matchType = 1;
                    } else {
                        MainGameCanvas.matchType = 2;
                    }
                } else if (MainGameCanvas.currentTeam == 0) {
                    MainGameCanvas.matchType = 2;
                } else {
                    MainGameCanvas.matchType = 1;
                }
            }
        } else if (canvas.breakShot == 1
                && (canvas.cushionHits < 4 && MainGameCanvas.gameMode != 1 || canvas.cushionHits < 2
                        && MainGameCanvas.gameMode == 1)
                && MainGameCanvas.gameMode != 3) {
            // A break with too few cushions (under four, or under two in mode 1) is a foul and the
            // rack is reset. breakShot set to 2 drops to 1 at the end of this call, so the next
            // shot is again a break.
            canvas.addFoul();
            if (MainGameCanvas.gameMode == 1) {
                canvas.showShotMessage(35, 43, 0, 0, 0, 87);
            } else {
                canvas.showShotMessage(35, 37, 0, 0, 0, 87);
            }
            canvas.resetRack();
            canvas.breakShot = 2;
            if (MainGameCanvas.currentTeam == 1 && MainGameCanvas.teamMode != 1) {
                canvas.simpleShot = 1;
            }
            MainGameCanvas.cameraAngle = 0;
        } else if (MainGameCanvas.gameMode == 0 && canvas.boundaryMode > 0 && canvas.firstHitBall > 0
                && canvas.firstHitY > (130 << 16)) {
            // With the boundary rule active in mode 0, first hitting a ball beyond y 130 << 16 is
            // a foul that passes the turn with ball in hand and ends the rule.
            canvas.showShotMessage(35, 0, 0, 0, 0, 87);
            canvas.swapTeam();
            canvas.giveBallInHand();
            canvas.boundaryMode = 0;
        } else if (MainGameCanvas.gameMode == 1 && canvas.resetFlag == 1 || !canvas.pottedGroupOne()
                || MainGameCanvas.gameMode == 2
                || (MainGameCanvas.matchType != 1 || MainGameCanvas.currentTeam != 1
                        || canvas.pottedGroupTwo() && canvas.firstHitBall >= 9 && MainGameCanvas.gameMode == 0)
                        && (MainGameCanvas.matchType != 2 || MainGameCanvas.currentTeam != 0
                                || canvas.pottedGroupTwo() && canvas.firstHitBall >= 9 && MainGameCanvas.gameMode == 0)) {
            // The enclosing test and this one catch a ball of the opponent's group going down. The
            // enclosing test covers group one balls and this one group two balls, and either gives
            // foul 41 with ball in hand. In mode 0 the shooter is excused if they also potted
            // their own group after first hitting it. Mode 2, and mode 1 with resetFlag 1, skip
            // both checks.
            if (MainGameCanvas.gameMode == 1 && canvas.resetFlag == 1 || !canvas.pottedGroupTwo()
                    || MainGameCanvas.gameMode == 2
                    || (MainGameCanvas.matchType != 1 || MainGameCanvas.currentTeam != 0
                            || canvas.pottedGroupOne() && canvas.firstHitBall < 8 && MainGameCanvas.gameMode == 0)
                            && (MainGameCanvas.matchType != 2 || MainGameCanvas.currentTeam != 1
                                    || canvas.pottedGroupOne() && canvas.firstHitBall < 8
                                            && MainGameCanvas.gameMode == 0)) {
                // Checks the first ball hit. With groups set, it must come from the shooter's
                // group. Hitting nothing counts as a low ball for team 1 and team 0 under
                // matchType 2. Outside mode 2, the 8 may be hit first only once the shooter's
                // group is cleared.
                if (MainGameCanvas.gameMode == 1 && canvas.resetFlag == 1
                        || (MainGameCanvas.matchType != 1 || canvas.firstHitBall <= 8 || MainGameCanvas.currentTeam != 0)
                        && (MainGameCanvas.matchType != 2 || canvas.firstHitBall >= 8 || MainGameCanvas.currentTeam != 0)
                        && (MainGameCanvas.matchType != 1 || canvas.firstHitBall >= 8 || MainGameCanvas.currentTeam != 1)
                        && (MainGameCanvas.matchType != 2 || canvas.firstHitBall <= 8 || MainGameCanvas.currentTeam != 1)
                        && (MainGameCanvas.gameMode == 2 || canvas.firstHitBall != 8 || MainGameCanvas.currentTeam != 0
                                || MainGameCanvas.matchType != 1 || MainGameCanvas.groupOneCleared())
                        && (MainGameCanvas.gameMode == 2 || canvas.firstHitBall != 8 || MainGameCanvas.currentTeam != 0
                                || MainGameCanvas.matchType != 2 || MainGameCanvas.groupTwoCleared())
                        && (MainGameCanvas.gameMode == 2 || canvas.firstHitBall != 8 || MainGameCanvas.currentTeam != 1
                                || MainGameCanvas.matchType != 1 || MainGameCanvas.groupTwoCleared())
                        && (MainGameCanvas.gameMode == 2 || canvas.firstHitBall != 8 || MainGameCanvas.currentTeam != 1
                                || MainGameCanvas.matchType != 2 || MainGameCanvas.groupOneCleared())) {
                    // Reached when nothing was potted, or always in mode 2. Potting one of the
                    // shooter's own balls instead leads to the else branch, where resetFlag is
                    // cleared and the shooter plays on.
                    if (!canvas.pottedGroupOne() && !canvas.pottedGroupTwo() || MainGameCanvas.gameMode == 2) {
                        // Mode 2 rules: the 9 down after a legal first hit wins; missing the
                        // active ball is a foul; potting the active ball, or a legal hit that
                        // potted something, keeps the turn and clears the foul count.
                        if (MainGameCanvas.gameMode == 2 && MainGameCanvas.ballOutArr[9] >= 1
                                && canvas.firstHitBall == MainGameCanvas.activeBall) {
                            canvas.declareWinner(MainGameCanvas.currentTeam, 0);
                        } else if (MainGameCanvas.gameMode == 2 && canvas.firstHitBall != MainGameCanvas.activeBall) {
                            canvas.addFoul();
                            MainGameCanvas.nextBall();
                            canvas.showShotMessage(35, 42, 0, 0, 0, 87);
                            canvas.swapTeam();
                            canvas.giveBallInHand();
                        } else if (MainGameCanvas.gameMode == 2 && canvas.pottedFlags[MainGameCanvas.activeBall] == 1) {
                            canvas.foulCount[MainGameCanvas.currentTeam] = 0;
                            MainGameCanvas.nextBall();
                        } else if (MainGameCanvas.gameMode == 2 && canvas.firstHitBall == MainGameCanvas.activeBall
                                && canvas.pottedGroupOneOrBlack()) {
                            canvas.foulCount[MainGameCanvas.currentTeam] = 0;
                            MainGameCanvas.nextBall();
                        } else if (MainGameCanvas.gameMode != 2 && MainGameCanvas.gameMode != 0
                                || canvas.cushionHits != 0) {
                            // In mode 1, hitting nothing while the cue ball stays on the table is
                            // a foul (40).
                            if (MainGameCanvas.gameMode == 1 && canvas.firstHitBall == 0 && MainGameCanvas.ballOutArr[0] == 0) {
                                canvas.showShotMessage(35, 40, 0, 0, 0, 87);
                                canvas.swapTeam();
                                canvas.giveBallInHand();
                            } else {
                                if (MainGameCanvas.gameMode == 2) {
                                    canvas.foulCount[MainGameCanvas.currentTeam] = 0;
                                }
                                // A plain miss passes the turn. A non-zero resetFlag instead gives
                                // the shooter that many extra turns, using one each time.
                                if (canvas.resetFlag == 0) {
                                    canvas.swapTeam();
                                } else {
                                    canvas.resetFlag--;
                                }
                            }
                        } else {
                            // In modes 0 and 2, a shot that reached no cushion is a foul (45) with
                            // ball in hand.
                            if (MainGameCanvas.gameMode == 2) {
                                canvas.addFoul();
                            }
                            MainGameCanvas.nextBall();
                            canvas.swapTeam();
                            canvas.giveBallInHand();
                            canvas.showShotMessage(35, 45, 0, 0, 0, 87);
                        }
                    } else {
                        canvas.resetFlag = 0;
                    }
                } else {
                    // The wrong-first-hit foul text tells apart hitting nothing (40), hitting the
                    // 8 (39) and hitting the other group (38).
                    if (canvas.firstHitBall == 0) {
                        canvas.showShotMessage(35, 40, 0, 0, 0, 87);
                    } else if (canvas.firstHitBall == 8) {
                        canvas.showShotMessage(35, 39, 0, 0, 0, 87);
                    } else {
                        canvas.showShotMessage(35, 38, 0, 0, 0, 87);
                    }
                    canvas.swapTeam();
                    canvas.giveBallInHand();
                }
            } else {
                canvas.showShotMessage(35, 41, 0, 0, 0, 87);
                canvas.swapTeam();
                canvas.giveBallInHand();
            }
        } else {
            // The opponent's group-one ball went down without the mode-0 excuse, so foul 41 passes
            // the turn with ball in hand.
            canvas.showShotMessage(35, 41, 0, 0, 0, 87);
            canvas.swapTeam();
            canvas.giveBallInHand();
        }
        // In mode 2, a 9 that went down without ending the game goes back on the table.
        if (MainGameCanvas.gameMode == 2 && MainGameCanvas.ballOutArr[9] >= 1 && MainGameCanvas.gameOver == 0) {
            canvas.respotBall(9);
        }
        canvas.firstPottedBall = 0;
        canvas.firstHitBall = 0;
        // The boundary rule lasts for two shot ends: 1 becomes 2, and 2 becomes 0.
        if (canvas.boundaryMode > 0) {
            if (canvas.boundaryMode >= 2) {
                canvas.boundaryMode = 0;
            } else {
                canvas.boundaryMode = 2;
            }
        }
        canvas.cushionHits = 0;
        // Hit flags are cleared for balls 1 to 15 only; index 0 is left unchanged.
        for (int i = 1; i < 16; i++) {
            MainGameCanvas.hitFlagsArr[i] = 0;
        }

        // breakShot counts down once per shot, which ends a break, or after a break foul leaves
        // one more break.
        if (canvas.breakShot > 0) {
            canvas.breakShot--;
        }
    }
}
