package SyroRel;

import javax.microedition.midlet.MIDlet;

/** What a player does, run inside the MIDlet's class loader: keys through the display, waits by ticks. */
class Play {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * Sends a key event through the emulator's display, as the phone's keypad does. The MIDlet's
     * class loader holds its own copy of the emulator's classes, so the host's copy is reached
     * through the system class loader.
     */
    static void send(String event, int code) {
        try {
            ClassLoader host = ClassLoader.getSystemClassLoader();
            Object access = host.loadClass("org.microemu.MIDletBridge").getMethod("getMIDletAccess", MIDlet.class)
                .invoke(null, SilentEvil.instance);
            Object display = host.loadClass("org.microemu.MIDletAccess").getMethod("getDisplayAccess").invoke(access);
            host.loadClass("org.microemu.DisplayAccess").getMethod(event, int.class).invoke(display, code);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses and releases a key, then lets the loop run a few ticks. */
    static void key(int code) {
        hold(code, 2);
    }

    /** Holds a key down for this many ticks of the game loop. */
    static void hold(int code, int ticks) {
        send("keyPressed", code);
        wait(ticks);
        send("keyReleased", code);
        wait(2);
    }

    /** Lets the game loop (50 ms a tick) run. */
    static void wait(int ticks) {
        try {
            Thread.sleep(ticks * 50L);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the game screen's state, for at most ten seconds, once the loop has started. */
    static void waitState(int state) {
        for (int i = 0; i < 200 && Settings.messageBox == null; i++) {
            wait(1);
        }
        wait(2);
        for (int i = 0; i < 200 && Settings.state != state; i++) {
            wait(1);
        }
        if (Settings.state != state) {
            throw new AssertionError("state " + Settings.state + ", waited for " + state);
        }
    }

    /** Chooses a main menu item by moving down to it. */
    static void menu(int item) {
        waitState(0);
        for (int i = 0; i < item; i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    /** Starts a new game and waits until level 1 plays. */
    static GameLevel newGame() {
        menu(0);
        waitState(1);
        for (int i = 0; i < 200 && Settings.currentLevel == null; i++) {
            wait(1);
        }
        return Settings.currentLevel;
    }
}
