package com.pridaza.poweredmobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * One server stand-in per JVM on a temporary world, with the mod found and constructed by the host's own
 * loader (the game bus is static). Tests drive it with console lines, as an operator would.
 */
final class TestServer {
    static Path world;
    static MinecraftServer server;

    private TestServer() {}

    /** The shared server, emptied of players and mobs, with every option back at its default. */
    static synchronized MinecraftServer fresh() throws Exception {
        // The world folder is made once per JVM, and every later start() reuses it, so restarts
        // run on the same files.
        if (server == null) {
            world = Files.createTempDirectory("poweredmobs-world");
            start();
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) server.console("leave " + player.getGameProfile().getName());
        server.allEntities().forEach(Entity::setRemoved);
        resetConfig();
        PowerScalingContext.clear();
        return server;
    }

    /** Puts every option back to its default. */
    static void resetConfig() throws IllegalAccessException {
        for (Field field : Config.class.getFields()) {
            // Only public fields are seen, and get(null) throws on a non-static one, so every
            // public field of Config must be static.
            if (field.get(null) instanceof ModConfigSpec.ConfigValue<?> value) reset(value);
        }
    }

    /**
     * The named type parameter lets getDefault() feed set(), which a wildcard value alone would
     * not type-check.
     */
    private static <T> void reset(ModConfigSpec.ConfigValue<T> value) { value.set(value.getDefault()); }

    /** Stops the running server, if any, and starts a new one on the same world. */
    static void start() throws Exception {
        // A server that already stopped is not sent another stop line.
        if (server != null && server.isRunning()) server.console("stop");
        server = new MinecraftServer(world);
        server.start(List.of("infernalplus"));
    }

    /** Runs console lines and returns everything they printed. */
    static List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(server.console(line));
        return out;
    }

    static String last(String... lines) {
        List<String> out = run(lines);
        // No output gives an empty string rather than an exception.
        return out.isEmpty() ? "" : out.getLast();
    }

    static LivingEntity mob(String name) {
        // Throws when no entity has that host name; a matching entity that is not living fails the
        // cast.
        return (LivingEntity) server.allEntities().stream().filter(e -> name.equals(e.getHostName())).findFirst().orElseThrow();
    }

    static ServerPlayer player(String name) { return server.getPlayerList().getPlayerByName(name); }

    static PlayerPowerRegistry.Profile profile(String name) {
        return PlayerPowerRegistry.get(server.overworld()).profile(player(name));
    }

    static Path configFile() { return world.resolve("serverconfig/poweredmobs-server.toml"); }

    /** The summoned mob's host name, read from the summon line. */
    static String summon(String args) {
        String line = last("summon " + args);
        // The summon reply must read "name: health ..."; the host name is the text before the
        // first colon.
        assertTrue(line.contains(": health"), line);
        return line.substring(0, line.indexOf(':'));
    }
}
