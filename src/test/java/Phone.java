import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game in MicroEmulator's headless phone, presses its keys and reads its fields from the tests. */
final class Phone {
    /**
     * Raw key codes handed to the canvas's keyPressed and keyReleased for the arrows, 5 (FIRE) and
     * the two soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * The game's canvas, taken from Pool.state. It is static, so one emulator serves every test in
     * the JVM. It is null until start() finds it.
     */
    static Object canvas;

    /** Starts the MIDlet from target/classes through the emulator's class loader, as the launcher does. */
    static void start() throws Exception {
        // Starts the emulator only once per JVM. Later calls return at once and leave the game on
        // whatever screen it is on.
        if (canvas == null) {
            Headless.main(new String[] {"--appclasspath", "target/classes", "Pool"});
            // Waits up to 10 s (200 × 50 ms) for Pool.state. canvas is still null here, so
            // target() gives null, which works only because that field is static.
            for (int i = 0; i < 200 && (canvas = get("Pool", "state")) == null; i++) {
                Thread.sleep(50);
            }
            // Then waits up to 5 s more for the publisher logo (screen 37).
            for (int i = 0; i < 100 && num("screenState") != 37; i++) {
                Thread.sleep(50);
            }
        }
    }

    /**
     * Game classes come from the emulator's class loader. The test's own loader would give
     * unrelated classes, so every access goes by name through this one.
     */
    static Class type(String name) throws Exception {
        return canvas != null ? canvas.getClass().getClassLoader().loadClass(name)
                : MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(name);
    }

    static Field field(String owner, String name) throws Exception {
        Field f = type(owner).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A field of a class of the game; for an instance field, the one of the canvas or of its named member. */
    static Object get(String owner, String name) throws Exception {
        return field(owner, name).get(target(owner));
    }

    static void set(String owner, String name, Object value) throws Exception {
        field(owner, name).set(target(owner), value);
    }

    static int num(String owner, String name) throws Exception {
        return ((Number) get(owner, name)).intValue();
    }

    /**
     * Instance fields live on the canvas, on its settingsStore for SaveManager, and on its
     * hudRenderer for any other owner name. Static fields ignore the target.
     */
    static Object target(String owner) throws Exception {
        if (owner.equals("MainGameCanvas") || owner.equals("Pool")) return canvas;
        return owner.equals("SaveManager") ? get("MainGameCanvas", "settingsStore") : get("MainGameCanvas", "hudRenderer");
    }

    /** Calls a method of the game by name with the given arguments. */
    static Object call(Object on, String name, Object[] args) throws Exception {
        // Takes the first method with this name and argument count, searching the class before its
        // superclasses. Among overloads with the same count, which one is taken is unspecified. A
        // Class target calls a static method.
        Class c = on instanceof Class ? (Class) on : on.getClass();
        for (Class k = c; k != null; k = k.getSuperclass()) {
            Method[] methods = k.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                    methods[i].setAccessible(true);
                    return methods[i].invoke(on instanceof Class ? null : on, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Waits for the next frame the game paints. */
    static void frame() throws Exception {
        // Waits at most about 1 s (200 × 5 ms) and returns silently if no frame was painted.
        int seen = num("frameCounter");
        for (int i = 0; i < 200 && num("frameCounter") == seen; i++) {
            Thread.sleep(5);
        }
    }

    static void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** Taps a key: released as soon as the game has polled it, so that it is held for one frame. */
    static void press(int key) throws Exception {
        // Each step waits for the game's pending counter to change, so the release never arrives
        // before the game has seen the press.
        key("keyPressed", key);
        polled("keysPendingDown");
        key("keyReleased", key);
        polled("keysPendingUp");
        frame();
    }

    /** Hands a key event to the canvas on the phone's event thread, as the phone does. */
    static void key(final String event, final int key) throws Exception {
        // callSerially only queues the event, so the loop below waits up to about 200 ms for the
        // pending counter to show it. An exception thrown in run stays on the event thread.
        Display.getDisplay((MIDlet) get("Pool", "midlet")).callSerially(new Runnable() {
            public void run() {
                try {
                    call(canvas, event, new Object[] {Integer.valueOf(key)});
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        for (int i = 0; i < 200 && num(event.equals("keyPressed") ? "keysPendingDown" : "keysPendingUp") == 0; i++) {
            Thread.sleep(1);
        }
    }

    static void polled(String pending) throws Exception {
        for (int i = 0; i < 200 && num(pending) != 0; i++) {
            Thread.sleep(2);
        }
    }

    static int num(String name) throws Exception {
        return num("MainGameCanvas", name);
    }

    static void set(String name, int value) throws Exception {
        set("MainGameCanvas", name, Integer.valueOf(value));
    }

    /** An element of an int array field of the canvas. */
    static int at(String name, int index) throws Exception {
        return ((int[]) get("MainGameCanvas", name))[index];
    }

    static void setAt(String name, int index, int value) throws Exception {
        ((int[]) get("MainGameCanvas", name))[index] = value;
    }

    static Object canvas(String method, Object[] args) throws Exception {
        return call(canvas, method, args);
    }

    /**
     * Tests pass mode 1 to write the record store and 0 to read it back into the fields.
     */
    static Object save(String method, int mode) throws Exception {
        return call(get("MainGameCanvas", "settingsStore"), method, new Object[] {canvas, Integer.valueOf(mode)});
    }

    static void runTurnLogic() throws Exception {
        call(type("SaveManager"), "runTurnLogic", new Object[] {canvas});
    }

    static String text(int id) throws Exception {
        return (String) call(type("MainGameCanvas"), "getString", new Object[] {Integer.valueOf(id)});
    }

    /** Starts the phone if needed, answers "Sound?" with No, and ends on the main menu with its first row selected. */
    static void toMainMenu() throws Exception {
        // The first call waits for the sound question (screen 27) and picks its second row, No.
        // Later calls jump straight to the main menu.
        if (canvas == null) {
            start();
            waitFor(27, 20);
            pick(1);
        } else {
            canvas("gotoState", new Object[] {Integer.valueOf(1), Integer.valueOf(1)});
        }
        waitFor(1, 5);
        // Puts the selection back on the first row after settling, so pick() rows count from the
        // top.
        settle();
        set("scoreB", 0);
    }

    /** Plays frames until no screen transition is running. */
    static void settle() throws Exception {
        // Runs at most 200 frames. The two extra frames let the new screen run before the caller
        // acts.
        for (int i = 0; i < 200 && num("transitionType") != 0; i++) {
            frame();
        }
        frames(2);
    }

    /** Moves the selection of the menu on screen down by the given number of rows and chooses it. */
    static void pick(int row) throws Exception {
        settle();
        // Rows are counted down from the current selection, not from the top of the menu.
        for (int i = 0; i < row; i++) {
            press(DOWN);
        }
        press(FIRE);
        settle();
    }

    /** From the main menu through the set-up screens of a match against the CPU to its first frame. */
    static void toFrame(int playType, int game) throws Exception {
        pick(0);
        pick(playType);
        pick(game);
        pick(0);
        // Career (playType 1) has one more set-up screen.
        if (playType == 1) {
            pick(0);
        }
        if (state() == 32) {
            press(FIRE);
            press(LEFT_SOFT);
            settle();
        }
        // Takes the first row of up to six more screens, until screen 30 appears.
        for (int i = 0; i < 6 && state() != 30; i++) {
            pick(0);
        }
        press(FIRE);
        waitFor(2, 10);
        // Skips the screens counted by stateTurn with the left soft key.
        while (num("stateTurn") > 0) {
            press(LEFT_SOFT);
        }
    }

    /** Puts the cue ball and one object ball on the table and turns the aim (4096 = a full turn). */
    static void place(int ball, int x, int y, int cueX, int cueY, int aim) throws Exception {
        // Positions are 16.16 fixed point: 40 becomes 40 << 16 = 2621440.
        setAt("positionXArr", 0, cueX << 16);
        setAt("positionYArr", 0, cueY << 16);
        setAt("positionXArr", ball, x << 16);
        setAt("positionYArr", ball, y << 16);
        set("cameraAngle", aim);
    }

    /** Locks the aim, waits for the power meter to reach the power asked for (0..70) and shoots. */
    static void shoot(int power) throws Exception {
        press(FIRE);
        // cuePull falls below zero as the meter fills. shoot(66) waits, for at most 200 frames,
        // until it is -66 or less.
        for (int i = 0; i < 200 && num("cuePull") > -power; i++) {
            frame();
        }
        press(FIRE);
        // Waits up to 50 frames for the shot to start, then up to 2000 for shotCounter to return
        // to zero or for the screen to leave play (2).
        for (int i = 0; i < 50 && num("shotCounter") == 0; i++) {
            frame();
        }
        for (int i = 0; i < 2000 && num("shotCounter") != 0 && state() == 2; i++) {
            frame();
        }
    }

    static int state() throws Exception {
        return num("MainGameCanvas", "screenState");
    }

    /** Waits until the screen is the one asked for, for at most the given number of seconds. */
    static boolean waitFor(int screen, int seconds) throws Exception {
        // Polls every 10 ms. On timeout it returns false rather than failing, so a caller that
        // ignores the result goes on.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (state() != screen && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return state() == screen;
    }
}
