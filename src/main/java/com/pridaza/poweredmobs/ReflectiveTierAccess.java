/*
 * Reads a tier of 0 to 2 through reflection from any object with public isInfernal and tier
 * methods, caching the method lookup for each class.
 */
package com.pridaza.poweredmobs;

import java.lang.reflect.Method;

final class ReflectiveTierAccess {
    private record Access(Method infernal, Method tier) {}
    /**
     * If either method is missing, both are cached as null, so that class fails its lookup only
     * once.
     */
    private static final ClassValue<Access> CACHE = new ClassValue<>() {
        @Override protected Access computeValue(Class<?> type) {
            try {
                return new Access(type.getMethod("isInfernal"), type.getMethod("tier"));
            } catch (ReflectiveOperationException ignored) { return new Access(null, null); }
        }
    };

    static int tier(Object mob) throws ReflectiveOperationException {
        if (mob == null) return -1;
        Access access = CACHE.get(mob.getClass());
        if (access.infernal == null || !Boolean.TRUE.equals(access.infernal.invoke(mob))) return -1;
        // Returns -1 unless isInfernal is true and tier returns an Integer from 0 to 2. Exceptions
        // from invoke propagate to the caller.
        return access.tier.invoke(mob) instanceof Integer value && value >= 0 && value <= 2 ? value : -1;
    }
}
