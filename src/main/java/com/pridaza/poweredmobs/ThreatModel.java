/*
 * Treats a mob as elite or boss when MobScaling puts it in the ELITE or BOSS category; a null
 * entity never counts.
 */
package com.pridaza.poweredmobs;

import net.minecraft.world.entity.LivingEntity;

/** Shared predicate for elite and boss mobs. */
public final class ThreatModel {
    public static boolean isEliteOrBoss(LivingEntity entity) {
        if (entity == null) return false;
        MobScaling.Category category = MobScaling.category(entity);
        return category == MobScaling.Category.ELITE || category == MobScaling.Category.BOSS;
    }
    private ThreatModel() {}
}
