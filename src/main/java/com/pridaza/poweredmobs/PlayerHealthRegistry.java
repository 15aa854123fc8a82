/*
 * Keeps a saved record of each player's max health and turns it into the mob health and armor
 * multipliers held in ScalingState. The snapshots live in the overworld's data storage under one
 * name. get() loads or creates the instance once and caches it in a static field until
 * clearCache() drops it. record() stores one value per player UUID and marks the data dirty so
 * save() writes it out. recompute() averages all stored values and writes the results into
 * ScalingState.
 */
package com.pridaza.poweredmobs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** Per-player max-health snapshots (accumulated across the save). Stored with DimensionDataStorage. */
public final class PlayerHealthRegistry extends SavedData {

    private static final String DATA_NAME = "poweredmobs_players";

    /**
     * Holds one value per UUID, so a later record() replaces the earlier snapshot.
     */
    private final Map<UUID, Double> healthByPlayer = new HashMap<>();

    /**
     * Static, so until clearCache() runs, get() returns this instance whatever level is passed in.
     */
    private static PlayerHealthRegistry cached;

    public static SavedData.Factory<PlayerHealthRegistry> factory() {
        // No data-fix type is given.
        return new SavedData.Factory<>(PlayerHealthRegistry::new, PlayerHealthRegistry::load, null);
    }

    public static PlayerHealthRegistry load(CompoundTag tag, HolderLookup.Provider lookup) {
        PlayerHealthRegistry r = new PlayerHealthRegistry();
        // getCompound yields an empty tag when "players" is absent, so a new save loads an empty
        // map.
        CompoundTag map = tag.getCompound("players");
        for (String key : map.getAllKeys()) {
            try {
                double v = map.getDouble(key);
                // A non-numeric entry reads as 0, which valid() rejects.
                if (valid(v)) {
                    // A key that is not a UUID string throws IllegalArgumentException here, which
                    // the catch below absorbs.
                    r.healthByPlayer.put(UUID.fromString(key), v);
                }
            } catch (IllegalArgumentException ignored) {
                // malformed entry: skip it rather than fail the whole load
            }
        }
        return r;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        CompoundTag map = new CompoundTag();
        // Keys are written as UUID strings, the form load() parses back.
        healthByPlayer.forEach((u, v) -> map.putDouble(u.toString(), v));
        tag.put("players", map);
        return tag;
    }

    /** getOrCreate against the overworld data storage; the result is cached until clearCache(). */
    public static PlayerHealthRegistry get(ServerLevel overworld) {
        if (cached != null) {
            return cached;
        }
        DimensionDataStorage storage = overworld.getDataStorage();
        // Reads the saved data through load() if it exists, otherwise builds an empty registry.
        cached = storage.computeIfAbsent(factory(), DATA_NAME);
        return cached;
    }

    static void clearCache() {
        cached = null;
    }

    /** Creative/spectator players are excluded from the scaling average. */
    public void record(ServerPlayer p) {
        GameType gm = p.gameMode.getGameModeForPlayer();
        if (gm == GameType.CREATIVE || gm == GameType.SPECTATOR) {
            return;
        }
        double hp = p.getAttributeValue(Attributes.MAX_HEALTH);
        if (valid(hp)) {
            healthByPlayer.put(p.getUUID(), hp);
            // Without setDirty the new value would not be written on the next save.
            setDirty();
        }
    }

    /** Rejects NaN, infinity and non-positive values. */
    static boolean valid(double v) {
        return !Double.isNaN(v) && !Double.isInfinite(v) && v > 0;
    }

    /** Recompute the current mult values from the avg health of recorded players. */
    public void recompute() {
        List<Double> vals = new ArrayList<>(healthByPlayer.values());
        vals.removeIf(v -> !valid(v));
        // Sorting lets the median index and the trim drop the lowest and highest values.
        Collections.sort(vals);
        double base = Config.BASE_HEALTH.get();

        if (vals.isEmpty()) {
            ScalingState.avgPlayerHealth = base;
            ScalingState.healthMult = Config.FALLBACK_MULT.get();
            // Example: fallback 2.0 with armor factor 0.5 gives an armor multiplier of 1.5.
            ScalingState.armorMult = 1.0 + (Config.FALLBACK_MULT.get() - 1.0) * Config.ARMOR_CURVE_FACTOR.get();
            log(0, base, ScalingState.healthMult, ScalingState.armorMult);
            return;
        }

        double avg;
        if (vals.size() < Config.MIN_PLAYERS.get()) {
            // Takes the upper middle for even counts: four values give index 2, the third
            // smallest.
            avg = vals.get(vals.size() / 2); // median
        } else {
            double trim = Config.TRIM_PERCENT.get();
            // Example: ten values with trim 0.1 give k = 1, so the mean covers the middle eight.
            int k = (int) Math.floor(vals.size() * trim);
            List<Double> sub = vals.subList(k, vals.size() - k);
            double sum = 0.0;
            for (Double d : sub) {
                sum += d;
            }
            avg = sum / sub.size();
        }

        ScalingState.avgPlayerHealth = avg;
        double hMult = ScalingState.curve(avg);
        // Armor moves by a share of the health multiplier's distance from 1: 1.5 with factor 0.5
        // gives 1.25.
        double aMult = 1.0 + (hMult - 1.0) * Config.ARMOR_CURVE_FACTOR.get();
        ScalingState.healthMult = hMult;
        ScalingState.armorMult = aMult;
        log(vals.size(), avg, hMult, aMult);
    }

    private void log(int n, double avg, double h, double a) {
        // Does nothing unless verbose logging is on.
        if (!Config.VERBOSE_LOGGING.get()) {
            return;
        }
        PoweredMobs.LOGGER.info("[PoweredMobs] jugadores={}, vidaProm={}, multVida={}, multResist={}",
                n, String.format("%.1f", avg), String.format("%.2f", h), String.format("%.2f", a));
    }
}
