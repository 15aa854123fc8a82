// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.server;

/** The data that the InfernalPlus stand-in attaches to a mob as infernalplus:infernal. */
public record InfernalStandIn(int tier) {
    public boolean isInfernal() { return true; }
}
