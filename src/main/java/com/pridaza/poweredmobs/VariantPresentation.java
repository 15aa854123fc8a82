/*
 * Marks mobs of the TOUGH and HARDENED variants. update gives a mob a name made of its type name
 * plus a variant suffix. It stores that label's JSON and the earlier name visibility in persistent
 * data, so clear can undo the label, but only while the name is still that label. Experience drops
 * from player kills get a capped bonus. Variant mobs that keep a name of their own get no label,
 * so they show a throttled burst of coloured dust when they take damage instead.
 */
package com.pridaza.poweredmobs;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.joml.Vector3f;

public final class VariantPresentation {
    /**
     * While this key exists, it holds the exact JSON of the label set by update and marks the
     * current name as set here.
     */
    private static final String OWN_NAME = "vesc_variant_name";

    static void update(LivingEntity entity) {
        // Clearing first removes any earlier label, so a custom name still present afterwards
        // belongs to someone else and is left alone.
        clear(entity);
        if (!Config.VARIANT_LABELS.get() || entity.hasCustomName()) return;
        String suffix = switch (MobScaling.variantKind(entity)) {
            case "TOUGH" -> " §6[Tough]";
            case "HARDENED" -> " §c[Hardened]";
            default -> "";
        };
        if (suffix.isEmpty()) return;
        MutableComponent label = entity.getType().getDescription().copy().append(suffix);
        // The label and the earlier visibility are stored before the name is overwritten, so clear
        // can compare the name and restore the visibility.
        entity.getPersistentData().putString(OWN_NAME, Component.Serializer.toJson(label, entity.registryAccess()));
        entity.getPersistentData().putBoolean("vesc_original_name_visible", entity.isCustomNameVisible());
        entity.setCustomName(label);
        entity.setCustomNameVisible(true);
    }

    static void clear(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        if (!data.contains(OWN_NAME)) return;
        String current = entity.getCustomName() == null ? "" : Component.Serializer.toJson(entity.getCustomName(), entity.registryAccess());
        // The name and visibility are restored only if the current name's JSON still equals the
        // stored label. If the mob was renamed since, the new name stays, but the markers are
        // still removed.
        if (current.equals(data.getString(OWN_NAME))) {
            entity.setCustomName(null);
            entity.setCustomNameVisible(data.getBoolean("vesc_original_name_visible"));
        }
        data.remove(OWN_NAME);
        data.remove("vesc_original_name_visible");
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onExperience(LivingExperienceDropEvent event) {
        if (!Config.VARIANT_REWARDS.get() || event.getAttackingPlayer() == null || !MobScaling.affectsCombat(event.getEntity())) return;
        CompoundTag data = event.getEntity().getPersistentData();
        // Mobs marked as from a spawner or as having no bonus reward get no extra experience.
        if (data.getBoolean("vesc_spawner") || data.getBoolean("vesc_no_bonus_reward")) return;
        double fraction = switch (MobScaling.variantKind(event.getEntity())) {
            case "TOUGH" -> 0.25;
            case "HARDENED" -> 0.50;
            default -> 0;
        };
        // The bonus is ceil(original × fraction), capped at 25, and added to the current drop. It
        // is added only when the drop is above zero, and the sum is done in long and clamped to
        // Integer.MAX_VALUE. Example: a HARDENED mob with an original of 20 gives ceil(10) = 10,
        // so 20 becomes 30. An original of 100 gives 50, which is capped to 25.
        if (event.getDroppedExperience() > 0)
            event.setDroppedExperience((int) Math.min(Integer.MAX_VALUE, (long) event.getDroppedExperience()
                    + Math.min(25.0, Math.ceil(event.getOriginalExperience() * fraction))));
    }

    @SubscribeEvent
    public void onIncoming(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        // Only hostile, combat-affected mobs that have a custom name not set by update get the
        // cue; labelled mobs already show their variant in their name.
        if (!Config.VARIANT_LABELS.get() || !(entity.level() instanceof ServerLevel level)
                || !MobScaling.isHostile(entity) || !MobScaling.affectsCombat(entity)
                || !entity.hasCustomName() || entity.getPersistentData().contains(OWN_NAME)) return;
        String kind = MobScaling.variantKind(entity);
        if (!kind.equals("TOUGH") && !kind.equals("HARDENED")) return;

        long now = level.getGameTime();
        // Throttles the cue to one burst per 5 game ticks per mob. Example: hits at ticks 100 and
        // 103 give one burst, and a hit at 105 gives another.
        if (entity.getPersistentData().contains("vesc_variant_cue_tick")
                && now - entity.getPersistentData().getLong("vesc_variant_cue_tick") < 5) return;
        entity.getPersistentData().putLong("vesc_variant_cue_tick", now);
        // Orange dust for TOUGH, red for HARDENED, with 4 particles at 70% of the mob's height
        // spread 0.25 on each axis.
        Vector3f colour = kind.equals("TOUGH") ? new Vector3f(1.0f, 0.60f, 0.10f) : new Vector3f(1.0f, 0.10f, 0.10f);
        level.sendParticles(new DustParticleOptions(colour, 1.0f), entity.getX(), entity.getY() + entity.getBbHeight() * 0.7,
                entity.getZ(), 4, 0.25, 0.25, 0.25, 0.0);
    }
}
