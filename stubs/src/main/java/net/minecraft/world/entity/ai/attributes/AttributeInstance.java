// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;

/** Base value plus modifiers by id; onDirty runs after every change. */
public class AttributeInstance {
    private final Attribute attribute;
    private final Consumer<AttributeInstance> onDirty;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.defaultValue();
    }

    public Attribute getAttribute() { return attribute; }

    public double getBaseValue() { return baseValue; }

    public void setBaseValue(double value) { baseValue = value; onDirty.accept(this); }

    public Set<AttributeModifier> getModifiers() { return Set.copyOf(modifiers.values()); }

    public AttributeModifier getModifier(ResourceLocation id) { return modifiers.get(id); }

    /**
     * A second modifier with the same id replaces the first here; Minecraft throws instead.
     */
    public void addTransientModifier(AttributeModifier modifier) { modifiers.put(modifier.id(), modifier); onDirty.accept(this); }

    /** Entities of the stand-in are never saved, so a permanent modifier is kept like a transient one. */
    public void addPermanentModifier(AttributeModifier modifier) { addTransientModifier(modifier); }

    public boolean removeModifier(ResourceLocation id) {
        boolean removed = modifiers.remove(id) != null;
        if (removed) onDirty.accept(this);
        return removed;
    }

    public double getValue() {
        double value = baseValue, base = 0, total = 1;
        for (AttributeModifier m : modifiers.values()) {
            switch (m.operation()) {
                case ADD_VALUE -> value += m.amount();
                case ADD_MULTIPLIED_BASE -> base += m.amount();
                case ADD_MULTIPLIED_TOTAL -> total *= 1 + m.amount();
            }
        }
        return attribute.sanitizeValue(value * (1 + base) * total);
    }
}
