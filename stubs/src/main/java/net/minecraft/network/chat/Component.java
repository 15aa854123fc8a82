// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.network.chat;

import net.minecraft.core.HolderLookup;

public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(text); }

    /** The plain text with every appended part. */
    String getString();

    MutableComponent copy();

    final class Serializer {
        private Serializer() {}

        /**
         * Ignores registries, unlike the game's serializer.
         */
        public static String toJson(Component component, HolderLookup.Provider registries) {
            return ((MutableComponent) component).toJson();
        }
    }
}
