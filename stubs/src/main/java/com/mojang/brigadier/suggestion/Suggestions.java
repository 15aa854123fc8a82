// Host stand-in: a plain replacement for the game server's command library, written from the mod's calls.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> list) {}
