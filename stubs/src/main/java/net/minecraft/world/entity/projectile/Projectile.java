// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Nothing in the stand-in shoots; the type exists for the mod's checks. */
public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<?> type, Level level) { super(type, level); }

    /**
     * Never set here, so always null.
     */
    public Entity getOwner() { return owner; }
}
