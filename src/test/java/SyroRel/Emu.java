package SyroRel;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts the MIDlet the way the phone host does: MicroEmulator's headless 240x320 device with an
 * in-memory record store, the game loaded by MicroEmulator's own MIDlet class loader (which
 * serves the jar's resources). A job then runs inside that class loader, so it sees the same
 * classes and statics as the running game.
 */
final class Emu {
    private Emu() {
    }

    /**
     * Runs each step (a static method of cls) in a MIDlet of its own, started afresh; the steps
     * share one record store, so a later step sees what an earlier one saved, as after a restart.
     */
    static void job(String cls, String... steps) throws Throwable {
        RecordStoreManager store = null;
        for (int i = 0; i < steps.length; i++) {
            MIDlet midlet = start(store);
            store = MIDletBridge.getRecordStoreManager();
            try {
                midlet.getClass().getClassLoader().loadClass("SyroRel." + cls).getMethod(steps[i]).invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            } finally {
                stop(midlet);
            }
        }
    }

    private static MIDlet start(RecordStoreManager store) throws Exception {
        Headless headless = new Headless();
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common) field.get(headless);
        emulator.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--resizableDevice", "240", "320",
            "--appclasspath", new File("target/classes").getAbsolutePath() + File.pathSeparator + new File("target/test-classes").getAbsolutePath(),
            "--propertiesjad", "SilentEvil.jad", "SyroRel.SilentEvil"})),
            new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        if (store != null) {
            emulator.setRecordStoreManager(store);
        }
        emulator.initMIDlet(true);
        return MIDletBridge.getCurrentMIDlet();
    }

    /** Ends the game loop of that MIDlet, so the next one runs alone. */
    private static void stop(MIDlet midlet) throws Exception {
        Object screen = midlet.getClass().getField("gameScreen").get(null);
        Field running = screen.getClass().getDeclaredField("running");
        running.setAccessible(true);
        running.setBoolean(screen, false);
        Thread.sleep(100);
    }
}
