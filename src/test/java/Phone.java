import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game in MicroEmulator's headless phone and plays it frame by frame from the tests. */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static Object canvas;
    static Graphics graphics;

    /** Starts the MIDlet from target/classes through the emulator's class loader, as the launcher does. */
    static void start() throws Exception {
        if (canvas == null) {
            Headless.main(new String[] {"--appclasspath", "target/classes", "Pool"});
            for (int i = 0; i < 200 && (canvas = get("Pool", "state")) == null; i++) {
                Thread.sleep(50);
            }
            graphics = Image.createImage(240, 320).getGraphics();
        }
    }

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

    static Object target(String owner) throws Exception {
        if (owner.equals("MainGameCanvas") || owner.equals("Pool")) return canvas;
        return owner.equals("SaveManager") ? get("MainGameCanvas", "settingsStore") : get("MainGameCanvas", "hudRenderer");
    }

    /** Calls a method of the game by name with the given arguments. */
    static Object call(Object on, String name, Object[] args) throws Exception {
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

    /** One frame of the game: what the phone's repaint runs. */
    static synchronized void frame() throws Exception {
        call(canvas, "paint", new Object[] {graphics});
    }

    static void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    static void press(int key) throws Exception {
        call(canvas, "keyPressed", new Object[] {Integer.valueOf(key)});
        frame();
        call(canvas, "keyReleased", new Object[] {Integer.valueOf(key)});
        frame();
    }

    static int state() throws Exception {
        return num("MainGameCanvas", "screenState");
    }

    /** Plays frames until the screen is the one asked for, for at most the given number of seconds. */
    static boolean waitFor(int screen, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (state() != screen && System.currentTimeMillis() < end) {
            frame();
            Thread.sleep(10);
        }
        return state() == screen;
    }
}
