package com.pridaza.poweredmobs;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Ajuste de daño a los JUGADORES.
 *
 * Fair Damage: solo para agresores hostiles; multiplica el daño entrante según
 * la presión de dificultad, sin reducirlo nunca. El daño que ignora
 * invulnerabilidad pasa sin cambios.
 *
 * Novice Ones: limita el impacto de Elites/Bosses sobre jugadores nuevos.
 */
public class PlayerDamageScaling {

    /**
     * Runs at highest priority so the multiplier applies to the raw incoming amount before other
     * handlers.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onIncomingToPlayer(LivingIncomingDamageEvent e) {
        if (!Config.PLAYER_DMG_ENABLED.get()) return;
        if (!(e.getEntity() instanceof ServerPlayer player)) return;

        LivingEntity attacker = HostileSourceResolver.resolve(e.getSource());
        if (!HostileSourceResolver.validHostileAggressor(attacker)
                || !MobScaling.affectsCombat(attacker)) return;
        // Marks the attacker before the hostility check, so non-hostile aggressors are still
        // marked.
        MobScaling.markAggressor(attacker);
        if (!MobScaling.isHostile(attacker)) return;

        double incoming = e.getAmount();
        // Zero, negative or non-finite damage is left untouched.
        if (!Double.isFinite(incoming) || incoming <= 0.0) return;

        // La invulnerabilidad real no se escala.
        if (e.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;

        double playerDifficulty = DifficultyTracker.playerDifficulty(player);
        double mobDifficulty = FairCombatPolicy.victimDifficulty(
                MobScaling.snapshotDifficulty(attacker), playerDifficulty,
                Config.INTRO_END.get(), Config.PERSONAL_WORLD_ALLOWANCE.get());
        // Armor-, effect-bypassing and fire damage keep only a quarter of the bonus.
        double mult = FairCombatPolicy.multiplier(
                incoming,
                DifficultyTracker.pressure(mobDifficulty),
                DifficultyTracker.damageMaxMultiplier(attacker, MobScaling.category(attacker)),
                Config.FAIR_DAMAGE_CAP.get(),
                e.getSource().is(DamageTypeTags.BYPASSES_ARMOR)
                        || e.getSource().is(DamageTypeTags.BYPASSES_EFFECTS)
                        || e.getSource().is(DamageTypeTags.IS_FIRE));
        // Clamped to the largest float so the cast cannot produce infinity.
        e.setAmount((float) Math.min(Float.MAX_VALUE, incoming * mult));
    }

    // ---- Novice Ones: cap de un impacto de Elite/Boss mientras la dificultad
    // del jugador no alcance intro-end ----
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onDamagePre(LivingDamageEvent.Pre e) {
        if (!Config.NOVICE_ONE_SHOT_PROTECTION.get()) return;
        if (!(e.getEntity() instanceof ServerPlayer player)) return;
        LivingEntity attacker = HostileSourceResolver.resolve(e.getSource());
        if (!ThreatModel.isEliteOrBoss(attacker) || !MobScaling.affectsCombat(attacker)) return;

        // Protection ends once the player's difficulty reaches the introduction end.
        if (DifficultyTracker.playerDifficulty(player) >= Config.INTRO_END.get()) return;
        var source = e.getSource();
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;

        // Solo se protege a jugadores con la vida (casi) llena.
        float maxHealth = player.getMaxHealth();
        // Players below the health threshold get no protection.
        if (player.getHealth() < maxHealth * Config.NOVICE_FULL_HEALTH_THRESHOLD.get()) return;

        // Cap: % de maxHP más la absorción actual.
        float cap = (float) (maxHealth * Config.NOVICE_DAMAGE_CAP_LOW.get()) + player.getAbsorptionAmount();
        // El golpe deja al menos 1 HP por encima de la absorción.
        float survivable = Math.max(0.0f, player.getHealth() + player.getAbsorptionAmount() - 1.0f);
        // The cap never exceeds what the player can survive, and is 0 when health plus absorption
        // is at most 1.
        cap = Math.min(cap, survivable);
        if (e.getNewDamage() > cap) e.setNewDamage(cap);
    }
}
