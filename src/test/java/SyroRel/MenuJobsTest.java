/*
 * Each JUnit test passes Emu.job the class name MenuJobs and one or more of that class's method
 * names. The tests cover options, the about screen, saved progress, pause and resume, exit, and
 * the text, key, options-store and renderer rules.
 */
package SyroRel;

import org.junit.Test;

/** Menus, options, saves, the MIDlet's life, and the text and renderer rules under them. */
public class MenuJobsTest {
    @Test
    public void optionsAppliedAndKept() throws Throwable {
        // Two job names are passed here, in this order. progressKept below passes a save job and
        // then a kept job in the same way.
        Emu.job("MenuJobs", "optionsChange", "optionsKept");
    }

    @Test
    public void aboutScrollsAndGoesBack() throws Throwable {
        Emu.job("MenuJobs", "aboutScrollsAndGoesBack");
    }

    @Test
    public void progressKept() throws Throwable {
        Emu.job("MenuJobs", "progressSave", "progressKept");
    }

    @Test
    public void pauseAndResume() throws Throwable {
        Emu.job("MenuJobs", "pauseAndResume");
    }

    @Test
    public void exitEndsMidlet() throws Throwable {
        Emu.job("MenuJobs", "exitEndsMidlet");
    }

    @Test
    public void textRules() throws Throwable {
        Emu.job("MenuJobs", "textRules");
    }

    @Test
    public void keyRules() throws Throwable {
        Emu.job("MenuJobs", "keyRules");
    }

    @Test
    public void optionsStoreRules() throws Throwable {
        Emu.job("MenuJobs", "optionsStoreRules");
    }

    @Test
    public void rendererRules() throws Throwable {
        Emu.job("MenuJobs", "rendererRules");
    }
}
