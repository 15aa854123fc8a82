// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private int permissionLevel;

    public ServerPlayer(ServerLevel level, GameProfile profile) { super(level, profile); }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

    @Override public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

    public int getPermissionLevel() { return permissionLevel; }

    public void setPermissionLevel(int level) { permissionLevel = level; }

    /** A dead player respawns at the shared spawn of the overworld with full health. */
    @Override protected void die() {
        // In the game a dead player waits for the client's respawn request.
        ServerLevel overworld = serverLevel().getServer().overworld();
        var spawn = overworld.getSharedSpawnPos();
        moveTo(overworld, spawn.getX(), spawn.getY(), spawn.getZ(), 0F, 0F);
        setHealth(getMaxHealth());
        serverLevel().getServer().print(getHostName() + " died and respawned at spawn");
    }
}
