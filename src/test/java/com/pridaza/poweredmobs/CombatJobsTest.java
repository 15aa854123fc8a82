/*
 * Drives the mod through TestServer's text commands to check what happens when a hit lands. A
 * large hit on a boss is split into damage now plus Rupture stacks that raise later hits. Hostile
 * hits on players grow with the victim's personal difficulty up to a configured cap, and an
 * elite's hit on a new player at full health is cut. Hits dealt and taken feed the player's
 * offense and mitigation profile. setUp calls fresh() before each test, so each result follows
 * only from the commands that test runs.
 */
package com.pridaza.poweredmobs;

import static com.pridaza.poweredmobs.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs of a hit: burst control and Rupture, fair damage, novice protection and power tracking. */
class CombatJobsTest {
    @BeforeEach
    void setUp() throws Exception { fresh(); }

    /** The share of a hit that the stand-in's armor formula lets through. */
    private static double armorKept(LivingEntity mob) {
        // Armor plus half the toughness, over 25 and capped at 0.8, is the share removed. For
        // example, armor 10 and toughness 4 give (10 + 2) / 25 = 0.48, so 0.52 of the hit is kept.
        return 1 - Math.min(0.8, (mob.getAttributeValue(Attributes.ARMOR) + mob.getAttributeValue(Attributes.ARMOR_TOUGHNESS) / 2) / 25);
    }

    /**
     * Takes the third space-separated word of a result line, so "New took 2.0 ..." gives 2.0; a
     * line laid out any other way throws.
     */
    private static double took(String line) { return Double.parseDouble(line.split(" ")[2]); }

    @Test
    void burstHitsOnBossesAreCutAndTurnIntoRuptureStacksThatRaiseTheNextHits() {
        run("join Hero");
        String name = summon("wither 0 64 5");
        LivingEntity wither = mob(name);
        // The burst limit is 30% of max health, but never under 80; the expected damage and stack
        // count below are built from it.
        double max = wither.getMaxHealth(), limit = Math.max(max * 0.30, 80);
        run("damage " + name + " 500 by Hero");
        // Only 40% of the damage above the limit passes, and armor then applies to the total. With
        // a limit of 80, a hit of 500 becomes 80 + 420 · 0.4 = 248 before armor.
        assertEquals((limit + (500 - limit) * 0.40) * armorKept(wither), wither.getLastHurt(), 0.01);
        int stacks = wither.getPersistentData().getInt("vesc_rupture_stacks");
        // The other 60% of the excess turns into stacks, one for each 20% of max health, rounded
        // up and never more than 3.
        assertEquals(Math.min(3, (int) Math.ceil((500 - limit) * 0.60 / (max * 0.20))), stacks);
        run("damage " + name + " 10 by Hero");
        // Each stack adds 15% to the next hit, and that hit uses up one stack.
        assertEquals(10 * (1 + 0.15 * stacks) * armorKept(wither), wither.getLastHurt(), 0.01);
        assertEquals(stacks - 1, wither.getPersistentData().getInt("vesc_rupture_stacks"));
    }

    @Test
    void hostileDamageToPlayersGrowsWithTheVictimsDifficultyUnderTheCap() {
        run("join Vet", "op Vet", "as Vet poweredmobs difficulty set 250");
        String zombie = summon("zombie 0 64 3");
        run("join Mid", "op Mid", "as Mid poweredmobs difficulty set 60", "join New");
        // New has difficulty 0, so a hit of 2 passes unchanged.
        assertEquals(2.0, took(last("damage New 2 by " + zombie)), 1e-6);
        double mid = took(last("damage Mid 2 by " + zombie));
        assertTrue(mid > 2.5 && mid < 4.0, "mid " + mid);
        // At 250, the top of the range, the default cap of 2 doubles the hit.
        assertEquals(4.0, took(last("damage Vet 2 by " + zombie)), 1e-6);
        // Damage that bypasses invulnerability is left unscaled, even for the hardest victim.
        assertEquals(2.0, took(last("damage Vet 2 by " + zombie + " bypasses_invulnerability")), 1e-6);
        // Lowering the cap to 1.5 limits Vet's hit of 2 to 3.
        Config.FAIR_DAMAGE_CAP.set(1.5);
        assertEquals(3.0, took(last("damage Vet 2 by " + zombie)), 1e-6);
    }

    @Test
    void newPlayersAtHighHealthSurviveAnElitesHit() {
        run("join Newbie");
        String elite = summon("zombie 0 64 3 infernal=1");
        // A hit of 30 on a 20-health newcomer is cut to 15. The cut only holds at high health, so
        // the same hit at 5 health kills.
        assertEquals(15.0, took(last("damage Newbie 30 by " + elite)), 1e-6);
        assertTrue(run("damage Newbie 30 by " + elite).contains("Newbie died and respawned at spawn"));
    }

    @Test
    void playerPowerIsLearnedFromHitsDealtAndTaken() {
        run("join Fighter");
        assertEquals(20.0, profile("Fighter").maxHealth);
        String wither = summon("wither 0 64 5");
        // Hits of 1 to 10 add up to 55, the damage used for the DPS part of the comment below.
        for (int hit = 1; hit <= 10; hit++) run("damage " + wither + " " + hit + " by Fighter");
        // 90th percentile hit 9 of base 8, and 55 damage in the 2 s minimum of base 12 DPS, weighted 0.35/0.65.
        assertEquals((9 / 8.0) * 0.35 + (55 / 2.0 / 12) * 0.65, PlayerPowerTracker.currentObservedOffense(player("Fighter")), 1e-9);
        assertEquals(10, profile("Fighter").offenseSamples);
        assertTrue(profile("Fighter").observedOffense > 1.2);

        run("attribute Fighter armor 10", "damage Fighter 10 by " + summon("zombie 0 64 3"));
        assertEquals(1, profile("Fighter").defenseSamples);
        // Armor 10 lets 0.6 of the hit through, so the measured mitigation is 1/0.6. A single
        // sample blends in only 40% of its gain over 1.
        assertEquals(1 + (1 / 0.6 - 1) * 0.4, profile("Fighter").mitigationPower, 1e-6);
        // The effective value trails the measured one until ticks have passed.
        assertEquals(1.0, profile("Fighter").effectiveMitigation);
        run("tick 100");
        assertTrue(profile("Fighter").effectiveMitigation > 1.0);

        // Keeps the player object so the tracker can still be asked about it after logout.
        var fighter = player("Fighter");
        run("leave Fighter");
        assertEquals(1.0, PlayerPowerTracker.currentObservedOffense(fighter), "logout clears the observed hits");
    }
}
