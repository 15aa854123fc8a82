// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public record DustParticleOptions(Vector3f color, float scale) implements ParticleOptions {
    @Override public String name() { return "dust"; }
}
