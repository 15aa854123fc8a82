/*
 * Checks saving and loading of profiles as CompoundTag, the registry's profiles compound, and the
 * Config relationship check together with the reset that satisfies it. It also checks which
 * options count as inactive and the value check used by the command, all without a running world.
 * Profile.load is given empty tags, legacy tags and tags holding NaN, infinite, zero or negative
 * numbers, which pins down its defaults and fallbacks. The relationship test breaks every relation
 * at once and expects all the messages before calling applySafeRelationships.
 */
package com.pridaza.poweredmobs;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Saved profiles, the config relationships and the command's value check. */
class ProfileConfigRulesTest {
    @BeforeEach
    void setUp() throws Exception { TestServer.resetConfig(); }

    @Test
    void profilesLoadDefaultsForMissingKeysAndRoundTrip() {
        // An empty tag gives the defaults: max health 20, effective health 1, difficulty 0, not
        // migrated.
        PlayerPowerRegistry.Profile empty = PlayerPowerRegistry.Profile.load(new CompoundTag());
        assertEquals(20.0, empty.maxHealth);
        assertEquals(1.0, empty.effectiveHealth);
        assertEquals(0.0, empty.difficulty);
        assertFalse(empty.legacyMigrated);

        PlayerPowerRegistry.Profile profile = new PlayerPowerRegistry.Profile();
        profile.maxHealth = 30;
        profile.effectiveOffense = 2.5;
        profile.effectiveMitigation = 1.7;
        profile.difficulty = 42;
        profile.legacyMigrated = true;
        profile.offenseSamples = 7;
        // Saving and loading again must return every field set above unchanged.
        PlayerPowerRegistry.Profile loaded = PlayerPowerRegistry.Profile.load(profile.save());
        assertEquals(30.0, loaded.maxHealth);
        assertEquals(2.5, loaded.effectiveOffense);
        assertEquals(1.7, loaded.effectiveMitigation);
        assertEquals(42.0, loaded.difficulty);
        assertTrue(loaded.legacyMigrated);
        assertEquals(7, loaded.offenseSamples);
    }

    @Test
    void legacyProfilesDeriveMissingValuesAndCountAsMigrated() {
        CompoundTag tag = new CompoundTag();
        // With max health 40 and no saved effective or historical health, both are worked out as
        // 40 / 20 = 2, and effectiveMitigation takes the saved mitigationPower.
        tag.putDouble("maxHealth", 40);
        tag.putDouble("mitigationPower", 1.8);
        tag.putDouble("difficulty", 12);
        PlayerPowerRegistry.Profile profile = PlayerPowerRegistry.Profile.load(tag);
        assertEquals(2.0, profile.effectiveHealth);
        assertEquals(2.0, profile.historicalHealth);
        assertEquals(1.8, profile.effectiveMitigation);
        assertTrue(profile.legacyMigrated, "a saved difficulty is never overwritten by the old per-player value");
    }

    @Test
    void insaneSavedValuesFallBack() {
        // Zero max health, NaN or negative powers, a lethality below 1, infinite difficulty and a
        // negative sample count each fall back to their default.
        CompoundTag tag = new CompoundTag();
        tag.putDouble("maxHealth", 0);
        tag.putDouble("observedOffense", Double.NaN);
        tag.putDouble("mitigationPower", -3);
        tag.putDouble("lethalityLow", 0.5);
        tag.putDouble("difficulty", Double.POSITIVE_INFINITY);
        tag.putInt("offenseSamples", -4);
        PlayerPowerRegistry.Profile profile = PlayerPowerRegistry.Profile.load(tag);
        assertEquals(20.0, profile.maxHealth);
        assertEquals(1.0, profile.observedOffense);
        assertEquals(1.0, profile.mitigationPower);
        assertEquals(1.0, profile.lethalityLow);
        assertEquals(0.0, profile.difficulty);
        assertEquals(0, profile.offenseSamples);
    }

    @Test
    void theRegistrySkipsEntriesWhoseKeyIsNoUuid() {
        CompoundTag all = new CompoundTag(), tag = new CompoundTag();
        String id = UUID.randomUUID().toString();
        // The entry whose key is not a UUID is dropped on load, so only the random UUID is saved
        // back.
        all.put("not-a-uuid", new CompoundTag());
        all.put(id, new CompoundTag());
        tag.put("profiles", all);
        PlayerPowerRegistry registry = PlayerPowerRegistry.load(tag, HolderLookup.Provider.EMPTY);
        assertEquals(Set.of(id), registry.save(new CompoundTag(), HolderLookup.Provider.EMPTY).getCompound("profiles").getAllKeys());
    }

    @Test
    void everyBrokenRelationshipIsReportedAndRepaired() {
        // The reset defaults satisfy every relation.
        assertEquals(List.of(), Config.validateRelationships());
        Config.DIFF_MIN.set(100.0);
        Config.DIFF_MAX.set(50.0);
        Config.DIFF_INITIAL.set(5.0);
        Config.TOUGH_UNLOCK.set(50.0);
        Config.INTRO_END.set(90.0);
        Config.FAIR_COMMON_HP_CAP.set(2.0);
        Config.INTRO_HEALTH_CAP.set(3.0);
        Config.FAIR_ARMOR_CAP.set(1.0);
        // Zero weights on both sides of a pair break the offense and local weight relations.
        Config.OFFENSE_DPS_WEIGHT.set(0.0);
        Config.OFFENSE_BURST_WEIGHT.set(0.0);
        Config.LOCAL_MEAN_WEIGHT.set(0.0);
        Config.LOCAL_MAX_WEIGHT.set(0.0);
        Config.VARIANCE_FULL_NATIVE_HP.set(300.0);
        Config.VARIANCE_FRAGILE_MIN.set(0.9);
        Config.VARIANCE_FRAGILE_MAX.set(0.6);
        Config.NOVICE_DAMAGE_CAP_LOW.set(0.95);
        Config.NOVICE_DAMAGE_CAP_HIGH.set(0.5);
        // Comparing whole lists fixes both the messages and the order they appear in.
        assertEquals(List.of("difficulty.min < max", "difficulty.initial fuera de min/max",
                "toughUnlock <= hardenedUnlock < variantFullProgress", "introEnd <= variantFullProgress",
                "introCommonHealthCap <= commonHealthCap", "introArmorBonusCap <= armorBonusCap",
                "Pesos ofensivos no pueden ser cero", "Pesos locales no pueden ser cero",
                "variant fullNativeHp < noneNativeHp", "fragile: min <= max", "novice low <= high"),
                Config.validateRelationships());
        // applySafeRelationships resets or clamps each broken value until the check passes.
        Config.applySafeRelationships();
        assertEquals(List.of(), Config.validateRelationships());
        // The swapped bounds go back to 0 and 250, and the initial value of 5 then fits between
        // them.
        assertEquals(List.of(0.0, 250.0, 5.0), List.of(Config.DIFF_MIN.get(), Config.DIFF_MAX.get(), Config.DIFF_INITIAL.get()));
        // toughUnlock 50 is reset to 10, and introEnd 90 is lowered to variantFullProgress, 80.
        assertEquals(List.of(10.0, 40.0, 80.0, 80.0),
                List.of(Config.TOUGH_UNLOCK.get(), Config.HARDENED_UNLOCK.get(), Config.VARIANT_FULL_PROGRESS.get(), Config.INTRO_END.get()));
        // The intro health cap of 3 is lowered to commonHealthCap's 2, and the intro armor cap to
        // the armor cap of 1.
        assertEquals(List.of(2.0, 1.0), List.of(Config.INTRO_HEALTH_CAP.get(), Config.INTRO_ARMOR_CAP.get()));
        // The zeroed weights come back as 0.65 and 0.35 for offense and 0.4 and 0.6 for local.
        assertEquals(List.of(0.65, 0.35, 0.4, 0.6), List.of(Config.OFFENSE_DPS_WEIGHT.get(), Config.OFFENSE_BURST_WEIGHT.get(),
                Config.LOCAL_MEAN_WEIGHT.get(), Config.LOCAL_MAX_WEIGHT.get()));
        // fullNativeHp 300, above noneNativeHp, is reset to 60 below 200.
        assertEquals(List.of(60.0, 200.0), List.of(Config.VARIANCE_FULL_NATIVE_HP.get(), Config.VARIANCE_NONE_NATIVE_HP.get()));
        // The swapped fragile bounds and novice caps are put back in order: 0.6 to 0.9 and 0.5 to
        // 0.95.
        assertEquals(List.of(0.6, 0.9, 0.5, 0.95), List.of(Config.VARIANCE_FRAGILE_MIN.get(), Config.VARIANCE_FRAGILE_MAX.get(),
                Config.NOVICE_DAMAGE_CAP_LOW.get(), Config.NOVICE_DAMAGE_CAP_HIGH.get()));
    }

    @Test
    void equalDifficultyBoundsAreBrokenAndTheInitialValueIsClampedIntoThem() {
        Config.DIFF_MIN.set(50.0);
        Config.DIFF_MAX.set(50.0);
        // Equal bounds count as broken too, because min must be strictly below max.
        assertTrue(Config.validateRelationships().contains("difficulty.min < max"));
        Config.DIFF_MIN.set(10.0);
        Config.DIFF_MAX.set(200.0);
        // The initial value lies below the new minimum of 10, so it is raised to 10.
        Config.applySafeRelationships();
        assertEquals(10.0, Config.DIFF_INITIAL.get());
    }

    @Test
    void onlyListedMobDamageKeysAndThreeLegacyHandlesAreInactive() {
        assertFalse(Config.isInactive(Config.PLAYER_DMG_ENABLED));
        assertFalse(Config.isInactive(Config.NOVICE_DAMAGE_CAP_LOW));
        assertTrue(Config.isInactive(Config.PLAYER_DMG_MAX_MULT));
        // Options of one family can differ: the low novice cap is active, the high one is not.
        assertTrue(Config.isInactive(Config.NOVICE_DAMAGE_CAP_HIGH));
        // These two legacy handles are inactive, while variance and introEnd stay active.
        assertTrue(Config.isInactive(Config.HISTORY_FLOOR));
        assertTrue(Config.isInactive(Config.DIFF_BYPASS_THREAT_MIN_WEIGHT));
        assertFalse(Config.isInactive(Config.INDIVIDUAL_VARIANCE_ENABLED));
        assertFalse(Config.isInactive(Config.INTRO_END));
    }

    @Test
    void theCommandAcceptsOnlyFiniteValuesInsideTheOptionsRange() {
        // The range of introEnd includes both ends, 1 and 250; 250.5 is out. NaN and infinity are
        // refused as well.
        assertTrue(PoweredMobsCommand.validValue(Config.INTRO_END, 1.0));
        assertTrue(PoweredMobsCommand.validValue(Config.INTRO_END, 250.0));
        assertFalse(PoweredMobsCommand.validValue(Config.INTRO_END, 250.5));
        assertFalse(PoweredMobsCommand.validValue(Config.INTRO_END, Double.NaN));
        assertFalse(PoweredMobsCommand.validValue(Config.DIFF_MAX, Double.POSITIVE_INFINITY));
    }
}
