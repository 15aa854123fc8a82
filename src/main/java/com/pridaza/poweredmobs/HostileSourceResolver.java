/*
 * Turns a damage source into the living entity behind it: the causing entity first, then the
 * direct entity, then the owner of a projectile. validHostileAggressor then rejects players, tamed
 * animals and any ownable entity that has an owner.
 */
package com.pridaza.poweredmobs;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;

public final class HostileSourceResolver {
    public static LivingEntity resolve(DamageSource source) {
        if (source == null) return null;
        if (source.getEntity() instanceof LivingEntity aggressor) return aggressor;
        Entity direct = source.getDirectEntity();
        if (direct instanceof LivingEntity aggressor) return aggressor;
        // Covers a projectile whose source has no living causing entity but whose owner is living.
        if (direct instanceof Projectile projectile && projectile.getOwner() instanceof LivingEntity owner) {
            return owner;
        }
        return null;
    }

    public static boolean validHostileAggressor(LivingEntity aggressor) {
        if (aggressor == null || aggressor instanceof Player) return false;
        if (aggressor instanceof TamableAnimal pet && pet.isTame()) return false;
        // Any ownable entity with an owner UUID is rejected, even if it isn't a TamableAnimal.
        if (aggressor instanceof OwnableEntity ownable && ownable.getOwnerUUID() != null) return false;
        return true;
    }

    private HostileSourceResolver() {}
}
