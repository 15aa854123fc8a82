/*
 * Stateless numeric helpers that turn difficulty, damage and stat values into bounded results for
 * fair combat. Difficulty enters through linear ramps (stage, unlock) that yield 0 to 1, and
 * victimDifficulty, multiplier and recoveredOffense then clamp their outputs with these ramps or
 * with floors and caps.
 */
package com.pridaza.poweredmobs;

final class FairCombatPolicy {
    static double stage(double absoluteDifficulty, double span) {
        // A span below 1 counts as 1, so a zero or negative span can't divide by zero. Example:
        // difficulty 50, span 100 gives 0.5.
        return Math.max(0.0, Math.min(1.0, absoluteDifficulty / Math.max(1.0, span)));
    }

    static double victimDifficulty(double mobSnapshot, double playerDifficulty,
                                   double introductionEnd, double personalAllowance) {
        // Example: mob 80, player 40, introductionEnd 100, allowance 20 gives stage 0.4, allowance
        // 8 and a maximum of 48, so 48 is returned.
        double allowance = Math.max(0.0, personalAllowance) * stage(playerDifficulty, introductionEnd);
        double allowedMaximum = Math.max(0.0, playerDifficulty) + allowance;
        return Math.max(0.0, Math.min(mobSnapshot, allowedMaximum));
    }

    /** Full bonus for hits up to 7, fading above that. Never below 1; never above the configured cap. */
    static double multiplier(double finalDamage, double pressure, double globalMaximum,
                             double fairCap, boolean reducedMitigation) {
        if (!Double.isFinite(finalDamage) || finalDamage <= 0.0) return 1.0;
        // Example: damage 14, pressure 1, caps 2 and 3 gives maximum 2 and density 0.5, so 1.5;
        // with reducedMitigation it is 1.125.
        double density = Math.min(1.0, 7.0 / finalDamage);
        double maximum = Math.min(Math.max(1.0, fairCap), Math.max(1.0, globalMaximum));
        return 1.0 + (maximum - 1.0) * Math.max(0.0, Math.min(1.0, pressure)) * density
                * (reducedMitigation ? 0.25 : 1.0);
    }

    static double eligibleDamage(double original, double armor, double toughness) {
        if (!Double.isFinite(original) || !Double.isFinite(armor) || !Double.isFinite(toughness)) return 0.0;
        // Armor and toughness are subtracted as flat points, and a non-finite input yields 0.
        return Math.max(0.0, original - Math.max(0.0, armor) - Math.max(0.0, toughness));
    }

    static double recoveredOffense(double original, double floor, double maximum) {
        double safeMaximum = Math.max(1.0, Math.max(floor, maximum));
        // Example: floor 2, maximum 5, original 0.5 raises original to 1, then to the floor,
        // giving 2.
        return Math.max(floor, Math.min(Math.max(1.0, original), safeMaximum));
    }

    static double unlock(double difficulty, double start, double full) {
        // Example: difficulty 30, start 20, full 40 gives 0.5; a gap below 1 is treated as 1.
        return Math.max(0.0, Math.min(1.0, (difficulty - start) / Math.max(1.0, full - start)));
    }

    private FairCombatPolicy() {}
}
