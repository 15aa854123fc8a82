/*
 * Rebuilds the damage a hit carried before defenses by adding the final damage back to its armor,
 * enchantment, effect and resistance reductions.
 */
package com.pridaza.poweredmobs;

import net.neoforged.neoforge.common.damagesource.DamageContainer;

/**
 * acceptedOffense clamps a request to that total and to zero, giving 0 when the total is not
 * finite.
 */
final class DamageObservation{static double defensiveInput(DamageContainer container){return Math.max(0F,container.getNewDamage())+container.getReduction(DamageContainer.Reduction.ARMOR)+container.getReduction(DamageContainer.Reduction.ENCHANTMENTS)+container.getReduction(DamageContainer.Reduction.MOB_EFFECTS)+container.getReduction(DamageContainer.Reduction.INNATE_RESISTANCE);}static double acceptedOffense(double rawRequest,DamageContainer container){double defensiveInput=defensiveInput(container);if(!Double.isFinite(defensiveInput))return 0D;return Math.max(0D,Math.min(rawRequest,defensiveInput));}}
