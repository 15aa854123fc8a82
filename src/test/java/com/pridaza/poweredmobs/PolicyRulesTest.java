/*
 * Calls the pure static rules directly, without a running world. It covers fair-combat
 * multipliers, mob resistance caps, dynamic caps, scaling-state helpers, difficulty pressure and
 * clamping, and the rebuild of pre-defense damage from a DamageContainer. setUp resets Config
 * before each test, and the tests that change Config show which of these rules read it.
 */
package com.pridaza.poweredmobs;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The pure rules that scaling and fair damage rest on. */
class PolicyRulesTest {
    @BeforeEach
    void setUp() throws Exception { TestServer.resetConfig(); }

    @Test
    void fairCombatCapsTheVictimsDifficultyAndNeverLowersDamage() {
        assertEquals(25.0, FairCombatPolicy.victimDifficulty(80, 20, 40, 10), 1e-9);
        // A negative second argument gives 0, not a negative difficulty.
        assertEquals(0.0, FairCombatPolicy.victimDifficulty(80, -5, 40, 10), 1e-9);
        // NaN or negative difficulty leaves damage unchanged at 1.
        assertEquals(1.0, FairCombatPolicy.multiplier(Double.NaN, 1, 3, 2, false));
        assertEquals(1.0, FairCombatPolicy.multiplier(-1, 1, 3, 2, false));
        assertEquals(1.5, FairCombatPolicy.multiplier(14, 1, 3, 2, false), 1e-9, "a 14 hit gets half the bonus");
        assertEquals(2.0, FairCombatPolicy.multiplier(5, 2, 3, 2, false), 1e-9, "pressure is clamped to 1");
        assertEquals(1.0, FairCombatPolicy.multiplier(5, 1, 0.5, 3, false), 1e-9, "a maximum below 1 never lowers damage");
        // Setting the last flag gives a smaller result, 1.25, for the same inputs.
        assertEquals(1.25, FairCombatPolicy.multiplier(5, 1, 3, 2, true), 1e-9);
    }

    @Test
    void fairCombatEligibleDamageRecoveredOffenseAndUnlock() {
        assertEquals(8.0, FairCombatPolicy.eligibleDamage(10, -3, 2), 1e-9);
        // NaN damage gives nothing eligible, and so does a third argument of zero.
        assertEquals(0.0, FairCombatPolicy.eligibleDamage(Double.NaN, 1, 1));
        assertEquals(0.0, FairCombatPolicy.eligibleDamage(5, 10, 0));
        // Inputs below 1 come back as 1 here.
        assertEquals(1.0, FairCombatPolicy.recoveredOffense(0.5, 0.2, 3), 1e-9);
        assertEquals(4.0, FairCombatPolicy.recoveredOffense(5, 4, 2), 1e-9, "the floor wins over a lower maximum");
        // A large first argument is held to the maximum of 3.
        assertEquals(3.0, FairCombatPolicy.recoveredOffense(10, 1, 3), 1e-9);
        assertEquals(1.0, FairCombatPolicy.unlock(50, 40, 40), 1e-9, "start equal to full is a step");
        // A value below the start unlocks nothing.
        assertEquals(0.0, FairCombatPolicy.unlock(39.5, 40, 40), 1e-9);
        // 60 lies halfway between 40 and 80, so it unlocks 0.5.
        assertEquals(0.5, FairCombatPolicy.unlock(60, 40, 80), 1e-9);
    }

    @Test
    void mobResistanceKeepsHealthAndArmorInsideTheirCaps() {
        // 2 · 1.5 = 3 is under the cap of 10 and kept. 10 is held to a cap of 4, and 0.01 is
        // raised to a floor of 0.1.
        assertEquals(3.0, MobResistancePolicy.health(2, 1.5, 1, 1, 10), 1e-9);
        assertEquals(4.0, MobResistancePolicy.health(10, 1, 1, 1, 4), 1e-9);
        assertEquals(1.0, MobResistancePolicy.health(10, 1, 1, 1, 0), 1e-9, "a zero cap counts as 1");
        assertEquals(0.1, MobResistancePolicy.health(0.01, 1, 1, 1, 4), 1e-9);
        // Armor of 10 is capped at 6, and a negative value is raised to 0.
        assertEquals(6.0, MobResistancePolicy.armor(10, 6, 8), 1e-9);
        assertEquals(0.0, MobResistancePolicy.armor(-2, 6, 8), 1e-9);
        // A zero or NaN second argument leaves the first value of 3 as it is.
        assertEquals(2.0, MobResistancePolicy.recovery(3, 2), 1e-9);
        assertEquals(3.0, MobResistancePolicy.recovery(3, 0), 1e-9);
        assertEquals(3.0, MobResistancePolicy.recovery(3, Double.NaN), 1e-9);
        assertEquals(15.0, MobResistancePolicy.introductoryCap(20, 10, 15, 30), 1e-9);
        assertEquals(4.0, MobResistancePolicy.introductoryCap(4, 6, 0, 30), 1e-9);
    }

    @Test
    void dynamicCapsGrowWithTierButStayBetweenBaseAndTheirCeilings() {
        // At tier 8 and difficulty 0, COMMON's health cap grows from 4 by 3 · 0.65². A huge tier
        // stops it at 12, but a base of 20 is kept, because the cap never falls below base; BOSS
        // armor does the same with 64 and 100.
        assertEquals(4 + 3 * 0.65 * 0.65, DynamicScaling.hpCap(4, 8, 0, MobScaling.Category.COMMON), 1e-9);
        assertEquals(12.0, DynamicScaling.hpCap(4, Math.pow(2, 40), 0, MobScaling.Category.COMMON), 1e-9);
        assertEquals(20.0, DynamicScaling.hpCap(20, Math.pow(2, 40), 0, MobScaling.Category.COMMON), 1e-9);
        assertEquals(64.0, DynamicScaling.armorCap(12, Math.pow(2, 40), 0, MobScaling.Category.BOSS), 1e-9);
        assertEquals(100.0, DynamicScaling.armorCap(100, Math.pow(2, 40), 0, MobScaling.Category.BOSS), 1e-9);
        assertEquals(2.0, DynamicScaling.armorScale(250), 1e-9);
        // The toughness ratio is 0.45 times a category factor: 0.55 for WEAK and 1.40 for BOSS.
        assertEquals(0.45 * 0.55, DynamicScaling.toughnessRatio(MobScaling.Category.WEAK), 1e-9);
        assertEquals(0.45 * 1.40, DynamicScaling.toughnessRatio(MobScaling.Category.BOSS), 1e-9);
        // With dynamic caps off, the health cap is 1 even from a base of 0.5, and the armor scale
        // is 1 even at difficulty 250.
        Config.DYNAMIC_CAPS_ENABLED.set(false);
        assertEquals(1.0, DynamicScaling.hpCap(0.5, 8, 250, MobScaling.Category.BOSS));
        assertEquals(1.0, DynamicScaling.armorScale(250));
    }

    @Test
    void scalingStateKeepsFractionsFloorsAndSublinearBounds() {
        // Keeps the same fraction of the new maximum: 40 · 0.5 = 20. A fraction above 1 keeps the
        // full 40, and a negative maximum gives 0.
        assertEquals(20.0, ScalingState.preservedHealth(40, 0.5), 1e-9);
        assertEquals(40.0, ScalingState.preservedHealth(40, 1.5), 1e-9);
        assertEquals(0.0, ScalingState.preservedHealth(-5, 0.5), 1e-9);
        // Takes the lower of the first two values, but never less than 1.
        assertEquals(4.0, ScalingState.currentDefense(10, 4, 1), 1e-9);
        assertEquals(1.0, ScalingState.currentDefense(0.5, 4, 1), 1e-9);
        assertEquals(1.0, ScalingState.currentDefense(3, 0.5, 1), 1e-9);
        // 4^0.5 = 2 lies under the maximum of 10. 16^0.5 = 4 is held to 3, and both a value of 0.5
        // and a maximum of 0.5 give 1.
        assertEquals(2.0, ScalingState.sublinear(4, 0.5, 10), 1e-9);
        assertEquals(3.0, ScalingState.sublinear(16, 0.5, 3), 1e-9);
        assertEquals(1.0, ScalingState.sublinear(0.5, 0.5, 10), 1e-9);
        assertEquals(1.0, ScalingState.sublinear(4, 0.5, 0.5), 1e-9);
    }

    @Test
    void difficultyPressureAndClampHandleSwappedAndEqualBounds() {
        // At difficulty 250 a BOSS gets a 2.5 health multiplier and a WEAK mob 1.6, plus 4 armor.
        assertEquals(2.5, DifficultyTracker.hpMultiplier(250, MobScaling.Category.BOSS), 1e-9);
        assertEquals(1.6, DifficultyTracker.hpMultiplier(250, MobScaling.Category.WEAK), 1e-9);
        assertEquals(4.0, DifficultyTracker.armorBonus(250, MobScaling.Category.WEAK), 1e-9);
        assertEquals(0.0, DifficultyTracker.clamp(Double.NaN), "NaN falls back to the initial value");
        // 300 is clamped to the default maximum of 250.
        assertEquals(250.0, DifficultyTracker.clamp(300));
        Config.DIFF_MAX.set(100.0);
        Config.DIFF_CURVE_EXPONENT.set(2.0);
        // With max 100 and exponent 2, a difficulty of 25 gives (25/100)² = 0.0625.
        assertEquals(0.0625, DifficultyTracker.pressure(25), 1e-9);
        // Swapped bounds are read as the same span from 0 to 100, so pressure stays 0.0625 and
        // clamp uses 100 as the top.
        Config.DIFF_MIN.set(100.0);
        Config.DIFF_MAX.set(0.0);
        assertEquals(0.0625, DifficultyTracker.pressure(25), 1e-9);
        assertEquals(100.0, DifficultyTracker.clamp(300));
        // When both bounds are equal, pressure is 0 for any value.
        Config.DIFF_MIN.set(50.0);
        Config.DIFF_MAX.set(50.0);
        assertEquals(0.0, DifficultyTracker.pressure(60), 1e-9);
    }

    @Test
    void damageObservationRebuildsThePreDefenseDamage() {
        // The original damage is 20; the final damage and the reductions are set one by one below.
        DamageContainer container = new DamageContainer(new DamageSource(null, null, java.util.Set.of()), 20F);
        container.setNewDamage(6F);
        container.setReduction(DamageContainer.Reduction.ARMOR, 3F);
        container.setReduction(DamageContainer.Reduction.ENCHANTMENTS, 1F);
        container.setReduction(DamageContainer.Reduction.MOB_EFFECTS, 0.5F);
        container.setReduction(DamageContainer.Reduction.INNATE_RESISTANCE, 0.5F);
        container.setReduction(DamageContainer.Reduction.ABSORPTION, 2F);
        // Final damage 6 plus armor 3, enchantments 1, effects 0.5 and innate resistance 0.5 gives
        // 11; absorption's 2 is not counted.
        assertEquals(11.0, DamageObservation.defensiveInput(container), 1e-6);
        // Accepted offense is the lower of the given amount and that rebuilt 11: 20 gives 11, 5
        // gives 5, and a negative amount gives 0.
        assertEquals(11.0, DamageObservation.acceptedOffense(20, container), 1e-6);
        assertEquals(5.0, DamageObservation.acceptedOffense(5, container), 1e-6);
        assertEquals(0.0, DamageObservation.acceptedOffense(-3, container), 1e-6);
        container.setNewDamage(-2F);
        // With the final damage read as 0, only the reductions remain: 3 + 1 + 0.5 + 0.5 = 5.
        assertEquals(5.0, DamageObservation.defensiveInput(container), 1e-6, "negative damage counts as none");
        container.setReduction(DamageContainer.Reduction.ARMOR, Float.NaN);
        // A NaN reduction makes the accepted offense 0.
        assertEquals(0.0, DamageObservation.acceptedOffense(20, container));
    }
}
