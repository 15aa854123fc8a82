/*
 * Pure clamping rules for scaled mob state, together with a state version constant.
 */
package com.pridaza.poweredmobs;

/** Reglas puras de estado para asegurar invariantes considerando valores inválidos o no monotónicos. */
public final class ScalingState {
    public static final int VERSION = 27;
    public static double preservedHealth(double current, double previousFraction) {
        // The fraction is clamped to between 0 and 1. Example: current 40 with fraction 0.5 gives
        // 20.
        return Math.max(0.0, current) * Math.max(0.0, Math.min(1.0, previousFraction));
    }
    public static double currentDefense(double stored, double base, double floor) {
        // The stored value is clamped to between floor and the larger of floor and base.
        return Math.max(floor, Math.min(stored, Math.max(floor, base)));
    }
    public static double sublinear(double ratio, double power, double max) {
        // Example: ratio 4 with power 0.5 and max 10 gives 2. The result always lies between 1 and
        // max(1, max).
        return Math.max(1.0, Math.min(Math.max(1.0, max), Math.pow(Math.max(1.0, ratio), Math.max(0.0, power))));
    }
    private ScalingState() {}
}
