// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.commands;

import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface SharedSuggestionProvider {
    /** Suggests each candidate that starts with what was typed so far. */
    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase();
        // Prefix only; Minecraft also matches after underscores.
        for (String candidate : candidates) if (candidate.toLowerCase().startsWith(typed)) builder.suggest(candidate);
        return builder.buildFuture();
    }
}
