// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

/** A kind of data that can be attached to an entity, with the value it starts from. */
public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;

    public AttachmentType(Supplier<T> defaultValue) { this.defaultValue = defaultValue; }

    public T createDefault() { return defaultValue.get(); }
}
