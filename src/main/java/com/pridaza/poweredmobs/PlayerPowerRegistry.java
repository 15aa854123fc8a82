/*
 * Keeps a per-player power profile in world saved data, keyed by player UUID and stored as NBT
 * under "profiles". get() loads the one instance from overworld storage and holds it in a static
 * cache until clearCache() drops it. Combat hooks feed samples into the observed values, and
 * updateOnline() moves the effective values toward them by log-space half-life smoothing. Getters
 * combine stored values with live readings from PlayerPowerTracker and FairCombatPolicy. Mutators
 * skip creative and spectator players and call setDirty() so the storage rewrites the data.
 */
package com.pridaza.poweredmobs;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.saveddata.SavedData;

public final class PlayerPowerRegistry extends SavedData {

    /**
     * Storage key inside the overworld data storage; renaming it makes every player start from a
     * fresh default profile.
     */
    private static final String DATA_NAME = "poweredmobs_power_profiles_v2";
    /**
     * Shared by all levels because get() always reads overworld storage; it stays in use until
     * clearCache() resets it to null.
     */
    private static PlayerPowerRegistry cached;

    /**
     * Mutable per-player record read and written only through the registry. Power values are
     * multipliers where 1.0 is the baseline.
     */
    public static final class Profile {
        // Estado observado crudo y auditable.
        double maxHealth = 20.0D;
        double observedOffense = 1.0D;
        /**
         * Smoothed average of mitigation samples; synchronizeDefense() can lower it to the live
         * equipment value at any time.
         */
        double mitigationPower = 1.0D;

        // Poder efectivo usado por el planificador, acercándose suavemente a los observados.
        double effectiveOffense = 1.0D;
        double effectiveHealth = 1.0D;
        double effectiveMitigation = 1.0D;
        /**
         * Running maxima of the effective values, raised only in updateOnline(); nothing in this
         * class lowers them.
         */
        double historicalOffense = 1.0D;
        double historicalHealth = 1.0D;
        double historicalMitigation = 1.0D;

        // Dificultad elegida por el jugador.
        double difficulty = Config.DIFF_INITIAL.get();

        // Indica si ya se migró la dificultad legacy guardada en el jugador.
        boolean legacyMigrated;

        // Legacy: antiguas presiones de letalidad. Se conservan para compatibilidad; aquí solo decaen.
        double lethalityLow = 1.0D;
        double lethalityMedium = 1.0D;
        double lethalityHigh = 1.0D;
        double lethalityExtreme = 1.0D;

        /**
         * Counts of samples folded in so far; below four they select the faster averaging rate.
         */
        int offenseSamples = 0;
        int defenseSamples = 0;

        /**
         * Each legacy pressure keeps 65% of its excess over 1.0; for example 2.0 becomes 1.65 and
         * then 1.4225 after a second death.
         */
        void afterDeath() {
            // La muerte solo decae cualquier remanente legacy; no se reintroduce presión acumulativa.
            lethalityLow = 1.0D + (lethalityLow - 1.0D) * 0.65D;
            lethalityMedium = 1.0D + (lethalityMedium - 1.0D) * 0.65D;
            lethalityHigh = 1.0D + (lethalityHigh - 1.0D) * 0.65D;
            lethalityExtreme = 1.0D + (lethalityExtreme - 1.0D) * 0.65D;

            // La muerte reinicia la ofensiva; el escalado se recupera con el tiempo.
            effectiveOffense = 1.0D;
            observedOffense = 1.0D;
        }

        /**
         * The key names must stay identical to those read in load(), or values silently fall back
         * to defaults.
         */
        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.putDouble("maxHealth", maxHealth);
            t.putDouble("observedOffense", observedOffense);
            t.putDouble("mitigationPower", mitigationPower);
            t.putDouble("effectiveOffense", effectiveOffense);
            t.putDouble("effectiveHealth", effectiveHealth);
            t.putDouble("effectiveMitigation", effectiveMitigation);
            t.putDouble("historicalOffense", historicalOffense);
            t.putDouble("historicalHealth", historicalHealth);
            t.putDouble("historicalMitigation", historicalMitigation);
            t.putDouble("difficulty", difficulty);
            t.putBoolean("legacyMigrated", legacyMigrated);
            t.putDouble("lethalityLow", lethalityLow);
            t.putDouble("lethalityMedium", lethalityMedium);
            t.putDouble("lethalityHigh", lethalityHigh);
            t.putDouble("lethalityExtreme", lethalityExtreme);
            t.putInt("offenseSamples", offenseSamples);
            t.putInt("defenseSamples", defenseSamples);
            return t;
        }

        /**
         * Missing or corrupt fields fall back to defaults; a missing double reads as 0, which
         * sane() rejects. Tags without effectiveHealth derive it from max health over 20, so 40
         * health gives 2.0.
         */
        static Profile load(CompoundTag t) {
            Profile p = new Profile();
            p.maxHealth = sane(t.getDouble("maxHealth"), 20.0D);
            p.observedOffense = saneAtLeastOne(t.getDouble("observedOffense"));
            p.mitigationPower = saneAtLeastOne(t.getDouble("mitigationPower"));
            p.effectiveOffense = saneAtLeastOne(t.getDouble("effectiveOffense"));
            p.historicalOffense = saneAtLeastOne(t.getDouble("historicalOffense"));
            double derivedHealth = Math.max(1.0D, p.maxHealth / 20.0D);
            p.effectiveHealth = t.contains("effectiveHealth")
                    ? saneAtLeastOne(t.getDouble("effectiveHealth")) : derivedHealth;
            p.effectiveMitigation = t.contains("effectiveMitigation")
                    ? saneAtLeastOne(t.getDouble("effectiveMitigation")) : p.mitigationPower;
            p.historicalHealth = t.contains("historicalHealth")
                    ? saneAtLeastOne(t.getDouble("historicalHealth")) : p.effectiveHealth;
            p.historicalMitigation = t.contains("historicalMitigation")
                    ? saneAtLeastOne(t.getDouble("historicalMitigation")) : p.effectiveMitigation;
            p.difficulty = t.contains("difficulty") && Double.isFinite(t.getDouble("difficulty"))
                    ? t.getDouble("difficulty") : Config.DIFF_INITIAL.get();
            // A tag with a stored difficulty but no migration flag is treated as already migrated,
            // so the legacy player value is not read again.
            p.legacyMigrated = t.contains("legacyMigrated")
                    ? t.getBoolean("legacyMigrated") : t.contains("difficulty");
            p.lethalityLow = t.contains("lethalityLow") ? saneAtLeastOne(t.getDouble("lethalityLow")) : 1.0D;
            p.lethalityMedium = t.contains("lethalityMedium") ? saneAtLeastOne(t.getDouble("lethalityMedium")) : 1.0D;
            p.lethalityHigh = t.contains("lethalityHigh") ? saneAtLeastOne(t.getDouble("lethalityHigh")) : 1.0D;
            p.lethalityExtreme = t.contains("lethalityExtreme") ? saneAtLeastOne(t.getDouble("lethalityExtreme")) : 1.0D;
            // Negative stored counts are raised to zero.
            p.offenseSamples = Math.max(0, t.getInt("offenseSamples"));
            p.defenseSamples = Math.max(0, t.getInt("defenseSamples"));
            return p;
        }
    }

    private final Map<UUID, Profile> profiles = new HashMap<>();

    public static Factory<PlayerPowerRegistry> factory() {
        // The third argument is the data fixer type; null means no fixer is applied to this data.
        return new Factory<>(PlayerPowerRegistry::new, PlayerPowerRegistry::load, null);
    }

    public static PlayerPowerRegistry load(CompoundTag tag, HolderLookup.Provider lookup) {
        PlayerPowerRegistry r = new PlayerPowerRegistry();
        CompoundTag all = tag.getCompound("profiles");
        // A key that is not a valid UUID makes fromString throw IllegalArgumentException, and that
        // entry is dropped instead of failing the whole load.
        for (String key : all.getAllKeys()) {
            try {
                r.profiles.put(UUID.fromString(key), Profile.load(all.getCompound(key)));
            } catch (IllegalArgumentException ignored) { }
        }
        return r;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        CompoundTag all = new CompoundTag();
        profiles.forEach((id, profile) -> all.put(id.toString(), profile.save()));
        tag.put("profiles", all);
        return tag;
    }

    public static PlayerPowerRegistry get(ServerLevel level) {
        if (cached != null) return cached;
        cached = level.getServer().overworld().getDataStorage().computeIfAbsent(factory(), DATA_NAME);
        return cached;
    }

    public static void clearCache() { cached = null; }

    public Profile profile(ServerPlayer player) {
        // Creating a profile marks the data dirty so the new defaults get saved. No eligibility
        // check is made here, so getters can create profiles for creative players too.
        return profiles.computeIfAbsent(player.getUUID(), id -> { setDirty(); return new Profile(); });
    }

    /**
     * Equipment changes reset mitigationPower to the live value in either direction. Otherwise it
     * is only pulled down, when it is more than 0.01 above the live value. For example, stored 3.0
     * and live 2.0 gives 2.0, and effectiveMitigation is capped at that.
     */
    public void synchronizeDefense(ServerPlayer player) {
        Profile profile = profile(player);
        boolean dirty = PlayerPowerTracker.refreshDefenseEquipment(player);
        double observed = Math.max(1.0D, PlayerPowerTracker.currentObservedMitigation(player));
        boolean needsClamp = profile.mitigationPower > observed + 0.01D;
        if (dirty || needsClamp) {
            profile.mitigationPower = clampPower(observed);
            profile.effectiveMitigation = Math.min(profile.effectiveMitigation, profile.mitigationPower);
            setDirty();
        }
    }

    /**
     * Takes a fresh snapshot of the player. The offense floor is 1 + 0.4 × (equipment − 1), so an
     * equipment seed of 3.5 keeps effectiveOffense at 2.0 or more.
     */
    public void touch(ServerPlayer player) {
        if (!eligible(player)) return;
        Profile p = profile(player);
        synchronizeDefense(player);
        double maxHealth = player.getMaxHealth();
        if (Double.isFinite(maxHealth) && maxHealth > 0.0D) p.maxHealth = maxHealth;
        double equipmentOffense = PlayerPowerTracker.equipmentOffenseSeed(player);
        p.observedOffense = Math.max(PlayerPowerTracker.currentObservedOffense(player), equipmentOffense);
        p.effectiveOffense = FairCombatPolicy.recoveredOffense(p.effectiveOffense, equipmentOffense, p.observedOffense);
        if (equipmentOffense > 1.0D) p.effectiveOffense = Math.max(p.effectiveOffense, 1.0D + (equipmentOffense - 1.0D) * 0.4D);
        try {
            CompoundTag pd = player.getPersistentData();
            if (!p.legacyMigrated && pd.contains("vesc_difficulty")) {
                // Solo se migra una vez para preservar la elección vigente del jugador.
                p.difficulty = clampDifficulty(pd.getDouble("vesc_difficulty"));
            }
            // The flag is set even when no legacy key exists, so a key added later is ignored. If
            // reading persistent data throws first, the flag stays false and migration is tried
            // again on the next touch.
            p.legacyMigrated = true;
        } catch (Throwable ignored) { }
        // Clamped again because the configured range may have changed since the value was stored.
        p.difficulty = clampDifficulty(p.difficulty);
        setDirty();
    }

    /**
     * Sets the observed offense to a moving average. For example, the first sample of 3.0 from an
     * observed 1.0 gives 1.0 + 2.0 × 0.45 = 1.9.
     */
    public void observeOffense(ServerPlayer player, double power) {
        if (!eligible(player)) return;
        if (!Double.isFinite(power) || power <= 0.0D) return;
        Profile p = profile(player);
        double observed = clampPower(power);
        // Las primeras muestras pesan más; después el promedio se mueve más despacio.
        double alpha = p.offenseSamples < 4 ? 0.45D : 0.25D;
        p.observedOffense = lerp(p.observedOffense, observed, alpha);
        // Subir de inmediato la ofensiva efectiva tras un golpe más fuerte.
        if (observed > p.effectiveOffense) {
            // A hit of 3.0 against an effective 1.0 raises effective to 1 + 2 × 0.4 = 1.8 right
            // away, without waiting for updateOnline().
            p.effectiveOffense = Math.max(p.effectiveOffense, 1.0D + (observed - 1.0D) * 0.4D);
        }
        p.offenseSamples++;
        setDirty();
    }

    /**
     * Rises faster than it falls. After four samples a lower reading uses alpha 0.18 × 0.4 =
     * 0.072, so 2.0 with a sample of 1.0 becomes 1.928.
     */
    public void observeMitigationPower(ServerPlayer player, double power) {
        if (!eligible(player)) return;
        if (!Double.isFinite(power) || power <= 0.0D) return;
        Profile p = profile(player);
        double observed = clampPower(power);
        double alpha = p.defenseSamples < 4 ? 0.40D : 0.18D;
        if (observed < p.mitigationPower) alpha *= 0.4D;
        p.mitigationPower = lerp(p.mitigationPower, observed, alpha);
        p.defenseSamples++;
        setDirty();
    }

    /**
     * Takes the elapsed time since the previous call in seconds. Larger dtSeconds values move the
     * effective values further in one step.
     */
    public void updateOnline(MinecraftServer server, double dtSeconds) {
        boolean dirty = false;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!eligible(player)) continue;
            Profile p = profile(player);
            synchronizeDefense(player);
            double maxHealth = player.getMaxHealth();
            if (Double.isFinite(maxHealth) && maxHealth > 0.0D) p.maxHealth = maxHealth;
            p.observedOffense = clampPower(Math.max(PlayerPowerTracker.currentObservedOffense(player),
                    PlayerPowerTracker.equipmentOffenseSeed(player)));
            double observedHealth = clampPower(Math.max(1.0D, p.maxHealth / Config.BASE_HEALTH.get()));
            double observedMitigation = clampPower(Math.max(1.0D, p.mitigationPower));
            double observedOffense = clampPower(Math.max(1.0D, p.observedOffense));

            // Guarda los máximos históricos de los valores efectivos.
            p.historicalOffense = Math.max(p.historicalOffense, p.effectiveOffense);
            p.historicalHealth = Math.max(p.historicalHealth, p.effectiveHealth);
            p.historicalMitigation = Math.max(p.historicalMitigation, p.effectiveMitigation);

            // The half-life depends on direction: the UP setting when the target is at or above
            // the current value, otherwise DOWN.
            p.effectiveOffense = smoothLog(p.effectiveOffense, observedOffense, dtSeconds,
                    observedOffense >= p.effectiveOffense
                            ? Config.OFFENSE_UP_HALF_LIFE_SECONDS.get()
                            : Config.OFFENSE_DOWN_HALF_LIFE_SECONDS.get());
            p.effectiveHealth = smoothLog(p.effectiveHealth, observedHealth, dtSeconds,
                    observedHealth >= p.effectiveHealth
                            ? Config.DEFENSE_UP_HALF_LIFE_SECONDS.get()
                            : Config.DEFENSE_DOWN_HALF_LIFE_SECONDS.get());
            p.effectiveMitigation = smoothLog(p.effectiveMitigation, observedMitigation, dtSeconds,
                    observedMitigation >= p.effectiveMitigation
                            ? Config.DEFENSE_UP_HALF_LIFE_SECONDS.get()
                            : Config.DEFENSE_DOWN_HALF_LIFE_SECONDS.get());
            // Ajusta la ofensiva suavizada según el equipamiento actual.
            p.effectiveOffense = clampPower(FairCombatPolicy.recoveredOffense(
                    p.effectiveOffense, PlayerPowerTracker.equipmentOffenseSeed(player), observedOffense));
            p.effectiveHealth = clampPower(p.effectiveHealth);
            p.effectiveMitigation = clampPower(p.effectiveMitigation);
            // Any eligible online player marks the data dirty, even if no value changed.
            dirty = true;
        }
        if (dirty) setDirty();
    }

    /**
     * Despite its name, this resets offense as well as decaying the legacy pressures.
     */
    public void softenLethalityAfterDeath(ServerPlayer player) {
        if (!eligible(player)) return;
        profile(player).afterDeath();
        setDirty();
    }

    /**
     * Clamps on read, so a stored value outside the current configured range is never returned.
     */
    public double difficulty(ServerPlayer player) {
        return clampDifficulty(profile(player).difficulty);
    }

    public void setDifficulty(ServerPlayer player, double value) {
        if (!eligible(player)) return;
        profile(player).difficulty = clampDifficulty(value);
        setDirty();
    }

    public void addDifficulty(ServerPlayer player, double delta) {
        if (!eligible(player)) return;
        // Rejected here because clampDifficulty() would turn a NaN sum into a reset to the initial
        // difficulty.
        if (!Double.isFinite(delta)) return;
        Profile p = profile(player);
        p.difficulty = clampDifficulty(p.difficulty + delta);
        setDirty();
    }

    /**
     * Mixes the stored effective offense with live tracker readings, so the result can differ from
     * the saved profile value.
     */
    public double offensePower(ServerPlayer player) {
        return clampPower(FairCombatPolicy.recoveredOffense(profile(player).effectiveOffense,
                PlayerPowerTracker.equipmentOffenseSeed(player),
                PlayerPowerTracker.currentObservedOffense(player)));
    }

    public double observedOffensePower(ServerPlayer player) {
        // Usa el máximo entre la ofensiva observada y la del equipamiento actual.
        return clampPower(Math.max(PlayerPowerTracker.currentObservedOffense(player),
                PlayerPowerTracker.equipmentOffenseSeed(player)));
    }

    /**
     * Reads live max health, not the profile. For example, 40 health with a base of 20 gives 2.0.
     */
    public double healthPower(ServerPlayer player) {
        return clampPower(Math.max(1.0D, player.getMaxHealth() / Config.BASE_HEALTH.get()));
    }

    public double mitigationPower(ServerPlayer player) {
        // Sincroniza antes con la defensa del equipamiento actual.
        synchronizeDefense(player);
        Profile p = profile(player);
        return clampPower(ScalingState.currentDefense(
                p.effectiveMitigation,
                PlayerPowerTracker.currentObservedMitigation(player),
                1.0D));
    }

    public double observedMitigationPower(ServerPlayer player) {
        synchronizeDefense(player);
        return clampPower(Math.max(1.0D,
                PlayerPowerTracker.currentObservedMitigation(player)));
    }

    /**
     * A product of the two clamped factors, clamped again. For example, health 2.0 × mitigation
     * 3.0 gives 6.0, unless the configured maximum is lower.
     */
    public double defensePower(ServerPlayer player) {
        return clampPower(healthPower(player) * mitigationPower(player));
    }

    /**
     * Shows stored profile values only, not live readings; EHP is the effective health times
     * effective mitigation, capped at the configured maximum.
     */
    public String describe(ServerPlayer player) {
        var p = profile(player);
        return String.format("off=x%.2f (obs x%.2f, hist x%.2f) | vida=x%.2f | mitig=x%.2f (obs x%.2f) | EHP~x%.2f | dificultad=%.1f | presion legacy inactiva L/M/H/X x%.2f/%.2f/%.2f/%.2f | muestras %d/%d",
                p.effectiveOffense, p.observedOffense, p.historicalOffense, p.effectiveHealth,
                p.effectiveMitigation, p.mitigationPower,
                Math.min(Config.MAX_OBSERVED_POWER.get(),
                        p.effectiveHealth * p.effectiveMitigation),
                clampDifficulty(p.difficulty),
                p.lethalityLow, p.lethalityMedium, p.lethalityHigh, p.lethalityExtreme,
                p.offenseSamples, p.defenseSamples);
    }

    private static boolean eligible(ServerPlayer player) {
        GameType mode = player.gameMode.getGameModeForPlayer();
        return mode != GameType.CREATIVE && mode != GameType.SPECTATOR;
    }

    /**
     * Interpolates logarithms, so the value moves geometrically. When dt equals the half-life,
     * alpha is 0.5, so a current value of 1 and a target of 4 give 2. The 1e-6 floor keeps the
     * logarithms finite, and a half-life at or below zero snaps to the target.
     */
    private static double smoothLog(double current, double target, double dt, double halfLife) {
        double safeCurrent = Math.max(1.0e-6D, current);
        double safeTarget = Math.max(1.0e-6D, target);
        if (halfLife <= 0.0D) return safeTarget;
        double alpha = 1.0D - Math.pow(0.5D, dt / halfLife);
        return Math.exp(Math.log(safeCurrent) + (Math.log(safeTarget) - Math.log(safeCurrent)) * alpha);
    }

    /**
     * Every power multiplier is kept between 1.0 and the configured maximum.
     */
    private static double clampPower(double value) {
        return Math.max(1.0D, Math.min(Config.MAX_OBSERVED_POWER.get(), value));
    }

    /**
     * Orders the two configured bounds before clamping, so min 3 and max 1 still give the range 1
     * to 3. Non-finite input returns the initial difficulty.
     */
    private static double clampDifficulty(double value) {
        if (!Double.isFinite(value)) return Config.DIFF_INITIAL.get();
        return Math.max(Math.min(Config.DIFF_MIN.get(), Config.DIFF_MAX.get()),
                Math.min(Math.max(Config.DIFF_MIN.get(), Config.DIFF_MAX.get()), value));
    }

    /**
     * Alpha is limited to 0..1, so the result always lies between current and target.
     */
    private static double lerp(double current, double target, double alpha) {
        return current + (target - current) * Math.max(0.0D, Math.min(1.0D, alpha));
    }

    /**
     * Zero, negative, NaN and infinite values all give the fallback.
     */
    private static double sane(double value, double fallback) {
        return Double.isFinite(value) && value > 0.0D ? value : fallback;
    }

    private static double saneAtLeastOne(double value) {
        return Math.max(1.0D, sane(value, 1.0D));
    }
}
