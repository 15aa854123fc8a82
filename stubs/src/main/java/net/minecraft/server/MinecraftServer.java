// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** The server: three levels, the players, ticks, commands, server configs and saved data of one world directory. */
public class MinecraftServer {
    public static final ResourceLocation INFERNAL = ResourceLocation.fromNamespaceAndPath("infernalplus", "infernal");
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final Map<ModConfig, ModContainer> configs = new LinkedHashMap<>();
    private final Map<ModConfig, FileTime> configTimes = new LinkedHashMap<>();
    private final HostCommands hostCommands = new HostCommands(this);
    private List<String> output = new ArrayList<>();
    private int tickCount;
    private boolean running;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            // Nether and end data go under the_nether and the_end, unlike the game, which stores
            // them under DIM-1 and DIM1.
            Path dir = key == Level.OVERWORLD ? worldDir : worldDir.resolve(key.location().getPath());
            levels.put(key, new ServerLevel(this, key, new DimensionDataStorage(dir.resolve("data"))));
        }
    }

    /** Loads the mods and their server configs from the world, then posts the command and starting events. */
    public void start(Collection<String> extraMods) throws IOException, ReflectiveOperationException {
        ModList mods = ModList.load(extraMods);
        if (mods.isLoaded("infernalplus") && NeoForgeRegistries.ATTACHMENT_TYPES.get(INFERNAL) == null)
            NeoForgeRegistries.ATTACHMENT_TYPES.register(INFERNAL, new AttachmentType<InfernalStandIn>(() -> null));
        for (ModContainer mod : mods.getMods()) {
            for (ModConfig config : mod.getConfigs()) {
                if (config.getType() != ModConfig.Type.SERVER) continue;
                configs.put(config, mod);
                loadConfig(config);
            }
        }
        running = true;
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
    }

    public Path configFile(ModConfig config) { return worldDir.resolve("serverconfig").resolve(config.getFileName()); }

    private void loadConfig(ModConfig config) throws IOException {
        config.getSpec().load(configFile(config));
        configTimes.put(config, Files.getLastModifiedTime(configFile(config)));
    }

    /** Posts the stopping event, then writes the saved data that changed. */
    public void stop() {
        running = false;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        levels.values().forEach(level -> level.getDataStorage().save());
    }

    public boolean isRunning() { return running; }

    /** Runs ticks; every 20 ticks a changed server config file is read again and its mod told so. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            tickCount++;
            levels.values().forEach(Level::tickTime);
            // Only the Post event is posted, unlike NeoForge, which also posts ServerTickEvent.Pre
            // at the start of each server tick.
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
            // Config changes are found by polling file times on ticks, unlike NeoForge, which
            // watches the config files and reloads them apart from the tick loop.
            if (tickCount % 20 == 0) checkConfigs();
        }
    }

    private void checkConfigs() {
        configs.forEach((config, mod) -> {
            try {
                if (Files.getLastModifiedTime(configFile(config)).equals(configTimes.get(config))) return;
                loadConfig(config);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            mod.getEventBus().post(new ModConfigEvent.Reloading(config));
        });
    }

    /** Operators are kept by name in {@code <world>/ops.txt}, so they stay operators after a restart. */
    public boolean isOperator(String name) {
        try {
            // A plain list of names, unlike the game, which keeps operators in ops.json with their
            // UUID and permission level.
            Path file = worldDir.resolve("ops.txt");
            return Files.exists(file) && Files.readAllLines(file).contains(name);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void addOperator(String name) {
        if (isOperator(name)) return;
        try {
            Files.createDirectories(worldDir);
            Files.writeString(worldDir.resolve("ops.txt"), name + "\n", java.nio.file.StandardOpenOption.CREATE,
                    java.nio.file.StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getTickCount() { return tickCount; }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public PlayerList getPlayerList() { return playerList; }

    public List<Entity> allEntities() {
        List<Entity> all = new ArrayList<>();
        levels.values().forEach(level -> level.getAllEntities().forEach(all::add));
        return all;
    }

    /** Prints a line without colour codes: console returns the lines printed while it ran. */
    public void print(String text) { output.add(text.replaceAll("\u00a7.", "")); }

    /** Runs one console line, a host command or else a command of the dispatcher as the console source. */
    public List<String> console(String line) {
        output = new ArrayList<>();
        String command = line.strip().startsWith("/") ? line.strip().substring(1) : line.strip();
        try {
            if (!command.isEmpty() && !hostCommands.run(command.split("\\s+")))
                runCommand(new CommandSourceStack(this, null, 4), command);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            print("Bad command '" + command + "': " + e.getMessage());
        }
        return output;
    }

    public int runCommand(CommandSourceStack source, String command) {
        try {
            return commands.execute(command, source);
        } catch (CommandSyntaxException e) {
            print(e.getMessage());
            return 0;
        }
    }
}
