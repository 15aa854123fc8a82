// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

/** A hit's responsible entity, the entity that touched the victim, and its damage-type tags. */
public class DamageSource {
    private final Entity causingEntity;
    private final Entity directEntity;
    private final Set<TagKey<DamageType>> tags;

    public DamageSource(Entity causingEntity, Entity directEntity, Set<TagKey<DamageType>> tags) {
        this.causingEntity = causingEntity;
        this.directEntity = directEntity;
        this.tags = Set.copyOf(tags);
    }

    public Entity getEntity() { return causingEntity; }

    public Entity getDirectEntity() { return directEntity; }

    public boolean is(TagKey<DamageType> tag) { return tags.contains(tag); }
}
