// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private float health;
    private float absorption;
    private float lastHurt;
    private Player lastHurtByPlayer;
    private LivingEntity lastHurtByMob;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        for (Attribute attribute : Attributes.ALL)
            attributes.put(attribute, new AttributeInstance(attribute, changed -> setHealth(health)));
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(type.health);
        getAttribute(Attributes.ARMOR).setBaseValue(type.armor);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(type.attackDamage);
        health = getMaxHealth();
    }

    public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }

    public double getAttributeValue(Attribute attribute) { return getAttribute(attribute).getValue(); }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public float getHealth() { return health; }

    /** Kept between 0 and max health, also when max health changes. */
    public void setHealth(float value) { health = Math.max(0F, Math.min(getMaxHealth(), value)); }

    @Override public boolean isAlive() { return super.isAlive() && health > 0F; }

    public float getAbsorptionAmount() { return absorption; }

    /** The damage the last hit took from health. */
    public float getLastHurt() { return lastHurt; }

    public LivingEntity getKillCredit() { return lastHurtByPlayer != null ? lastHurtByPlayer : lastHurtByMob; }

    /**
     * Always empty in this stub, so resistance effects never lower damage; the game's LivingEntity
     * returns the effects the entity has.
     */
    public Collection<MobEffectInstance> getActiveEffects() { return List.of(); }

    public Iterable<ItemStack> getArmorSlots() { return List.of(ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY); }

    public ItemStack getMainHandItem() { return ItemStack.EMPTY; }

    public ItemStack getOffhandItem() { return ItemStack.EMPTY; }

    /**
     * The damage pipeline: incoming event, armor and absorption, the Pre event, health, the Post event and,
     * at health 0, the death event. One container and one source go through every event of the hit.
     */
    public boolean hurt(DamageSource source, float amount) {
        // This stub has no invulnerability ticks, so every hit counts in full, unlike the game's
        // short cooldown after being hurt.
        if (!isAlive()) return false;
        DamageContainer container = new DamageContainer(source, amount);
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container)).isCanceled()) return false;
        float damage = container.getNewDamage();
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            double armor = getAttributeValue(Attributes.ARMOR), toughness = getAttributeValue(Attributes.ARMOR_TOUGHNESS);
            // Armor removes a fixed share of the hit, (armor + toughness/2)/25, capped at 0.8; the
            // game's formula also weighs armor against the size of the hit. For example, a
            // zombie's 2 armor takes 0.4 off a 5-damage hit here.
            float reduced = (float) (damage * Math.min(0.8, (armor + toughness / 2.0) / 25.0));
            container.setReduction(DamageContainer.Reduction.ARMOR, reduced);
            damage -= reduced;
        }
        float absorbed = Math.max(0F, Math.min(damage, absorption));
        absorption -= absorbed;
        container.setReduction(DamageContainer.Reduction.ABSORPTION, absorbed);
        container.setNewDamage(damage - absorbed);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, container));
        lastHurt = Math.max(0F, container.getNewDamage());
        setHealth(health - lastHurt);
        if (source.getEntity() instanceof Player player) lastHurtByPlayer = player;
        else if (source.getEntity() instanceof LivingEntity mob) lastHurtByMob = mob;
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
        if (health <= 0F && !NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) die();
        return true;
    }

    /** A dead mob leaves its level; a player's kill drops experience. */
    protected void die() {
        setRemoved();
        level().getServer().print(getHostName() + " died");
        // The player's credit has no time limit here, while the game drops experience only after a
        // recent player hit.
        if (lastHurtByPlayer == null) return;
        LivingExperienceDropEvent drop = NeoForge.EVENT_BUS.post(
                new LivingExperienceDropEvent(this, lastHurtByPlayer, getType().experience));
        if (!drop.isCanceled()) level().getServer().print(getHostName() + " dropped " + drop.getDroppedExperience() + " XP");
    }
}
