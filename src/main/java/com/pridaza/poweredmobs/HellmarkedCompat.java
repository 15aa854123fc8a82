/*
 * Finds the infernalplus:infernal attachment type on first use and caches the result in static
 * flags. It then reads an infernal tier from entities that carry the attachment. A failed or
 * absent lookup makes infernalTier return -1, and reset clears the cache so the next call looks
 * again. isBoss checks the entity-type boss tag, then the invader check, then two persistent NBT
 * flags, and any exception just moves on to the next check.
 */
package com.pridaza.poweredmobs;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Integración opcional con el attachment {@code infernalplus:infernal}.
 * Toda excepción se aísla: ante cualquier duda → -1 (clasificación genérica).
 */
public final class HellmarkedCompat {

    /**
     * Once checked is set, init does nothing until reset runs.
     */
    private static boolean checked = false;
    private static boolean present = false;
    private static AttachmentType<?> infernalType = null;
    /**
     * warned allows one incompatibility warning per reset, so a broken attachment can't flood the
     * log on each hit.
     */
    private static boolean warned = false;

    static void reset() { checked = false; present = false; infernalType = null; warned = false; }

    private static void init() {
        if (checked) return;
        // Set before the lookup, so a lookup that throws is cached as absent and not retried.
        checked = true;
        // Gate por config y presencia del mod.
        if (!Config.HELL_COMPAT.get() || ModList.get() == null
                || !ModList.get().isLoaded("infernalplus")) {
            present = false;
            return;
        }
        try {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("infernalplus", "infernal");
            infernalType = NeoForgeRegistries.ATTACHMENT_TYPES.get(id);
            // A null registry result means the type isn't registered, and every entity then gets
            // -1.
            present = (infernalType != null);
            if (present) {
                PoweredMobs.LOGGER.info("[PoweredMobs] Hellmarked detectado: integracion de infernales activa.");
            }
        } catch (Throwable t) {
            present = false;
        }
    }

    /** Tier de infernal o -1 si no es infernal / Hell ausente / cualquier error. */
    static int infernalTier(LivingEntity e) {
        // The config is read on every call as well, so turning it off gives -1 even when a type is
        // already cached.
        if (!Config.HELL_COMPAT.get() || e == null) return -1;
        init();
        if (!present || infernalType == null) return -1;
        try {
            // Entities without the attachment return -1 before getData is called.
            if (!e.hasData(infernalType)) return -1;
            Object attachment = e.getData(infernalType);
            if (attachment == null) return -1;
            return ReflectiveTierAccess.tier(attachment);
        } catch (Throwable t) {
            if (!warned) {
                warned = true;
                PoweredMobs.LOGGER.warn("Hellmarked: attachment incompatible; se usara clasificacion generica.", t);
            }
            return -1;
        }
    }

    /** Boss-like: tag BOSSES del entity type, invasor o marca persistente boss/isBoss. */
    static boolean isBoss(Entity e) {
        try {
            // A throw here is ignored, so the invader and NBT checks still run.
            if (e.getType().is(Tags.EntityTypes.BOSSES)) return true;
        } catch (Throwable ignored) {
        }
        if (ApothCompat.isInvader(e)) return true;
        try {
            CompoundTag nbt = e.getPersistentData();
            // CompoundTag.getBoolean gives false for a missing key, so either key set to true is
            // enough.
            if (nbt.getBoolean("boss") || nbt.getBoolean("isBoss")) return true;
        } catch (Throwable ignored) {
        }
        return false;
    }

    private HellmarkedCompat() {}
}
