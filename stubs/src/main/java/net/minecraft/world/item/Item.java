// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.world.item;

public record Item(String name) {
    public static final Item AIR = new Item("air");
}
