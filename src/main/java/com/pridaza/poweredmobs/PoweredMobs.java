package com.pridaza.poweredmobs;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * Punto de entrada del mod. Registra la configuración y los manejadores de
 * eventos a través de los buses del motor NeoForge.
 */
@Mod(PoweredMobs.MODID)
public class PoweredMobs {

    public static final String MODID = "poweredmobs";

    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Inicialización del mod. Recibe el bus de eventos y el contenedor propio,
     * registra la configuración y conecta cada manejador de eventos con el bus
     * correspondiente.
     *
     * @param bus       bus de eventos del motor
     * @param container contenedor del propio mod
     */
    public PoweredMobs(IEventBus bus, ModContainer container) {
        // The configuration is registered as SERVER type, so it applies per server world.
        container.registerConfig(ModConfig.Type.SERVER, Config.SPEC);

        NeoForge.EVENT_BUS.register(new ServerEvents());
        NeoForge.EVENT_BUS.register(new MobScaling());
        NeoForge.EVENT_BUS.register(new CombatMechanics());
        NeoForge.EVENT_BUS.register(new PlayerDamageScaling());
        NeoForge.EVENT_BUS.register(new PlayerPowerTracker());
        NeoForge.EVENT_BUS.register(new VariantPresentation());

        // Config reloads arrive on the mod bus, not the game bus, so this listener is added there.
        bus.addListener((final ModConfigEvent.Reloading event) -> {
            // Only reloads of this mod's own spec trigger the reclamp and a rescale of mobs.
            if (event.getConfig().getSpec() == Config.SPEC) {
                // Relationships between values are enforced before the rescale reads them.
                Config.applySafeRelationships();
                ServerEvents.requestRescale();
            }
        });

        LOGGER.info("Powered Mobs v2.6.0 by Autor Ejemplo cargado: progresion individual y defensas sin compensacion.");
    }
}
