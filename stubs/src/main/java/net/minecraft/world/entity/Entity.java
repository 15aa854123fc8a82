// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;

public class Entity {
    private final EntityType<?> type;
    private Level level;
    private double x, y, z;
    private float yRot, xRot;
    private UUID uuid = UUID.randomUUID();
    private String hostName;
    private final CompoundTag persistentData = new CompoundTag();
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    private Component customName;
    private boolean customNameVisible;
    private boolean removed;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    /** Moves the entity, between levels too, and sets where it looks (degrees). */
    public void moveTo(Level level, double x, double y, double z, float yRot, float xRot) {
        if (this.level != level) {
            this.level.removeEntity(this);
            level.addEntity(this);
            this.level = level;
        }
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /**
     * Always the type's fixed height in this stub, whereas the game's Entity reports its current
     * size, which changes with pose and scale.
     */
    public float getBbHeight() { return type.getHeight(); }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    /** The name the host console knows the entity by. */
    public String getHostName() { return hostName; }

    public void setHostName(String hostName) { this.hostName = hostName; }

    public boolean isAlive() { return !removed; }

    public boolean isRemoved() { return removed; }

    public void setRemoved() { removed = true; level.removeEntity(this); }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public CompoundTag getPersistentData() { return persistentData; }

    public boolean hasCustomName() { return customName != null; }

    public Component getCustomName() { return customName; }

    public void setCustomName(Component name) { customName = name; }

    public boolean isCustomNameVisible() { return customNameVisible; }

    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }

    /**
     * Gives the same provider whatever the level, whereas the game's Entity returns its level's
     * registry access.
     */
    public HolderLookup.Provider registryAccess() { return HolderLookup.Provider.EMPTY; }

    public AABB getBoundingBox() {
        double half = type.getWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
    }

    /**
     * Eyes sit at 0.85 of the type height for every entity here, so a player's eyes are at 1.53
     * rather than the game's 1.62.
     */
    public Vec3 getEyePosition() { return new Vec3(x, y + type.getHeight() * 0.85, z); }

    /** The unit vector of the view: yaw 0 looks along +z, pitch 90 straight down. */
    public Vec3 getViewVector(float partialTicks) {
        // partialTicks is ignored; the game's Entity uses it to interpolate the rotation between
        // ticks.
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public boolean hasData(AttachmentType<?> type) { return attachments.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) { return (T) attachments.computeIfAbsent(type, t -> t.createDefault()); }

    public <T> void setData(AttachmentType<T> type, T value) { attachments.put(type, value); }
}
