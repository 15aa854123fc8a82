// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** The console commands of the host: players, mobs, damage, attributes and time. */
final class HostCommands {
    private final MinecraftServer server;
    private int summons;

    HostCommands(MinecraftServer server) { this.server = server; }

    /** False when the first word names no host command. */
    boolean run(String[] w) {
        switch (w[0]) {
            case "join" -> join(w[1]);
            case "leave" -> {
                ServerPlayer player = player(w[1]);
                NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
                player.setRemoved();
                server.getPlayerList().remove(player);
                server.print(w[1] + " left");
            }
            case "op" -> {
                player(w[1]).setPermissionLevel(4);
                server.addOperator(w[1]);
                server.print(w[1] + " is an operator");
            }
            case "gamemode" -> {
                player(w[2]).gameMode.changeGameModeForPlayer(GameType.valueOf(w[1].toUpperCase()));
                server.print(w[2] + " is in " + w[1]);
            }
            case "tp" -> {
                ServerPlayer player = player(w[1]);
                boolean view = w.length > 6 && !isLevel(w[5]);
                float yaw = view ? Float.parseFloat(w[5]) : 0F, pitch = view ? Float.parseFloat(w[6]) : 0F;
                String last = w[w.length - 1];
                player.moveTo(isLevel(last) ? level(last) : player.level(), num(w[2]), num(w[3]), num(w[4]), yaw, pitch);
                server.print(w[1] + " is at " + player.blockPosition() + " looking " + yaw + " " + pitch);
            }
            case "summon" -> summon(w);
            case "data" -> {
                Entity entity = entity(w[1]);
                server.print(describe(entity));
                server.print("data " + entity.getPersistentData());
            }
            case "damage" -> damage(w);
            case "attribute" -> {
                LivingEntity entity = living(w[1]);
                Attribute attribute = Attributes.ALL.stream().filter(a -> a.name().equals(w[2])).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("unknown attribute " + w[2]));
                entity.getAttribute(attribute).setBaseValue(num(w[3]));
                server.print(w[1] + " " + w[2] + " = " + entity.getAttributeValue(attribute));
            }
            case "tick" -> {
                server.tick(Integer.parseInt(w[1]));
                server.print("tick " + server.getTickCount());
            }
            case "as" -> {
                ServerPlayer player = player(w[1]);
                String command = String.join(" ", Arrays.copyOfRange(w, 2, w.length));
                server.runCommand(new CommandSourceStack(server, player, player.getPermissionLevel()), command);
            }
            case "stop" -> {
                server.stop();
                server.print("stopped");
            }
            default -> { return false; }
        }
        return true;
    }

    private void join(String name) {
        if (server.getPlayerList().getPlayerByName(name) != null) throw new IllegalArgumentException(name + " is online already");
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerLevel overworld = server.overworld();
        ServerPlayer player = new ServerPlayer(overworld, new GameProfile(id, name));
        if (server.isOperator(name)) player.setPermissionLevel(4);
        var spawn = overworld.getSharedSpawnPos();
        player.moveTo(overworld, spawn.getX(), spawn.getY(), spawn.getZ(), 0F, 0F);
        // No EntityJoinLevelEvent is posted for a joining player, unlike NeoForge, which posts it
        // when a player is added to a level.
        overworld.addEntity(player);
        server.getPlayerList().add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        server.print(name + " joined");
    }

    @SuppressWarnings("unchecked")
    private void summon(String[] w) {
        EntityType<?> type = EntityType.byName(w[1]);
        if (type == null || type == EntityType.PLAYER) throw new IllegalArgumentException("unknown entity type " + w[1]);
        ServerLevel level = server.overworld();
        // NATURAL is the default here, unlike the game's summon command, which finalizes a spawned
        // mob with the COMMAND spawn type.
        MobSpawnType spawnType = MobSpawnType.NATURAL;
        for (int i = 5; i < w.length; i++) {
            if (isLevel(w[i])) level = level(w[i]);
            else if (!w[i].contains("=")) spawnType = MobSpawnType.valueOf(w[i].toUpperCase());
        }
        LivingEntity mob = (LivingEntity) type.create(level);
        String name = type.toShortString() + "#" + ++summons;
        mob.setHostName(name);
        mob.setUUID(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)));
        mob.moveTo(level, num(w[2]), num(w[3]), num(w[4]), 0F, 0F);
        for (int i = 5; i < w.length; i++) {
            int eq = w[i].indexOf('=');
            if (eq < 0) continue;
            String key = w[i].substring(0, eq), value = w[i].substring(eq + 1);
            switch (key) {
                case "owner" -> {
                    if (!(mob instanceof TamableAnimal animal)) throw new IllegalArgumentException(name + " cannot be tamed");
                    animal.tame(player(value));
                }
                case "infernal" -> {
                    var infernal = (AttachmentType<InfernalStandIn>) NeoForgeRegistries.ATTACHMENT_TYPES.get(MinecraftServer.INFERNAL);
                    if (infernal == null) throw new IllegalArgumentException("infernalplus is not loaded");
                    mob.setData(infernal, new InfernalStandIn(Integer.parseInt(value)));
                }
                default -> {
                    if (value.equals("true") || value.equals("false")) mob.getPersistentData().putBoolean(key, Boolean.parseBoolean(value));
                    else if (value.matches("-?\\d+")) mob.getPersistentData().putInt(key, Integer.parseInt(value));
                    else if (value.matches("-?\\d*\\.\\d+")) mob.getPersistentData().putDouble(key, Double.parseDouble(value));
                    else mob.getPersistentData().putString(key, value);
                }
            }
        }
        NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, level, spawnType));
        level.addEntity(mob);
        // The event is posted after the mob is added and its cancellation is ignored, unlike
        // NeoForge, which posts it first and keeps a cancelled entity out of the level.
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(mob, level));
        server.print(describe(mob));
    }

    private void damage(String[] w) {
        LivingEntity target = living(w[1]);
        float amount = (float) num(w[2]);
        Entity attacker = null;
        Set<TagKey<DamageType>> tags = new HashSet<>();
        for (int i = 3; i < w.length; i++) {
            if (w[i].equals("by")) attacker = entity(w[++i]);
            else tags.add(switch (w[i]) {
                case "bypasses_armor" -> DamageTypeTags.BYPASSES_ARMOR;
                case "bypasses_effects" -> DamageTypeTags.BYPASSES_EFFECTS;
                case "bypasses_invulnerability" -> DamageTypeTags.BYPASSES_INVULNERABILITY;
                case "is_fire" -> DamageTypeTags.IS_FIRE;
                default -> throw new IllegalArgumentException("unknown damage tag " + w[i]);
            });
        }
        if (!target.hurt(new DamageSource(attacker, attacker, tags), amount)) server.print(w[1] + " took no damage");
        else server.print(String.format("%s took %.2f of %.2f (health %.2f/%.2f)", w[1], target.getLastHurt(), amount,
                target.getHealth(), target.getMaxHealth()));
    }

    private String describe(Entity entity) {
        String name = entity.getCustomName() == null ? "-" : entity.getCustomName().getString();
        if (!(entity instanceof LivingEntity living)) return entity.getHostName() + ": name " + name;
        return String.format("%s: health %.2f/%.2f armor %.2f toughness %.2f name %s", entity.getHostName(), living.getHealth(),
                living.getMaxHealth(), living.getAttributeValue(Attributes.ARMOR), living.getAttributeValue(Attributes.ARMOR_TOUGHNESS), name);
    }

    private static double num(String text) { return Double.parseDouble(text); }

    private static boolean isLevel(String name) { return name.matches("overworld|the_nether|the_end"); }

    private ServerLevel level(String name) {
        return server.getLevel(name.equals("overworld") ? Level.OVERWORLD : name.equals("the_nether") ? Level.NETHER : Level.END);
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("no player " + name);
        return player;
    }

    private Entity entity(String name) {
        return server.allEntities().stream().filter(e -> name.equals(e.getHostName())).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no entity " + name));
    }

    private LivingEntity living(String name) {
        if (entity(name) instanceof LivingEntity living) return living;
        throw new IllegalArgumentException(name + " is not living");
    }
}
