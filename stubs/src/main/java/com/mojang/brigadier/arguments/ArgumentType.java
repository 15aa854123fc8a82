// Host stand-in: a plain replacement for the game server's command library, written from the mod's calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Reads one whitespace-separated word of the command line. */
    T parse(String word) throws CommandSyntaxException;
}
