// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent ANVIL_LAND = new SoundEvent("block.anvil.land");

    private SoundEvents() {}
}
