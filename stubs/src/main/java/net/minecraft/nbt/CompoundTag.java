// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** A typed map: byte for booleans, int, long, double, string and nested compounds. */
public class CompoundTag implements Tag {
    /**
     * Keeps keys in insertion order, unlike Minecraft's CompoundTag, whose hash map has no set key
     * order.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    private static int typeOf(Object value) {
        return switch (value) {
            case Byte b -> TAG_BYTE;
            case Integer i -> TAG_INT;
            case Long l -> TAG_LONG;
            case Double d -> TAG_DOUBLE;
            case String s -> TAG_STRING;
            default -> TAG_COMPOUND;
        };
    }

    public boolean contains(String key) { return values.containsKey(key); }

    /**
     * Needs the exact stored type; Minecraft's CompoundTag also accepts its any-numeric type id
     * for every number tag, which has no case here.
     */
    public boolean contains(String key, int type) { return values.containsKey(key) && typeOf(values.get(key)) == type; }

    public Set<String> getAllKeys() { return values.keySet(); }

    public void remove(String key) { values.remove(key); }

    public void putBoolean(String key, boolean value) { values.put(key, (byte) (value ? 1 : 0)); }

    public void putInt(String key, int value) { values.put(key, value); }

    public void putLong(String key, long value) { values.put(key, value); }

    public void putDouble(String key, double value) { values.put(key, value); }

    public void putString(String key, String value) { values.put(key, value); }

    public void put(String key, CompoundTag value) { values.put(key, value); }

    private Number number(String key) { return values.get(key) instanceof Number n ? n : 0; }

    public boolean getBoolean(String key) { return number(key).byteValue() != 0; }

    public int getInt(String key) { return number(key).intValue(); }

    public long getLong(String key) { return number(key).longValue(); }

    public double getDouble(String key) { return number(key).doubleValue(); }

    public String getString(String key) { return values.get(key) instanceof String s ? s : ""; }

    public CompoundTag getCompound(String key) { return values.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            int type = typeOf(entry.getValue());
            out.writeByte(type);
            out.writeUTF(entry.getKey());
            switch (entry.getValue()) {
                case Byte b -> out.writeByte(b);
                case Integer i -> out.writeInt(i);
                case Long l -> out.writeLong(l);
                case Double d -> out.writeDouble(d);
                case String s -> out.writeUTF(s);
                default -> ((CompoundTag) entry.getValue()).write(out);
            }
        }
        out.writeByte(0);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        for (int type = in.readByte(); type != 0; type = in.readByte()) {
            String key = in.readUTF();
            tag.values.put(key, switch (type) {
                case TAG_BYTE -> in.readByte();
                case TAG_INT -> in.readInt();
                case TAG_LONG -> in.readLong();
                case TAG_DOUBLE -> in.readDouble();
                case TAG_STRING -> in.readUTF();
                default -> read(in);
            });
        }
        return tag;
    }

    @Override public String toString() {
        StringBuilder text = new StringBuilder("{");
        // Only bytes get a suffix here; Minecraft's text form also marks longs with L and doubles
        // with d.
        values.forEach((key, value) -> text.append(text.length() > 1 ? ", " : "").append(key).append(": ")
                .append(value instanceof String ? "\"" + value + "\"" : value).append(value instanceof Byte ? "b" : ""));
        return text.append('}').toString();
    }
}
