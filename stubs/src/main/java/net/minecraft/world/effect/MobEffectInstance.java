// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.world.effect;

public record MobEffectInstance(MobEffect effect, int amplifier) {
    public MobEffect getEffect() { return effect; }

    public int getAmplifier() { return amplifier; }
}
