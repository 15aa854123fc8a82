/*
 * Registers the operator-only "poweredmobs" command tree. It lets operators read and change
 * numeric scaling settings while the server runs, view player power profiles, inspect the mob they
 * are looking at, and change their own personal difficulty. Every option lookup goes through
 * options(), so listing, reading, setting and tab completion all see the same filtered set of
 * names. Changes that affect scaling (set, reload and the difficulty writes) finish by calling
 * rescaleLoaded, which clears cached local power and queues every loaded hostile mob for the next
 * tick. Setting a value writes it, checks its range and cross-field relationships, then saves, and
 * returns to the previous value if any step fails.
 */
package com.pridaza.poweredmobs;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds only static members, and its private constructor blocks instantiation, so register is the
 * only entry point the server needs.
 */
public final class PoweredMobsCommand {
    /**
     * Builds a new map from command-facing names to live config handles on every call, so writes
     * through a handle change the running config directly. LinkedHashMap keeps insertion order,
     * which is the order list prints. Entries that Config.isInactive reports are removed at the
     * end, so those names drop out of suggestions and become unknown to get and set.
     */
    private static Map<String, ModConfigSpec.DoubleValue> options() {
        Map<String, ModConfigSpec.DoubleValue> options = new LinkedHashMap<>();
        options.put("introEnd", Config.INTRO_END);
        options.put("worldAllowance", Config.PERSONAL_WORLD_ALLOWANCE);
        options.put("damageCap", Config.FAIR_DAMAGE_CAP);
        options.put("toughUnlock", Config.TOUGH_UNLOCK);
        options.put("hardenedUnlock", Config.HARDENED_UNLOCK);
        options.put("variantFullProgress", Config.VARIANT_FULL_PROGRESS);
        options.put("commonHealthCap", Config.FAIR_COMMON_HP_CAP);
        options.put("eliteHealthCap", Config.FAIR_ELITE_HP_CAP);
        options.put("bossHealthCap", Config.FAIR_BOSS_HP_CAP);
        options.put("weakHealthCap", Config.FAIR_WEAK_HP_CAP);
        options.put("armorBonusCap", Config.FAIR_ARMOR_CAP);
        options.put("toughnessBonusCap", Config.FAIR_TOUGHNESS_CAP);
        options.put("introCommonHealthCap", Config.INTRO_HEALTH_CAP);
        options.put("introArmorBonusCap", Config.INTRO_ARMOR_CAP);
        options.put("baseHealth", Config.BASE_HEALTH);
        options.put("baseHitDamage", Config.BASE_HIT_DAMAGE);
        options.put("baseDps", Config.BASE_DPS);
        options.put("dpsWeight", Config.OFFENSE_DPS_WEIGHT);
        options.put("burstWeight", Config.OFFENSE_BURST_WEIGHT);
        options.put("historyFloor", Config.HISTORY_FLOOR);
        options.put("maxObservedPower", Config.MAX_OBSERVED_POWER);
        options.put("maxObservedMitigation", Config.DEFENSE_MAX_MITIGATION);
        options.put("minDefenseSampleDamage", Config.DEFENSE_MIN_SAMPLE_DAMAGE);
        options.put("offenseUpHalfLife", Config.OFFENSE_UP_HALF_LIFE_SECONDS);
        options.put("offenseDownHalfLife", Config.OFFENSE_DOWN_HALF_LIFE_SECONDS);
        options.put("defenseUpHalfLife", Config.DEFENSE_UP_HALF_LIFE_SECONDS);
        options.put("defenseDownHalfLife", Config.DEFENSE_DOWN_HALF_LIFE_SECONDS);
        options.put("localRadius", Config.LOCAL_RADIUS);
        options.put("localVerticalRadius", Config.LOCAL_VERTICAL_RADIUS);
        options.put("localMeanWeight", Config.LOCAL_MEAN_WEIGHT);
        options.put("localMaxWeight", Config.LOCAL_MAX_WEIGHT);

        // Entries from here on use the same name-to-handle pattern; a new setting becomes
        // reachable from the command as soon as it is added to this map.
        options.put("diffInitial", Config.DIFF_INITIAL);
        options.put("diffMin", Config.DIFF_MIN);
        options.put("diffMax", Config.DIFF_MAX);
        options.put("diffPerCommonKill", Config.DIFF_COMMON_KILL);
        options.put("diffPerEliteKill", Config.DIFF_ELITE_KILL);
        options.put("diffPerBossKill", Config.DIFF_BOSS_KILL);
        options.put("diffPerApothBossKill", Config.DIFF_APOTH_BOSS_KILL);
        options.put("diffOnDeath", Config.DIFF_DEATH);
        options.put("diffDepthMax", Config.DIFF_DEPTH_MAX);
        options.put("diffDistanceMax", Config.DIFF_DISTANCE_MAX);
        options.put("diffDistanceFullAt", Config.DIFF_DISTANCE_FULL_AT);
        options.put("diffNetherBonus", Config.DIFF_NETHER_BONUS);
        options.put("diffEndBonus", Config.DIFF_END_BONUS);
        options.put("diffCurveExponent", Config.DIFF_CURVE_EXPONENT);

        options.put("diffCommonDamageMax", Config.DIFF_COMMON_DAMAGE_MAX);
        options.put("diffEliteDamageMax", Config.DIFF_ELITE_DAMAGE_MAX);
        options.put("diffBossDamageMax", Config.DIFF_BOSS_DAMAGE_MAX);
        options.put("diffApothBossDamageMax", Config.DIFF_APOTH_DAMAGE_MAX);
        options.put("diffThreatMinWeight", Config.DIFF_ATTACK_THREAT_MIN_WEIGHT);
        options.put("diffBypassThreatMinWeight", Config.DIFF_BYPASS_THREAT_MIN_WEIGHT);
        options.put("diffCommonHpMax", Config.DIFF_COMMON_HP_MAX);
        options.put("diffEliteHpMax", Config.DIFF_ELITE_HP_MAX);
        options.put("diffBossHpMax", Config.DIFF_BOSS_HP_MAX);
        options.put("diffWeakHpMax", Config.DIFF_WEAK_HP_MAX);
        options.put("diffCommonArmorMax", Config.DIFF_COMMON_ARMOR_MAX);
        options.put("diffEliteArmorMax", Config.DIFF_ELITE_ARMOR_MAX);
        options.put("diffBossArmorMax", Config.DIFF_BOSS_ARMOR_MAX);
        options.put("offenseSignalFloor", Config.MOB_OFFENSE_SIGNAL_FLOOR);
        options.put("commonHpExponent", Config.COMMON_HP_EXPONENT);
        options.put("eliteHpExponent", Config.ELITE_HP_EXPONENT);
        options.put("bossHpExponent", Config.BOSS_HP_EXPONENT);
        options.put("weakHpExponent", Config.WEAK_HP_EXPONENT);
        options.put("commonHpMax", Config.COMMON_HP_MAX_MULT);
        options.put("eliteHpMax", Config.ELITE_HP_MAX_MULT);
        options.put("bossHpMax", Config.BOSS_HP_MAX_MULT);
        options.put("weakHpMax", Config.WEAK_HP_MAX_MULT);
        options.put("armorExponent", Config.ARMOR_EXPONENT);
        options.put("armorScale", Config.ARMOR_SCALE);
        options.put("armorMaxBonus", Config.ARMOR_MAX_BONUS);

        options.put("dynamicHpCapPerDoubling", Config.DYNAMIC_HP_CAP_PER_DOUBLING);
        options.put("dynamicHpAbsWeak", Config.DYNAMIC_HP_ABS_WEAK);
        options.put("dynamicHpAbsCommon", Config.DYNAMIC_HP_ABS_COMMON);
        options.put("dynamicHpAbsElite", Config.DYNAMIC_HP_ABS_ELITE);
        options.put("dynamicHpAbsBoss", Config.DYNAMIC_HP_ABS_BOSS);
        options.put("dynamicArmorDifficultyScale", Config.DYNAMIC_ARMOR_DIFFICULTY_SCALE);
        options.put("dynamicArmorCapPerDoubling", Config.DYNAMIC_ARMOR_CAP_PER_DOUBLING);
        options.put("dynamicArmorAbsMax", Config.DYNAMIC_ARMOR_ABS_MAX);
        options.put("armorToughnessRatio", Config.ARMOR_TOUGHNESS_RATIO);
        options.put("armorToughnessAbsMax", Config.ARMOR_TOUGHNESS_ABS_MAX);
        options.put("hellmarkedUltraFactor", Config.HELLMARKED_ULTRA_FACTOR);
        options.put("hellmarkedInfernalFactor", Config.HELLMARKED_INFERNAL_FACTOR);

        options.put("varianceFragileChanceLow", Config.VARIANCE_FRAGILE_CHANCE_LOW);
        options.put("varianceFragileChanceHigh", Config.VARIANCE_FRAGILE_CHANCE_HIGH);
        options.put("varianceToughChanceLow", Config.VARIANCE_TOUGH_CHANCE_LOW);
        options.put("varianceToughChanceHigh", Config.VARIANCE_TOUGH_CHANCE_HIGH);
        options.put("varianceHardenedChanceLow", Config.VARIANCE_HARDENED_CHANCE_LOW);
        options.put("varianceHardenedChanceHigh", Config.VARIANCE_HARDENED_CHANCE_HIGH);
        options.put("varianceFragileMin", Config.VARIANCE_FRAGILE_MIN);
        options.put("varianceFragileMax", Config.VARIANCE_FRAGILE_MAX);
        options.put("varianceNormalMin", Config.VARIANCE_NORMAL_MIN);
        options.put("varianceNormalMax", Config.VARIANCE_NORMAL_MAX);
        options.put("varianceToughMin", Config.VARIANCE_TOUGH_MIN);
        options.put("varianceToughMax", Config.VARIANCE_TOUGH_MAX);
        options.put("varianceHardenedMin", Config.VARIANCE_HARDENED_MIN);
        options.put("varianceHardenedMax", Config.VARIANCE_HARDENED_MAX);
        options.put("varianceFullNativeHp", Config.VARIANCE_FULL_NATIVE_HP);
        options.put("varianceNoNativeHp", Config.VARIANCE_NONE_NATIVE_HP);

        options.put("mobDamageHealthExponent", Config.PLAYER_DMG_HEALTH_EXPONENT);
        options.put("mobDamageMitigationMaxBonus", Config.PLAYER_DMG_MITIGATION_MAX_BONUS);
        options.put("mobDamageMitigationCurve", Config.PLAYER_DMG_MITIGATION_CURVE);
        options.put("mobDamageThreatFullFraction", Config.PLAYER_DMG_THREAT_FULL_FRACTION);
        options.put("mobDamageThreatFalloff", Config.PLAYER_DMG_THREAT_FALLOFF);
        options.put("mobDamageThreatMinWeight", Config.PLAYER_DMG_THREAT_MIN_WEIGHT);
        options.put("mobDamageMax", Config.PLAYER_DMG_MAX_MULT);
        options.put("mobDamageEliteFactor", Config.PLAYER_DMG_ELITE_FACTOR);
        options.put("mobDamageBossFactor", Config.PLAYER_DMG_BOSS_FACTOR);
        options.put("mobDamageApothEliteFactor", Config.PLAYER_DMG_APOTH_ELITE_FACTOR);
        options.put("mobDamageApothBossFactor", Config.PLAYER_DMG_APOTH_BOSS_FACTOR);
        options.put("mobDamageBypassFactor", Config.PLAYER_DMG_BYPASS_FACTOR);
        options.put("mobDamageSoftPct", Config.PLAYER_DMG_SOFT_PCT);
        options.put("mobDamageSoftFactor", Config.PLAYER_DMG_SOFT_FACTOR);

        options.put("lethalityMediumThreat", Config.LETHALITY_MEDIUM_THREAT);
        options.put("lethalityHighThreat", Config.LETHALITY_HIGH_THREAT);
        options.put("lethalityExtremeThreat", Config.LETHALITY_EXTREME_THREAT);
        options.put("lethalityLowMin", Config.LETHALITY_LOW_MIN);
        options.put("lethalityLowMax", Config.LETHALITY_LOW_MAX);
        options.put("lethalityMediumMin", Config.LETHALITY_MEDIUM_MIN);
        options.put("lethalityMediumMax", Config.LETHALITY_MEDIUM_MAX);
        options.put("lethalityHighMin", Config.LETHALITY_HIGH_MIN);
        options.put("lethalityHighMax", Config.LETHALITY_HIGH_MAX);
        options.put("lethalityExtremeMin", Config.LETHALITY_EXTREME_MIN);
        options.put("lethalityExtremeMax", Config.LETHALITY_EXTREME_MAX);
        options.put("lethalityEliteMin", Config.LETHALITY_ELITE_MIN);
        options.put("lethalityEliteMax", Config.LETHALITY_ELITE_MAX);
        options.put("lethalityBossMin", Config.LETHALITY_BOSS_MIN);
        options.put("lethalityBossMax", Config.LETHALITY_BOSS_MAX);
        options.put("lethalityApothEliteMin", Config.LETHALITY_APOTH_ELITE_MIN);
        options.put("lethalityApothEliteMax", Config.LETHALITY_APOTH_ELITE_MAX);
        options.put("lethalityApothBossMin", Config.LETHALITY_APOTH_BOSS_MIN);
        options.put("lethalityApothBossMax", Config.LETHALITY_APOTH_BOSS_MAX);
        options.put("lethalityPressureMax", Config.LETHALITY_PRESSURE_MAX_MULT);
        options.put("lethalityBootstrapMax", Config.LETHALITY_BOOTSTRAP_MAX_MULT);
        options.put("lethalityTotalMax", Config.LETHALITY_TOTAL_MAX_MULT);
        options.put("lethalityDynamicCapAbsoluteMax", Config.LETHALITY_DYNAMIC_CAP_ABSOLUTE_MAX);
        options.put("lethalityPressureUp", Config.LETHALITY_PRESSURE_UP_ALPHA);
        options.put("lethalityPressureDown", Config.LETHALITY_PRESSURE_DOWN_ALPHA);

        options.put("novicePowerThreshold", Config.NOVICE_POWER_THRESHOLD);
        options.put("noviceFullHealthThreshold", Config.NOVICE_FULL_HEALTH_THRESHOLD);
        options.put("noviceDamageCapLow", Config.NOVICE_DAMAGE_CAP_LOW);
        options.put("noviceDamageCapHigh", Config.NOVICE_DAMAGE_CAP_HIGH);
        options.put("hellmarkedUltraDamageFactor", Config.HELLMARKED_ULTRA_DAMAGE_FACTOR);
        options.put("hellmarkedInfernalDamageFactor", Config.HELLMARKED_INFERNAL_DAMAGE_FACTOR);

        options.put("burstCommonThreshold", Config.BURST_COMMON_THRESHOLD);
        options.put("burstEliteThreshold", Config.BURST_ELITE_THRESHOLD);
        options.put("burstBossThreshold", Config.BURST_BOSS_THRESHOLD);
        options.put("burstCommonAbs", Config.BURST_COMMON_ABS);
        options.put("burstEliteAbs", Config.BURST_ELITE_ABS);
        options.put("burstBossAbs", Config.BURST_BOSS_ABS);
        options.put("burstCommonExcess", Config.BURST_COMMON_EXCESS_FACTOR);
        options.put("burstEliteExcess", Config.BURST_ELITE_EXCESS_FACTOR);
        options.put("burstBossExcess", Config.BURST_BOSS_EXCESS_FACTOR);
        options.put("ruptureDamagePerStack", Config.RUPTURE_DAMAGE_PER_STACK);
        options.put("ruptureGainPerMaxHp", Config.RUPTURE_GAIN_PER_MAX_HEALTH);
        // Filtering after all puts leaves the remaining keys in their original order. Because the
        // map is rebuilt on each call, a change in which options are inactive shows up on the next
        // command without re-registering.
        options.entrySet().removeIf(e -> Config.isInactive(e.getValue()));
        return options;
    }

    /**
     * Calls options() on every completion request, so suggestions follow the current active set.
     * Suggestions are only hints: get and set still look the typed name up and reject unknown
     * names themselves.
     */
    private static final SuggestionProvider<CommandSourceStack> OPTION_SUGGESTIONS =
            (context, builder) -> SharedSuggestionProvider.suggest(options().keySet(), builder);

    /**
     * Builds the whole command tree under one root node, so the permission check on the root
     * covers every subcommand below it.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Permission level 2 is required; sources below that level cannot see or run any of these
        // subcommands.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands
                .literal("poweredmobs")
                .requires(source -> source.hasPermission(2));

        // list takes no arguments and prints every active option with its current value.
        root.then(Commands.literal("list").executes(PoweredMobsCommand::list));

        // The option name is read as a single word, which fits the camelCase keys used in
        // options().
        root.then(Commands.literal("get")
                .then(Commands.argument("opcion", StringArgumentType.word())
                        .suggests(OPTION_SUGGESTIONS)
                        .executes(PoweredMobsCommand::get)));

        // The executor is attached only to the value node, so "set <option>" without a number is
        // incomplete and does not run. The double argument has no bounds of its own; range
        // checking happens in set through validValue.
        root.then(Commands.literal("set")
                .then(Commands.argument("opcion", StringArgumentType.word())
                        .suggests(OPTION_SUGGESTIONS)
                        .then(Commands.argument("valor", DoubleArgumentType.doubleArg())
                                .executes(PoweredMobsCommand::set))));

        // reload refreshes online player profiles and then rescales; it does not re-read the
        // config file here.
        root.then(Commands.literal("reload").executes(PoweredMobsCommand::reload));
        // rescale only queues loaded mobs, without touching profiles or config.
        root.then(Commands.literal("rescale").executes(PoweredMobsCommand::rescale));
        root.then(Commands.literal("stats").executes(PoweredMobsCommand::stats));
        root.then(Commands.literal("debug").executes(PoweredMobsCommand::debug));

        // Dificultad personal
        root.then(Commands.literal("difficulty")
                .then(Commands.literal("get").executes(PoweredMobsCommand::difficultyGet))
                .then(Commands.literal("set")
                        .then(Commands.argument("valor", DoubleArgumentType.doubleArg())
                                .executes(PoweredMobsCommand::difficultySet)))
                .then(Commands.literal("add")
                        .then(Commands.argument("valor", DoubleArgumentType.doubleArg())
                                .executes(PoweredMobsCommand::difficultyAdd))));

        // Registration must happen after the full tree is built, since the dispatcher takes the
        // root node as it is at this point.
        dispatcher.register(root);
    }

    /**
     * Prints a header, then one line per active option in map order. It returns 1 as Brigadier's
     * success count. Passing false to sendSuccess keeps the output for the caller and does not
     * broadcast it to other operators.
     */
    private static int list(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        source.sendSuccess(
                () -> Component.literal("\u00a76=== Powered Mobs v2.6.0 - opciones numericas ==="),
                false);
        // Iterates a freshly built map, so the listing matches what get and set currently accept.
        for (Map.Entry<String, ModConfigSpec.DoubleValue> entry : options().entrySet()) {
            String key = entry.getKey();
            // The value is read into a local before the lambda so the supplier captures a fixed
            // number; with %.4f a value of 1.5 prints as "1.5000".
            double value = entry.getValue().get();
            source.sendSuccess(() -> Component.literal(
                    String.format("\u00a7e%s \u00a77= \u00a7f%.4f", key, value)), false);
        }
        return 1;
    }

    /**
     * Looks the name up in the filtered map and returns 0 with a failure message for unknown or
     * inactive names. Otherwise it prints the current value with four decimals and returns 1.
     */
    private static int get(CommandContext<CommandSourceStack> context) {
        String option = StringArgumentType.getString(context, "opcion");
        ModConfigSpec.DoubleValue value = options().get(option);
        if (value == null) {
            context.getSource().sendFailure(Component.literal("\u00a7cOpcion desconocida: " + option));
            return 0;
        }
        context.getSource().sendSuccess(
                () -> Component.literal(
                        String.format("\u00a7e%s \u00a77= \u00a7f%.4f", option, value.get())), false);
        return 1;
    }

    /**
     * Rejects NaN and both infinities before consulting the spec. It then looks up the ValueSpec
     * registered under the value's path in Config.SPEC and lets that spec test the candidate. A
     * missing spec counts as invalid. For example, if the spec allows 0 to 10, a request of 12
     * fails the test and set rolls back.
     */
    static boolean validValue(ModConfigSpec.DoubleValue value, double candidate) {
        if (!Double.isFinite(candidate)) return false;
        ModConfigSpec.ValueSpec spec = Config.SPEC.getSpec().get(value.getPath());
        return spec != null && spec.test(candidate);
    }

    /**
     * Writes a new option value in three stages: range check, relationship check, then save to
     * disk. Only after all three succeed does it rescale loaded mobs. Any failure restores the
     * value captured in previous and returns 0, so the live config and the saved file never keep a
     * rejected number.
     */
    private static int set(CommandContext<CommandSourceStack> context) {
        String option = StringArgumentType.getString(context, "opcion");
        double requested = DoubleArgumentType.getDouble(context, "valor");
        ModConfigSpec.DoubleValue value = options().get(option);
        if (value == null) {
            context.getSource().sendFailure(Component.literal("\u00a7cOpcion desconocida: " + option));
            return 0;
        }

        // Captured before any write so every failure path can roll back to it.
        double previous = value.get();
        try {
            // The range test runs before the write, so an out-of-range number never becomes
            // visible to other code, even briefly.
            if (!validValue(value, requested)) {
                throw new IllegalArgumentException("Fuera del rango permitido");
            }
            // The write must come before validateRelationships, because that check reads the live
            // config and would otherwise compare the old value against the other settings.
            value.set(requested);
            List<String> relationshipErrors = Config.validateRelationships();
            if (!relationshipErrors.isEmpty()) {
                // All relationship messages are joined with "; " into one exception message, so
                // the operator sees every conflict in a single failure line.
                throw new IllegalArgumentException(String.join("; ", relationshipErrors));
            }
        } catch (Exception ex) {
            // Restore the previous value when the new one is rejected.
            value.set(previous);
            context.getSource().sendFailure(
                    Component.literal("\u00a7cValor invalido para " + option + ": " + ex.getMessage()));
            return 0;
        }

        // Saving is a separate step from validation, so a save error produces its own "could not
        // save" message instead of the invalid-value one.
        try {
            Config.SPEC.save();
        } catch (Throwable ex) {
            // A value that can't be saved would be lost on restart, so it is rolled back and reported.
            value.set(previous);
            context.getSource().sendFailure(
                    Component.literal("\u00a7cNo se pudo guardar " + option + ": " + ex.getMessage()));
            return 0;
        }
        // Rescaling runs only after a successful save. The count it returns is reported to the
        // operator as the number of mobs scheduled in batches.
        int entities = rescaleLoaded(context.getSource().getServer());
        context.getSource().sendSuccess(
                () -> Component.literal(String.format("\u00a7a%s = %.4f. \u00a77Programados %d mobs por lotes.",
                        option, value.get(), entities)), true);
        return 1;
    }

    /**
     * Refreshes online player profiles, then queues loaded mobs so they are rescaled against those
     * fresh profiles. The registry comes from the overworld. The update interval is converted from
     * ticks to seconds by dividing by 20; for example, 100 ticks becomes 5.0 seconds.
     */
    private static int reload(CommandContext<CommandSourceStack> context) {
        MinecraftServer server = context.getSource().getServer();
        PlayerPowerRegistry registry = PlayerPowerRegistry.get(server.overworld());
        registry.updateOnline(server, Config.PROFILE_UPDATE_TICKS.get() / 20.0D);
        int entities = rescaleLoaded(server);
        context.getSource().sendSuccess(() -> Component.literal(
                "\u00a7aPerfiles actualizados y " + entities + " mobs programados por lotes."), true);
        return 1;
    }

    /**
     * Queues loaded hostile mobs without changing profiles or config, then reports the queued
     * count to operators.
     */
    private static int rescale(CommandContext<CommandSourceStack> context) {
        int queued = rescaleLoaded(context.getSource().getServer());
        context.getSource().sendSuccess(() -> Component.literal(
                "\u00a7aProgramados " + queued + " mobs cargados."), true);
        return 1;
    }

    /** Queues every loaded hostile mob for rescaling on the next tick; returns how many were queued. */
    static int rescaleLoaded(MinecraftServer server) {
        // Drop cached local power so queued mobs are scaled from fresh values.
        PowerScalingContext.clear();
        int queued = 0;
        // Walks every loaded level and every entity in it. The cost grows with the total number of
        // loaded entities on the server.
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                // Only living entities that MobScaling.isHostile accepts are offered to the queue;
                // other entities are skipped.
                if (entity instanceof LivingEntity living && MobScaling.isHostile(living)) {
                    // Each accepted mob is scheduled for the tick after the current one. Only
                    // enqueue calls that return true are counted, so the result can be lower than
                    // the number of hostile mobs found.
                    if (MobScaling.enqueue(living, server.getTickCount() + 1, false)) queued++;
                }
            }
        }
        return queued;
    }

    /**
     * Prints the number of online players and one profile summary per player. Every summary comes
     * from the registry stored on the overworld, so players in any dimension are described from
     * the same registry.
     */
    private static int stats(CommandContext<CommandSourceStack> context) {
        MinecraftServer server = context.getSource().getServer();
        CommandSourceStack source = context.getSource();
        PlayerPowerRegistry registry = PlayerPowerRegistry.get(server.overworld());

        source.sendSuccess(() -> Component.literal(
                "\u00a76=== Powered Mobs v2.6.0 - Power Profiles ==="), false);
        source.sendSuccess(() -> Component.literal(
                "\u00a7eJugadores online: \u00a7f" + server.getPlayerList().getPlayerCount()), false);

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // The name and summary are read into locals before the lambda so each message captures
            // that player's own values.
            String name = player.getGameProfile().getName();
            String summary = registry.describe(player);
            source.sendSuccess(
                    () -> Component.literal("\u00a7e" + name + " \u00a77\u00bb \u00a7f" + summary),
                    false);
        }
        return 1;
    }

    /**
     * Must be run by a player. It finds the living entity under the crosshair within 32 blocks and
     * prints the caller's profile, the target's health and boss or tier state, and the local power
     * at the target's position. It also prints the scaling values stored on the target and its
     * rupture state. It returns 0 with a message when the source is not a player or nothing is
     * hit.
     */
    private static int debug(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("\u00a7cEste comando debe ejecutarlo un jugador."));
            return 0;
        }

        LivingEntity target = raycastEntity(player, 32.0D);
        if (target == null) {
            source.sendFailure(Component.literal("\u00a7cNo miras a ninguna entidad viva (rango 32)."));
            return 0;
        }

        // Here the registry is taken from the player's own level, while stats and reload take it
        // from the overworld.
        PlayerPowerRegistry registry = PlayerPowerRegistry.get(player.serverLevel());
        // Local power is sampled at the target's block position, not the player's, so the numbers
        // match what scaling would see for that mob.
        PowerScalingContext.LocalPower local = PowerScalingContext.at(
                target.level(), target.blockPosition());
        // The persistent data tag holds the vesc_ keys read below. CompoundTag getters return 0 or
        // an empty string for missing keys, so a mob that was never scaled shows x0.00 values
        // instead of an error.
        CompoundTag tag = target.getPersistentData();
        int tier = HellmarkedCompat.infernalTier(target);
        boolean boss = HellmarkedCompat.isBoss(target);

        source.sendSuccess(() -> Component.literal(
                "\u00a76=== Powered Mobs v2.6.0 Debug ==="), false);
        source.sendSuccess(() -> Component.literal(
                "\u00a7eTu perfil: \u00a7f" + registry.describe(player)), false);
        source.sendSuccess(() -> Component.literal(String.format(
                "\u00a7eObjetivo: \u00a7f%s \u00a77| HP %.1f/%.1f \u00a77| boss=%s tier=%d",
                target.getType().toShortString(), target.getHealth(),
                target.getMaxHealth(), boss, tier)), false);
        source.sendSuccess(() -> Component.literal(String.format(
                "\u00a7ePoder local: \u00a7foff x%.2f \u00a77| signal x%.2f \u00a77| def x%.2f "
                        + "\u00a77| jugadores=%d \u00a77|max off/def x%.2f/x%.2f",
                local.offense(), local.offenseSignal(), local.defense(), local.players(),
                local.maxOffense(), local.maxDefense())), false);
        source.sendSuccess(() -> Component.literal(String.format(
                "\u00a7eSnapshot mob: \u00a7foff x%.2f \u00a77| def x%.2f \u00a77| HP x%.2f "
                        + "(cap x%.2f) \u00a77| armor +%.2f \u00a77| tough +%.2f \u00a77| cat=%s "
                        + "\u00a77| variant=%s x%.2f",
                tag.getDouble("vesc_offense_snapshot"),
                tag.getDouble("vesc_defense_snapshot"),
                tag.getDouble("vesc_mult"),
                tag.getDouble("vesc_hp_cap"),
                tag.getDouble("vesc_armor"),
                tag.getDouble("vesc_toughness"),
                tag.getString("vesc_category"),
                MobScaling.variantKind(target),
                MobScaling.variantHealthMult(target))), false);
        // Shows the stored rupture stack count and the tick number stored as its end; both read as
        // 0 when the keys are absent.
        source.sendSuccess(() -> Component.literal(String.format(
                "\u00a7eRuptura: \u00a7f%d cargas \u00a77| hasta tick %d",
                tag.getInt("vesc_rupture_stacks"),
                tag.getLong("vesc_rupture_until"))), false);
        return 1;
    }

    /**
     * Casts a straight segment from the player's eyes along the view direction for range blocks
     * and returns the nearest living entity whose slightly enlarged box the segment crosses. It
     * returns null if none is crossed. Only entity boxes are tested, not blocks, so an entity
     * behind a wall can still be selected.
     */
    private static LivingEntity raycastEntity(ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1f);
        Vec3 end = eye.add(look.x * range, look.y * range, look.z * range);
        // The search box is the player's box stretched along the look vector and grown by 1 block
        // on each side. This way entities near the line are gathered before the exact clip test.
        AABB search = player.getBoundingBox()
                .expandTowards(look.scale(range))
                .inflate(1.0D);

        LivingEntity best = null;
        // Squared distances are compared to avoid square roots. With range 32 the limit starts at
        // 1024, and a hit 10 blocks away scores 100 and becomes the new best.
        double nearest = range * range;
        // Passing the player as the excluded entity keeps the caller out of the candidates.
        for (Entity entity : player.level().getEntities(player, search)) {
            if (!(entity instanceof LivingEntity living)) continue;
            // Each box is grown by 0.3 so thin or small mobs are easier to target. clip returns
            // the first point where the segment enters that box, or empty if it misses.
            Optional<Vec3> hit = living.getBoundingBox().inflate(0.3D).clip(eye, end);
            if (hit.isPresent()) {
                double distance = eye.distanceToSqr(hit.get());
                // The strict comparison keeps the first entity found when two hits are at exactly
                // the same distance.
                if (distance < nearest) {
                    nearest = distance;
                    best = living;
                }
            }
        }
        return best;
    }

    /**
     * Prints the caller's personal difficulty next to the configured DIFF_MAX, both with two
     * decimals. It returns 0 if the source is not a player.
     */
    private static int difficultyGet(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = sourcePlayer(ctx.getSource());
        if (player == null) return 0;
        PlayerPowerRegistry registry = PlayerPowerRegistry.get(player.serverLevel());
        double d = registry.difficulty(player);
        ctx.getSource().sendSuccess(() -> Component.literal(
                String.format("\u00a7eDificultad Powered Mobs: \u00a7f%.2f \u00a77/ %.2f", d, Config.DIFF_MAX.get())), false);
        return 1;
    }

    /**
     * Stores the given difficulty for the calling player, rescales loaded mobs, and reports the
     * result to operators. The value is read back from the registry after the write, so the
     * message shows what the registry kept rather than the raw argument.
     */
    private static int difficultySet(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = sourcePlayer(ctx.getSource());
        if (player == null) return 0;
        double value = DoubleArgumentType.getDouble(ctx, "valor");
        PlayerPowerRegistry registry = PlayerPowerRegistry.get(player.serverLevel());
        registry.setDifficulty(player, value);
        // Rescaling runs after the write so queued mobs are scaled against the new difficulty.
        int entities = rescaleLoaded(ctx.getSource().getServer());
        double current = registry.difficulty(player);
        ctx.getSource().sendSuccess(() -> Component.literal(
                String.format("\u00a7aDificultad = %.2f. \u00a77Programados %d mobs por lotes.", current, entities)), true);
        return 1;
    }

    /**
     * Adds the given amount, which may be negative, to the caller's difficulty, then rescales and
     * reports like difficultySet. The format %+,.2f always prints a sign and uses the default
     * locale's grouping, so 1234.5 shows as "+1,234.50" in an English locale.
     */
    private static int difficultyAdd(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = sourcePlayer(ctx.getSource());
        if (player == null) return 0;
        double delta = DoubleArgumentType.getDouble(ctx, "valor");
        PlayerPowerRegistry registry = PlayerPowerRegistry.get(player.serverLevel());
        registry.addDifficulty(player, delta);
        int entities = rescaleLoaded(ctx.getSource().getServer());
        // The current value is read back after the add, so the arrow shows the stored result.
        double current = registry.difficulty(player);
        ctx.getSource().sendSuccess(() -> Component.literal(
                String.format("\u00a7aDificultad %+,.2f → %.2f. \u00a77Programados %d mobs por lotes.",
                        delta, current, entities)), true);
        return 1;
    }

    /**
     * Returns the source as a ServerPlayer, or sends a failure message and returns null. Callers
     * must check for null and return 0 themselves.
     */
    private static ServerPlayer sourcePlayer(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) return player;
        source.sendFailure(Component.literal("\u00a7cEste subcomando debe ejecutarlo un jugador/OP."));
        return null;
    }

    /**
     * The private constructor blocks instantiation, since the class only holds static command
     * handlers.
     */
    private PoweredMobsCommand() {}
}
