/*
 * Connects the scaling system to the server's lifecycle and tick loop. On start it resets the
 * shared static caches and trackers, then fetches the overworld player-power registry. Login,
 * logout and shutdown each touch the affected players' registry records. Deaths feed difficulty
 * tracking: a player's own death, or a hostile kill credited to a player. After every server tick
 * it runs any rescale that was asked for, runs deferred mob work and expires pending entries, then
 * refreshes online player profiles once every configured interval.
 */
package com.pridaza.poweredmobs;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class ServerEvents {
    /**
     * Counts post-tick events since the last profile update; it is reset on start and whenever an
     * update runs.
     */
    private int ticks = 0;
    /**
     * Volatile so that a request made from another thread is seen by the server thread. The flag
     * is consumed on the next post tick, so several requests made before that tick lead to a
     * single rescale.
     */
    private static volatile boolean rescaleRequested;

    static void requestRescale() { rescaleRequested = true; }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) { PoweredMobsCommand.register(event.getDispatcher()); }

    @SubscribeEvent
    public void onStart(ServerStartingEvent event) {
        ticks = 0;
        // Static state lasts beyond a stopped server in the same process, so a request left over
        // from an earlier session is dropped here.
        rescaleRequested = false;
        Config.applySafeRelationships();
        PowerScalingContext.clear();
        HellmarkedCompat.reset();
        DiagnosticLimiter.clear();
        MobScaling.clearDeferred();
        PlayerPowerRegistry.clearCache();
        PlayerPowerTracker.clear();
        // Only fetches the overworld registry up front; the returned instance is not kept.
        PlayerPowerRegistry.get(event.getServer().overworld());
    }

    @SubscribeEvent
    public void onStop(ServerStoppingEvent event) {
        // Touches every player still online before shutdown, then drops queued mob work so none of
        // it runs after the server stops.
        PlayerPowerRegistry registry = PlayerPowerRegistry.get(event.getServer().overworld());
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            registry.touch(player);
        }
        MobScaling.clearDeferred();
    }

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PlayerPowerRegistry.get(player.serverLevel()).touch(player);
        }
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PlayerPowerRegistry.get(player.serverLevel()).touch(player);
            PlayerPowerTracker.clearPlayer(player.getUUID());
        }
    }

    /**
     * LOWEST priority, so this listener runs after every listener of higher priority.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        // A player's death updates difficulty and clears that player's tracking, then returns, so
        // a player is never counted as a hostile kill.
        if (entity instanceof ServerPlayer player) {
            DifficultyTracker.onPlayerDeath(player);
            PlayerPowerTracker.clearPlayer(player.getUUID());
            return;
        }
        if (!MobScaling.isHostile(entity)) return;
        // Removes any variant label from the dying mob, restoring its earlier name when the label
        // is still in place.
        VariantPresentation.clear(entity);
        // The killer is resolved in a fixed order: the resolved source if it is a player, then the
        // owner of a tamed animal source, then the entity's kill credit. Example: a wolf owned by
        // a player kills a zombie, so the wolf is the source and its owner is credited.
        ServerPlayer killer = null;
        var source = HostileSourceResolver.resolve(event.getSource());
        if (source instanceof ServerPlayer p) killer = p;
        if (killer == null && source instanceof TamableAnimal tamable && tamable.getOwner() instanceof ServerPlayer p) killer = p;
        if (killer == null && entity.getKillCredit() instanceof ServerPlayer p) killer = p;
        if (killer != null) DifficultyTracker.onHostileKill(killer, entity);
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        if (rescaleRequested) {
            // The flag is cleared and the caches are reset before the rescale, so the rescale
            // works from fresh state.
            rescaleRequested = false;
            PowerScalingContext.clear();
            HellmarkedCompat.reset();
            PoweredMobsCommand.rescaleLoaded(event.getServer());
        }
        MobScaling.runDeferred(event.getServer().getTickCount());
        PlayerPowerTracker.expirePending(event.getServer().getTickCount());
        // The interval is read on every tick, so config changes take effect at once. Example: an
        // interval of 100 runs the update on every 100th tick and passes 100 / 20.0 = 5.0. An
        // interval of 1 or less updates on every tick.
        int interval = Config.PROFILE_UPDATE_TICKS.get();
        if (++ticks < interval) return;
        ticks = 0;
        MinecraftServer server = event.getServer();
        PlayerPowerRegistry.get(server.overworld()).updateOnline(server, interval / 20.0);
    }
}
