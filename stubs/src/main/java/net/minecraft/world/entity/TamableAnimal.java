// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class TamableAnimal extends LivingEntity implements OwnableEntity {
    private UUID ownerUUID;

    public TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    public void tame(Player player) { ownerUUID = player.getUUID(); }

    public boolean isTame() { return ownerUUID != null; }

    @Override public UUID getOwnerUUID() { return ownerUUID; }

    @Override public LivingEntity getOwner() {
        if (ownerUUID == null) return null;
        for (Entity entity : level().getServer().allEntities())
            if (entity instanceof LivingEntity living && ownerUUID.equals(entity.getUUID())) return living;
        return null;
    }
}
