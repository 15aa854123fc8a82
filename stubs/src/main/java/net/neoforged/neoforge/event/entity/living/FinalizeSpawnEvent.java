// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;

/** Posted before a new mob joins its level. */
public class FinalizeSpawnEvent extends LivingEvent {
    private final ServerLevel level;
    private final MobSpawnType spawnType;

    public FinalizeSpawnEvent(LivingEntity entity, ServerLevel level, MobSpawnType spawnType) {
        super(entity);
        this.level = level;
        this.spawnType = spawnType;
    }

    public ServerLevel getLevel() { return level; }

    public MobSpawnType getSpawnType() { return spawnType; }
}
