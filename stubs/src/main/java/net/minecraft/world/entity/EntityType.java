// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.world.entity;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** A kind of entity: its category, size, base stats, experience and tags. */
public final class EntityType<T extends Entity> {
    public interface Factory<T extends Entity> { T create(EntityType<T> type, Level level); }

    public static final EntityType<Monster> ZOMBIE = register("zombie", Monster::new, MobCategory.MONSTER, 0.6F, 1.95F, 20, 2, 3, 5);
    public static final EntityType<Monster> SKELETON = register("skeleton", Monster::new, MobCategory.MONSTER, 0.6F, 1.99F, 20, 0, 2, 5);
    public static final EntityType<Monster> SILVERFISH = register("silverfish", Monster::new, MobCategory.MONSTER, 0.4F, 0.3F, 8, 0, 1, 5);
    public static final EntityType<Monster> WITHER = register("wither", Monster::new, MobCategory.MONSTER, 0.9F, 3.5F, 300, 4, 8, 50, "c:bosses");
    public static final EntityType<TamableAnimal> WOLF = register("wolf", TamableAnimal::new, MobCategory.CREATURE, 0.6F, 0.85F, 8, 0, 4, 1);
    public static final EntityType<LivingEntity> PIG = register("pig", LivingEntity::new, MobCategory.CREATURE, 0.9F, 0.9F, 10, 0, 2, 1);
    public static final EntityType<Entity> PLAYER = register("player", null, MobCategory.MISC, 0.6F, 1.8F, 20, 0, 1, 0);

    private final String name;
    private final Factory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    final double health;
    final double armor;
    final double attackDamage;
    final int experience;
    private final Set<ResourceLocation> tags;

    private EntityType(String name, Factory<T> factory, MobCategory category, float width, float height,
                       double health, double armor, double attackDamage, int experience, Set<ResourceLocation> tags) {
        this.name = name;
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.health = health;
        this.armor = armor;
        this.attackDamage = attackDamage;
        this.experience = experience;
        this.tags = tags;
    }

    private static <T extends Entity> EntityType<T> register(String name, Factory<T> factory, MobCategory category, float width,
            float height, double health, double armor, double attackDamage, int experience, String... tags) {
        Set<ResourceLocation> tagIds = Set.of(tags).stream().map(ResourceLocation::tryParse).collect(java.util.stream.Collectors.toSet());
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.fromNamespaceAndPath("minecraft", name),
                new EntityType<>(name, factory, category, width, height, health, armor, attackDamage, experience, tagIds));
    }

    /** The type named by an id such as zombie or minecraft:zombie, or null. */
    public static EntityType<?> byName(String id) {
        ResourceLocation location = ResourceLocation.tryParse(id);
        return location == null ? null : BuiltInRegistries.ENTITY_TYPE.get(location);
    }

    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    public MobCategory getCategory() { return category; }

    /**
     * Tags come only from the ids passed to register, not from data packs as in the game, so a
     * type matches only the tags listed there.
     */
    public boolean is(TagKey<EntityType<?>> tag) {
        return tag.registry().equals(Registries.ENTITY_TYPE.location()) && tags.contains(tag.location());
    }

    /**
     * Capitalises the id, so zombie gives Zombie, where the game returns a translatable component.
     */
    public Component getDescription() { return Component.literal(Character.toUpperCase(name.charAt(0)) + name.substring(1)); }

    public String toShortString() { return name; }

    public float getWidth() { return width; }

    public float getHeight() { return height; }
}
