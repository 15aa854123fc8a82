// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.List;

public final class Attributes {
    public static final Attribute MAX_HEALTH = new Attribute("max_health", 20, 1, 1024);
    public static final Attribute ARMOR = new Attribute("armor", 0, 0, 30);
    public static final Attribute ARMOR_TOUGHNESS = new Attribute("armor_toughness", 0, 0, 20);
    public static final Attribute ATTACK_DAMAGE = new Attribute("attack_damage", 2, 0, 2048);
    public static final Attribute ATTACK_SPEED = new Attribute("attack_speed", 4, 0, 1024);
    public static final List<Attribute> ALL = List.of(MAX_HEALTH, ARMOR, ARMOR_TOUGHNESS, ATTACK_DAMAGE, ATTACK_SPEED);

    private Attributes() {}
}
