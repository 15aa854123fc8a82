/*
 * Follows a player's personal difficulty through kills, a death and a server restart, and reads
 * the local difficulty saved on mobs at spawn. The gain for a kill depends on the mob's category,
 * spawner mobs give nothing, and a tamed animal's kill goes to its owner.
 */
package com.pridaza.poweredmobs;

import static com.pridaza.poweredmobs.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs of personal difficulty: kill gains, the death loss, the place's share and persistence. */
class DifficultyJobsTest {
    @BeforeEach
    void setUp() throws Exception { fresh(); }

    private static double difficulty(String player) { return profile(player).difficulty; }

    @Test
    void killsRaiseDifficultyByCategoryAndDeathLowersIt() {
        // With burst control off, a hit of 500 kills in one blow and leaves no Rupture stacks.
        Config.BURST_ENABLED.set(false);
        run("join Killer");
        run("damage " + summon("zombie 0 64 3") + " 500 by Killer");
        // A common kill adds 0.35.
        assertEquals(0.35, difficulty("Killer"), 1e-9);
        run("damage " + summon("zombie 0 64 3 spawner") + " 500 by Killer");
        assertEquals(0.35, difficulty("Killer"), 1e-9, "spawner mobs give nothing");
        run("damage " + summon("zombie 0 64 3 infernal=0") + " 500 by Killer");
        // An elite from an infernal marker adds 1.0.
        assertEquals(1.35, difficulty("Killer"), 1e-9);
        run("damage " + summon("wither 0 64 3") + " 5000 by Killer");
        // A boss adds 6.
        assertEquals(7.35, difficulty("Killer"), 1e-9);
        String wolf = summon("wolf 0 64 3 owner=Killer");
        run("damage " + summon("zombie 0 64 3") + " 500 by " + wolf);
        assertEquals(7.70, difficulty("Killer"), 1e-9, "a tamed animal's kill counts for its owner");
        assertTrue(run("damage Killer 500").contains("Killer died and respawned at spawn"));
        // Death takes 5 away: 7.70 drops to 2.70.
        assertEquals(2.70, difficulty("Killer"), 1e-9);
    }

    @Test
    void depthDistanceAndDimensionAddToTheLocalDifficulty() {
        // At x 0 and y 64 only the dimension adds: 25 in the Nether, 40 in the End.
        assertEquals(25.0, mob(summon("zombie 0 64 0 the_nether")).getPersistentData().getDouble("vesc_difficulty_snapshot"), 1e-9);
        assertEquals(40.0, mob(summon("zombie 0 64 0 the_end")).getPersistentData().getDouble("vesc_difficulty_snapshot"), 1e-9);
        // The value is the sum of a depth share and a distance share: about 15.12 at y -1 plus
        // 17.5 at x 4000, which makes about 32.62.
        double expected = 30.0 * 64 / 127 + 35.0 * 4000 / 8000;
        assertEquals(expected, mob(summon("zombie 4000 -1 0")).getPersistentData().getDouble("vesc_difficulty_snapshot"), 1e-9);
    }

    @Test
    void profilesPersistAcrossARestart() throws Exception {
        run("join Keeper", "op Keeper", "as Keeper poweredmobs difficulty set 77");
        // start() brings the server up again, so 77 has to come back from saved data.
        start();
        run("join Keeper");
        assertEquals(77.0, difficulty("Keeper"));
        assertTrue(last("as Keeper poweredmobs difficulty get").contains("77.00"));
    }
}
