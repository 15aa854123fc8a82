// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the server on a world directory (default run/world) and reads console lines from standard input
 * until stop or the end of input. {@code --with <modid>} reports another mod as loaded.
 */
public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        Path world = Path.of("run", "world");
        List<String> extraMods = new ArrayList<>();
        // The game takes named options; here any other argument is the world.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--with")) extraMods.add(args[++i]);
            else world = Path.of(args[i]);
        }
        MinecraftServer server = new MinecraftServer(world);
        server.start(extraMods);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (server.isRunning() && (line = in.readLine()) != null) {
            System.out.println("> " + line);
            server.console(line).forEach(System.out::println);
        }
        if (server.isRunning()) server.stop();
    }
}
