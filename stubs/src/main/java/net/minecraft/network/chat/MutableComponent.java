// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text) { this.text = text; }

    public MutableComponent append(String text) { return append(Component.literal(text)); }

    public MutableComponent append(Component component) { siblings.add(component); return this; }

    @Override public String getString() {
        StringBuilder all = new StringBuilder(text);
        siblings.forEach(sibling -> all.append(sibling.getString()));
        return all.toString();
    }

    @Override public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text);
        siblings.forEach(sibling -> copy.append(sibling.copy()));
        return copy;
    }

    /**
     * Writes only text and extra, with no style, and a sibling that is not a MutableComponent
     * fails the cast, unlike the game, which serializes style and any component.
     */
    String toJson() {
        StringBuilder json = new StringBuilder("{\"text\":\"")
                .append(text.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        if (!siblings.isEmpty()) {
            json.append(",\"extra\":[");
            for (int i = 0; i < siblings.size(); i++)
                json.append(i > 0 ? "," : "").append(((MutableComponent) siblings.get(i)).toJson());
            json.append(']');
        }
        return json.append('}').toString();
    }
}
