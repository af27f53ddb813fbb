/*
 * Runs play-mechanics checks under JUnit by passing Emu.job the name "PlayJobs" and one or more
 * job names; each test is a thin wrapper, and anything Emu.job throws propagates as that test's
 * failure.
 */
package SyroRel;

import org.junit.Test;

/** Play mechanics, one test a job, then the rules they rest on; each starts the MIDlet afresh. */
public class PlayJobsTest {
    @Test
    public void moveTurnStrafeLookJump() throws Throwable {
        Emu.job("PlayJobs", "moveTurnStrafeLookJump");
    }

    @Test
    public void fireReloadHitSwitch() throws Throwable {
        Emu.job("PlayJobs", "fireReloadHitSwitch");
    }

    @Test
    public void enemiesChaseHurtAndPay() throws Throwable {
        // Two job names go to one call, so a single JUnit result covers both monsterAndGhost and
        // sirenAndSpiderman.
        Emu.job("PlayJobs", "monsterAndGhost", "sirenAndSpiderman");
    }

    @Test
    public void pickupUnlocksSelectsFills() throws Throwable {
        Emu.job("PlayJobs", "pickupUnlocksSelectsFills");
    }

    @Test
    public void deathRestartsLevel() throws Throwable {
        Emu.job("PlayJobs", "deathRestartsLevel");
    }

    @Test
    public void bodyFloorsWallsPush() throws Throwable {
        Emu.job("PlayJobs", "bodyFloorsWallsPush");
    }

    @Test
    public void sectorsAndRays() throws Throwable {
        Emu.job("PlayJobs", "sectorsAndRays");
    }

    @Test
    public void weaponCycleAndReload() throws Throwable {
        Emu.job("PlayJobs", "weaponCycleAndReload");
    }

    @Test
    public void spawning() throws Throwable {
        // Likewise bundles spawnLimit and spawnRegionAndDistance into one test.
        Emu.job("PlayJobs", "spawnLimit", "spawnRegionAndDistance");
    }
}
