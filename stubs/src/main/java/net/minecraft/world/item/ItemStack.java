// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.world.item;

import java.util.Map;

/** Players of the stand-in hold nothing: every stack is empty air without enchantments. */
public record ItemStack(Item item, Map<String, Integer> enchantments) {
    public static final ItemStack EMPTY = new ItemStack(Item.AIR, Map.of());

    public Item getItem() { return item; }

    public Map<String, Integer> getEnchantments() { return enchantments; }
}
