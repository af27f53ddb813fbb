package SyroRel;

import org.junit.Test;

/** One test a job: each starts the MIDlet afresh in the headless phone. */
public class JobsTest {
    @Test
    public void startShowsMenu() throws Throwable {
        Emu.job("Jobs", "startShowsMenu");
    }

    @Test
    public void newGamePlaysLevelOne() throws Throwable {
        Emu.job("Jobs", "newGamePlaysLevelOne");
    }
}
