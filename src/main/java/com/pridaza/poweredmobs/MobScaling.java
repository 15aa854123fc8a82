/*
 * Scales hostile mobs' max health, armor and toughness on the server from the local power and
 * difficulty around them. It records the result in the entity's persistent data so later passes
 * can tell whether the scaling is current. Spawn finalization tags spawner and summoned mobs.
 * Joining a level runs an immediate scale and, for hostile mobs not already at
 * ScalingState.VERSION, schedules a forced rescale in a tick-keyed queue that runDeferred drains
 * in batches. scaleEntity derives a category, a per-mob health variant and capped targets, skips
 * work when the stored targets already match, and otherwise swaps its attribute modifiers while
 * keeping the health fraction.
 */
package com.pridaza.poweredmobs;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

public class MobScaling {
    // ── Deferred rescale (batched + coalesced per entity) ──
    private static final TickDeadlineQueue<Runnable> DEFERRED = new TickDeadlineQueue<>();
    /**
     * One entry per entity UUID with a pending task, so repeated enqueues coalesce into one task.
     * The value says whether that task runs as a live recovery.
     */
    private static final Map<UUID, Boolean> QUEUED = new HashMap<>();
    /**
     * Both structures are cleared together. An orphaned QUEUED entry would make enqueue refuse
     * that entity, because enqueue only adds a task when putIfAbsent finds no entry.
     */
    static void clearDeferred() { DEFERRED.clear(); QUEUED.clear(); }
    static void runDeferred(long tick) {
        DEFERRED.drain(tick, Config.RESCALE_BATCH.get(), Runnable::run);
    }
    /**
     * Returns true only when a new task was added. Example: enqueue(e, 100, true) then enqueue(e,
     * 120, false) leaves one task due at tick 100, which runs with liveRecovery false because the
     * second call downgraded the flag. A later forced call never upgrades a non-forced entry.
     */
    static boolean enqueue(LivingEntity e, long tick, boolean forceLive) {
        if (QUEUED.putIfAbsent(e.getUUID(), forceLive) != null) {
            if (!forceLive) {
                QUEUED.put(e.getUUID(), false);
            }
            return false;
        }
        // The task holds the entity weakly so a pending task does not keep a discarded entity
        // alive. The UUID is captured separately so the QUEUED entry can still be removed after
        // the entity is gone.
        WeakReference<LivingEntity> ref = new WeakReference<>(e);
        UUID uuid = e.getUUID();
        DEFERRED.add(tick, () -> {
            // The entry is removed before the entity checks, so it is cleared even when the entity
            // no longer exists, and a later enqueue can schedule again.
            boolean liveRecovery = Boolean.TRUE.equals(QUEUED.remove(uuid));
            LivingEntity entity = ref.get();
            // Dead or removed entities are skipped. Live ones get a forced scale that bypasses the
            // already-current check.
            if (entity != null && entity.isAlive() && !entity.isRemoved())
                scaleEntity(entity, true, liveRecovery);
        });
        return true;
    }

    // IDs separados por atributo: addPermanent substitui por id.
    private static final ResourceLocation HP_ID =
            ResourceLocation.fromNamespaceAndPath("poweredmobs", "escala_vida");
    /**
     * OLD_FLAT_HP_ID is never added here. It is only removed and checked for, so any modifier
     * carrying it is stripped whenever the mob is rescaled or cleared.
     */
    private static final ResourceLocation ARMOR_ID =
            ResourceLocation.fromNamespaceAndPath("poweredmobs", "escala_resist");
    private static final ResourceLocation TOUGHNESS_ID =
            ResourceLocation.fromNamespaceAndPath("poweredmobs", "escala_toughness");
    private static final ResourceLocation OLD_FLAT_HP_ID =
            ResourceLocation.fromNamespaceAndPath("poweredmobs", "vida_base_plana");

    /**
     * APPLIED plus VER mark a mob as scaled at the current version. The STORED_ values feed the
     * convergence check and live recovery, and SNAPSHOT_DIFFICULTY feeds snapshotDifficulty.
     * clearScaling removes all of these keys.
     */
    private static final String APPLIED = "vesc_applied";
    private static final String VER = "vesc_version";
    private static final String STORED_MULT = "vesc_mult";
    private static final String STORED_ARMOR = "vesc_armor";
    private static final String STORED_TOUGHNESS = "vesc_toughness";
    private static final String STORED_HP_CAP = "vesc_hp_cap";
    private static final String SNAPSHOT_OFFENSE = "vesc_offense_snapshot";
    private static final String SNAPSHOT_DEFENSE = "vesc_defense_snapshot";
    private static final String SNAPSHOT_DIFFICULTY = "vesc_difficulty_snapshot";
    private static final String CATEGORY = "vesc_category";

    /**
     * clearScaling does not remove the variant keys, so a mob keeps its rolled variant across
     * clears and rescales.
     */
    private static final String VARIANT_HP = "vesc_variant_hp";
    private static final String VARIANT_KIND = "vesc_variant_kind";
    private record IndividualVariant(String kind, double healthMult) {}

    /**
     * FROM_SPAWNER is set in onFinalizeSpawn. HOSTILE_OBSERVED is set by markAggressor, and it
     * alone makes isHostile true for an otherwise non-hostile mob.
     */
    public static final String FROM_SPAWNER = "vesc_spawner";
    public static final String HOSTILE_OBSERVED = "vesc_hostile_observed";

    enum Category { WEAK, COMMON, ELITE, BOSS }

    @SubscribeEvent
    public void onFinalizeSpawn(FinalizeSpawnEvent event) {
        if (event.getSpawnType() == MobSpawnType.SPAWNER
                || event.getSpawnType() == MobSpawnType.TRIAL_SPAWNER) {
            event.getEntity().getPersistentData().putBoolean(FROM_SPAWNER, true);
        }
        if (event.getSpawnType() == MobSpawnType.MOB_SUMMONED
                || event.getSpawnType() == MobSpawnType.SPAWN_EGG
                || event.getSpawnType() == MobSpawnType.SPAWNER
                || event.getSpawnType() == MobSpawnType.TRIAL_SPAWNER) {
            event.getEntity().getPersistentData().putBoolean(
                    "vesc_no_bonus_reward", true);
        }
    }

    @SubscribeEvent
    public void onJoin(EntityJoinLevelEvent ev) {
        if (ev.getLevel().isClientSide()) return;
        if (!(ev.getEntity() instanceof LivingEntity e)) return;
        // Captured before scaleEntity, which sets the marker, so the deferred pass is scheduled
        // only for mobs that were not already scaled at the current ScalingState.VERSION.
        boolean current = e.getPersistentData().getBoolean(APPLIED)
                && e.getPersistentData().getInt(VER) == ScalingState.VERSION;
        // This non-forced pass returns early for a mob that is already current, so rejoining a
        // level does not recompute its targets.
        scaleEntity(e, false);
        if (e.getPersistentData().getBoolean(APPLIED))
            VariantPresentation.update(e);
        // Players are never queued, and only hostile mobs are. Example: server tick count 1000
        // with a configured delay of 40 gives a due tick of 1040.
        if (!(e instanceof Player) && !current && Config.DEFERRED_RESCALE.get()
                && ev.getLevel() instanceof ServerLevel sl) {
            MinecraftServer server = sl.getServer();
            int ticks = Config.DEFERRED_RESCALE_TICKS.get();
            if (isHostile(e)) {
                enqueue(e, (long) server.getTickCount() + ticks, false);
            }
        }
    }

    /**
     * The public entry point never runs as a live recovery, so stored targets never cap its
     * results.
     */
    public static boolean scaleEntity(LivingEntity e, boolean force) {
        return scaleEntity(e, force, false);
    }

    /**
     * Returns true when the entity changed, either by stripping scaling or by applying new
     * modifiers. Returns false on the client, when nothing was applied, when the mob is already
     * current, or when the computed targets have converged.
     */
    private static boolean scaleEntity(LivingEntity e,
                                       boolean force,
                                       boolean liveRecovery) {
        if (e.level().isClientSide()) return false;

        // A mob that is no longer hostile, for example one that has since been tamed or gained an
        // owner, has any earlier scaling and combat state stripped.
        if (!isHostile(e)) {
            boolean hadScaling = e.getPersistentData().getBoolean(APPLIED)
                    || hasOurModifiers(e);
            if (hadScaling) {
                clearScaling(e, true);
                CombatMechanics.clear(e);
                return true;
            }
            return false;
        }

        CompoundTag pd = e.getPersistentData();
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
        boolean excluded = isExcluded(e);
        boolean noScaleSpawner = pd.getBoolean(FROM_SPAWNER)
                && Config.SPAWNER_NO_SCALE.get();

        // CombatMechanics is cleared even when no scaling was present. The return value only
        // reports whether modifiers or markers were stripped.
        if (excluded || noScaleSpawner) {
            boolean hadScaling = pd.getBoolean(APPLIED) || hasOurModifiers(e);
            if (hadScaling) clearScaling(e, true);
            CombatMechanics.clear(e);
            return hadScaling;
        }
        // A mob already scaled at ScalingState.VERSION is left as it is unless the scale is forced.
        if (!force && pd.getBoolean(APPLIED)
                && pd.getInt(VER) == ScalingState.VERSION)
            return false;

        PowerScalingContext.LocalPower local =
                PowerScalingContext.at(e.level(), e.blockPosition());
        DifficultyTracker.LocalDifficulty difficulty =
                PowerScalingContext.difficulty(local, e.level(), e.blockPosition());
        Category cat = category(e, id);

        // --- Local power/difficulty -> capped target ----
        double off = Math.max(1.0, local.offense());
        double signal = Math.max(off, local.offenseSignal());
        double signalFloor = Config.MOB_OFFENSE_SIGNAL_FLOOR.get();
        double effectiveSignal = Math.max(off,
                1.0 + (signal - 1.0) * signalFloor);
        // Native health is read before any reapplication and excludes this class's own health
        // modifiers, so a rescale does not grow from its own earlier multiplier.
        double nativeHealth = nativeMaxHealth(e);
        IndividualVariant variant = individualVariant(
                e, cat, local.minimumProgress(), nativeHealth);

        // Each category has its own exponent and cap, and COMMON is the default branch. The cap is
        // then adjusted by signal and difficulty before the sublinear curve uses it.
        double exp;
        double cap;
        switch (cat) {
            case WEAK -> {
                exp = Config.WEAK_HP_EXPONENT.get();
                cap = Config.WEAK_HP_MAX_MULT.get();
            }
            case ELITE -> {
                exp = Config.ELITE_HP_EXPONENT.get();
                cap = Config.ELITE_HP_MAX_MULT.get();
            }
            case BOSS -> {
                exp = Config.BOSS_HP_EXPONENT.get();
                cap = Config.BOSS_HP_MAX_MULT.get();
            }
            default -> {
                exp = Config.COMMON_HP_EXPONENT.get();
                cap = Config.COMMON_HP_MAX_MULT.get();
            }
        }
        double difficultyHpCap = DynamicScaling.hpCap(
                cap, signal, difficulty.value(), cat);

        double hpBase = ScalingState.sublinear(
                effectiveSignal, exp, difficultyHpCap);
        double difficultyHp = DifficultyTracker.hpMultiplier(
                difficulty.value(), cat);
        // Tier 2 and above use the infernal factor and tier 1 uses the ultra factor. Tier 0 and
        // negative tiers leave both health and defense unchanged.
        int hmTier = HellmarkedCompat.infernalTier(e);
        double hellmarked = (hmTier >= 2)
                ? Config.HELLMARKED_INFERNAL_FACTOR.get()
                : (hmTier == 1) ? Config.HELLMARKED_ULTRA_FACTOR.get() : 1.0;
        double fairCap = switch (cat) {
            case WEAK -> Config.FAIR_WEAK_HP_CAP.get();
            case COMMON -> Config.FAIR_COMMON_HP_CAP.get();
            case ELITE -> Config.FAIR_ELITE_HP_CAP.get();
            case BOSS -> Config.FAIR_BOSS_HP_CAP.get();
        };
        // For WEAK and COMMON mobs, with mixed-group protection on, the health cap and later the
        // armor cap are tightened through introductoryCap using the area's minimum progress.
        boolean introProtected = Config.PROTECT_MIXED_GROUPS.get()
                && (cat == Category.COMMON || cat == Category.WEAK);
        if (introProtected) {
            fairCap = MobResistancePolicy.introductoryCap(
                    fairCap, Config.INTRO_HEALTH_CAP.get(),
                    local.minimumProgress(), Config.INTRO_END.get());
        }
        double hpMult = MobResistancePolicy.health(
                hpBase, difficultyHp, variant.healthMult(),
                hellmarked, fairCap);

        double armorScaled = 0.0;
        // Raw armor is (effectiveSignal^exponent − 1) × scale, floored at 0. Example: signal 2.0,
        // exponent 0.5, ARMOR_SCALE 10 and armorScale 1 give (1.414 − 1) × 10 ≈ 4.14. That value
        // is capped first, then the WEAK ×0.45 or BOSS ×0.85 factor applies.
        if (Config.ARMOR_SCALING_ENABLED.get()) {
            double raw = Math.max(0.0,
                    (Math.pow(effectiveSignal,
                            Config.ARMOR_EXPONENT.get()) - 1.0)
                            * (Config.ARMOR_SCALE.get()
                            * DynamicScaling.armorScale(difficulty.value())));
            armorScaled = Math.min(DynamicScaling.armorCap(
                    Config.ARMOR_MAX_BONUS.get(), signal,
                    difficulty.value(), cat), raw);
            if (cat == Category.WEAK) armorScaled *= 0.45;
            if (cat == Category.BOSS) armorScaled *= 0.85;
        }

        double defense = armorScaled
                + DifficultyTracker.armorBonus(difficulty.value(), cat);
        // Variance scales defense too, clamped to [0.7, 1.45] so a rare
        // hardened mob is not over-armored.
        double mixedVarianceArmor = Math.max(0.7,
                Math.min(1.45, Math.sqrt(variant.healthMult())));
        defense *= mixedVarianceArmor * hellmarked;
        double armorAbsoluteCap = Config.DYNAMIC_ARMOR_ABS_MAX.get();
        double armorCap = Config.FAIR_ARMOR_CAP.get();
        if (introProtected) {
            armorCap = MobResistancePolicy.introductoryCap(
                    armorCap, Config.INTRO_ARMOR_CAP.get(),
                    local.minimumProgress(), Config.INTRO_END.get());
        }
        double armor = MobResistancePolicy.armor(
                defense, armorAbsoluteCap, armorCap);
        // Toughness comes from the already-capped armor times a per-category ratio, then passes
        // through its own absolute and fair caps.
        double toughness = MobResistancePolicy.armor(
                armor * DynamicScaling.toughnessRatio(cat),
                Config.ARMOR_TOUGHNESS_ABS_MAX.get(),
                Config.FAIR_TOUGHNESS_CAP.get());

        // A live-recovery pass cannot raise armor or toughness above the values already stored.
        // Health goes through MobResistancePolicy.recovery with the stored multiplier instead.
        if (liveRecovery && pd.getBoolean(APPLIED)) {
            hpMult = MobResistancePolicy.recovery(hpMult, pd.getDouble(STORED_MULT));
            armor = Math.min(armor, pd.getDouble(STORED_ARMOR));
            toughness = Math.min(
                    toughness, pd.getDouble(STORED_TOUGHNESS));
        }

        // --- Guard de convergência: já está aplicado com o mesmo alvo? -> não-op ---
        boolean wasApplied = pd.getBoolean(APPLIED);
        int oldVersion = pd.getInt(VER);
        VariantPresentation.update(e);
        // Each comparison uses a 1e-6 tolerance. fairCap is included, so a change to the cap alone
        // forces a reapply. The presentation update above still runs when the mob has converged.
        boolean converged = wasApplied
                && oldVersion == ScalingState.VERSION
                && Math.abs(pd.getDouble(STORED_MULT) - hpMult) < 1e-6
                && Math.abs(pd.getDouble(STORED_ARMOR) - armor) < 1e-6
                && Math.abs(pd.getDouble(STORED_TOUGHNESS) - toughness) < 1e-6
                && Math.abs(pd.getDouble(STORED_HP_CAP) - fairCap) < 1e-6;
        if (converged) return false;

        // --- Aplica modificadores com fração de vida preservada --------------
        double oldMax = Math.max(1.0, e.getMaxHealth());
        // Example: 15 health of max 20 gives a fraction of 0.75. That fraction and the new max go
        // to ScalingState.preservedHealth after the modifiers change.
        double frac = Math.max(0.0, Math.min(1.0, e.getHealth() / oldMax));

        // Every modifier is removed first because the apply helpers skip zero armor and unit
        // multipliers. Otherwise a stale modifier would survive when a target drops to nothing.
        removeModifier(e.getAttribute(Attributes.MAX_HEALTH), HP_ID);
        removeModifier(e.getAttribute(Attributes.MAX_HEALTH), OLD_FLAT_HP_ID);
        removeModifier(e.getAttribute(Attributes.ARMOR), ARMOR_ID);
        removeModifier(e.getAttribute(Attributes.ARMOR_TOUGHNESS), TOUGHNESS_ID);

        applyMultiplier(e.getAttribute(Attributes.MAX_HEALTH), HP_ID, hpMult);
        applyFlat(e.getAttribute(Attributes.ARMOR), ARMOR_ID, armor);
        applyFlat(e.getAttribute(Attributes.ARMOR_TOUGHNESS), TOUGHNESS_ID, toughness);

        e.setHealth((float) ScalingState.preservedHealth(Math.max(1.0, e.getMaxHealth()), frac));

        // These keys are written only after the modifiers succeed. They are what the early return
        // and the convergence guard compare against on the next pass.
        pd.putBoolean(APPLIED, true);
        pd.putInt(VER, ScalingState.VERSION);
        pd.putDouble(STORED_MULT, hpMult);
        pd.putDouble(STORED_ARMOR, armor);
        pd.putDouble(STORED_TOUGHNESS, toughness);
        pd.putDouble(STORED_HP_CAP, fairCap);
        pd.putDouble(SNAPSHOT_OFFENSE, local.offense());
        pd.putDouble(SNAPSHOT_DEFENSE, local.defense());
        pd.putDouble(SNAPSHOT_DIFFICULTY, difficulty.value());
        pd.putString(CATEGORY, cat.name());
        VariantPresentation.update(e);

        // Logging is rate-limited through DiagnosticLimiter keyed on the level's game time.
        if (Config.VERBOSE_LOGGING.get()
                && DiagnosticLimiter.allow(e.level().getGameTime())) {
            PoweredMobs.LOGGER.info(
                    "[PoweredMobs] {} cat={} variant={} vHP=x{} localOff=x{} signal=x{} diff={} hp=x{} hpCap=x{} armor=+{} tough=+{} players={}",
                    id, cat, variant.kind(), fmt(variant.healthMult()),
                    fmt(local.offense()), fmt(signal), fmt(difficulty.value()),
                    fmt(hpMult), fmt(fairCap), fmt(armor), fmt(toughness),
                    local.players());
        }
        return true;
    }

    /**
     * Uses the same fraction-preserving order as scaleEntity: the fraction is read before removal
     * and applied to the new max. With preserveHealth false, current health is left as it is.
     */
    public static void clearScaling(LivingEntity e, boolean preserveHealth) {
        double oldMax = Math.max(1.0, e.getMaxHealth());
        double frac = Math.max(0.0, Math.min(1.0, e.getHealth() / oldMax));

        removeModifier(e.getAttribute(Attributes.MAX_HEALTH), HP_ID);
        removeModifier(e.getAttribute(Attributes.MAX_HEALTH), OLD_FLAT_HP_ID);
        removeModifier(e.getAttribute(Attributes.ARMOR), ARMOR_ID);
        removeModifier(e.getAttribute(Attributes.ARMOR_TOUGHNESS), TOUGHNESS_ID);

        if (preserveHealth) {
            e.setHealth(
                    (float) ScalingState.preservedHealth(e.getMaxHealth(), frac));
        }

        CompoundTag pd = e.getPersistentData();
        pd.remove(APPLIED);
        pd.remove(VER);
        pd.remove(STORED_MULT);
        pd.remove(STORED_ARMOR);
        pd.remove(STORED_TOUGHNESS);
        pd.remove(STORED_HP_CAP);
        pd.remove(SNAPSHOT_OFFENSE);
        pd.remove(SNAPSHOT_DEFENSE);
        pd.remove(SNAPSHOT_DIFFICULTY);
        pd.remove(CATEGORY);
        VariantPresentation.clear(e);
    }

    /**
     * Tamed and owned checks come before any hostility test, so an owned monster is never hostile.
     * Any one of the listed signals is enough, including the HOSTILE_OBSERVED flag.
     */
    public static boolean isHostile(LivingEntity e) {
        if (e == null || e instanceof Player) return false; // DEFESA: nunca escala player
        if (e instanceof TamableAnimal t && t.isTame()) return false;
        if (e instanceof OwnableEntity o && o.getOwnerUUID() != null) return false;
        return e instanceof Enemy
                || e.getType().getCategory() == MobCategory.MONSTER
                || ApothCompat.isInvader(e)
                || ApothCompat.isElite(e)
                || HellmarkedCompat.infernalTier(e) >= 0
                || HellmarkedCompat.isBoss(e)
                || e.getPersistentData().getBoolean(HOSTILE_OBSERVED);
    }

    /**
     * A mob is excluded if its registry id is listed or its type carries any configured tag.
     */
    public static boolean isExcluded(LivingEntity e) {
        if (e == null) return false;
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
        return Config.EXCLUDED_MOBS.get().contains(id.toString())
                || hasAnyTag(e, Config.EXCLUDED_TAGS.get());
    }

    /**
     * Hostility is ignored here. The check only rejects excluded mobs and, when SPAWNER_NO_SCALE
     * is on, spawner mobs.
     */
    public static boolean affectsCombat(LivingEntity e) {
        return e != null
                && !isExcluded(e)
                && !(Config.SPAWNER_NO_SCALE.get()
                && e.getPersistentData().getBoolean(FROM_SPAWNER));
    }

    /**
     * Acts only on valid aggressors that combat scaling covers and that are not already hostile.
     * The flag makes isHostile true, so the forced scale that follows applies full scaling.
     */
    public static void markAggressor(LivingEntity e) {
        if (!HostileSourceResolver.validHostileAggressor(e)) return;
        if (!affectsCombat(e)) return;
        if (isHostile(e)) return;
        e.getPersistentData().putBoolean(HOSTILE_OBSERVED, true);
        if (!e.level().isClientSide()) scaleEntity(e, true);
    }

    /**
     * Prefers the clamped difficulty stored at the last scaling, and falls back to the live
     * difficulty at the mob's position.
     */
    public static double snapshotDifficulty(LivingEntity e) {
        CompoundTag pd = e.getPersistentData();
        if (pd.contains(SNAPSHOT_DIFFICULTY)) {
            return DifficultyTracker.clamp(pd.getDouble(SNAPSHOT_DIFFICULTY));
        }
        return DifficultyTracker.at(e.level(), e.blockPosition()).value();
    }

    static Category category(LivingEntity e) {
        return category(e, BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()));
    }

    /**
     * Checks run in precedence order, so a listed boss that is also an Apotheosis elite is BOSS.
     * WEAK applies only by id list, never by tag.
     */
    private static Category category(LivingEntity e, ResourceLocation id) {
        if (Config.BOSS_MOBS.get().contains(id.toString())
                || hasAnyTag(e, Config.BOSS_TAGS.get())) return Category.BOSS;
        if (ApothCompat.isInvader(e)) return Category.BOSS;
        if (HellmarkedCompat.isBoss(e)) return Category.BOSS;
        if (ApothCompat.isElite(e)) return Category.ELITE;
        if (HellmarkedCompat.infernalTier(e) >= 0) return Category.ELITE;
        if (Config.ELITE_MOBS.get().contains(id.toString())
                || hasAnyTag(e, Config.ELITE_TAGS.get())) return Category.ELITE;
        if (Config.WEAK_MOBS.get().contains(id.toString())) return Category.WEAK;
        return Category.COMMON;
    }

    /** Cosmetic/observability name for the mob's individual-variance outcome. */
    public static String variantKind(LivingEntity e) {
        String kind = e.getPersistentData().getString(VARIANT_KIND);
        return kind == null || kind.isBlank() ? "STANDARD" : kind;
    }

    /** The persisted individual health multiplier. 1.0 = no variation. */
    public static double variantHealthMult(LivingEntity e) {
        // A missing key reads as 0 and becomes 1.0, as do non-finite or non-positive values.
        double stored = e.getPersistentData().getDouble(VARIANT_HP);
        return stored > 0.0 && Double.isFinite(stored) ? stored : 1.0;
    }

    private static double nativeMaxHealth(LivingEntity e) {
        AttributeInstance health = e.getAttribute(Attributes.MAX_HEALTH);
        if (health == null) return Math.max(1.0F, e.getMaxHealth());
        // The throwaway instance copies the base value and every modifier except this class's own
        // health ids. Its value is the health other sources give. Its no-op callback keeps the
        // probe from notifying anything.
        AttributeInstance probe = new AttributeInstance(
                health.getAttribute(), ignored -> {});
        probe.setBaseValue(health.getBaseValue());
        for (AttributeModifier modifier : health.getModifiers()) {
            if (!modifier.id().equals(HP_ID)
                    && !modifier.id().equals(OLD_FLAT_HP_ID)) {
                probe.addTransientModifier(modifier);
            }
        }
        return Math.max(1.0, probe.getValue());
    }

    private static IndividualVariant individualVariant(LivingEntity e,
                                                       Category cat,
                                                       double progress,
                                                       double nativeHealth) {
        CompoundTag data = e.getPersistentData();
        // Non-COMMON mobs, or any mob with variance disabled, get 1.0 and STANDARD written over
        // any earlier roll.
        if (!Config.INDIVIDUAL_VARIANCE_ENABLED.get() || cat != Category.COMMON) {
            data.putDouble(VARIANT_HP, 1.0);
            data.putString(VARIANT_KIND, "STANDARD");
            return new IndividualVariant("STANDARD", 1.0);
        }
        int schema = 260;
        // A stored roll is reused only when the schema tag matches and the value is positive and
        // finite; otherwise the mob is rolled again.
        if (data.contains(VARIANT_HP)
                && data.getInt("vesc_variant_schema") == schema) {
            double stored = data.getDouble(VARIANT_HP);
            String storedKind = data.getString(VARIANT_KIND);
            if (stored > 0.0 && Double.isFinite(stored)) {
                return new IndividualVariant(
                        storedKind == null || storedKind.isBlank()
                                ? "STANDARD" : storedKind,
                        stored);
            }
        }

        double pressure = DifficultyTracker.pressure(progress);
        double fragile = lerp(
                Config.VARIANCE_FRAGILE_CHANCE_LOW.get(),
                Config.VARIANCE_FRAGILE_CHANCE_HIGH.get(), pressure);
        double tough = lerp(
                Config.VARIANCE_TOUGH_CHANCE_LOW.get(),
                Config.VARIANCE_TOUGH_CHANCE_HIGH.get(), pressure);
        double hardened = lerp(
                Config.VARIANCE_HARDENED_CHANCE_LOW.get(),
                Config.VARIANCE_HARDENED_CHANCE_HIGH.get(), pressure);
        // Chances are interpolated by pressure. Tough and hardened chances are further scaled by
        // their unlock factor from progress.
        tough *= FairCombatPolicy.unlock(progress,
                Config.TOUGH_UNLOCK.get(), Config.VARIANT_FULL_PROGRESS.get());
        hardened *= FairCombatPolicy.unlock(progress,
                Config.HARDENED_UNLOCK.get(), Config.VARIANT_FULL_PROGRESS.get());
        double totalAbnormal = fragile + tough + hardened;
        // The abnormal chances together are capped at 0.95. Example: 0.5 + 0.4 + 0.3 = 1.2 gives a
        // factor of about 0.792, so the chances become 0.396, 0.317 and 0.238.
        if (totalAbnormal > .95) {
            double factor = .95 / totalAbnormal;
            fragile *= factor;
            tough *= factor;
            hardened *= factor;
        }

        // The seed comes only from the UUID and a fixed constant, so rerolling the same mob with
        // the same chances gives the same kind and value.
        long seed = e.getUUID().getMostSignificantBits()
                ^ Long.rotateLeft(e.getUUID().getLeastSignificantBits(), 23)
                ^ 0x504f57455245444cL;
        Random rng = new Random(seed);
        double roll = rng.nextDouble();
        String kind;
        double rolled;
        // The roll bands are stacked fragile, hardened, tough, then standard.
        if (roll < fragile) {
            kind = "FRAGILE";
            rolled = range(rng, Config.VARIANCE_FRAGILE_MIN.get(),
                    Config.VARIANCE_FRAGILE_MAX.get());
        } else if (roll < fragile + hardened) {
            kind = "HARDENED";
            rolled = range(rng, Config.VARIANCE_HARDENED_MIN.get(),
                    Config.VARIANCE_HARDENED_MAX.get());
        } else if (roll < fragile + hardened + tough) {
            kind = "TOUGH";
            rolled = range(rng, Config.VARIANCE_TOUGH_MIN.get(),
                    Config.VARIANCE_TOUGH_MAX.get());
        } else {
            kind = "STANDARD";
            rolled = range(rng, Config.VARIANCE_NORMAL_MIN.get(),
                    Config.VARIANCE_NORMAL_MAX.get());
        }

        double fullVanilla = Config.VARIANCE_FULL_NATIVE_HP.get();
        double noneVanilla = Config.VARIANCE_NONE_NATIVE_HP.get();
        // nativeScale is 1 at or below fullVanilla and falls linearly to 0 at noneVanilla, with
        // the span at least 1. Example: full 20, none 100, native 60 gives 1 − 40/80 = 0.5, so a
        // rolled 1.4 becomes 1.2.
        double nativeScale = Math.max(0.0, Math.min(1.0,
                1.0 - (nativeHealth - fullVanilla)
                        / (Math.max(fullVanilla + 1.0, noneVanilla) - fullVanilla)));
        double hp = 1.0 + (rolled - 1.0) * nativeScale;
        // When almost no variance survives, the kind reads STANDARD even though hp may still
        // differ slightly from 1.0.
        if (nativeScale <= .05) kind = "STANDARD";

        data.putDouble(VARIANT_HP, hp);
        data.putString(VARIANT_KIND, kind);
        data.putInt("vesc_variant_schema", schema);
        return new IndividualVariant(kind, hp);
    }

    /**
     * Progress is clamped to [0, 1], so results stay between low and high.
     */
    private static double lerp(double low, double high, double progress) {
        return low + (high - low)
                * Math.max(0.0, Math.min(1.0, progress));
    }

    /**
     * The bounds may come in either order; the value is drawn uniformly between them.
     */
    private static double range(Random rng, double a, double b) {
        double low = Math.min(a, b);
        return low + (Math.max(a, b) - low) * rng.nextDouble();
    }
    /**
     * Entries that fail to parse as a resource location are skipped instead of throwing.
     */
    private static boolean hasAnyTag(LivingEntity e, List<? extends String> tags) {
        for (String s : tags) {
            ResourceLocation rl = ResourceLocation.tryParse(s);
            if (rl != null && e.getType().is(
                    TagKey.create(Registries.ENTITY_TYPE, rl)))
                return true;
        }
        return false;
    }
    private static boolean hasOurModifiers(LivingEntity e) {
        AttributeInstance hp = e.getAttribute(Attributes.MAX_HEALTH);
        AttributeInstance ar = e.getAttribute(Attributes.ARMOR);
        AttributeInstance at = e.getAttribute(Attributes.ARMOR_TOUGHNESS);
        return (hp != null && (hp.getModifier(HP_ID) != null
                || hp.getModifier(OLD_FLAT_HP_ID) != null))
                || (ar != null && ar.getModifier(ARMOR_ID) != null)
                || (at != null && at.getModifier(TOUGHNESS_ID) != null);
    }

    private static void applyFlat(AttributeInstance attr, ResourceLocation id, double value) {
        if (attr == null || value <= 0.0) return;
        attr.addPermanentModifier(
                new AttributeModifier(id, value, AttributeModifier.Operation.ADD_VALUE));
    }

    /**
     * ADD_MULTIPLIED_TOTAL with mult − 1 scales the total by mult. Example: 1.8 is stored as 0.8.
     * Non-finite, non-positive and near-1 values add nothing.
     */
    private static void applyMultiplier(AttributeInstance attr, ResourceLocation id, double mult) {
        if (attr == null || !Double.isFinite(mult) || mult <= 0.0
                || Math.abs(mult - 1.0) < 1.0e-9) return;
        double safe = Math.max(0.1D, mult);
        attr.addPermanentModifier(new AttributeModifier(
                id, safe - 1.0D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    /**
     * Missing attributes are ignored.
     */
    private static void removeModifier(AttributeInstance attr, ResourceLocation id) {
        if (attr != null) attr.removeModifier(id);
    }

    /**
     * Two decimals, formatted in the default locale.
     */
    private static String fmt(double v) { return String.format("%.2f", v); }
}
