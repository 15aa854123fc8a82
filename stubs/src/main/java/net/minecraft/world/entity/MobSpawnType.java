// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.world.entity;

/**
 * Minecraft has more.
 */
public enum MobSpawnType { NATURAL, SPAWNER, TRIAL_SPAWNER, MOB_SUMMONED, SPAWN_EGG, COMMAND }
