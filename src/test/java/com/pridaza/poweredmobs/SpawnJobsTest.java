/*
 * Runs spawn-time behavior through TestServer. It covers the config read from the world at start,
 * scaling of hostile mobs by nearby players' difficulty and its undoing, excluded and spawner
 * mobs, and the delayed rescale. It also covers variants, hostility learned from an attack, config
 * file reloads, and the Apotheosis and infernal markers. Results are read from the mob's
 * attributes and from persistent data keys such as vesc_applied, vesc_category, vesc_mult and
 * vesc_hp_cap. setUp turns variance off so that health values stay predictable, and the variant
 * tests turn it back on.
 */
package com.pridaza.poweredmobs;

import static com.pridaza.poweredmobs.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs around a mob's spawn: loading, scaling, variants, aggressors, config reloads and the compat markers. */
class SpawnJobsTest {
    @BeforeEach
    void setUp() throws Exception {
        fresh();
        // Random variants would change max health, so they stay off unless a test enables them.
        Config.INDIVIDUAL_VARIANCE_ENABLED.set(false);
    }

    private static CompoundTag data(String mob) { return mob(mob).getPersistentData(); }

    @Test
    void hostLoadsTheServerConfigFromTheWorldAndRunsTheListeners() throws Exception {
        // A file holding only rescaleBatch must load that value and have every other option
        // written with its default.
        Files.writeString(configFile(), "[fairness]\nrescaleBatch = 40\n");
        start();
        assertEquals(40, Config.RESCALE_BATCH.get());
        assertTrue(Files.readString(configFile()).contains("introEnd = 30.0"), "missing values are written with defaults");
        run("join Ana");
        assertEquals(20.0, profile("Ana").maxHealth);
        // More than 100 lines shows the full option list is available once the host has started.
        assertTrue(run("poweredmobs list").size() > 100);
    }

    @Test
    void hostileMobsScaleWithTheDifficultyOfNearbyPlayers() {
        run("join Low", "op Low");
        // easy spawns while Low's difficulty is still 0, and hard spawns after it is raised to
        // 200.
        String easy = summon("zombie 0 64 3");
        run("as Low poweredmobs difficulty set 200");
        String hard = summon("zombie 0 64 3");
        // At difficulty 0 the zombie keeps its vanilla 20 health.
        assertEquals(20.0, mob(easy).getMaxHealth(), 0.05);
        assertTrue(mob(hard).getMaxHealth() > 30, "health " + mob(hard).getMaxHealth());
        assertTrue(mob(hard).getAttributeValue(Attributes.ARMOR) > mob(easy).getAttributeValue(Attributes.ARMOR) + 3);
        assertTrue(mob(hard).getAttributeValue(Attributes.ARMOR_TOUGHNESS) > 1);
        // The category follows the mob type: zombie COMMON, silverfish WEAK, wither BOSS.
        assertEquals("COMMON", data(hard).getString("vesc_category"));
        assertEquals("WEAK", data(summon("silverfish 0 64 3")).getString("vesc_category"));
        assertEquals("BOSS", data(summon("wither 0 64 3")).getString("vesc_category"));

        // Ticks first so the pending spawn work finishes, then damage so the health fraction is
        // below 1 and its preservation can be seen.
        run("tick 6", "damage " + hard + " 10");
        double fraction = mob(hard).getHealth() / mob(hard).getMaxHealth();
        // Setting the difficulty back to 0 and ticking rescales hard down to 20.
        run("as Low poweredmobs difficulty set 0", "tick 2");
        assertEquals(20.0, mob(hard).getMaxHealth(), 0.05);
        assertEquals(fraction, mob(hard).getHealth() / mob(hard).getMaxHealth(), 1e-4, "the health fraction is kept");
    }

    @Test
    void excludedAndSpawnerMobsStayUnscaled() {
        run("join Pat", "op Pat", "as Pat poweredmobs difficulty set 200");
        Config.EXCLUDED_MOBS.set(List.of("minecraft:skeleton"));
        Config.SPAWNER_NO_SCALE.set(true);
        // Neither mob gets vesc_applied, so no scaling was written to it.
        assertFalse(data(summon("skeleton 0 64 3")).contains("vesc_applied"));
        assertFalse(data(summon("zombie 0 64 3 spawner")).contains("vesc_applied"));
        assertTrue(data(summon("zombie 0 64 3")).getBoolean("vesc_applied"));
    }

    @Test
    void theDeferredPassRescalesAfterTheDelay() {
        // Far is 1000 blocks away at the spawn, so the zombie starts unscaled.
        run("join Far", "op Far", "as Far poweredmobs difficulty set 200", "tp Far 1000 64 1000");
        String zombie = summon("zombie 0 64 3");
        run("tp Far 0 64 0", "tick 4");
        // Four ticks after Far returns, the deferred pass has not yet run.
        assertEquals(20.0, mob(zombie).getMaxHealth(), 0.05);
        run("tick 1");
        // The fifth tick runs it, with Far now nearby at difficulty 200.
        assertTrue(mob(zombie).getMaxHealth() > 30, "health " + mob(zombie).getMaxHealth());
    }

    @Test
    void commonMobsRollAVariantOnceAndKeepIt() {
        Config.INDIVIDUAL_VARIANCE_ENABLED.set(true);
        run("join Vera", "op Vera", "as Vera poweredmobs difficulty set 200");
        Set<String> kinds = new HashSet<>();
        List<String> zombies = new java.util.ArrayList<>();
        for (int i = 0; i < 20; i++) zombies.add(summon("zombie 0 64 3"));
        for (String zombie : zombies) {
            String kind = MobScaling.variantKind(mob(zombie));
            double hp = MobScaling.variantHealthMult(mob(zombie));
            kinds.add(kind);
            // Each kind's health multiplier must lie inside its own band; any kind not named falls
            // into the top band of 2.3 to 3.2.
            double[] range = switch (kind) {
                case "FRAGILE" -> new double[] {0.5, 0.75};
                case "STANDARD" -> new double[] {0.9, 1.15};
                case "TOUGH" -> new double[] {1.35, 1.85};
                default -> new double[] {2.3, 3.2};
            };
            assertTrue(hp >= range[0] && hp <= range[1], kind + " " + hp);
        }
        // Twenty rolls must produce more than one kind.
        assertTrue(kinds.size() > 1, kinds.toString());
        String first = zombies.getFirst();
        double before = MobScaling.variantHealthMult(mob(first));
        // A rescale and the ticks that follow must not roll the variant again.
        run("poweredmobs rescale", "tick 6");
        assertEquals(before, MobScaling.variantHealthMult(mob(first)));
    }

    @Test
    void toughMobsCarryALabelUntilDeathAndGiveBonusXpOnlyWhenNatural() {
        Config.INDIVIDUAL_VARIANCE_ENABLED.set(true);
        run("join Lia");
        // These spawn tags fix the variant as TOUGH with a health multiplier of 1.5.
        String preset = " vesc_variant_kind=TOUGH vesc_variant_hp=1.5 vesc_variant_schema=260";
        String tough = summon("zombie 0 64 3" + preset);
        LivingEntity mob = mob(tough);
        // The regex drops each section sign and the character after it, so only the plain
        // "[Tough]" label is compared.
        assertEquals("Zombie [Tough]", mob.getCustomName().getString().replaceAll("\u00a7.", ""));
        // A natural tough zombie drops 7 XP, 2 more than the zombie's usual 5.
        assertTrue(run("damage " + tough + " 500 by Lia").contains(tough + " dropped 7 XP"));
        // The label is removed on death.
        assertNull(mob.getCustomName());
        String farmed = summon("zombie 0 64 3 spawner" + preset);
        // Spawner and mob_summoned zombies drop only the usual 5, even when they are tough.
        assertTrue(run("damage " + farmed + " 500 by Lia").contains(farmed + " dropped 5 XP"));
        String called = summon("zombie 0 64 3 mob_summoned" + preset);
        assertTrue(run("damage " + called + " 500 by Lia").contains(called + " dropped 5 XP"));
    }

    @Test
    void aPassiveMobThatAttacksAPlayerIsMarkedHostileAndScaled() {
        run("join Pia");
        String pig = summon("pig 0 64 3");
        // The pig is not scaled until it attacks a player.
        assertFalse(data(pig).contains("vesc_applied"));
        run("damage Pia 2 by " + pig);
        assertTrue(data(pig).getBoolean("vesc_hostile_observed"));
        assertTrue(data(pig).getBoolean("vesc_applied"));
    }

    @Test
    void aChangedConfigFileReclampsRelationshipsAndRescalesLoadedMobs() throws Exception {
        run("join Cy");
        String zombie = summon("zombie 0 64 3");
        run("tick 6");
        // At the start the intro common cap of 1.5 applies to the zombie.
        assertEquals(1.5, data(zombie).getDouble("vesc_hp_cap"));
        String text = Files.readString(configFile());
        // The rewritten file sets the intro cap of 3 above the common cap of 2, breaking their
        // relation.
        Files.writeString(configFile(), text.replace("introCommonHealthCap = 1.5", "introCommonHealthCap = 3.0")
                .replace("commonHealthCap = 4.0", "commonHealthCap = 2.0"));
        // Moves the modification time 5 seconds ahead so it differs from the time the file was
        // loaded with.
        Files.setLastModifiedTime(configFile(), FileTime.fromMillis(System.currentTimeMillis() + 5000));
        run("tick 20", "tick 2");
        assertEquals(2.0, Config.INTRO_HEALTH_CAP.get(), "clamped to commonHealthCap");
        // The zombie's saved cap follows the clamped value of 2.0.
        assertEquals(2.0, data(zombie).getDouble("vesc_hp_cap"));
        // Writes back the original text so later tests read the usual file.
        Files.writeString(configFile(), text);
    }

    @Test
    void apotheosisMarkersSetCategoryKillGainAndDamageMaximum() {
        // With burst off, the hit of 5000 kills in one blow.
        Config.BURST_ENABLED.set(false);
        run("join Apo", "op Apo");
        assertEquals("BOSS", data(summon("zombie 0 64 3 apoth.boss=true")).getString("vesc_category"));
        assertEquals("BOSS", data(summon("zombie 0 64 3 apoth_boss=1")).getString("vesc_category"));
        assertEquals("ELITE", data(summon("zombie 0 64 3 apoth.miniboss=true")).getString("vesc_category"));
        // A false boss flag leaves the zombie COMMON.
        assertEquals("COMMON", data(summon("zombie 0 64 3 apoth.boss=false")).getString("vesc_category"));
        String invader = summon("zombie 0 64 3 apoth.boss=true");
        run("damage " + invader + " 5000 by Apo");
        // An Apotheosis boss kill adds 10 difficulty.
        assertEquals(10.0, profile("Apo").difficulty, 1e-9);
        run("as Apo poweredmobs difficulty set 250");
        String boss = summon("zombie 0 64 3 apoth.boss=true");
        String common = summon("zombie 0 64 3");
        // At difficulty 250 the boss's hit of 2 becomes 3.20 while a common zombie's becomes 4.00,
        // so bosses have a lower damage maximum.
        assertTrue(run("damage Apo 2 by " + boss).getLast().startsWith("Apo took 3.20"));
        assertTrue(run("damage Apo 2 by " + common).getLast().startsWith("Apo took 4.00"));
        // With compat off, the boss marker is ignored.
        Config.APOTH_COMPAT.set(false);
        assertEquals("COMMON", data(summon("zombie 0 64 3 apoth.boss=true")).getString("vesc_category"));
    }

    @Test
    void infernalAttachmentsMakeElitesWithHealthFactorsAndKillGains() {
        run("join Inf");
        String tier0 = summon("zombie 0 64 3 infernal=0");
        String tier1 = summon("zombie 0 64 3 infernal=1");
        String tier2 = summon("zombie 0 64 3 infernal=2");
        assertEquals("ELITE", data(tier0).getString("vesc_category"));
        double base = data(tier0).getDouble("vesc_mult");
        // Each infernal tier multiplies vesc_mult by a further 0.15 of the tier-0 value.
        assertEquals(1.15, data(tier1).getDouble("vesc_mult") / base, 1e-9);
        assertEquals(1.30, data(tier2).getDouble("vesc_mult") / base, 1e-9);
        run("damage " + tier1 + " 500 by Inf");
        // A tier-1 kill adds 2, and a tier-2 kill then adds 4 more.
        assertEquals(2.0, profile("Inf").difficulty, 1e-9);
        run("damage " + tier2 + " 500 by Inf");
        assertEquals(6.0, profile("Inf").difficulty, 1e-9);
    }
}
