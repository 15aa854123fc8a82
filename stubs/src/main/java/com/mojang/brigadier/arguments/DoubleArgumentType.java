// Host stand-in: a plain replacement for the game server's command library, written from the mod's calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class DoubleArgumentType implements ArgumentType<Double> {
    private DoubleArgumentType() {}

    public static DoubleArgumentType doubleArg() { return new DoubleArgumentType(); }

    public static double getDouble(CommandContext<?> context, String name) { return context.getArgument(name, Double.class); }

    @Override public Double parse(String word) throws CommandSyntaxException {
        // A leading '+' passes here, unlike Brigadier.
        if (!word.matches("[-+]?[0-9]*\\.?[0-9]+")) throw new CommandSyntaxException("Invalid double '" + word + "'");
        return Double.parseDouble(word);
    }
}
