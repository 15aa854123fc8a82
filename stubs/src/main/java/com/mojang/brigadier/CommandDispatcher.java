// Host stand-in: a plain replacement for the game server's command library, written from the mod's calls.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

/** Parses a command line word by word against the registered tree and runs the command it reaches. */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true, null);

    public void register(LiteralArgumentBuilder<S> command) { root.addChild(command.build()); }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Splitting on whitespace gives each argument exactly one word, and the loop takes the
        // first child that parses; Brigadier reads with a StringReader, where quoted or greedy
        // arguments span spaces, and compares every child that parses.
        String[] words = input.trim().split("\\s+");
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        for (String word : words) {
            CommandNode<S> next = null;
            CommandSyntaxException argumentError = null;
            for (CommandNode<S> child : node.children()) {
                if (!child.canUse(source)) continue;
                if (child.type() == null) {
                    if (child.name().equals(word)) { next = child; break; }
                    continue;
                }
                try {
                    arguments.put(child.name(), child.type().parse(word));
                    next = child;
                    break;
                } catch (CommandSyntaxException e) { argumentError = e; }
            }
            if (next == null) {
                if (argumentError != null) throw argumentError;
                throw new CommandSyntaxException("Unknown or incomplete command at '" + word + "': " + input);
            }
            node = next;
        }
        if (node.command() == null) throw new CommandSyntaxException("Incomplete command: " + input);
        return node.command().run(new CommandContext<>(source, arguments));
    }
}
