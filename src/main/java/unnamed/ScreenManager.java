/*
 * Keeps an ordered stack of GameScreen objects, bottom at index 0 and top at the end, and routes
 * input, drawing and screen lifecycle through it. A screen's id is its key times 1000, so id /
 * 1000 gives the key back. pushScreen either reuses a screen already on the stack or builds one
 * with loadScreen, from pendingData bytes or a ".ui" resource, and then places it on top.
 * handleInput walks the stack from the top, gives the real input only to the topmost active
 * screen, tracks idle time, and sets paintStart. paint then draws active screens from paintStart
 * upward, so screens hidden under a covering screen are skipped.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Game screen stack for UI views.
 */
public final class ScreenManager {
    /**
     * Shared instance created lazily by getInstance; other code in this class reaches the manager
     * through it.
     */
    private static ScreenManager instance;

    /**
     * Index 0 is the bottom of the stack and the last element is the top. Several loops walk it
     * from the end so that the topmost screen wins.
     */
    private Vector screens; // Vector<GameScreen>

    /**
     * Encoded layout bytes used by the next loadScreen instead of the bundled resource. They are
     * cleared once used, and also dropped when pushScreen reuses a screen that already exists.
     */
    public static byte[] pendingData = null;
    /**
     * Holds a full id (key times 1000). finishScreen compares currentScreenId / 1000 with the key
     * and sets this to -1 when that screen is finished.
     */
    public static int currentScreenId;
    public static int[][] savedData;
    /**
     * Zero means no idle period is being timed. Otherwise it is the time in milliseconds when the
     * current run of empty input began.
     */
    private static long idleStartMillis;
    public static boolean gameStarted;
    public static boolean refreshPending;
    /**
     * While true, pushScreen returns null and pushes nothing. A successful push sets it back to
     * false.
     */
    public static boolean locked = false;
    /** Set by the map while its input reaches no widget (the player walks); not a push lock. */
    public static boolean mapLocked;
    public static boolean realInputPending = true;
    /**
     * Lowest stack index that paint draws. handleInput rebuilds it on each call, and paint resets
     * it to 0 while screen 24 is open.
     */
    public static byte paintStart = 0;
    /**
     * Counts every handleSelect call. Its parity halves how often drag scrolling is applied.
     */
    public static int eventCount;

    public static ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    /**
     * refreshCornerSprite runs before the stack exists. The stack starts with room for 5 screens
     * and grows as needed.
     */
    public ScreenManager() {
        Utils.refreshCornerSprite();

        this.screens = new Vector(5);
    }

    /**
     * Walks from the top down so removeElementAt does not shift entries that are still unvisited.
     * Every screen whose id matches is affected, not just the first. With suspendOnly the screen
     * stays on the stack and only setVisible(false) is called. Otherwise release decides whether
     * the screen frees its resources before it is dropped.
     */
    private void removeScreens(int screenKey, boolean suspendOnly, boolean release) {
        int count = screens.size();
        for (int index = count - 1; index >= 0; index--) {
            GameScreen screen = (GameScreen) screens.elementAt(index);
            if (screen != null) {
                if (screen.id == screenKey) {
                    if (suspendOnly) {
                        screen.setVisible(false);
                    } else {
                        if (release) {
                            screen.clearState();
                        }
                        screens.removeElementAt(index);
                        System.gc();
                    }
                }
            }
        }
    }

    /**
     * Returns the key of the top screen, not its full id. For example, a top id of 50000 gives 50.
     * An empty stack gives 0, which is also what toScreenKey(0) maps from.
     */
    public final int getTopScreenId() {
        if (screens.size() == 0) {
            return 0;
        } else {
            return ((GameScreen) this.screens.elementAt(this.screens.size() - 1)).id / 1000;
        }
    }

    public final void handleInput(int keyCode, int keyAction, int touchX, int touchY) {
        try {
            int count = screens.size();
            // realInputPending marks that the topmost active screen has not yet received the real input.
            // paintStart is rebuilt below on every call, and paint uses it as the lowest stack
            // index to draw.
            realInputPending = true;
            paintStart = 0;
            // The idle timer only runs while a player exists. The limit is read in minutes from
            // item 49, because elapsed milliseconds are divided by 60000 before the comparison.
            if (count > 0 && GameState.player != null) {
                int idleLimit = ((DataValue) GameState.player.items.elementAt(49)).getValue();
                // An all-empty call (keys 0, touch -1,-1) while player flag 8192 is clear counts
                // as idle. Flag 128 on GameManager keeps resetting the timer, so it never expires
                // while that flag is set.
                if (keyCode == 0 && keyAction == 0 && touchX == -1 && touchY == -1 && (GameState.player.getFlags() & 8192) == 0) {
                    if (idleStartMillis == 0L) idleStartMillis = System.currentTimeMillis();
                    if (GameManager.getInstance().hasFlag(128)) idleStartMillis = 0L;
                    // For example, with a limit of 5, the message is sent once 360000 ms have
                    // passed, since 360000 / 60000 = 6 > 5. The timer then restarts, so the
                    // message repeats after each further full period.
                    if (idleStartMillis != 0L && (System.currentTimeMillis() - idleStartMillis) / 60000L > idleLimit) {
                        Messenger.flush();
                        Messenger.send(1006, new ByteArg((byte) 13), new ByteArg((byte) 1));
                        idleStartMillis = System.currentTimeMillis();
                    }
                } else {
                    // Any real key or touch ends the idle period. If flag 8192 is set and a period
                    // was being timed, message 1006 with (13, 0) is sent before the timer is
                    // cleared.
                    if (keyCode != 0 || keyAction != 0 || touchX != -1 || touchY != -1) {
                        if ((GameState.player.getFlags() & 8192) != 0 && idleStartMillis != 0L) {
                            Messenger.flush();
                            Messenger.send(1006, new ByteArg((byte) 13), new ByteArg((byte) 0));
                        }
                        idleStartMillis = 0L;
                    }
                }
            }

            // Walks from the top down, so the first active screen met is the topmost one.
            for (int index = count - 1; index >= 0; index--) {
                // A screen's handleInput can shrink the stack, so the index is checked again
                // against the live size on each pass.
                if (index >= screens.size()) {
                    break;
                }
                GameScreen screen = (GameScreen) screens.elementAt(index);
                // Only screens with state bit 1 set take part. setSuspended toggles that bit on
                // all screens at once.
                if ((screen.state & 1) != 0) {
                    if (realInputPending) {
                        realInputPending = false;
                        // A tap is a touch with no key. It is hit-tested in this order: scroll
                        // strip, right soft key, left soft key, left and right buttons, then
                        // GameManager.handleClick. The first hit becomes a synthetic key for the
                        // screen, and the continue skips the paintStart step for that screen.
                        if (keyCode == 0 && keyAction == 0 && touchX != -1 && touchY != -1) {
                            short scroll;
                            // The scroll strip is 8 pixels wide at the right edge. It runs from y
                            // 20 down to 40 pixels above the bottom, and the screen's content
                            // height is passed along for the hit test.
                            if ((scroll = Utils.touchScrollDirection(touchX, touchY, MainCanvas.screenWidth - 8, 20, 8, MainCanvas.screenHeight - 40, screen.contentHeight)) != 0) {
                                screen.handleInput(scroll, scroll, -1, -1);
                                continue;
                            }
                            if (Utils.isInRightSoftKey(touchX, touchY)) {
                                screen.handleInput(0, GameConstants.keyCodes[0], -1, -1);
                                continue;
                            }
                            if (Utils.isInLeftSoftKey(touchX, touchY)) {
                                screen.handleInput(0, GameConstants.keyCodes[1], -1, -1);
                                continue;
                            }
                            if (Utils.isInLeftButton(screen, touchX, touchY)) {
                                screen.handleInput(0, GameConstants.keyCodes[7], -1, -1);
                                continue;
                            }
                            if (Utils.isInRightButton(screen, touchX, touchY)) {
                                screen.handleInput(0, GameConstants.keyCodes[8], -1, -1);
                                continue;
                            }
                            if (GameManager.getInstance().handleClick(screen, touchX, touchY)) continue;
                        }
                        // On screen type 3, when widgets 3001 and 3009 are hidden and mapKeys exist,
                        // certain Dispatcher states (12 to 15) rewrite the key into mapped key
                        // codes 2 to 5. The new key is also stored back into MainCanvas.keyCode.
                        if ((screen.getId() / 1000) == 3 && !screen.getWidget(3001).isVisible() && !screen.getWidget(3009).isVisible() && GameState.mapKeys.size() > 0) {
                            switch (Dispatcher.getInstance().checkState(MainCanvas.currentKey, MainCanvas.getInstance().keyCode)) {
                                case 12: {
                                    short mappedKey = GameConstants.keyCodes[2];
                                    MainCanvas.getInstance().keyCode = mappedKey;
                                    keyAction = mappedKey;
                                    keyCode = mappedKey;
                                    break;
                                }
                                case 13: {
                                    short mappedKey = GameConstants.keyCodes[3];
                                    MainCanvas.getInstance().keyCode = mappedKey;
                                    keyAction = mappedKey;
                                    keyCode = mappedKey;
                                    break;
                                }
                                case 14: {
                                    short mappedKey = GameConstants.keyCodes[4];
                                    MainCanvas.getInstance().keyCode = mappedKey;
                                    keyAction = mappedKey;
                                    keyCode = mappedKey;
                                    break;
                                }
                                case 15: {
                                    short mappedKey = GameConstants.keyCodes[5];
                                    MainCanvas.getInstance().keyCode = mappedKey;
                                    keyAction = mappedKey;
                                    keyCode = mappedKey;
                                    break;
                                }
                            }
                        }
                        // After forwardSelection, if MainCanvas.currentKey is non-zero, the key
                        // and action are reread from the canvas. This picks up any remapped key
                        // stored there above.
                        screen.forwardSelection(keyAction, screen);
                        if (MainCanvas.currentKey != 0) {
                            keyCode = MainCanvas.getInstance().keyCode;
                            keyAction = MainCanvas.getInstance().keyAction;
                        }
                        screen.handleInput(keyCode, keyAction, touchX, touchY);
                    } else {
                        // Active screens below the topmost one still get a call each frame, but
                        // with empty input.
                        screen.handleInput(0, 0, -1, -1);
                    }
                    // The screen may have closed itself while handling input. Only screens still
                    // on the stack take part in the paintStart calculation.
                    if (screens.contains(screen)) {
                        boolean coversBelow;
                        // Keys listed here mark screens that leave lower screens visible. Any
                        // other active screen covers what lies below it.
                        switch (screen.id / 1000) {
                            case 1:
                            case 3:
                            case 6:
                            case 24:
                            case 26:
                            case 27:
                            case 28:
                            case 29:
                            case 30:
                            case 50:
                            case 64:
                            case 87:
                            case 91:
                            case 93:
                            case 108:
                            case 116:
                            case 117:
                            case 128:
                            case 148:
                            case 151:
                            case 157:
                            case 217:
                            case 231:
                            case 238:
                            case 250:
                            case 266:
                                coversBelow = false;
                                break;
                            default:
                                coversBelow = true;
                                break;
                        }
                        // Only the first covering screen found from the top sets paintStart. For
                        // example, with the stack [3, 12, 50], screen 50 does not cover and screen
                        // 12 does, so paintStart becomes 1 and screen 3 is not drawn. A covering
                        // screen at index 0 leaves the value at 0.
                        if (coversBelow && paintStart == 0x0) {
                            paintStart = (byte) index;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles drag events for the top screen only. It returns true when the touch falls in the
     * screen's scroll strip, even on calls where the scroll step is skipped. Key 3 never consumes
     * drags.
     */
    public final boolean handleSelect(int touchX, int touchY, boolean pressed) {
        if (screens == null || screens.size() == 0) {
            return false;
        } else {
            Utils.dragMode = true;
            GameScreen screen = (GameScreen) screens.elementAt(screens.size() - 1);
            ++eventCount;
            if ((screen.id / 1000) == 3) {
                return false;
            } else {
                short scroll;
                if (touchX != -1 && touchY != -1 && (scroll = Utils.touchScrollDirection(touchX, touchY, screen.x, 20, screen.width, MainCanvas.screenHeight - 40, screen.contentHeight)) != 0) {
                    // Scroll runs on the first event and then on every even count. For example,
                    // counts 1, 2, 4 and 6 scroll, while 3 and 5 do not.
                    if (eventCount % 2 == 0 || eventCount < 2) screen.handleScroll(scroll);
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    public final void paint(Graphics g) {
        int count = screens.size();
        // While screen type 24 is open, every active screen is drawn regardless of the paintStart
        // set by handleInput.
        if (findScreen(24) != null) {
            paintStart = 0;
        }
        // The recheck against the live size guards against the stack shrinking while screens
        // paint. Each screen's exceptions are caught, so one failing screen does not stop the
        // screens above it from drawing.
        for (int index = paintStart; index < count; index++) {
            if (index <= screens.size() - 1) {
                GameScreen screen = (GameScreen) screens.elementAt(index);
                if ((screen.state & 1) != 0) {
                    try {
                        screen.paintScene(g);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // When the player has 10 lives or fewer, extra markers are drawn over screen 266 and over
        // widget 74006 of a key-74 top screen.
        if (GameState.player != null && GameState.player.getLives() <= 10) {
            GameScreen markedScreen = getInstance().findScreen(266);
            if (markedScreen != null) {
                HudPanel.getInstance().drawSprite(g, markedScreen.x + (markedScreen.width >> 1) - 20, markedScreen.y + 90, 2);
            }
            GameScreen topScreen = ScreenManager.getInstance().findScreen(ScreenManager.getInstance().getTopScreenId());
            if (topScreen != null && (topScreen.id / 1000) == 74) {
                Widget highlighted = topScreen.getWidget(74006);
                if (highlighted != null && highlighted.isVisible()) {
                    // The clip leaves out a 30-pixel band at the top and bottom while the marker
                    // is drawn, and is then reset to the full canvas for the drawing that follows.
                    g.setClip(0, 30, MainCanvas.screenWidth, MainCanvas.screenHeight - 60);

                    // The packed offset of the widget id is subtracted from each y, so the marker
                    // and outlines follow that vertical offset.
                    HudPanel.getInstance().drawSprite(g, highlighted.x + highlighted.width + 30, highlighted.y + 10 - Widget.getPackedOffset(highlighted.id), 1);
                    // Two outlines one pixel apart, at 4 and 3 pixels outside the widget, give a
                    // 2-pixel frame.
                    Utils.drawRectOutline(g, highlighted.x - 4, highlighted.y - 4 - Widget.getPackedOffset(highlighted.id), highlighted.width + 8, highlighted.height + 8, GameConstants.colorPalette[2]);
                    Utils.drawRectOutline(g, highlighted.x - 3, highlighted.y - 3 - Widget.getPackedOffset(highlighted.id), highlighted.width + 6, highlighted.height + 6, GameConstants.colorPalette[2]);
                    g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                }
            }
        }
        // HudPanel is painted after every screen, so it is drawn on top of them.
        HudPanel.getInstance().paint(g);
    }

    /**
     * Takes a key, not a full id, and returns the topmost screen with that id, or null.
     */
    public final GameScreen findScreen(int screenKey) {
        int id = toScreenKey(screenKey);
        for (int index = screens.size() - 1; index >= 0; index--) {
            if (index > screens.size() - 1) {
                return null;
            }
            GameScreen screen = (GameScreen) screens.elementAt(index);
            if (screen != null) {
                if (screen.getId() == id) {
                    return screen;
                }
            }
        }
        return null;
    }

    /**
     * Flags 3 keep the existing stack (bit 1) and make the screen visible (bit 2). A fresh empty
     * GameScreen serves as the template for loading.
     */
    public final GameScreen showScreen(int screenKey) {
        return this.pushScreen(screenKey, (byte) 3, new GameScreen(0, 0, 0, -1));
    }

    public final GameScreen pushScreen(int screenKey, byte flags, GameScreen template) {
        // Network waiting is switched off even when the push is then refused because of locked.
        MainCanvas.setNetworkWait(false, false);

        if (locked) {
            return null;
        }

        if (screenKey == 2 || screenKey == 10) {
            GameManager.mode = 0;
        } else {
            GameManager.mode = 1;
        }
        // Only flags exactly equal to 2 do this. The stack is cleared of every screen except keys
        // 3 and 91, and then key 3 is finished too, leaving at most the key-91 screen.
        if (2 == flags) {
            closeAllExcept(0);
            finishScreen(3);
        }
        GameScreen screen;
        boolean exists;
        if ((screen = findScreen(screenKey)) != null) {
            exists = true;
        } else {
            exists = false;
        }

        // A screen already on the stack is reused as it is and not reloaded. Without a template, a
        // missing screen stays null and the method returns null.
        if ((!exists) && (template != null)) {
            int loadKey = screenKey;
            // screens 29 and 30 share the layout of screen 28
            if (29 == screenKey || 30 == screenKey) {
                loadKey = 28;
            }

            screen = loadScreen(template, loadKey);
        } else {
            if (template != null) {
                pendingData = null;
            }
        }

        if (screen != null) {
            // activate runs only for newly loaded screens, never for reused ones.
            if (!exists) {
                screen.activate();
            }
            screen.setVisible((2 & flags) != 0);
            // Without bit 1, every other screen is dropped from the stack without clearState. With
            // bit 1, only earlier entries with the same id are removed, so a reused screen moves
            // to the top instead of appearing twice.
            if ((flags & 1) == 0) {
                screens.removeAllElements();
            } else {
                removeScreens(toScreenKey(screenKey), false, false);
            }
            screens.addElement(screen);

            GameScreen overlay;
            // Screen type 91 is moved back to the top after every push so it always stays above
            // other screens while it is shown (closed, it stays hidden in the stack).
            if (screenKey != 91 && ((overlay = findScreen(91)) != null) && overlay.isVisible()) {
                screens.removeElement(overlay);

                screens.addElement(overlay);
            }
            locked = false;
            return screen;
        } else {
            return null;
        }
    }

    /**
     * Because suspendOnly is true, the matching screens are only hidden with setVisible(false).
     * They stay on the stack, and the release flag has no effect.
     */
    public final void closeScreen(int screenKey) {
        removeScreens(toScreenKey(screenKey), true, true);
    }

    public final void setSuspended(boolean suspended) {
        int count = screens.size();
        for (int index = count - 1; index >= 0; index--) {
            GameScreen screen = (GameScreen) screens.elementAt(index);
            if (suspended) {
                screen.state &= ~1;
            } else {
                screen.state |= 1;
            }
        }
    }

    /**
     * Screens with keys 3 and 91 always survive. The argument is compared with the full id, not
     * passed through toScreenKey, so callers pass a full id; pushScreen passes 0. Each removed
     * screen gets clearState first.
     */
    public final void closeAllExcept(int screenKey) {
        int count = screens.size();
        for (int index = count - 1; index >= 0; index--) {
            GameScreen screen = (GameScreen) screens.elementAt(index);
            if (screen.id != toScreenKey(3) && screen.id != toScreenKey(91)) {
                if (screenKey != screen.id) {
                    if (screen != null) {
                        screen.clearState();
                        screens.removeElementAt(index);
                    }
                }
            }
        }
        System.gc();
    }

    /**
     * Removes every screen with this key and releases its state. If the key matches
     * currentScreenId, that id and savedData are cleared first.
     */
    public final void finishScreen(int screenKey) {
        if (screenKey == currentScreenId / 1000) {
            currentScreenId = -1;
            savedData = null;
        }
        removeScreens(toScreenKey(screenKey), false, true);
        // If the world canvas tracks a screen of this key (key 50 excepted), message 1608 with the
        // tracked id is sent and tracking is cleared.
        if (WorldCanvas.trackedScreenId != 0 && screenKey != 50 && WorldCanvas.trackedScreenId / 1000 == screenKey) {
            Messenger.flush();
            Messenger.send(1608, new ShortValue((short) 2), new IntArg(WorldCanvas.trackedScreenId));
            WorldCanvas.trackedScreenId = 0x0;
        }
    }

    private GameScreen loadScreen(GameScreen template, int key) {
        String filePath;
        // The resource path is networkPaths[1] followed by the key and ".ui". For example, key 28
        // ends in "28.ui".
        StringBuffer pathBuilder = Utils.appendString(null, GameConstants.networkPaths[1]);
        Utils.appendLong(pathBuilder, key);
        Utils.appendString(pathBuilder, ".ui");
        filePath = pathBuilder.toString();

        DataInputStream inputReader = null;
        try {
            // Pending bytes take priority over the bundled resource. They are decoded through
            // ResourceReader and HttpChannel, saved under the key with Utils.saveUiData, and then
            // cleared so the next load uses the resource again.
            if (this.pendingData != null) {
                ResourceReader reader = new ResourceReader(pendingData);
                inputReader = HttpChannel.toDataInput(reader.read());
                Utils.saveUiData(key, this.pendingData);
                this.pendingData = null;
            } else {
                InputStream resource = Utils.openResource(filePath);
                inputReader = new DataInputStream(resource);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameScreen parsedScreen = null;

        try {
            // The template reads the screen's own header from the stream first. If that fails or
            // yields null, the stream is closed and no screen is returned.
            parsedScreen = (GameScreen) template.loadFrom(template, inputReader);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (parsedScreen == null) {
            closeQuietly(inputReader);
            return null;
        } else {
            try {
                // Each widget record starts with an int id and a byte type. Types 2, 4, 7, 11 and
                // 12 are parsed here; any other type produces no widget.
                byte widgetCount = inputReader.readByte();

                for (int widgetIndex = 0; widgetIndex < widgetCount; ++widgetIndex) {
                    int widgetId = inputReader.readInt();
                    byte widgetType = inputReader.readByte();
                    Widget parsedWidget = null;
                    if (widgetType == 2) {
                        Label label = new Label("", 0, 0, 0, -1);
                        Widget.loadFrom(label, widgetId, widgetType, inputReader);
                        label.setText(inputReader.readUTF());

                        int imageId = inputReader.readInt();

                        byte imageSlot = inputReader.readByte();

                        // An image is attached only for a positive id. The slot byte is read
                        // either way to keep the stream aligned.
                        if (imageId > 0) {
                            Sprite image = new Sprite(imageId, imageSlot);

                            label.setAdornment(image);

                        }

                        int alignMode = 0;

                        // The byte after the alignment bits is read and ignored. Bit 1 takes
                        // priority over bit 2, so the value 3 gives mode 1, and 0 gives mode 0.
                        byte alignBits = inputReader.readByte();
                        inputReader.readByte();
                        if ((alignBits & 1) != 0) {
                            alignMode = 1;
                        } else {
                            if ((alignBits & 2) != 0) {
                                alignMode = 2;
                            }
                        }

                        label.alignment = (byte) Label.alignFor(alignMode);

                        label.resetFont();

                        parsedWidget = label;

                    } else if (widgetType == 4) {
                        parsedWidget = ListWidget.loadFrom(widgetId, widgetType, inputReader);
                    } else if (widgetType == 7) {
                        TextField textField = new TextField("", 10, 0, 0, 0, 0);
                        Widget.loadFrom(textField, widgetId, widgetType, inputReader);
                        // The field's first state slot comes from the layout. The UTF string that
                        // follows is read and discarded.
                        textField.state[0] = inputReader.readByte();
                        inputReader.readUTF();
                        byte samplingMode = inputReader.readByte();
                        if ((samplingMode & 8) != 0) {
                            textField.state[1] = 2;
                        } else if ((samplingMode & 4) != 0) {
                            textField.state[1] = 0;
                        }

                        // Bit 2 sets state[1] to 4, overriding bits 8 and 4. For example, the mode
                        // byte 10 (8 | 2) ends with state[1] = 4.
                        if ((samplingMode & 2) != 0) {
                            textField.setFlag(2, true);
                            textField.state[1] = 4;
                        }

                        if ((samplingMode & 1) != 0) {
                            textField.setFlag(1, true);
                        }

                        textField.resetFont();

                        parsedWidget = textField;

                    } else if (widgetType == 11) {
                        ItemList itemList = new ItemList(0, 0, 1000, 4, -1);
                        Widget.loadFrom(itemList, widgetId, widgetType, inputReader);
                        itemList.addParts(inputReader.readUTF());
                        itemList.resetFont();

                        parsedWidget = itemList;

                    } else if (widgetType == 12) {
                        parsedWidget = ContainerWidget.load(widgetId, widgetType, inputReader);
                    }

                    if (parsedWidget != null) {
                        // Widget coordinates are stored relative to the screen's saved position
                        // and moved to its current one. For example, x 50 with savedPosX 20 on a
                        // screen at x 0 becomes 30.
                        parsedWidget.setPosition(parsedWidget.x - parsedScreen.savedPosX + parsedScreen.x, parsedWidget.y - parsedScreen.savedPosY + parsedScreen.y);
                        if ((parsedWidget.styleFlags & 1024) != 0 && widgetType == 4) { // rescale the list to the default font height
                            ListWidget listWidget = (ListWidget) parsedWidget;
                            // Scales the cell to the default font height, keeping its aspect ratio.
                            // For example, a 30x10 cell with a 15-pixel font becomes 45x15. The list
                            // grows by the change per column and per visible row.
                            int scaledSize = listWidget.cellWidth * GameConstants.defaultFont.getHeight() / listWidget.cellHeight;
                            listWidget.setSize(listWidget.width + (scaledSize - listWidget.cellWidth) * listWidget.columns, listWidget.height + (listWidget.font.getHeight() - listWidget.cellHeight) * listWidget.visibleRows);
                            listWidget.setCellSize(scaledSize, listWidget.font.getHeight());
                        }

                        int bottomMargin = 0;

                        // For widgets with style bit 16384 or 32768, the gap between the widget's
                        // bottom and the screen's layout height is kept as bottomMargin.
                        if ((parsedWidget.styleFlags & 16384) != 0 || (parsedWidget.styleFlags & 32768) != 0) {
                            bottomMargin = (short) (parsedScreen.height - parsedWidget.y - parsedWidget.height);
                        }

                        int screenBottom = 0;

                        // screenBottom is the larger of the screen height and the canvas height.
                        if (parsedScreen.height < MainCanvas.screenHeight) {
                            screenBottom = MainCanvas.screenHeight;
                        } else {
                            screenBottom = parsedScreen.height;
                        }

                        // Bottom-anchored widgets keep their margin against screenBottom when the
                        // screen has style bit 2097152 or 524288. For example, screen height 200,
                        // canvas 320, widget y 150 and height 30 give a margin of 20 and a new y
                        // of 270.
                        if ((parsedWidget.styleFlags & 16384) != 0 && ((parsedScreen.styleFlags & 2097152) != 0 || (parsedScreen.styleFlags & 524288) != 0)) {
                            parsedWidget.y = (short) (screenBottom - bottomMargin - parsedWidget.height);
                        }

                        // Stretch widgets fill down to screenBottom minus the margin. This uses
                        // the y already moved above when both bits are set.
                        if ((parsedWidget.styleFlags & 32768) != 0 && ((parsedScreen.styleFlags & 2097152) != 0 || (parsedScreen.styleFlags & 524288) != 0)) {
                            if (widgetType == 12) {
                                ContainerWidget container = (ContainerWidget) parsedWidget;

                                int rows = (screenBottom - parsedWidget.y - bottomMargin);

                                // The container gets as many rows of the first row height as fit,
                                // with at least one. For example, 95 pixels with 20-pixel rows
                                // gives 4 rows, and each row holds one cell per column.
                                rows = (rows / container.rowHeights[0]) <= 0 ? 1 : (rows / container.rowHeights[0]);

                                container.resizeColumns(rows * container.colWidths.length);
                            } else {
                                parsedWidget.setSize(0, screenBottom - parsedWidget.y - bottomMargin);
                            }
                        }

                        parsedScreen.addWidget(parsedWidget);
                    }
                }
            } catch (Exception e) {
                // A read failure stops widget parsing. The widgets added so far stay on the
                // screen, and the screen is still returned.
                e.printStackTrace();
            }
            closeQuietly(inputReader);

            // Applies the stored scroll position after all widgets are added.
            parsedScreen.setScroll(parsedScreen.thumbPos, parsedScreen.scrollY);

            return parsedScreen;
        }
    }

    /**
     * Any exception from close is ignored, including the one a null stream raises after a failed
     * open.
     */
    private static void closeQuietly(DataInputStream input) {
        try {
            input.close();
        } catch (Exception e) {
        }
    }

    /**
     * Turns a screen key into the full id stored on screens. For example, 50 becomes 50000.
     */
    public static int toScreenKey(int screenKey) {
        return (screenKey * 1000);
    }

    /**
     * Moves the lowest screen of key 21 or 22, or of key 1 with slot 0 set to true, to the top of
     * the stack. It stops after the first match, and all other entries with that id are dropped
     * without clearState.
     */
    public final void raiseDialog() {
        for (int index = 0; index < screens.size(); index++) {
            GameScreen screen = (GameScreen) screens.elementAt(index);
            if (screen.id / 1000 == 21 || (screen.id / 1000 == 22) || ((screen.id / 1000 == 1 && (screen.getSlot(0) != null) && ((BoolValue) screen.getSlot(0)).value))) {
                removeScreens((screen.id / 1000) * 1000, false, false);
                screens.addElement(screen);
                return;
            }
        }
    }

    /**
     * Always pushes screen 50 through showScreen, so an existing message screen is reused and
     * moved to the top rather than duplicated. The Dispatcher then fills it with the text and
     * positions its panel.
     */
    public final GameScreen showMessage(String title, String message, int style, int panelY, long duration) {
        GameScreen screen = showScreen(50);

        Dispatcher.getInstance().setMessage(title, message, style, duration, screen);

        Dispatcher.getInstance();
        Dispatcher.setPanel(panelY, screen);

        return screen;
    }

    public final GameScreen showNotice(String message, long duration) {
        // The panel sits 40 pixels above the vertical middle. For example, a 320-pixel canvas
        // gives y 120.
        return showMessage(null, message, 1, (MainCanvas.screenHeight >> 1) - 40, duration);
    }

    /**
     * Alerts use style 2 with a fixed duration of 1000.
     */
    public final GameScreen showAlert(String title, String message) {
        return showMessage(title, message, 2, (MainCanvas.screenHeight >> 1) - 40, 1000L);
    }

    /**
     * Returns null and keeps the current menu when screen 1 has slot 0 set to true or the
     * Dispatcher stage is 3035. Otherwise any existing menu is finished with its state released,
     * and a fresh one is pushed.
     */
    public final GameScreen showMenu(String text, String title, int okCode, int cancelCode, boolean hasField, ActionListener listener, String[] options) {
        GameScreen existingScreen = findScreen(1);
        if (existingScreen != null) {
            if (existingScreen.getSlot(0) != null && ((BoolValue) existingScreen.getSlot(0)).value) {
                return null;
            }
            int stage = Dispatcher.getInstance().stage;
            getInstance();
            if (stage == 3 * 1000 + 35) {
                return null;
            }
        }
        if (existingScreen != null) {
            finishScreen(1);
        }
        existingScreen = showScreen(1);

        Dispatcher.getInstance().setMenu(text, title, okCode, cancelCode, hasField, listener, existingScreen, options);

        // keyCode is left in place while the world menu is open, but keyAction is always cleared.
        if (!WorldCanvas.menuOpen) MainCanvas.getInstance().keyCode = 0;
        MainCanvas.getInstance().keyAction = 0;

        return existingScreen;
    }

    /**
     * Returns null when showMenu refuses. When a field is requested, widget 1003 gets the mode in
     * state[1]. A fieldLength of 0 keeps the state[0] value read from the layout.
     */
    public final GameScreen showOptionMenu(String text, String title, int okCode, int cancelCode, boolean hasField, ActionListener listener, String[] options, int fieldMode, int fieldLength) {
        GameScreen screen = showMenu(text, title, okCode, cancelCode, hasField, listener, options);

        if (hasField) {
            if (screen != null) {
                TextField field = (TextField) screen.getWidget(1003);

                field.state[1] = fieldMode;

                if (fieldLength != 0) {
                    field.state[0] = fieldLength;
                }
            }
        }
        return screen;
    }
}
