/*
 * Estimates each player's offensive and defensive power from real damage exchanged with hostile
 * mobs, and reports the results to PlayerPowerRegistry. The incoming-damage handlers capture a
 * PendingHit in DamageTransactions, keyed by the event's damage container. onDamagePre takes that
 * hit back: a defensive hit becomes a mitigation sample, and an offensive hit is prepared again
 * with its accepted amount, which onDamagePost then finishes and records. Samples sit in
 * per-player deques that are pruned by tick window and by sample cap. All state is static and
 * keyed by player UUID, so clear or clearPlayer must be called to release it.
 */
package com.pridaza.poweredmobs;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** Observa la ofensiva y la mitigación defensiva del jugador mediante transacciones de daño. */
public final class PlayerPowerTracker {
    /**
     * One accepted outgoing hit. Its damage feeds the burst percentile, and its tick and target
     * feed the per-target DPS.
     */
    private record Hit(long tick, double damage, UUID target) {}
    /**
     * A mitigation multiplier for one hit, always at least 1, where 1 means no mitigation was
     * seen.
     */
    private record DefenseSample(long tick, double mitigationPower) {}
    /**
     * defense picks the branch that onDamagePre takes. tick must equal the current server tick
     * when the hit completes, or it is ignored.
     */
    private record PendingHit(UUID player, double incoming, boolean defense, boolean bypassesArmor, long tick) {}

    /**
     * Recent outgoing hits per attacking player, oldest first, so pruning can drop from the head.
     */
    private static final Map<UUID, ArrayDeque<Hit>> OUTGOING = new HashMap<>();
    /**
     * Recent mitigation samples per player, oldest first.
     */
    private static final Map<UUID, ArrayDeque<DefenseSample>> DEFENSE = new HashMap<>();
    private static final DamageTransactions<PendingHit> TRANSACTIONS = new DamageTransactions<>();
    /**
     * Last defensive-equipment hash per player. A change discards that player's DEFENSE samples.
     */
    private static final Map<UUID, Integer> DEFENSE_EQUIPMENT = new HashMap<>();
    /**
     * Last offensive-equipment hash per player. A change discards that player's OUTGOING hits.
     */
    private static final Map<UUID, Integer> OFFENSE_EQUIPMENT = new HashMap<>();

    /**
     * The server tick count is the single clock for every sample and transaction.
     */
    static long now(ServerPlayer player) { return player.serverLevel().getServer().getTickCount(); }
    static void expirePending(long tick) { TRANSACTIONS.expire(tick); }
    static boolean refreshDefenseEquipment(ServerPlayer p) {
        // Folds in armor and toughness attributes, max health and the offhand item.
        int h = Objects.hash(p.getAttributeValue(Attributes.ARMOR), p.getAttributeValue(Attributes.ARMOR_TOUGHNESS), p.getMaxHealth(), p.getOffhandItem().getItem());
        // Each armor slot is chained with a factor of 31, so moving a piece to another slot also
        // changes the hash.
        for (ItemStack s : p.getArmorSlots()) h = 31*h + Objects.hash(s.getItem(), s.getEnchantments());
        int e = 0;
        // Only resistance, fire resistance and absorption effects count. They are summed, so their
        // order does not matter.
        for (MobEffectInstance i : p.getActiveEffects()) if (i.getEffect().equals(MobEffects.DAMAGE_RESISTANCE)||i.getEffect().equals(MobEffects.FIRE_RESISTANCE)||i.getEffect().equals(MobEffects.ABSORPTION)) e += Objects.hash(i.getEffect(), i.getAmplifier());
        int value = 31*h + e;
        Integer old = DEFENSE_EQUIPMENT.put(p.getUUID(), value);
        // The hash is unchanged, so the existing samples stay valid.
        if (old != null && old == value) return false;
        // Any change, including the first time a player is seen, drops the samples. The method
        // returns true only when an earlier hash existed.
        DEFENSE.remove(p.getUUID());
        return old != null;
    }
    static double currentObservedMitigation(ServerPlayer p) {
        // With no history the neutral multiplier 1 is returned.
        ArrayDeque<DefenseSample> q = DEFENSE.get(p.getUUID()); if (q == null) return 1;
        // Prunes to the current tick and removes an emptied deque from the map.
        pruneDefense(q, now(p)); if (q.isEmpty()) { DEFENSE.remove(p.getUUID()); return 1; }
        return defensePercentile(q, Config.DEFENSE_PERCENTILE.get());
    }
    public static void clear() { OUTGOING.clear(); DEFENSE.clear(); TRANSACTIONS.clear(); DEFENSE_EQUIPMENT.clear(); OFFENSE_EQUIPMENT.clear(); }
    public static void clearPlayer(UUID id) {
        OUTGOING.remove(id); DEFENSE.remove(id); DEFENSE_EQUIPMENT.remove(id); OFFENSE_EQUIPMENT.remove(id); TRANSACTIONS.clearVictim(id);
        // Offensive pendings are keyed by victim, so the player's own pending hits are found by
        // their player field.
        TRANSACTIONS.removeValues(pending -> pending.player.equals(id));
    }

    /**
     * LOW priority: this captures a player's hit on a hostile mob.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public void onOutgoingIncoming(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (target.level().isClientSide() || !MobScaling.isHostile(target) || !MobScaling.affectsCombat(target)) return;
        if (!(HostileSourceResolver.resolve(event.getSource()) instanceof ServerPlayer player)) return;
        // Non-finite and non-positive amounts never enter a transaction.
        double raw = event.getAmount(); if (!Double.isFinite(raw) || raw <= 0) return;
        refreshOffenseEquipment(player);
        // If the mob's stored offense snapshot is more than 0.01 above the player's current
        // offense, the mob is queued for the next tick.
        if (target.getPersistentData().getDouble("vesc_offense_snapshot") > PlayerPowerRegistry.get(player.serverLevel()).offensePower(player) + 0.01) MobScaling.enqueue(target, now(player) + 1, true);
        TRANSACTIONS.capture(event.getContainer(), target.getUUID(), event.getSource(), now(player), new PendingHit(player.getUUID(), raw, false, false, now(player)));
    }

    /**
     * LOWEST priority, so the amount captured is the one left after other handlers have run.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onIncomingToPlayer(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) return;
        LivingEntity attacker = HostileSourceResolver.resolve(event.getSource());
        if (!HostileSourceResolver.validHostileAggressor(attacker) || !MobScaling.affectsCombat(attacker)) return;
        // These run before the hostility and amount checks, so they happen even when no sample is
        // captured.
        PlayerPowerRegistry.get(player.serverLevel()).synchronizeDefense(player); MobScaling.markAggressor(attacker);
        if (!MobScaling.isHostile(attacker) || event.getAmount() <= 0f) return;
        // If the tag lookup throws, the hit is treated as not bypassing armor.
        boolean bypasses = false; try { bypasses = event.getSource().is(DamageTypeTags.BYPASSES_ARMOR); } catch (Throwable ignored) {}
        TRANSACTIONS.capture(event.getContainer(), player.getUUID(), event.getSource(), now(player), new PendingHit(player.getUUID(), event.getAmount(), true, bypasses, now(player)));
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public void onDamagePre(LivingDamageEvent.Pre event) {
        // null means this container was not captured by either incoming handler.
        PendingHit pending = TRANSACTIONS.takeIncoming(event.getContainer()); if (pending == null) return;
        DamageContainer container = event.getContainer();
        double after = Math.max(0f, event.getNewDamage());
        double input = DamageObservation.defensiveInput(container);
        if (pending.defense) {
            if (!(event.getEntity() instanceof ServerPlayer player) || pending.tick != now(player)) return;
            // Samples only when armor applies, nothing was blocked and some damage got through, so
            // shields and immunity do not pose as mitigation.
            if (!pending.bypassesArmor && container.getBlockedDamage() <= 0.01f && after > 0.001) recordDefense(player, input, after, pending.tick);
        } else {
            // An offensive hit reduced to zero is dropped.
            if (after <= 0.001) return;
            // Prepared again with the amount the victim accepted; onDamagePost finishes it.
            TRANSACTIONS.prepare(container, event.getEntity().getUUID(), event.getSource(), pending.tick,
                    new PendingHit(pending.player, DamageObservation.acceptedOffense(pending.incoming, container), false, false, pending.tick));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onDamagePost(LivingDamageEvent.Post event) {
        LivingEntity victim = event.getEntity(); if (!MobScaling.isHostile(victim) || !MobScaling.affectsCombat(victim)) return;
        // finish runs before the player check, so the transaction is used up even when nothing is
        // recorded. The tick is -1 when there is no server.
        PendingHit pending = TRANSACTIONS.finish(victim.getUUID(), event.getSource(),
                victim.level().getServer() == null ? -1 : victim.level().getServer().getTickCount());
        if (!(HostileSourceResolver.resolve(event.getSource()) instanceof ServerPlayer player) || event.getNewDamage() <= 0f) return;
        // Only a same-tick completion by the same player counts.
        if (pending == null || pending.tick != now(player) || !pending.player.equals(player.getUUID())) return;
        double hit = pending.incoming; if (!Double.isFinite(hit) || hit <= 0) return;
        recordOutgoing(player, hit, victim.getUUID(), now(player));
    }

    private static void recordDefense(ServerPlayer player, double input, double stillTaken, long tick) {
        // Hits below the minimum sample damage are too small to give a stable ratio.
        if (!Double.isFinite(input) || !Double.isFinite(stillTaken) || input < Config.DEFENSE_MIN_SAMPLE_DAMAGE.get()) return;
        // Example: a max mitigation of 0.8 gives a baseline of 0.2, so no sample can exceed 1/0.2
        // = 5.
        double baseline = Math.max(0.01, 1.0 - Config.DEFENSE_MAX_MITIGATION.get());
        // Example: input 10 and 4 taken gives a ratio of 0.4 and a sample of 2.5. Taking 0.05 or
        // less counts as full mitigation.
        double ratio = stillTaken <= 0.05 ? baseline : Math.min(1.0, stillTaken / input);
        double sample = 1.0 / Math.max(baseline, ratio);
        // Clamped to the range from 1 to MAX_OBSERVED_POWER.
        sample = Math.max(1.0, Math.min(Config.MAX_OBSERVED_POWER.get(), sample));
        ArrayDeque<DefenseSample> q = DEFENSE.computeIfAbsent(player.getUUID(), ignored -> new ArrayDeque<>());
        q.addLast(new DefenseSample(tick, sample)); pruneDefense(q, tick);
        double observed = defensePercentile(q, Config.DEFENSE_PERCENTILE.get());
        PlayerPowerRegistry.get(player.serverLevel()).observeMitigationPower(player, observed);
    }
    private static void pruneDefense(ArrayDeque<DefenseSample> q, long now) {
        // Drops samples older than the window, then the oldest ones beyond the sample cap.
        long min = now - Config.DEFENSE_WINDOW_TICKS.get();
        while (!q.isEmpty() && (q.peekFirst().tick < min || q.size() > Config.DEFENSE_MAX_SAMPLES.get())) q.removeFirst();
    }
    /**
     * Empty input returns the neutral value 1.
     */
    private static double defensePercentile(ArrayDeque<DefenseSample> q, double percentile) {
        if (q.isEmpty()) return 1; double[] v = new double[q.size()]; int i=0;
        for (DefenseSample s : q) v[i++] = s.mitigationPower;
        Arrays.sort(v); double p = Math.max(0, Math.min(1, percentile));
        // Nearest rank. With 5 samples and p of 0.9, ceil(4.5) - 1 = 4, which is the maximum. A p
        // of 0 gives index 0.
        int index = Math.max(0, Math.min(v.length - 1, (int)Math.ceil(v.length * p) - 1));
        return v[index];
    }
    private static void recordOutgoing(ServerPlayer player, double hit, UUID target, long tick) {
        ArrayDeque<Hit> q = OUTGOING.computeIfAbsent(player.getUUID(), u->new ArrayDeque<>()); q.addLast(new Hit(tick, hit, target)); pruneOutgoing(q, tick);
        double observed = calculateObservedOffense(q, tick);
        PlayerPowerRegistry.get(player.serverLevel()).observeOffense(player, observed);
    }

    public static double currentObservedOffense(ServerPlayer player) {
        // Runs first, so a weapon change clears stale hits before they are read.
        refreshOffenseEquipment(player);
        ArrayDeque<Hit> q = OUTGOING.get(player.getUUID()); if (q == null) return 1;
        // Removes an emptied deque and returns the neutral value 1.
        long now = now(player); pruneOutgoing(q, now); if (q.isEmpty()) { OUTGOING.remove(player.getUUID()); return 1; }
        return calculateObservedOffense(q, now);
    }

    private static void refreshOffenseEquipment(ServerPlayer p) {
        int value = Objects.hash(p.getMainHandItem().getItem(), p.getMainHandItem().getEnchantments(), p.getAttributeValue(Attributes.ATTACK_DAMAGE), p.getAttributeValue(Attributes.ATTACK_SPEED));
        Integer old = OFFENSE_EQUIPMENT.put(p.getUUID(), value);
        // The first sighting only stores the hash. Later changes discard the outgoing history.
        if (old != null && old != value) OUTGOING.remove(p.getUUID());
    }

    /** Base estable de ofensiva a partir de los atributos de ataque cuerpo a cuerpo. */
    public static double equipmentOffenseSeed(ServerPlayer player) {
        // Attack damage is floored at 1 and speed at 0.1. Any exception gives the neutral value
        // 1.0.
        try { return normalizedOffense(Math.max(1, player.getAttributeValue(Attributes.ATTACK_DAMAGE)), Math.max(0.1, player.getAttributeValue(Attributes.ATTACK_SPEED)), Config.BASE_HIT_DAMAGE.get(), Config.BASE_DPS.get(), Config.OFFENSE_DPS_WEIGHT.get(), Config.OFFENSE_BURST_WEIGHT.get()); }
        catch (Throwable ignored) { return 1.0; }
    }
    /**
     * Example: damage 6 and speed 1.6 give a dps of 9.6. With base dps 4.8, base hit 6 and weights
     * 0.65 and 0.35, the result is (2×0.65 + 1×0.35) / 1 = 1.65.
     */
    static double normalizedOffense(double attackDamage, double attackSpeed, double baseHit, double baseDps, double dpsWeight, double burstWeight) {
        if (!Double.isFinite(attackDamage) || !Double.isFinite(attackSpeed)) return 1.0;
        double sum = dpsWeight + burstWeight;
        // When the weights sum to zero or less, fixed weights of 0.65 and 0.35 apply.
        if (sum <= 0.0) { dpsWeight = 0.65; burstWeight = 0.35; sum = 1.0; }
        double dps = Math.max(1.0, attackDamage) * Math.max(0.1, attackSpeed);
        return Math.max(1.0, ((dps / Math.max(0.5, baseDps)) * dpsWeight + (Math.max(1.0, attackDamage) / Math.max(0.5, baseHit)) * burstWeight) / sum);
    }

    private static void pruneOutgoing(ArrayDeque<Hit> q, long now) {
        long min = now - Config.OFFENSE_WINDOW_TICKS.get();
        while (!q.isEmpty() && (q.peekFirst().tick < min || q.size() > Config.OFFENSE_MAX_SAMPLES.get())) q.removeFirst();
    }

    private static double calculateObservedOffense(ArrayDeque<Hit> q, long now) {
        if (q.isEmpty()) return 1;
        double[] hits = new double[q.size()]; int i = 0; Map<UUID,Double> totals = new HashMap<>(); Map<UUID,Long> first = new HashMap<>(), last = new HashMap<>();
        for (Hit h : q) { hits[i++] = h.damage; totals.merge(h.target, h.damage, Double::sum); first.merge(h.target, h.tick, Math::min); last.merge(h.target, h.tick, Math::max); }
        // Burst is the 90th-percentile hit by nearest rank.
        Arrays.sort(hits); int idx = Math.max(0, Math.min(hits.length - 1, (int) Math.ceil(hits.length * 0.90) - 1)); double burst = hits[idx], dps = 0.0;
        // DPS is the highest per-target total over that target's time span, which is at least 2
        // seconds. Example: three hits of 5 between ticks 0 and 39 span 40 ticks (2.0 s), giving
        // 7.5.
        for (Map.Entry<UUID,Double> e : totals.entrySet()) { long f=first.getOrDefault(e.getKey(),now), l=last.getOrDefault(e.getKey(),now); double seconds = Math.max(2.0,(l-f+1)/20.0); dps = Math.max(dps, e.getValue()/seconds); }
        double dpsRatio = dps / Config.BASE_DPS.get(); double burstRatio = burst / Config.BASE_HIT_DAMAGE.get();
        double dpsWeight=Config.OFFENSE_DPS_WEIGHT.get(), burstWeight=Config.OFFENSE_BURST_WEIGHT.get(); double sum=dpsWeight+burstWeight;
        if (sum<=0) { dpsWeight=0.65; burstWeight=0.35; sum=1; }
        // The result is never below 1.
        return Math.max(1.0, (dpsRatio*dpsWeight+burstRatio*burstWeight)/sum);
    }
}
