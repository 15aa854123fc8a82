/*
 * Builds a distance-weighted summary of nearby players' power at a block position. at() visits
 * each living, non-spectator, non-creative player inside a horizontal radius and a vertical band.
 * Each player is weighted by a linear falloff with a floor of 0.15, and the weighted mean is
 * blended with the maximum using configured weights. Each player's values come from snapshot,
 * which is cached for one server tick, so every at() call in that tick reuses one computation per
 * player. difficulty then adds the world's contribution to the blended progress.
 */
package com.pridaza.poweredmobs;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Combina la potencia observada de los jugadores cercanos a una posición,
 * ponderada por la distancia, junto con su progresión.
 */
public final class PowerScalingContext {
    /**
     * The power fields are at least 1. When no player is near, the progress fields are 0.
     */
    public record LocalPower(double offense, double defense, double offenseSignal, int players,
                             double maxOffense, double maxDefense,
                             double progress, double maxProgress, double minimumProgress) {}
    private record PlayerSnapshot(double offense, double defense, double signal, double progress) {}
    private static final Map<UUID, PlayerSnapshot> CACHE = new HashMap<>();
    /**
     * Starts at Long.MIN_VALUE so the first call always resets the cache.
     */
    private static long cachedTick = Long.MIN_VALUE;

    static void clear() { CACHE.clear(); cachedTick = Long.MIN_VALUE; }

    private static PlayerSnapshot snapshot(ServerPlayer player) {
        long tick = player.serverLevel().getServer().getTickCount();
        // A new tick discards every cached snapshot.
        if (tick != cachedTick) { CACHE.clear(); cachedTick = tick; }
        return CACHE.computeIfAbsent(player.getUUID(), ignored -> {
            PlayerPowerRegistry registry = PlayerPowerRegistry.get(player.serverLevel());
            PlayerPowerRegistry.Profile profile = registry.profile(player);
            double observedOffense = PlayerPowerTracker.currentObservedOffense(player);
            double equipment = PlayerPowerTracker.equipmentOffenseSeed(player);
            double max = Config.MAX_OBSERVED_POWER.get();
            // Offense is capped at MAX_OBSERVED_POWER. Defense is health power times effective
            // mitigation, floored at 1. The signal is the larger of observed offense and the
            // equipment seed, also capped.
            return new PlayerSnapshot(
                    Math.min(max, FairCombatPolicy.recoveredOffense(profile.effectiveOffense, equipment, observedOffense)),
                    Math.max(1.0, registry.healthPower(player) * profile.effectiveMitigation),
                    Math.min(max, Math.max(observedOffense, equipment)),
                    registry.difficulty(player));
        });
    }

    static DifficultyTracker.LocalDifficulty difficulty(LocalPower local, Level level, BlockPos pos) {
        // The sum of local progress and this world term is clamped by DifficultyTracker.clamp.
        double world = DifficultyTracker.worldContribution(level, pos);
        return new DifficultyTracker.LocalDifficulty(
                DifficultyTracker.clamp(local.progress() + world), local.progress(), world,
                local.players(), local.maxProgress());
    }

    public static LocalPower at(Level level, BlockPos pos) {
        double radius = Config.LOCAL_RADIUS.get(), vertical = Config.LOCAL_VERTICAL_RADIUS.get();
        double radiusSquared = radius * radius;
        double totalOffense = 0, totalDefense = 0, totalSignal = 0, totalWeight = 0;
        double maxOffense = 1, maxDefense = 1, maxSignal = 1, totalProgress = 0, maxProgress = 0;
        double minProgress = Double.POSITIVE_INFINITY; int count = 0;
        for (Player candidate : level.players()) {
            // The vertical test uses the absolute Y difference. Together with the XZ distance
            // below, this makes the search area a cylinder.
            if (!(candidate instanceof ServerPlayer player) || !player.isAlive() || player.isSpectator() || player.isCreative() || Math.abs(player.getY() - pos.getY()) > vertical) continue;
            double dx = player.getX() - pos.getX(), dz = player.getZ() - pos.getZ(), distanceSquared = dx * dx + dz * dz;
            if (distanceSquared > radiusSquared) continue;
            PlayerSnapshot snapshot = snapshot(player);
            double offense = snapshot.offense(), defense = snapshot.defense(), globalSignal = snapshot.signal();
            // Example: with radius 32, a player 16 blocks away has weight 0.5. One 30 blocks away
            // would get 0.0625, which is raised to 0.15.
            double distance = Math.sqrt(distanceSquared), weight = Math.max(0.15, 1.0 - distance / Math.max(1, radius));
            totalOffense += offense * weight; totalDefense += defense * weight; totalSignal += globalSignal * weight; totalWeight += weight;
            maxOffense = Math.max(maxOffense, offense); maxDefense = Math.max(maxDefense, defense); maxSignal = Math.max(maxSignal, globalSignal); totalProgress += snapshot.progress() * weight; maxProgress = Math.max(maxProgress, snapshot.progress()); minProgress = Math.min(minProgress, snapshot.progress()); count++;
        }
        // No eligible players gives a neutral result with count 0.
        if (count == 0 || totalWeight <= 0) return new LocalPower(1, 1, 1, 0, 1, 1, 0.0, 0.0, 0.0);
        double meanOffense = totalOffense / totalWeight, meanDefense = totalDefense / totalWeight, meanSignal = totalSignal / totalWeight;
        double meanWeight = Config.LOCAL_MEAN_WEIGHT.get(), maxWeight = Config.LOCAL_MAX_WEIGHT.get(), weightSum = meanWeight + maxWeight;
        // When the weights sum to zero or less, fixed weights of 0.4 and 0.6 apply.
        if (weightSum <= 0) { meanWeight = 0.4; maxWeight = 0.6; weightSum = 1; }
        // Example: a mean of 2 and a max of 4 with weights 0.4 and 0.6 give 0.8 + 2.4 = 3.2.
        // Progress is not floored at 1.
        return new LocalPower(Math.max(1, (meanOffense*meanWeight + maxOffense*maxWeight) / weightSum),
                Math.max(1, (meanDefense*meanWeight + maxDefense*maxWeight) / weightSum),
                Math.max(1, (meanSignal*meanWeight + maxSignal*maxWeight) / weightSum),
                count, maxOffense, maxDefense,
                (totalProgress / totalWeight * meanWeight + maxProgress * maxWeight) / weightSum,
                maxProgress, minProgress);
    }
    private PowerScalingContext() {}
}
