// Host stand-in: a plain replacement for the game server's command library, written from the mod's calls.
package com.mojang.brigadier.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

/** A literal node when the type is null, else an argument node. */
public record CommandNode<S>(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement,
                             SuggestionProvider<S> suggestions, List<CommandNode<S>> children) {
    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement,
                       SuggestionProvider<S> suggestions) {
        this(name, type, command, requirement, suggestions, new ArrayList<>());
    }

    public boolean canUse(S source) { return requirement.test(source); }

    public void addChild(CommandNode<S> child) {
        // A repeated name replaces the node; Brigadier merges its children instead.
        children.removeIf(c -> c.name.equals(child.name));
        // Literals are tried before arguments, so a word that names a literal never reads as an argument.
        children.add(child.type == null ? 0 : children.size(), child);
    }
}
