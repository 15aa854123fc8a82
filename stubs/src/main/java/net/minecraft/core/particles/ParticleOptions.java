// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
    String name();
}
