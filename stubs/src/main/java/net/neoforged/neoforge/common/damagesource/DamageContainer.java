// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.neoforged.neoforge.common.damagesource;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;

/** One hit's damage as it goes through the pipeline: the original amount, the new amount and each reduction. */
public class DamageContainer {
    public enum Reduction { INVULNERABILITY, MOB_EFFECTS, ARMOR, ENCHANTMENTS, ABSORPTION, INNATE_RESISTANCE }

    private final DamageSource source;
    private float newDamage;
    private float blockedDamage;
    private final Map<Reduction, Float> reductions = new EnumMap<>(Reduction.class);

    public DamageContainer(DamageSource source, float originalDamage) {
        this.source = source;
        this.newDamage = originalDamage;
    }

    public DamageSource getSource() { return source; }

    public float getNewDamage() { return newDamage; }

    public void setNewDamage(float damage) { newDamage = damage; }

    /**
     * Always 0 in this stub; NeoForge sets it when a shield blocks.
     */
    public float getBlockedDamage() { return blockedDamage; }

    public float getReduction(Reduction type) { return reductions.getOrDefault(type, 0F); }

    public void setReduction(Reduction type, float amount) { reductions.put(type, amount); }
}
