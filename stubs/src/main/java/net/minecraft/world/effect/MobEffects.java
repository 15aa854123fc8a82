// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect DAMAGE_RESISTANCE = new MobEffect("resistance");
    public static final MobEffect FIRE_RESISTANCE = new MobEffect("fire_resistance");
    public static final MobEffect ABSORPTION = new MobEffect("absorption");

    private MobEffects() {}
}
