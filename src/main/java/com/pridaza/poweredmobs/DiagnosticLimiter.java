/*
 * Allows one diagnostic per 20 ticks through a shared static next-allowed tick, which clear
 * resets.
 */
package com.pridaza.poweredmobs;

final class DiagnosticLimiter{private static long nextAllowedTick;static boolean allow(long currentTick){if(currentTick<nextAllowedTick)return false;nextAllowedTick=currentTick+20L;return true;}static void clear(){nextAllowedTick=0L;}}
