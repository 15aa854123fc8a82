/*
 * Static clamps for scaled mob stats. Health is a product of factors kept between 0.1 and the safe
 * cap, and introductoryCap eases a cap from a low ceiling up to its full value through
 * FairCombatPolicy.stage.
 */
package com.pridaza.poweredmobs;

final class MobResistancePolicy {
    static double health(double baseMaximum, double difficulty,
                         double instanceVariance, double hellmarkedFactor, double safeCap) {
        // Example: base 20, difficulty 2, variance 1.1, factor 1 gives 44, clamped to 40 when
        // safeCap is 40.
        return Math.max(0.1, Math.min(Math.max(1.0, safeCap),
                baseMaximum * difficulty * instanceVariance * hellmarkedFactor));
    }

    static double armor(double proposed, double absoluteCap, double safeCap) {
        return Math.max(0.0, Math.min(Math.min(absoluteCap, safeCap), proposed));
    }

    static double recovery(double cap, double stageLimit) {
        // A NaN, infinite or non-positive stage limit means no limit, so cap is returned
        // unchanged.
        return Double.isFinite(stageLimit) && stageLimit > 0.0 ? Math.min(cap, stageLimit) : cap;
    }

    static double introductoryCap(double cap, double introductoryCeiling,
                                  double difficulty, double introductionEnd) {
        double fixed = Math.min(cap, introductoryCeiling);
        // Example: cap 30, ceiling 10, difficulty 25, introductionEnd 100 gives 10 + 20 × 0.25 =
        // 15.
        return fixed + (cap - fixed) * FairCombatPolicy.stage(difficulty, introductionEnd);
    }
}
