/*
 * Each test hands LevelJobs steps to Emu.job, which runs each in a freshly started MIDlet over one
 * record store shared only within that test, so a step sees what earlier steps of its test saved.
 */
package SyroRel;

import org.junit.Test;

/** Level flow and features, one test a job, then the rules they rest on. */
public class LevelJobsTest {
    @Test
    public void keyPointsOpenMessage() throws Throwable {
        Emu.job("LevelJobs", "keyPointsOpenMessage");
    }

    @Test
    public void exitSavesAndPlaysNextLevel() throws Throwable {
        // progressKept passes only if finishLevels' saved progress outlives the restart.
        Emu.job("LevelJobs", "finishLevels", "progressKept");
    }

    @Test
    public void shop() throws Throwable {
        Emu.job("LevelJobs", "shop");
    }

    @Test
    public void levelList() throws Throwable {
        // unlockAll runs first so the later steps find all three levels open.
        Emu.job("LevelJobs", "unlockAll", "levelList");
    }

    @Test
    public void levelFeatures() throws Throwable {
        Emu.job("LevelJobs", "unlockAll", "levelTwoFeatures", "levelThreeSky");
    }

    @Test
    public void configParsing() throws Throwable {
        Emu.job("LevelJobs", "configParsing");
    }

    @Test
    public void exitNeedsKeys() throws Throwable {
        Emu.job("LevelJobs", "exitNeedsKeys");
    }

    @Test
    public void recordLayouts() throws Throwable {
        Emu.job("LevelJobs", "recordLayouts");
    }

    @Test
    public void levelCountRules() throws Throwable {
        Emu.job("LevelJobs", "levelCountRules");
    }
}
