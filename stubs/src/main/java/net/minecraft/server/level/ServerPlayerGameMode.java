// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private GameType mode = GameType.SURVIVAL;

    public GameType getGameModeForPlayer() { return mode; }

    public void changeGameModeForPlayer(GameType mode) { this.mode = mode; }
}
