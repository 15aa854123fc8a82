// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.core;

public interface HolderLookup {
    /** Access to the registries, handed to saved data and text serialisation. */
    interface Provider {
        Provider EMPTY = new Provider() {};
    }
}
