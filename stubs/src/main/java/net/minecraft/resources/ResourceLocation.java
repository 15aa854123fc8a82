// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        if (!valid(namespace, "[a-z0-9_.-]+") || !valid(path, "[a-z0-9_./-]+"))
            throw new IllegalArgumentException("Invalid id " + namespace + ":" + path);
        return new ResourceLocation(namespace, path);
    }

    /** Null for a malformed id, such as one with upper case letters or spaces; no namespace means minecraft. */
    public static ResourceLocation tryParse(String id) {
        int colon = id.indexOf(':');
        // Unlike the game, an empty namespace (":x") gives null, not minecraft.
        String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = id.substring(colon + 1);
        return valid(namespace, "[a-z0-9_.-]+") && valid(path, "[a-z0-9_./-]+") ? new ResourceLocation(namespace, path) : null;
    }

    private static boolean valid(String part, String pattern) { return !part.isEmpty() && part.matches(pattern); }

    public String getPath() { return path; }

    @Override public String toString() { return namespace + ":" + path; }
}
