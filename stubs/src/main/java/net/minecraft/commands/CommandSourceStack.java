// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

/** Who runs a command: the console (no entity) or a player, with a permission level. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() { return server; }

    public Entity getEntity() { return entity; }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    /**
     * broadcastToAdmins is ignored; Minecraft relays such messages to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { server.print(message.get().getString()); }

    public void sendFailure(Component message) { server.print(message.getString()); }
}
