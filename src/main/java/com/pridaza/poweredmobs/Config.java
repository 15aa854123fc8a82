/*
 * Defines the mod's NeoForge configuration. A static initializer builds every key into nested TOML
 * sections, each with a default and, for numbers, an allowed range. Each key's handle is kept in a
 * public static final field, and SPEC is built last from the same builder. Values are read through
 * get(), which only works once the spec has been loaded. validateRelationships checks rules
 * between keys that single-key ranges cannot express, and applySafeRelationships runs it and
 * repairs any broken rule in place with set(). isInactive sorts keys by section and identity, and
 * validId is the check that the ID and tag lists use.
 */
package com.pridaza.poweredmobs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds static state only; every field below is assigned exactly once, inside the static block at
 * the end of the class, in the order the builder defines them.
 */
public final class Config {
    /**
     * The finished spec, produced by b.build() only after every define call, so every handle below
     * belongs to it; registering and loading this spec is what makes the handles' get() calls
     * return file values.
     */
    public static final ModConfigSpec SPEC;
    /**
     * Defined before any push, so its TOML key sits at the top level, outside every section.
     */
    public static final ModConfigSpec.BooleanValue VERBOSE_LOGGING;
    public static final ModConfigSpec.DoubleValue BASE_HEALTH;
    public static final ModConfigSpec.DoubleValue BASE_HIT_DAMAGE;
    public static final ModConfigSpec.DoubleValue BASE_DPS;
    public static final ModConfigSpec.DoubleValue OFFENSE_DPS_WEIGHT;
    public static final ModConfigSpec.DoubleValue OFFENSE_BURST_WEIGHT;
    /**
     * One of three handles isInactive matches by reference identity rather than by section, so it
     * is reported inactive even though it lives in powerProfile.
     */
    public static final ModConfigSpec.DoubleValue HISTORY_FLOOR;
    public static final ModConfigSpec.DoubleValue MAX_OBSERVED_POWER;
    public static final ModConfigSpec.DoubleValue DEFENSE_MAX_MITIGATION;
    public static final ModConfigSpec.DoubleValue DEFENSE_MIN_SAMPLE_DAMAGE;
    /**
     * Window and sample caps are integer ticks and counts; the ranges (40 to 6000 ticks, 8 to 256
     * samples) are enforced per key only, with no cross-key rule.
     */
    public static final ModConfigSpec.IntValue DEFENSE_WINDOW_TICKS;
    public static final ModConfigSpec.IntValue DEFENSE_MAX_SAMPLES;
    public static final ModConfigSpec.DoubleValue DEFENSE_PERCENTILE;
    public static final ModConfigSpec.DoubleValue OFFENSE_UP_HALF_LIFE_SECONDS;
    public static final ModConfigSpec.DoubleValue OFFENSE_DOWN_HALF_LIFE_SECONDS;
    public static final ModConfigSpec.DoubleValue DEFENSE_UP_HALF_LIFE_SECONDS;
    public static final ModConfigSpec.DoubleValue DEFENSE_DOWN_HALF_LIFE_SECONDS;
    public static final ModConfigSpec.IntValue PROFILE_UPDATE_TICKS;
    public static final ModConfigSpec.IntValue OFFENSE_WINDOW_TICKS;
    public static final ModConfigSpec.IntValue OFFENSE_MAX_SAMPLES;
    /**
     * Horizontal and vertical radii are separate keys with separate ranges; no relation between
     * them is checked.
     */
    public static final ModConfigSpec.DoubleValue LOCAL_RADIUS;
    public static final ModConfigSpec.DoubleValue LOCAL_VERTICAL_RADIUS;
    /**
     * Must not both be zero: validateRelationships flags a sum of zero or less, and
     * applySafeRelationships resets the pair to 0.4 and 0.6.
     */
    public static final ModConfigSpec.DoubleValue LOCAL_MEAN_WEIGHT;
    public static final ModConfigSpec.DoubleValue LOCAL_MAX_WEIGHT;
    /**
     * Together with DIFF_MIN and DIFF_MAX, must satisfy DIFF_MIN < DIFF_MAX and DIFF_MIN <=
     * DIFF_INITIAL <= DIFF_MAX, checked after load because each key's own range allows them to
     * conflict.
     */
    public static final ModConfigSpec.DoubleValue DIFF_INITIAL;
    public static final ModConfigSpec.DoubleValue DIFF_MIN;
    public static final ModConfigSpec.DoubleValue DIFF_MAX;
    public static final ModConfigSpec.DoubleValue DIFF_COMMON_KILL;
    public static final ModConfigSpec.DoubleValue DIFF_ELITE_KILL;
    public static final ModConfigSpec.DoubleValue DIFF_BOSS_KILL;
    public static final ModConfigSpec.DoubleValue DIFF_APOTH_BOSS_KILL;
    public static final ModConfigSpec.DoubleValue DIFF_DEATH;
    public static final ModConfigSpec.DoubleValue DIFF_DEPTH_MAX;
    public static final ModConfigSpec.DoubleValue DIFF_DISTANCE_MAX;
    public static final ModConfigSpec.DoubleValue DIFF_DISTANCE_FULL_AT;
    public static final ModConfigSpec.DoubleValue DIFF_NETHER_BONUS;
    public static final ModConfigSpec.DoubleValue DIFF_END_BONUS;
    public static final ModConfigSpec.DoubleValue DIFF_CURVE_EXPONENT;
    public static final ModConfigSpec.DoubleValue DIFF_COMMON_DAMAGE_MAX;
    public static final ModConfigSpec.DoubleValue DIFF_ELITE_DAMAGE_MAX;
    public static final ModConfigSpec.DoubleValue DIFF_BOSS_DAMAGE_MAX;
    public static final ModConfigSpec.DoubleValue DIFF_APOTH_DAMAGE_MAX;
    /**
     * This and the next handle are the other two values isInactive matches by identity, although
     * they sit in the difficulty section.
     */
    public static final ModConfigSpec.DoubleValue DIFF_ATTACK_THREAT_MIN_WEIGHT;
    public static final ModConfigSpec.DoubleValue DIFF_BYPASS_THREAT_MIN_WEIGHT;
    public static final ModConfigSpec.DoubleValue DIFF_COMMON_HP_MAX;
    public static final ModConfigSpec.DoubleValue DIFF_ELITE_HP_MAX;
    public static final ModConfigSpec.DoubleValue DIFF_BOSS_HP_MAX;
    public static final ModConfigSpec.DoubleValue DIFF_WEAK_HP_MAX;
    public static final ModConfigSpec.DoubleValue DIFF_COMMON_ARMOR_MAX;
    public static final ModConfigSpec.DoubleValue DIFF_ELITE_ARMOR_MAX;
    public static final ModConfigSpec.DoubleValue DIFF_BOSS_ARMOR_MAX;
    public static final ModConfigSpec.DoubleValue MOB_OFFENSE_SIGNAL_FLOOR;
    public static final ModConfigSpec.DoubleValue COMMON_HP_EXPONENT;
    public static final ModConfigSpec.DoubleValue ELITE_HP_EXPONENT;
    public static final ModConfigSpec.DoubleValue BOSS_HP_EXPONENT;
    public static final ModConfigSpec.DoubleValue WEAK_HP_EXPONENT;
    public static final ModConfigSpec.DoubleValue COMMON_HP_MAX_MULT;
    public static final ModConfigSpec.DoubleValue ELITE_HP_MAX_MULT;
    public static final ModConfigSpec.DoubleValue BOSS_HP_MAX_MULT;
    public static final ModConfigSpec.DoubleValue WEAK_HP_MAX_MULT;
    public static final ModConfigSpec.BooleanValue ARMOR_SCALING_ENABLED;
    public static final ModConfigSpec.DoubleValue ARMOR_EXPONENT;
    public static final ModConfigSpec.DoubleValue ARMOR_SCALE;
    public static final ModConfigSpec.DoubleValue ARMOR_MAX_BONUS;
    public static final ModConfigSpec.BooleanValue DYNAMIC_CAPS_ENABLED;
    public static final ModConfigSpec.DoubleValue DYNAMIC_HP_CAP_PER_DOUBLING;
    public static final ModConfigSpec.DoubleValue DYNAMIC_HP_ABS_WEAK;
    public static final ModConfigSpec.DoubleValue DYNAMIC_HP_ABS_COMMON;
    public static final ModConfigSpec.DoubleValue DYNAMIC_HP_ABS_ELITE;
    public static final ModConfigSpec.DoubleValue DYNAMIC_HP_ABS_BOSS;
    public static final ModConfigSpec.DoubleValue DYNAMIC_ARMOR_DIFFICULTY_SCALE;
    public static final ModConfigSpec.DoubleValue DYNAMIC_ARMOR_CAP_PER_DOUBLING;
    public static final ModConfigSpec.DoubleValue DYNAMIC_ARMOR_ABS_MAX;
    public static final ModConfigSpec.DoubleValue ARMOR_TOUGHNESS_RATIO;
    public static final ModConfigSpec.DoubleValue ARMOR_TOUGHNESS_ABS_MAX;
    public static final ModConfigSpec.DoubleValue HELLMARKED_ULTRA_FACTOR;
    public static final ModConfigSpec.DoubleValue HELLMARKED_INFERNAL_FACTOR;
    public static final ModConfigSpec.BooleanValue INDIVIDUAL_VARIANCE_ENABLED;
    public static final ModConfigSpec.DoubleValue VARIANCE_FRAGILE_CHANCE_LOW;
    public static final ModConfigSpec.DoubleValue VARIANCE_FRAGILE_CHANCE_HIGH;
    public static final ModConfigSpec.DoubleValue VARIANCE_TOUGH_CHANCE_LOW;
    public static final ModConfigSpec.DoubleValue VARIANCE_TOUGH_CHANCE_HIGH;
    public static final ModConfigSpec.DoubleValue VARIANCE_HARDENED_CHANCE_LOW;
    public static final ModConfigSpec.DoubleValue VARIANCE_HARDENED_CHANCE_HIGH;
    /**
     * Each MIN and MAX pair of variance multipliers must satisfy MIN <= MAX; equal values pass,
     * and a reversed pair is swapped by order().
     */
    public static final ModConfigSpec.DoubleValue VARIANCE_FRAGILE_MIN;
    public static final ModConfigSpec.DoubleValue VARIANCE_FRAGILE_MAX;
    public static final ModConfigSpec.DoubleValue VARIANCE_NORMAL_MIN;
    public static final ModConfigSpec.DoubleValue VARIANCE_NORMAL_MAX;
    public static final ModConfigSpec.DoubleValue VARIANCE_TOUGH_MIN;
    public static final ModConfigSpec.DoubleValue VARIANCE_TOUGH_MAX;
    public static final ModConfigSpec.DoubleValue VARIANCE_HARDENED_MIN;
    public static final ModConfigSpec.DoubleValue VARIANCE_HARDENED_MAX;
    /**
     * Must be strictly below VARIANCE_NONE_NATIVE_HP; an equal or greater value resets both to 60
     * and 200.
     */
    public static final ModConfigSpec.DoubleValue VARIANCE_FULL_NATIVE_HP;
    public static final ModConfigSpec.DoubleValue VARIANCE_NONE_NATIVE_HP;
    /**
     * Handles from here through HELLMARKED_INFERNAL_DAMAGE_FACTOR live in the mobDamage section,
     * where isInactive reports every key inactive except enabled, noviceOneShotProtection,
     * noviceFullHealthThreshold and noviceDamageCapLow.
     */
    public static final ModConfigSpec.BooleanValue PLAYER_DMG_ENABLED;
    public static final ModConfigSpec.DoubleValue PLAYER_DMG_HEALTH_EXPONENT;
    public static final ModConfigSpec.DoubleValue PLAYER_DMG_MITIGATION_MAX_BONUS;
    public static final ModConfigSpec.DoubleValue PLAYER_DMG_MITIGATION_CURVE;
    public static final ModConfigSpec.DoubleValue PLAYER_DMG_THREAT_FULL_FRACTION;
    public static final ModConfigSpec.DoubleValue PLAYER_DMG_THREAT_FALLOFF;
    public static final ModConfigSpec.DoubleValue PLAYER_DMG_THREAT_MIN_WEIGHT;
    public static final ModConfigSpec.DoubleValue PLAYER_DMG_MAX_MULT;
    public static final ModConfigSpec.DoubleValue PLAYER_DMG_ELITE_FACTOR;
    public static final ModConfigSpec.DoubleValue PLAYER_DMG_BOSS_FACTOR;
    public static final ModConfigSpec.DoubleValue PLAYER_DMG_APOTH_ELITE_FACTOR;
    public static final ModConfigSpec.DoubleValue PLAYER_DMG_APOTH_BOSS_FACTOR;
    public static final ModConfigSpec.DoubleValue PLAYER_DMG_BYPASS_FACTOR;
    public static final ModConfigSpec.DoubleValue PLAYER_DMG_SOFT_PCT;
    public static final ModConfigSpec.DoubleValue PLAYER_DMG_SOFT_FACTOR;
    public static final ModConfigSpec.BooleanValue LETHALITY_ENABLED;
    public static final ModConfigSpec.DoubleValue LETHALITY_MEDIUM_THREAT;
    public static final ModConfigSpec.DoubleValue LETHALITY_HIGH_THREAT;
    public static final ModConfigSpec.DoubleValue LETHALITY_EXTREME_THREAT;
    public static final ModConfigSpec.DoubleValue LETHALITY_LOW_MIN;
    public static final ModConfigSpec.DoubleValue LETHALITY_LOW_MAX;
    public static final ModConfigSpec.DoubleValue LETHALITY_MEDIUM_MIN;
    public static final ModConfigSpec.DoubleValue LETHALITY_MEDIUM_MAX;
    public static final ModConfigSpec.DoubleValue LETHALITY_HIGH_MIN;
    public static final ModConfigSpec.DoubleValue LETHALITY_HIGH_MAX;
    public static final ModConfigSpec.DoubleValue LETHALITY_EXTREME_MIN;
    public static final ModConfigSpec.DoubleValue LETHALITY_EXTREME_MAX;
    public static final ModConfigSpec.DoubleValue LETHALITY_ELITE_MIN;
    public static final ModConfigSpec.DoubleValue LETHALITY_ELITE_MAX;
    public static final ModConfigSpec.DoubleValue LETHALITY_BOSS_MIN;
    public static final ModConfigSpec.DoubleValue LETHALITY_BOSS_MAX;
    public static final ModConfigSpec.DoubleValue LETHALITY_APOTH_ELITE_MIN;
    public static final ModConfigSpec.DoubleValue LETHALITY_APOTH_ELITE_MAX;
    public static final ModConfigSpec.DoubleValue LETHALITY_APOTH_BOSS_MIN;
    public static final ModConfigSpec.DoubleValue LETHALITY_APOTH_BOSS_MAX;
    public static final ModConfigSpec.DoubleValue LETHALITY_PRESSURE_MAX_MULT;
    public static final ModConfigSpec.DoubleValue LETHALITY_BOOTSTRAP_MAX_MULT;
    public static final ModConfigSpec.DoubleValue LETHALITY_TOTAL_MAX_MULT;
    public static final ModConfigSpec.BooleanValue LETHALITY_DYNAMIC_CAP_ENABLED;
    public static final ModConfigSpec.DoubleValue LETHALITY_DYNAMIC_CAP_ABSOLUTE_MAX;
    public static final ModConfigSpec.DoubleValue LETHALITY_PRESSURE_UP_ALPHA;
    public static final ModConfigSpec.DoubleValue LETHALITY_PRESSURE_DOWN_ALPHA;
    public static final ModConfigSpec.BooleanValue NOVICE_ONE_SHOT_PROTECTION;
    public static final ModConfigSpec.DoubleValue NOVICE_POWER_THRESHOLD;
    public static final ModConfigSpec.DoubleValue NOVICE_FULL_HEALTH_THRESHOLD;
    /**
     * LOW and HIGH are kept ordered by validateRelationships and order(), even though isInactive
     * counts only LOW among the two as active; a swap can therefore change the active LOW value.
     */
    public static final ModConfigSpec.DoubleValue NOVICE_DAMAGE_CAP_LOW;
    public static final ModConfigSpec.DoubleValue NOVICE_DAMAGE_CAP_HIGH;
    public static final ModConfigSpec.DoubleValue HELLMARKED_ULTRA_DAMAGE_FACTOR;
    public static final ModConfigSpec.DoubleValue HELLMARKED_INFERNAL_DAMAGE_FACTOR;
    public static final ModConfigSpec.BooleanValue BURST_ENABLED;
    public static final ModConfigSpec.BooleanValue BURST_COMMON_ENABLED;
    public static final ModConfigSpec.DoubleValue BURST_COMMON_THRESHOLD;
    public static final ModConfigSpec.DoubleValue BURST_ELITE_THRESHOLD;
    public static final ModConfigSpec.DoubleValue BURST_BOSS_THRESHOLD;
    public static final ModConfigSpec.DoubleValue BURST_COMMON_ABS;
    public static final ModConfigSpec.DoubleValue BURST_ELITE_ABS;
    public static final ModConfigSpec.DoubleValue BURST_BOSS_ABS;
    public static final ModConfigSpec.DoubleValue BURST_COMMON_EXCESS_FACTOR;
    public static final ModConfigSpec.DoubleValue BURST_ELITE_EXCESS_FACTOR;
    public static final ModConfigSpec.DoubleValue BURST_BOSS_EXCESS_FACTOR;
    public static final ModConfigSpec.BooleanValue BOSS_PREVENT_FIRST_LETHAL_BURST;
    public static final ModConfigSpec.IntValue RUPTURE_DURATION_TICKS;
    public static final ModConfigSpec.IntValue RUPTURE_MAX_STACKS;
    public static final ModConfigSpec.DoubleValue RUPTURE_DAMAGE_PER_STACK;
    public static final ModConfigSpec.DoubleValue RUPTURE_GAIN_PER_MAX_HEALTH;
    public static final ModConfigSpec.BooleanValue DEFERRED_RESCALE;
    public static final ModConfigSpec.IntValue DEFERRED_RESCALE_TICKS;
    public static final ModConfigSpec.BooleanValue SPAWNER_NO_SCALE;
    /**
     * Entries here and in WEAK_MOBS are only checked to be strings, unlike the boss, elite and tag
     * lists, which also require a parseable resource location.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> EXCLUDED_MOBS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> WEAK_MOBS;
    /**
     * Must not exceed VARIANT_FULL_PROGRESS; a larger value is lowered to it during repair.
     */
    public static final ModConfigSpec.DoubleValue INTRO_END;
    public static final ModConfigSpec.DoubleValue PERSONAL_WORLD_ALLOWANCE;
    public static final ModConfigSpec.DoubleValue FAIR_DAMAGE_CAP;
    /**
     * TOUGH_UNLOCK <= HARDENED_UNLOCK < VARIANT_FULL_PROGRESS is required; any break resets all
     * three to 10, 40 and 80.
     */
    public static final ModConfigSpec.DoubleValue TOUGH_UNLOCK;
    public static final ModConfigSpec.DoubleValue HARDENED_UNLOCK;
    public static final ModConfigSpec.DoubleValue VARIANT_FULL_PROGRESS;
    public static final ModConfigSpec.DoubleValue FAIR_COMMON_HP_CAP;
    public static final ModConfigSpec.DoubleValue FAIR_ELITE_HP_CAP;
    public static final ModConfigSpec.DoubleValue FAIR_BOSS_HP_CAP;
    public static final ModConfigSpec.DoubleValue FAIR_WEAK_HP_CAP;
    public static final ModConfigSpec.DoubleValue FAIR_ARMOR_CAP;
    public static final ModConfigSpec.DoubleValue FAIR_TOUGHNESS_CAP;
    /**
     * Must not exceed FAIR_COMMON_HP_CAP, just as INTRO_ARMOR_CAP must not exceed FAIR_ARMOR_CAP;
     * repair lowers each to its cap with Math.min.
     */
    public static final ModConfigSpec.DoubleValue INTRO_HEALTH_CAP;
    public static final ModConfigSpec.DoubleValue INTRO_ARMOR_CAP;
    public static final ModConfigSpec.BooleanValue PROTECT_MIXED_GROUPS;
    public static final ModConfigSpec.IntValue RESCALE_BATCH;
    public static final ModConfigSpec.BooleanValue VARIANT_LABELS;
    public static final ModConfigSpec.BooleanValue VARIANT_REWARDS;
    public static final ModConfigSpec.BooleanValue APOTH_COMPAT;
    public static final ModConfigSpec.BooleanValue HELL_COMPAT;
    /**
     * Entry validator is validId, so each element must be a string that parses as a resource
     * location; tags use the same syntax, which is why the tag lists share the check.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> BOSS_MOBS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ELITE_MOBS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> BOSS_TAGS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ELITE_TAGS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> EXCLUDED_TAGS;

    /**
     * Accepts an entry only when it is a String and ResourceLocation.tryParse returns non-null;
     * "minecraft:wither" passes, "Minecraft:Wither" fails because resource locations are
     * lowercase, and a bare "zombie" parses with the default minecraft namespace.
     */
    static boolean validId(Object o) {
        return o instanceof String id && ResourceLocation.tryParse(id) != null;
    }

    // Legacy keys kept only so older TOML files still load; in mobDamage only the listed keys are active.
    static boolean isInactive(ModConfigSpec.ConfigValue<?> v) {
        // The path is the list of section names followed by the key, so PLAYER_DMG_MAX_MULT yields
        // ["mobDamage", "maxMultiplier"], and the last element is the key itself.
        List<String> path = v.getPath();
        String key = path.get(path.size() - 1);
        // Only the first path element is tested, so the "enabled" keys in
        // mobHealth.individualVariance and burstAndRupture are not caught here even though they
        // share the name with an active mobDamage key.
        if (path.getFirst().equals("mobDamage")) {
            // Example: LETHALITY_ENABLED has key lethalityFeedback, which is not in the set, so it
            // is inactive; PLAYER_DMG_ENABLED has key enabled, so it is active.
            return !Set.of("enabled", "noviceOneShotProtection", "noviceFullHealthThreshold", "noviceDamageCapLow")
                    .contains(key);
        }
        // Reference comparison works because each handle is a single static final object returned
        // by the builder, so the same instance is passed back by callers.
        return v == HISTORY_FLOOR
                || v == DIFF_ATTACK_THREAT_MIN_WEIGHT
                || v == DIFF_BYPASS_THREAT_MIN_WEIGHT;
    }

    /**
     * Collects a message for every broken cross-key rule instead of stopping at the first, so an
     * empty list means every rule holds; it only reads values and changes nothing.
     */
    static List<String> validateRelationships() {
        // A fresh list on every call, so callers may keep or modify the result without affecting
        // later calls.
        ArrayList<String> errors = new ArrayList<>();
        // Uses >=, so equal bounds are also an error; min 250 with max 250 is rejected because
        // there would be no room for difficulty to move.
        if (DIFF_MIN.get() >= DIFF_MAX.get()) {
            errors.add("difficulty.min < max");
        }
        // Both bounds are inclusive: with min 0 and max 250, an initial value of 0 or 250 is
        // valid, while 260 cannot occur because the initial key's own range ends at 250.
        if (DIFF_INITIAL.get() < DIFF_MIN.get() || DIFF_INITIAL.get() > DIFF_MAX.get()) {
            errors.add("difficulty.initial fuera de min/max");
        }
        // Equal tough and hardened thresholds are allowed, but the hardened threshold must be
        // strictly below the full-progress point; defaults 10, 40 and 80 satisfy both.
        if (TOUGH_UNLOCK.get() > HARDENED_UNLOCK.get()
                || HARDENED_UNLOCK.get() >= VARIANT_FULL_PROGRESS.get()) {
            errors.add("toughUnlock <= hardenedUnlock < variantFullProgress");
        }
        // Equality is allowed, so the intro stage may end exactly where variant progress is full.
        if (INTRO_END.get() > VARIANT_FULL_PROGRESS.get()) {
            errors.add("introEnd <= variantFullProgress");
        }
        if (INTRO_HEALTH_CAP.get() > FAIR_COMMON_HP_CAP.get()) {
            errors.add("introCommonHealthCap <= commonHealthCap");
        }
        if (INTRO_ARMOR_CAP.get() > FAIR_ARMOR_CAP.get()) {
            errors.add("introArmorBonusCap <= armorBonusCap");
        }
        // Each weight is ranged 0 to 1, so the sum can only be zero or less when both are exactly
        // 0.
        if (OFFENSE_DPS_WEIGHT.get() + OFFENSE_BURST_WEIGHT.get() <= 0.0) {
            errors.add("Pesos ofensivos no pueden ser cero");
        }
        if (LOCAL_MEAN_WEIGHT.get() + LOCAL_MAX_WEIGHT.get() <= 0.0) {
            errors.add("Pesos locales no pueden ser cero");
        }
        // Strict: equal full and none thresholds are an error, because the fade between them would
        // have zero width.
        if (VARIANCE_FULL_NATIVE_HP.get() >= VARIANCE_NONE_NATIVE_HP.get()) {
            errors.add("variant fullNativeHp < noneNativeHp");
        }
        // Four variance bands are checked the same way; each message is prefixed with its band
        // name so the log shows which pair is reversed.
        checkRange(errors, "fragile", VARIANCE_FRAGILE_MIN, VARIANCE_FRAGILE_MAX);
        checkRange(errors, "normal", VARIANCE_NORMAL_MIN, VARIANCE_NORMAL_MAX);
        checkRange(errors, "tough", VARIANCE_TOUGH_MIN, VARIANCE_TOUGH_MAX);
        checkRange(errors, "hardened", VARIANCE_HARDENED_MIN, VARIANCE_HARDENED_MAX);
        // Checked with >, so equal low and high caps pass.
        if (NOVICE_DAMAGE_CAP_LOW.get() > NOVICE_DAMAGE_CAP_HIGH.get()) {
            errors.add("novice low <= high");
        }
        // Returns the collected messages, possibly empty; the strings are fixed text meant for the
        // log and are not parsed anywhere in this class.
        return errors;
    }

    /**
     * Appends "<name>: min <= max" only when min is strictly greater than max; equal values add
     * nothing.
     */
    private static void checkRange(List<String> errors, String name,
            ModConfigSpec.DoubleValue min, ModConfigSpec.DoubleValue max) {
        if (min.get() > max.get()) {
            errors.add(name + ": min <= max");
        }
    }

    /**
     * Runs the same checks as validateRelationships and, if any fail, logs them once and rewrites
     * the offending values through set(); when every rule holds it returns before writing
     * anything. Each check in validateRelationships has a matching repair below, and the reset
     * values match the defaults in the static block. It must run after the config has loaded,
     * since every step reads values with get().
     */
    static void applySafeRelationships() {
        // Validation runs first so the warning lists the original values' problems before any of
        // them are rewritten.
        List<String> errors = validateRelationships();
        if (errors.isEmpty()) {
            return;
        }
        PoweredMobs.LOGGER.warn("Powered Mobs: relaciones invalidas {}; se normalizan en memoria. Revise el TOML.", errors);
        // Bounds are reset before DIFF_INITIAL is clamped, so the clamp uses the repaired bounds.
        if (DIFF_MIN.get() >= DIFF_MAX.get()) {
            DIFF_MIN.set(0.0D);
            DIFF_MAX.set(250.0D);
        }
        // Runs whenever any rule failed, not only the initial-value rule, but it changes nothing
        // when the value is already in range; for example, min 20, max 100 and initial 0 give
        // max(20, min(100, 0)) = 20.
        DIFF_INITIAL.set(Math.max(DIFF_MIN.get(), Math.min(DIFF_MAX.get(), DIFF_INITIAL.get())));
        // Resets all three thresholds together rather than nudging one, because moving a single
        // value could break the other half of the chain.
        if (TOUGH_UNLOCK.get() > HARDENED_UNLOCK.get()
                || HARDENED_UNLOCK.get() >= VARIANT_FULL_PROGRESS.get()) {
            TOUGH_UNLOCK.set(10.0D);
            HARDENED_UNLOCK.set(40.0D);
            VARIANT_FULL_PROGRESS.set(80.0D);
        }
        // Ordered after the threshold reset so it compares against the repaired full-progress
        // point: with tough 10, hardened 40, full 20 and intro 30, full becomes 80 and intro 30
        // stays, whereas checking first would have cut intro to 20.
        if (INTRO_END.get() > VARIANT_FULL_PROGRESS.get()) {
            INTRO_END.set(VARIANT_FULL_PROGRESS.get());
        }
        // Lowers each intro cap to its matching fair cap; intro health 3.0 against a common cap of
        // 2.0 becomes 2.0, while 1.5 against 4.0 is unchanged, and the result stays inside the
        // intro key's own range.
        INTRO_HEALTH_CAP.set(Math.min(INTRO_HEALTH_CAP.get(), FAIR_COMMON_HP_CAP.get()));
        INTRO_ARMOR_CAP.set(Math.min(INTRO_ARMOR_CAP.get(), FAIR_ARMOR_CAP.get()));
        // Only reached when both weights are 0, given their 0 to 1 ranges; the pair is restored to
        // the builder defaults rather than one weight being raised.
        if (OFFENSE_DPS_WEIGHT.get() + OFFENSE_BURST_WEIGHT.get() <= 0.0D) {
            OFFENSE_DPS_WEIGHT.set(0.65D);
            OFFENSE_BURST_WEIGHT.set(0.35D);
        }
        if (LOCAL_MEAN_WEIGHT.get() + LOCAL_MAX_WEIGHT.get() <= 0.0D) {
            LOCAL_MEAN_WEIGHT.set(0.4D);
            LOCAL_MAX_WEIGHT.set(0.6D);
        }
        // Equal thresholds also trigger the reset, matching the strict check in
        // validateRelationships.
        if (VARIANCE_FULL_NATIVE_HP.get() >= VARIANCE_NONE_NATIVE_HP.get()) {
            VARIANCE_FULL_NATIVE_HP.set(60.0D);
            VARIANCE_NONE_NATIVE_HP.set(200.0D);
        }
        // Reversed pairs are swapped rather than reset, so both configured numbers are kept; each
        // pair shares one range, so the swapped values still fit their keys.
        order(VARIANCE_FRAGILE_MIN, VARIANCE_FRAGILE_MAX);
        order(VARIANCE_NORMAL_MIN, VARIANCE_NORMAL_MAX);
        order(VARIANCE_TOUGH_MIN, VARIANCE_TOUGH_MAX);
        order(VARIANCE_HARDENED_MIN, VARIANCE_HARDENED_MAX);
        order(NOVICE_DAMAGE_CAP_LOW, NOVICE_DAMAGE_CAP_HIGH);
    }

    /**
     * Swaps the two values when min is strictly greater than max, for example fragile 0.80 and
     * 0.60 becoming 0.60 and 0.80; the old min is saved first because min is overwritten before
     * max is set.
     */
    private static void order(ModConfigSpec.DoubleValue min, ModConfigSpec.DoubleValue max) {
        if (min.get() > max.get()) {
            double old = min.get();
            min.set(max.get());
            max.set(old);
        }
    }

    /**
     * Private so the class cannot be instantiated; everything is reached statically.
     */
    private Config() {
    }

    static {
        // Each push opens a nested TOML section and each pop closes the most recent one, so every
        // push must be balanced by a pop before build(), or later keys land in the wrong section.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        VERBOSE_LOGGING = b.comment("Logging detallado para balance/debug.").define("verboseLogging", false);

        // Keys here become powerProfile.<key>; the builder comments end up in the generated TOML,
        // while fields defined without comment() get none.
        b.push("powerProfile");
        BASE_HEALTH = b.comment("Vida de referencia del jugador. 20 = 10 corazones vanilla.").defineInRange("baseHealth", 20.0, 1.0, 4096.0);
        BASE_HIT_DAMAGE = b.comment("Golpe de referencia para normalizar burst ofensivo. No limita el daño real.").defineInRange("baseHitDamage", 8.0, 0.5, 10000.0);
        BASE_DPS = b.comment("DPS de referencia para normalizar daño sostenido.").defineInRange("baseDps", 12.0, 0.5, 100000.0);
        // The two weights are ranged separately; only their sum is checked later, so values like
        // 1.0 and 1.0 are accepted as they are.
        OFFENSE_DPS_WEIGHT = b.comment("Peso del DPS sostenido en el poder ofensivo observado.").defineInRange("dpsWeight", 0.65, 0.0, 1.0);
        OFFENSE_BURST_WEIGHT = b.comment("Peso del percentil 90 de golpes en el poder ofensivo observado.").defineInRange("burstWeight", 0.35, 0.0, 1.0);
        // The key is still defined and written to the TOML so existing files keep matching the
        // spec; isInactive reports it through its identity check.
        HISTORY_FLOOR = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Fraccion del maximo historico EFECTIVO que se conserva al quitar equipo. 0.35 evita exploits sin condenar al jugador.").defineInRange("historyFloor", 0.35, 0.0, 1.0);
        MAX_OBSERVED_POWER = b.comment("Tope de seguridad del perfil observado. No es un cap de daño; solo evita que un outlier rompa el aprendizaje.").defineInRange("maxObservedPower", 128.0, 1.0, 100000.0);
        // The upper bound 0.99 keeps the accepted mitigation strictly below 1.
        DEFENSE_MAX_MITIGATION = b.comment("Mitigacion maxima que el observador acepta. 0.96 permite reconocer armaduras/escudos que absorben casi todo sin intentar perforarlos directamente.").defineInRange("maxObservedMitigation", 0.96, 0.0, 0.99);
        DEFENSE_MIN_SAMPLE_DAMAGE = b.comment("Ignora golpes demasiado pequenos al aprender mitigacion; evita ruido por redondeos/armadura.").defineInRange("minDefenseSampleDamage", 2.0, 0.1, 1000.0);
        DEFENSE_WINDOW_TICKS = b.comment("Ventana reciente para estimar mitigacion robusta. 600 = 30 s.").defineInRange("defenseWindowTicks", 600, 40, 6000);
        DEFENSE_MAX_SAMPLES = b.comment("Maximo de golpes defensivos recientes guardados por jugador en RAM.").defineInRange("defenseMaxSamples", 48, 8, 256);
        DEFENSE_PERCENTILE = b.comment("Percentil de mitigationPower usado. 0.70 evita que unos pocos golpes true/bypass hundan la defensa observada.").defineInRange("defensePercentile", 0.70, 0.50, 0.95);
        OFFENSE_UP_HALF_LIFE_SECONDS = b.comment("Semivida de adaptacion HACIA ARRIBA del poder ofensivo. Lenta a proposito para que un arma nueva se sienta poderosa.").defineInRange("offenseUpHalfLifeSeconds", 60.0, 5.0, 86400.0);
        OFFENSE_DOWN_HALF_LIFE_SECONDS = b.comment("Semivida de adaptacion hacia abajo del poder ofensivo.").defineInRange("offenseDownHalfLifeSeconds", 180.0, 5.0, 86400.0);
        DEFENSE_UP_HALF_LIFE_SECONDS = b.comment("Semivida de adaptacion hacia arriba de EHP/defensa efectiva.").defineInRange("defenseUpHalfLifeSeconds", 120.0, 5.0, 86400.0);
        DEFENSE_DOWN_HALF_LIFE_SECONDS = b.comment("Semivida de adaptacion hacia abajo de EHP/defensa efectiva.").defineInRange("defenseDownHalfLifeSeconds", 180.0, 5.0, 86400.0);
        PROFILE_UPDATE_TICKS = b.comment("Cada cuantos ticks se suavizan los perfiles. 100 = 5 s.").defineInRange("updateTicks", 100, 20, 1200);
        OFFENSE_WINDOW_TICKS = b.comment("Ventana de combate usada para DPS/P90. 200 = 10 s.").defineInRange("offenseWindowTicks", 200, 40, 2400);
        OFFENSE_MAX_SAMPLES = b.comment("Maximo de impactos recientes guardados por jugador en RAM.").defineInRange("offenseMaxSamples", 96, 8, 512);
        b.pop();

        // Keys here become localScaling.<key>; the two weight keys are bound by the nonzero-sum
        // rule in validateRelationships.
        b.push("localScaling");
        LOCAL_RADIUS = b.comment("Radio horizontal para decidir que jugadores influyen en un mob al aparecer.").defineInRange("radius", 96.0, 8.0, 512.0);
        LOCAL_VERTICAL_RADIUS = b.comment("Radio vertical separado. Evita que un jugador en superficie escale mobs cientos de bloques bajo tierra.").defineInRange("verticalRadius", 64.0, 8.0, 384.0);
        LOCAL_MEAN_WEIGHT = b.comment("Peso de la media ponderada del grupo.").defineInRange("meanWeight", 0.40, 0.0, 1.0);
        LOCAL_MAX_WEIGHT = b.comment("Peso del jugador mas fuerte del grupo. Permite que un veterano siga encontrando reto al jugar con otros.").defineInRange("maxWeight", 0.60, 0.0, 1.0);
        b.pop();

        // Keys here become difficulty.<key>; initial, min and max carry their own ranges, and
        // their mutual order is enforced only by the relationship checks.
        b.push("difficulty");
        // Ranged 0 to 250 even though max may go up to 10000, so a larger max only widens room
        // above the initial value.
        DIFF_INITIAL = b.comment("Dificultad persistente inicial de cada jugador.").defineInRange("initial", 0.0, 0.0, 250.0);
        DIFF_MIN = b.comment("Minimo permitido de dificultad persistente/local.").defineInRange("min", 0.0, 0.0, 250.0);
        // The lower bound of 1 keeps max above 0 but not necessarily above min, which may be set
        // as high as 250.
        DIFF_MAX = b.comment("Maximo de dificultad. 250 representa modo extremo/endgame.").defineInRange("max", 250.0, 1.0, 10000.0);
        DIFF_COMMON_KILL = b.comment("Dificultad ganada por matar un hostil natural comun. 0.35 => ~715 kills para 250 sin contar mundo/elites/bosses.").defineInRange("perCommonKill", 0.35, 0.0, 100.0);
        DIFF_ELITE_KILL = b.comment("Dificultad ganada por elite/infernal. Hellmarked usa multiplicadores por tier.").defineInRange("perEliteKill", 1.00, 0.0, 100.0);
        DIFF_BOSS_KILL = b.comment("Dificultad ganada por boss generico/c:bosses.").defineInRange("perBossKill", 6.00, 0.0, 250.0);
        DIFF_APOTH_BOSS_KILL = b.comment("Dificultad ganada por Apothic Invader. Son especialmente peligrosos y aceleran la progresion.").defineInRange("perApothBossKill", 10.00, 0.0, 250.0);
        // The range ends at 0, so this change can only lower difficulty or leave it unchanged.
        DIFF_DEATH = b.comment("Cambio de dificultad al morir. Negativo reduce ligeramente la presion sin resetear el progreso.").defineInRange("onDeath", -5.0, -250.0, 0.0);
        DIFF_DEPTH_MAX = b.comment("Bono local maximo por profundidad bajo el nivel del mar.").defineInRange("maxDepthBonus", 30.0, 0.0, 250.0);
        DIFF_DISTANCE_MAX = b.comment("Bono local maximo por alejarse del spawn REAL del mundo.").defineInRange("maxDistanceBonus", 35.0, 0.0, 250.0);
        DIFF_DISTANCE_FULL_AT = b.comment("Distancia en bloques donde se alcanza maxDistanceBonus.").defineInRange("distanceFullAt", 8000.0, 64.0, 1_000_000.0);
        DIFF_NETHER_BONUS = b.comment("Bono local fijo en Nether.").defineInRange("netherBonus", 25.0, 0.0, 250.0);
        DIFF_END_BONUS = b.comment("Bono local fijo en End.").defineInRange("endBonus", 40.0, 0.0, 250.0);
        // Ranged 0.1 to 3, so the exponent is always positive.
        DIFF_CURVE_EXPONENT = b.comment("Curva de presion 0-250. <1 hace que la dificultad se note antes; 0.80 usa todo el rango sin esperar al final.").defineInRange("curveExponent", 0.80, 0.1, 3.0);
        DIFF_COMMON_DAMAGE_MAX = b.comment("Multiplicador maximo de daño por dificultad para hostiles comunes de ataque bajo.").defineInRange("commonDamageMax", 2.50, 1.0, 20.0);
        DIFF_ELITE_DAMAGE_MAX = b.comment("Multiplicador maximo de daño por dificultad para elites/Hellmarked/Apothic Elites.").defineInRange("eliteDamageMax", 2.25, 1.0, 20.0);
        DIFF_BOSS_DAMAGE_MAX = b.comment("Multiplicador maximo teorico para bosses. Ataques ya letales son frenados por threatWeight.").defineInRange("bossDamageMax", 1.75, 1.0, 20.0);
        DIFF_APOTH_DAMAGE_MAX = b.comment("Techo especial de dificultad para Apothic Invaders: su daño penetrante/afijos ya puede matar en 2-3 golpes; el reto extra va sobre todo a vida/resistencia.").defineInRange("apothBossDamageMax", 1.60, 1.0, 10.0);
        // This and the following key are matched by identity in isInactive, like HISTORY_FLOOR.
        DIFF_ATTACK_THREAT_MIN_WEIGHT = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Peso minimo del aumento de dificultad para ataques que ya son enormes. 0.35 permite que 250 siga siendo mas duro sin volver sistematicos los one-shots.").defineInRange("attackThreatMinWeight", 0.35, 0.0, 1.0);
        DIFF_BYPASS_THREAT_MIN_WEIGHT = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Peso minimo de dificultad para daño que BYPASS_ARMOR. Menor porque esos ataques ya conservan letalidad contra armaduras endgame.").defineInRange("bypassThreatMinWeight", 0.15, 0.0, 1.0);
        DIFF_COMMON_HP_MAX = b.comment("Multiplicador maximo adicional de HP por dificultad para comunes.").defineInRange("commonHpMax", 2.00, 1.0, 20.0);
        DIFF_ELITE_HP_MAX = b.comment("Multiplicador maximo adicional de HP por dificultad para elites.").defineInRange("eliteHpMax", 2.30, 1.0, 20.0);
        DIFF_BOSS_HP_MAX = b.comment("Multiplicador maximo adicional de HP por dificultad para bosses, incluyendo Apothic Invaders.").defineInRange("bossHpMax", 2.50, 1.0, 20.0);
        DIFF_WEAK_HP_MAX = b.comment("Multiplicador maximo adicional de HP para hostiles debiles.").defineInRange("weakHpMax", 1.60, 1.0, 20.0);
        DIFF_COMMON_ARMOR_MAX = b.comment("Armadura plana maxima añadida por dificultad a comunes.").defineInRange("commonArmorMax", 8.0, 0.0, 100.0);
        DIFF_ELITE_ARMOR_MAX = b.comment("Armadura plana maxima añadida por dificultad a elites.").defineInRange("eliteArmorMax", 14.0, 0.0, 100.0);
        DIFF_BOSS_ARMOR_MAX = b.comment("Armadura plana maxima añadida por dificultad a bosses.").defineInRange("bossArmorMax", 18.0, 0.0, 100.0);
        b.pop();

        // Keys here become mobHealth.<key>; the individualVariance section pushed below is nested
        // inside it.
        b.push("mobHealth");
        // A plain fraction from 0 to 1 with no cross-key rule.
        MOB_OFFENSE_SIGNAL_FLOOR = b.comment("Fraccion del exceso de poder ofensivo observado/equipado que los mobs usan inmediatamente como piso. 0.55 conserva gran ventaja del arma nueva sin dejar varios minutos de mobs vanilla.").defineInRange("offenseSignalFloor", 0.55, 0.0, 1.0);
        COMMON_HP_EXPONENT = b.comment("Curva sublineal de vida para mobs comunes. Poder x16 -> vida aprox x2.9 antes del cap.").defineInRange("commonExponent", 0.38, 0.0, 1.0);
        ELITE_HP_EXPONENT = b.comment("Curva de vida para infernales/elites.").defineInRange("eliteExponent", 0.50, 0.0, 1.0);
        BOSS_HP_EXPONENT = b.comment("Curva de vida para bosses. Sigue siendo <1 para conservar progreso del jugador.").defineInRange("bossExponent", 0.58, 0.0, 1.0);
        WEAK_HP_EXPONENT = b.comment("Curva de vida para mobs naturalmente debiles.").defineInRange("weakExponent", 0.25, 0.0, 1.0);
        COMMON_HP_MAX_MULT = b.comment("Tope de vida multiplicativa para comunes.").defineInRange("commonMaxMult", 4.0, 1.0, 100.0);
        ELITE_HP_MAX_MULT = b.comment("Tope de vida multiplicativa para elites/infernales.").defineInRange("eliteMaxMult", 6.0, 1.0, 100.0);
        BOSS_HP_MAX_MULT = b.comment("Tope de vida multiplicativa para bosses.").defineInRange("bossMaxMult", 8.0, 1.0, 100.0);
        WEAK_HP_MAX_MULT = b.comment("Tope para mobs debiles.").defineInRange("weakMaxMult", 2.5, 1.0, 100.0);
        ARMOR_SCALING_ENABLED = b.comment("Añade una cantidad MODERADA de armadura basada en poder ofensivo local. La vida sigue siendo el mecanismo principal.").define("armorScaling", true);
        ARMOR_EXPONENT = b.comment("Curva sublineal del bono de armadura.").defineInRange("armorExponent", 0.30, 0.0, 1.0);
        ARMOR_SCALE = b.comment("Cuanta armadura plana produce la curva antes del tope.").defineInRange("armorScale", 4.0, 0.0, 100.0);
        ARMOR_MAX_BONUS = b.comment("Tope absoluto de armadura añadida por Powered Mobs.").defineInRange("armorMaxBonus", 12.0, 0.0, 100.0);
        DYNAMIC_CAPS_ENABLED = b.comment("Permite que los techos de HP/armadura crezcan de forma sublineal con el poder ofensivo real y la dificultad. Evita calibrar el mod a una armadura/arma concreta.").define("dynamicCaps", true);
        // The four absolute HP ceilings that follow are separate keys with separate ranges;
        // nothing requires them to rise from weak to boss.
        DYNAMIC_HP_CAP_PER_DOUBLING = b.comment("Cuanto sube el techo adaptativo de HP por cada duplicacion de poder ofensivo. La categoria aplica su propio factor.").defineInRange("dynamicHpCapPerDoubling", 0.65, 0.0, 10.0);
        DYNAMIC_HP_ABS_WEAK = b.comment("Techo absoluto de HP adaptativo para hostiles debiles, antes del multiplicador de dificultad/variante.").defineInRange("dynamicHpAbsoluteWeak", 6.0, 1.0, 100.0);
        DYNAMIC_HP_ABS_COMMON = b.comment("Techo absoluto de HP adaptativo para comunes. Solo se alcanza con poder ofensivo muy alto.").defineInRange("dynamicHpAbsoluteCommon", 12.0, 1.0, 100.0);
        DYNAMIC_HP_ABS_ELITE = b.comment("Techo absoluto de HP adaptativo para elites/infernales.").defineInRange("dynamicHpAbsoluteElite", 18.0, 1.0, 100.0);
        DYNAMIC_HP_ABS_BOSS = b.comment("Techo absoluto de HP adaptativo para bosses.").defineInRange("dynamicHpAbsoluteBoss", 24.0, 1.0, 100.0);
        DYNAMIC_ARMOR_DIFFICULTY_SCALE = b.comment("Aumenta gradualmente la escala de armadura de mobs con dificultad. 1.0 => a dificultad 250 la parte adaptativa puede duplicarse.").defineInRange("dynamicArmorDifficultyScale", 1.0, 0.0, 5.0);
        DYNAMIC_ARMOR_CAP_PER_DOUBLING = b.comment("Crecimiento del techo de armadura por cada duplicacion de poder ofensivo.").defineInRange("dynamicArmorCapPerDoubling", 2.0, 0.0, 20.0);
        DYNAMIC_ARMOR_ABS_MAX = b.comment("Tope absoluto de armadura plana añadida por Powered Mobs. Es un seguro, no un objetivo.").defineInRange("dynamicArmorAbsoluteMax", 64.0, 0.0, 500.0);
        ARMOR_TOUGHNESS_RATIO = b.comment("Fraccion de la armadura añadida que se convierte tambien en Armor Toughness. Hace que la resistencia siga sirviendo frente a armas modded de golpes enormes.").defineInRange("armorToughnessRatio", 0.45, 0.0, 2.0);
        ARMOR_TOUGHNESS_ABS_MAX = b.comment("Tope absoluto de Armor Toughness añadida por Powered Mobs.").defineInRange("armorToughnessAbsoluteMax", 40.0, 0.0, 500.0);
        HELLMARKED_ULTRA_FACTOR = b.comment("Factor adicional de HP/armadura Powered Mobs para Hellmarked Ultra (tier 1). Hellmarked conserva sus propias mejoras.").defineInRange("hellmarkedUltraFactor", 1.15, 1.0, 3.0);
        HELLMARKED_INFERNAL_FACTOR = b.comment("Factor adicional de HP/armadura Powered Mobs para Hellmarked Infernal (tier 2).").defineInRange("hellmarkedInfernalFactor", 1.30, 1.0, 3.0);

        // Nested section, so its keys are mobHealth.individualVariance.<key>; its "enabled" does
        // not collide with other "enabled" keys because keys only need to be unique within their
        // section.
        b.push("individualVariance");
        INDIVIDUAL_VARIANCE_ENABLED = b.comment("Da a mobs comunes una vida individual persistente: algunos fragiles, otros normales, robustos o endurecidos. No rerollee con /rescale.").define("enabled", true);
        // Chance keys come in LOW and HIGH pairs with no ordering check, so HIGH may be below LOW,
        // as the fragile defaults 0.28 and 0.18 already are.
        VARIANCE_FRAGILE_CHANCE_LOW = b.comment("Probabilidad de variante fragil a dificultad baja.").defineInRange("fragileChanceLow", 0.28, 0.0, 0.90);
        VARIANCE_FRAGILE_CHANCE_HIGH = b.comment("Probabilidad de variante fragil a dificultad 250. Se conserva para que aun en endgame algunos mobs puedan caer instantaneamente.").defineInRange("fragileChanceHigh", 0.18, 0.0, 0.90);
        VARIANCE_TOUGH_CHANCE_LOW = b.comment("Probabilidad de variante robusta a dificultad baja.").defineInRange("toughChanceLow", 0.18, 0.0, 0.90);
        VARIANCE_TOUGH_CHANCE_HIGH = b.comment("Probabilidad robusta a dificultad maxima.").defineInRange("toughChanceHigh", 0.26, 0.0, 0.90);
        VARIANCE_HARDENED_CHANCE_LOW = b.comment("Probabilidad de variante endurecida rara a dificultad baja.").defineInRange("hardenedChanceLow", 0.04, 0.0, 0.50);
        VARIANCE_HARDENED_CHANCE_HIGH = b.comment("Probabilidad endurecida a dificultad maxima.").defineInRange("hardenedChanceHigh", 0.08, 0.0, 0.50);
        // MIN and MAX pairs from here on are the ones checkRange validates and order() swaps; each
        // pair shares the same allowed range.
        VARIANCE_FRAGILE_MIN = b.comment("Multiplicador minimo de HP individual para fragiles.").defineInRange("fragileMin", 0.50, 0.10, 1.0);
        VARIANCE_FRAGILE_MAX = b.comment("Multiplicador maximo de HP individual para fragiles.").defineInRange("fragileMax", 0.75, 0.10, 1.0);
        VARIANCE_NORMAL_MIN = b.comment("Multiplicador minimo de HP para comunes normales.").defineInRange("normalMin", 0.90, 0.25, 2.0);
        VARIANCE_NORMAL_MAX = b.comment("Multiplicador maximo de HP para comunes normales.").defineInRange("normalMax", 1.15, 0.25, 2.0);
        VARIANCE_TOUGH_MIN = b.comment("Multiplicador minimo para variantes robustas.").defineInRange("toughMin", 1.35, 1.0, 10.0);
        VARIANCE_TOUGH_MAX = b.comment("Multiplicador maximo para variantes robustas.").defineInRange("toughMax", 1.85, 1.0, 10.0);
        VARIANCE_HARDENED_MIN = b.comment("Multiplicador minimo para la variante endurecida rara.").defineInRange("hardenedMin", 2.30, 1.0, 20.0);
        VARIANCE_HARDENED_MAX = b.comment("Multiplicador maximo para la variante endurecida rara.").defineInRange("hardenedMax", 3.20, 1.0, 20.0);
        // The two native-HP keys have different upper bounds (10000 and 100000), so only the
        // strict-order check keeps full below none.
        VARIANCE_FULL_NATIVE_HP = b.comment("Hasta esta vida nativa se aplica el 100% de la variacion. Evita tratar amenazas ya enormes como zombies normales.").defineInRange("fullVarianceNativeHp", 60.0, 1.0, 10000.0);
        VARIANCE_NONE_NATIVE_HP = b.comment("Desde esta vida nativa la variacion individual se desvanece por completo. Debe ser mayor que fullVarianceNativeHp.").defineInRange("noVarianceNativeHp", 200.0, 1.0, 100000.0);
        // The first pop closes individualVariance and the second closes mobHealth, so mobDamage
        // below opens at the top level.
        b.pop();
        b.pop();

        // Keys here become mobDamage.<key>; this first path element is what isInactive tests, so
        // renaming the section changes which keys it reports.
        b.push("mobDamage");
        // Key "enabled" is in isInactive's active set, so this handle is treated as active.
        PLAYER_DMG_ENABLED = b.comment("Escala dano hostil segun progresion de la victima, antes de defensas. No compensa armadura ni vida.").define("enabled", true);
        PLAYER_DMG_HEALTH_EXPONENT = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Compensacion por corazones extra. Deliberadamente baja: x4 vida solo aporta ~x1.36 al daño bruto antes de otras curvas.").defineInRange("healthExponent", 0.22, 0.0, 1.0);
        PLAYER_DMG_MITIGATION_MAX_BONUS = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Bono maximo de la curva SATURANTE de mitigacion. 1.55 => la parte de armadura tiende a x2.55, incluso con armaduras extremas.").defineInRange("mitigationMaxBonus", 1.55, 0.0, 10.0);
        PLAYER_DMG_MITIGATION_CURVE = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Rapidez con la que la compensacion por mitigacion llega a su techo. Calibrado para diamante ~6-7 golpes de Zombie Hard sin borrar mejoras de equipo.").defineInRange("mitigationCurve", 1.40, 0.05, 100.0);
        PLAYER_DMG_THREAT_FULL_FRACTION = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Ataques cuyo daño bruto sea <= esta fraccion de 20 HP reciben toda la compensacion. 0.35 = hasta 7 de daño.").defineInRange("threatFullScalingFraction", 0.35, 0.01, 10.0);
        PLAYER_DMG_THREAT_FALLOFF = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Caida de la compensacion para ataques que ya son intrinsecamente peligrosos (Warden, bosses, mobs modded de gran daño).").defineInRange("threatFalloff", 0.80, 0.05, 4.0);
        PLAYER_DMG_THREAT_MIN_WEIGHT = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Minimo de compensacion adicional que puede conservar un ataque enorme. Evita cero escalado sin multiplicar brutalmente un golpe que ya mata.").defineInRange("threatMinWeight", 0.20, 0.0, 1.0);
        PLAYER_DMG_MAX_MULT = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Tope de seguridad del multiplicador pre-armadura. Los ataques grandes rara vez se acercan por el limitador de peligrosidad.").defineInRange("maxMultiplier", 6.0, 1.0, 100.0);
        PLAYER_DMG_ELITE_FACTOR = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Fraccion del escalado adicional aplicada a infernales/elites.").defineInRange("eliteFactor", 1.0, 0.0, 1.5);
        PLAYER_DMG_BOSS_FACTOR = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Fraccion adicional para bosses genericos. La peligrosidad intrinseca sigue siendo el freno principal.").defineInRange("bossFactor", 0.90, 0.0, 1.5);
        PLAYER_DMG_APOTH_ELITE_FACTOR = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Factor adaptativo especial para Apothic Elites; sus afijos ya pueden aportar penetracion/daño alto.").defineInRange("apothEliteFactor", 0.85, 0.0, 1.5);
        PLAYER_DMG_APOTH_BOSS_FACTOR = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Factor adaptativo especial para Apothic Invaders. Mantiene bosses de 2-3 golpes peligrosos sin convertirlos sistematicamente en one-shot.").defineInRange("apothBossFactor", 0.60, 0.0, 1.5);
        PLAYER_DMG_BYPASS_FACTOR = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Multiplica solo el EXTRA adaptativo para damage types BYPASS_ARMOR. El daño original nunca se reduce.").defineInRange("bypassArmorAdaptiveFactor", 0.60, 0.0, 1.0);
        PLAYER_DMG_SOFT_PCT = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Umbral opcional de freno suave como fraccion de maxHealth del jugador. 0 desactiva.").defineInRange("softcapHealthFraction", 0.70, 0.0, 10.0);
        PLAYER_DMG_SOFT_FACTOR = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Fraccion del exceso sobre el umbral que permanece. 1 = sin compresion.").defineInRange("softcapExcessFactor", 0.80, 0.05, 1.0);
        LETHALITY_ENABLED = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Feedback universal: si la mitigacion real vuelve irrelevante un tipo de amenaza, aprende presion pre-armadura hasta recuperar una ventana de letalidad, sin true damage.").define("lethalityFeedback", true);
        LETHALITY_MEDIUM_THREAT = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Daño bruto / 20 HP que separa amenaza LOW de MEDIUM.").defineInRange("lethalityMediumThreat", 0.35, 0.05, 10.0);
        LETHALITY_HIGH_THREAT = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Daño bruto / 20 HP que separa MEDIUM de HIGH.").defineInRange("lethalityHighThreat", 0.75, 0.10, 20.0);
        LETHALITY_EXTREME_THREAT = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Daño bruto / 20 HP que separa HIGH de EXTREME. Warden y equivalentes modded caen aqui por comportamiento, no por ID.").defineInRange("lethalityExtremeThreat", 1.50, 0.20, 50.0);
        LETHALITY_LOW_MIN = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Fraccion objetivo minima de vida final para ataques LOW a dificultad baja.").defineInRange("lethalityLowMin", 0.06, 0.0, 0.95);
        LETHALITY_LOW_MAX = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Fraccion objetivo de vida final para ataques LOW a dificultad 250.").defineInRange("lethalityLowMax", 0.15, 0.0, 0.95);
        LETHALITY_MEDIUM_MIN = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Objetivo minimo MEDIUM.").defineInRange("lethalityMediumMin", 0.10, 0.0, 0.95);
        LETHALITY_MEDIUM_MAX = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Objetivo maximo MEDIUM.").defineInRange("lethalityMediumMax", 0.24, 0.0, 0.95);
        LETHALITY_HIGH_MIN = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Objetivo minimo HIGH.").defineInRange("lethalityHighMin", 0.16, 0.0, 0.95);
        LETHALITY_HIGH_MAX = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Objetivo maximo HIGH.").defineInRange("lethalityHighMax", 0.34, 0.0, 0.95);
        LETHALITY_EXTREME_MIN = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Objetivo minimo EXTREME.").defineInRange("lethalityExtremeMin", 0.24, 0.0, 0.95);
        LETHALITY_EXTREME_MAX = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Objetivo maximo EXTREME. Una amenaza tipo Warden debe seguir exigiendo reaccion incluso en endgame.").defineInRange("lethalityExtremeMax", 0.45, 0.0, 0.95);
        LETHALITY_ELITE_MIN = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Piso de letalidad para elites genericos.").defineInRange("lethalityEliteMin", 0.16, 0.0, 0.95);
        LETHALITY_ELITE_MAX = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Piso de letalidad para elites a dificultad maxima.").defineInRange("lethalityEliteMax", 0.35, 0.0, 0.95);
        LETHALITY_BOSS_MIN = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Piso de letalidad para bosses genericos.").defineInRange("lethalityBossMin", 0.24, 0.0, 0.95);
        LETHALITY_BOSS_MAX = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Piso de letalidad para bosses a dificultad maxima.").defineInRange("lethalityBossMax", 0.45, 0.0, 0.95);
        LETHALITY_APOTH_ELITE_MIN = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Piso especial Apothic Elite: recupera peligro sin forzar one-shots.").defineInRange("lethalityApothEliteMin", 0.22, 0.0, 0.95);
        LETHALITY_APOTH_ELITE_MAX = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Piso Apothic Elite a dificultad maxima.").defineInRange("lethalityApothEliteMax", 0.40, 0.0, 0.95);
        LETHALITY_APOTH_BOSS_MIN = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Piso Apothic Invader. Si ya hace 30-50% de vida, el feedback no aumenta ese golpe.").defineInRange("lethalityApothBossMin", 0.32, 0.0, 0.95);
        LETHALITY_APOTH_BOSS_MAX = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Piso Apothic Invader en dificultad extrema.").defineInRange("lethalityApothBossMax", 0.48, 0.0, 0.95);
        LETHALITY_PRESSURE_MAX_MULT = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Maximo multiplicador aprendido por banda de amenaza. Solo se aplica si el daño FINAL observado queda por debajo del objetivo.").defineInRange("lethalityPressureMaxMultiplier", 5.0, 1.0, 20.0);
        LETHALITY_BOOTSTRAP_MAX_MULT = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Bootstrap maximo desde la mitigacion ya aprendida antes de tener feedback de esa banda. Evita primeros golpes vanilla sin intentar alcanzar el objetivo de una sola vez.").defineInRange("lethalityBootstrapMaxMultiplier", 2.75, 1.0, 10.0);
        LETHALITY_TOTAL_MAX_MULT = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Tope total pre-armadura de adaptativo*dificultad*feedback respecto al ataque original. Permite comunes ~x7-10 contra mitigacion endgame, sin crecimiento infinito.").defineInRange("lethalityTotalMaxMultiplier", 18.0, 1.0, 100.0);
        LETHALITY_DYNAMIC_CAP_ENABLED = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Hace que el techo total de daño pueda moverse con maxHealth + mitigacion REAL del jugador y dificultad. En dificultad baja solo persigue una parte; en 250 puede acercarse al objetivo de amenaza.").define("lethalityDynamicCap", true);
        LETHALITY_DYNAMIC_CAP_ABSOLUTE_MAX = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Seguro absoluto del multiplicador pre-armadura dinamico. Mantiene progreso real incluso contra defensas absurdas; no perfora shields/true immunity.").defineInRange("lethalityDynamicCapAbsoluteMax", 48.0, 1.0, 250.0);
        LETHALITY_PRESSURE_UP_ALPHA = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Velocidad de aprendizaje cuando una amenaza esta pegando demasiado poco.").defineInRange("lethalityPressureUpAlpha", 0.35, 0.01, 1.0);
        LETHALITY_PRESSURE_DOWN_ALPHA = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Velocidad para bajar presion si cambias/quitas armadura y el daño final supera el objetivo.").defineInRange("lethalityPressureDownAlpha", 0.30, 0.01, 1.0);
        // noviceOneShotProtection, noviceFullHealthThreshold and noviceDamageCapLow are the
        // remaining active mobDamage keys; NOVICE_POWER_THRESHOLD between them is not in the set.
        NOVICE_ONE_SHOT_PROTECTION = b.comment("Protege a jugadores en etapa inicial contra un golpe letal de elites/jefes reconocidos desde vida alta. No protege del peligro nativo de Warden ni dano absoluto.").define("noviceOneShotProtection", true);
        NOVICE_POWER_THRESHOLD = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. EHP relativo maximo para considerar al jugador novato en la proteccion anti-one-shot.").defineInRange("novicePowerThreshold", 2.0, 1.0, 20.0);
        NOVICE_FULL_HEALTH_THRESHOLD = b.comment("La proteccion solo funciona si el jugador estaba por encima de esta fraccion de vida.").defineInRange("noviceFullHealthThreshold", 0.80, 0.0, 1.0);
        // Must stay at or below noviceDamageCapHigh; a reversed pair is swapped during repair,
        // which can change this active value.
        NOVICE_DAMAGE_CAP_LOW = b.comment("Maxima fraccion de vida que un elite/boss modded puede quitar de un novato desde vida alta a dificultad baja.").defineInRange("noviceDamageCapLow", 0.75, 0.10, 0.99);
        NOVICE_DAMAGE_CAP_HIGH = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Cap equivalente en dificultad maxima. Sigue permitiendo dejar al novato al borde de morir.").defineInRange("noviceDamageCapHigh", 0.90, 0.10, 0.99);
        HELLMARKED_ULTRA_DAMAGE_FACTOR = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Factor de daño adicional Powered Mobs para Hellmarked Ultra, encima de su propia mecanica.").defineInRange("hellmarkedUltraDamageFactor", 1.10, 1.0, 3.0);
        HELLMARKED_INFERNAL_DAMAGE_FACTOR = b.comment("LEGACY INACTIVO EN 2.6: conservado para leer configuraciones anteriores. Factor de daño adicional para Hellmarked Infernal.").defineInRange("hellmarkedInfernalDamageFactor", 1.25, 1.0, 3.0);
        b.pop();

        // Keys here become burstAndRupture.<key>; thresholds, absolute floors and excess factors
        // come in common, elite and boss triples with no cross-key rule among them.
        b.push("burstAndRupture");
        BURST_ENABLED = b.comment("Controla golpes absurdamente grandes sin convertir las armas buenas en inutiles. El exceso prevenido se convierte en Ruptura.").define("enabled", true);
        BURST_COMMON_ENABLED = b.comment("Si false, los mobs comunes pueden llegar a ser one-shot en late game. Recomendado false para conservar sensacion de progreso.").define("affectCommonMobs", false);
        BURST_COMMON_THRESHOLD = b.comment("Umbral relativo de burst para comunes si estan habilitados.").defineInRange("commonThresholdFraction", 0.90, 0.05, 5.0);
        BURST_ELITE_THRESHOLD = b.comment("Umbral relativo para elites/infernales.").defineInRange("eliteThresholdFraction", 0.45, 0.05, 5.0);
        BURST_BOSS_THRESHOLD = b.comment("Umbral relativo para bosses.").defineInRange("bossThresholdFraction", 0.30, 0.05, 5.0);
        BURST_COMMON_ABS = b.comment("Piso absoluto del umbral de burst para comunes.").defineInRange("commonThresholdAbsolute", 20.0, 0.0, 1_000_000.0);
        BURST_ELITE_ABS = b.comment("Piso absoluto del umbral de burst para elites.").defineInRange("eliteThresholdAbsolute", 30.0, 0.0, 1_000_000.0);
        BURST_BOSS_ABS = b.comment("Piso absoluto del umbral de burst para bosses.").defineInRange("bossThresholdAbsolute", 80.0, 0.0, 1_000_000.0);
        BURST_COMMON_EXCESS_FACTOR = b.comment("Cuanto del exceso sobre umbral entra a un comun.").defineInRange("commonExcessFactor", 0.85, 0.05, 1.0);
        BURST_ELITE_EXCESS_FACTOR = b.comment("Cuanto del exceso entra a un elite. Pegar mas fuerte SIEMPRE sigue haciendo mas daño.").defineInRange("eliteExcessFactor", 0.55, 0.05, 1.0);
        BURST_BOSS_EXCESS_FACTOR = b.comment("Cuanto del exceso entra a un boss; el resto se transforma en Ruptura.").defineInRange("bossExcessFactor", 0.40, 0.05, 1.0);
        BOSS_PREVENT_FIRST_LETHAL_BURST = b.comment("Evita que un boss con >50% de vida pase a 0 por UN solo burst; queda a 1 HP y fuertemente roto. No afecta remates ni mobs comunes.").define("bossPreventFirstLethalBurst", true);
        // Tick-based: at 20 ticks per second the 1 to 1200 range covers 0.05 to 60 seconds.
        RUPTURE_DURATION_TICKS = b.comment("Duracion de Ruptura. 100 = 5 s.").defineInRange("ruptureDurationTicks", 100, 1, 1200);
        RUPTURE_MAX_STACKS = b.comment("Maximo de cargas de Ruptura obtenidas por burst.").defineInRange("ruptureMaxStacks", 3, 1, 10);
        RUPTURE_DAMAGE_PER_STACK = b.comment("Daño adicional de los siguientes golpes por carga. 0.15 = +15% por carga.").defineInRange("ruptureDamagePerStack", 0.15, 0.0, 2.0);
        RUPTURE_GAIN_PER_MAX_HEALTH = b.comment("Daño PREVENIDO necesario por carga, como fraccion de vida maxima. 0.20 = una carga por cada 20% de maxHP absorbido por el control de burst.").defineInRange("ruptureGainPerMaxHealth", 0.20, 0.01, 10.0);
        b.pop();

        // Keys here become compatibility.<key>; the two ID lists accept any string entries.
        b.push("compatibility");
        DEFERRED_RESCALE = b.comment("Reescala poco despues del spawn para detectar bosses marcados tarde por otros mods.").define("deferredRescale", true);
        DEFERRED_RESCALE_TICKS = b.comment("Ticks de espera para el segundo pase.").defineInRange("deferredRescaleTicks", 5, 1, 100);
        SPAWNER_NO_SCALE = b.comment("Si true, excluye mobs de spawner del escalado. Por defecto false: TODOS los hostiles se escalan; las kills de spawner nunca aumentan dificultad.").define("spawnerNoScale", false);
        // defineListAllowEmpty lets the list be empty; the validator only requires each element to
        // be a String.
        EXCLUDED_MOBS = b.comment("IDs de entidades que Powered Mobs nunca modifica.").defineListAllowEmpty("excludedMobs", List.of(), o -> o instanceof String);
        // Defaults use namespaced IDs, but the validator does not check the format.
        WEAK_MOBS = b.comment("Mobs hostiles que deben conservar una curva mas ligera.").defineListAllowEmpty("weakMobs", List.of("minecraft:silverfish", "minecraft:endermite"), o -> o instanceof String);
        b.pop();

        // Keys here become fairness.<key>; several are defined without comment(), so their TOML
        // entries carry no description.
        b.push("fairness");
        // Ranged 1 to 250 and additionally kept at or below variantFullProgress.
        INTRO_END = b.comment("Progreso individual para terminar la etapa inicial, independiente del equipo.").defineInRange("introEnd", 30.0, 1.0, 250.0);
        PERSONAL_WORLD_ALLOWANCE = b.comment("Presion adicional maxima del mundo por victima. No hereda progreso ajeno.").defineInRange("worldAllowance", 65.0, 0.0, 250.0);
        FAIR_DAMAGE_CAP = b.comment("Tope de dano total. No compensa armadura, vida ni dano porcentual.").defineInRange("damageCap", 2.0, 1.0, 4.0);
        // Defaults 10, 40 and 80 satisfy toughUnlock <= hardenedUnlock < variantFullProgress; the
        // same numbers are used when applySafeRelationships resets them.
        TOUGH_UNLOCK = b.defineInRange("toughUnlock", 10.0, 0.0, 250.0);
        HARDENED_UNLOCK = b.defineInRange("hardenedUnlock", 40.0, 0.0, 250.0);
        VARIANT_FULL_PROGRESS = b.defineInRange("variantFullProgress", 80.0, 1.0, 250.0);
        // The default 4.0 sits above introCommonHealthCap's default 1.5, as the relationship check
        // requires.
        FAIR_COMMON_HP_CAP = b.comment("Tope FINAL relativo a vida nativa, incluye variante y dificultad.").defineInRange("commonHealthCap", 4.0, 1.0, 16.0);
        FAIR_ELITE_HP_CAP = b.defineInRange("eliteHealthCap", 3.0, 1.0, 16.0);
        FAIR_BOSS_HP_CAP = b.defineInRange("bossHealthCap", 2.0, 1.0, 8.0);
        FAIR_WEAK_HP_CAP = b.defineInRange("weakHealthCap", 2.0, 1.0, 8.0);
        FAIR_ARMOR_CAP = b.defineInRange("armorBonusCap", 6.0, 0.0, 30.0);
        FAIR_TOUGHNESS_CAP = b.defineInRange("toughnessBonusCap", 3.0, 0.0, 20.0);
        PROTECT_MIXED_GROUPS = b.comment("Limita resistencia adicional de comunes/debiles donde hay jugadores en etapa inicial, conservando estadisticas compartidas.").define("protectMixedGroups", true);
        // Ranged 1 to 4 while commonHealthCap is ranged 1 to 16, so only the relationship check
        // keeps it at or below the common cap.
        INTRO_HEALTH_CAP = b.defineInRange("introCommonHealthCap", 1.5, 1.0, 4.0);
        INTRO_ARMOR_CAP = b.defineInRange("introArmorBonusCap", 2.0, 0.0, 10.0);
        // An integer count from 1 to 500; no other key refers to it.
        RESCALE_BATCH = b.defineInRange("rescaleBatch", 50, 1, 500);
        VARIANT_LABELS = b.define("variantLabels", true);
        VARIANT_REWARDS = b.comment("XP extra solo para variantes naturales, no granjas ni invocados.").define("variantRewards", true);
        APOTH_COMPAT = b.define("apotheosisMarkers", true);
        HELL_COMPAT = b.define("hellmarkedAttachments", true);
        // These five lists use validId, so an entry that is not a parseable resource location
        // fails validation, unlike excludedMobs and weakMobs.
        BOSS_MOBS = b.defineListAllowEmpty("bossMobs", List.of("minecraft:ender_dragon", "minecraft:wither"), Config::validId);
        ELITE_MOBS = b.defineListAllowEmpty("eliteMobs", List.of(), Config::validId);
        // Tag entries are written without a leading '#', since validId parses them as plain
        // resource locations.
        BOSS_TAGS = b.defineListAllowEmpty("bossTags", List.of("c:bosses", "poweredmobs:bosses"), Config::validId);
        ELITE_TAGS = b.defineListAllowEmpty("eliteTags", List.of("poweredmobs:elites"), Config::validId);
        EXCLUDED_TAGS = b.comment("Exclusion completa para jefes con fases u otras entidades incompatibles.").defineListAllowEmpty("excludedTags", List.of("poweredmobs:no_scaling"), Config::validId);
        b.pop();

        // Must come after every define and after the last pop, because build() fixes the set of
        // keys and sections that the handles above belong to.
        SPEC = b.build();
    }
}
