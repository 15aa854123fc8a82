// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

/**
 * A config's values with their paths, defaults, comments and checks. Values read their defaults until a
 * file is loaded; save writes the loaded file.
 */
public class ModConfigSpec {
    private final Config spec;
    private final List<ConfigValue<?>> values;
    private Path file;

    private ModConfigSpec(Config spec, List<ConfigValue<?>> values) {
        this.spec = spec;
        this.values = values;
    }

    /** The value specs by path. */
    public UnmodifiableConfig getSpec() { return spec; }

    /**
     * Reads the file; a missing or invalid value takes its default. The file is written when it was missing
     * or a value had to be corrected.
     */
    public void load(Path file) throws IOException {
        this.file = file;
        CommentedConfig read = TomlFormat.instance().createParser().parse(file, FileNotFoundAction.READ_NOTHING);
        boolean corrected = !Files.exists(file);
        for (ConfigValue<?> value : values) corrected |= !value.read(read.get(value.getPath()));
        if (corrected) save();
    }

    public void save() {
        if (file == null) return;
        CommentedConfig out = CommentedConfig.of(LinkedHashMap::new, TomlFormat.instance());
        for (ConfigValue<?> value : values) {
            out.set(value.getPath(), value.get());
            String comment = spec.<ValueSpec>get(value.getPath()).getComment();
            if (comment != null) out.setComment(value.getPath(), " " + comment);
        }
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        TomlFormat.instance().createWriter().write(out, file, WritingMode.REPLACE);
    }

    public static class Builder {
        private final Config spec = Config.inMemory();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) { this.comment = comment; return this; }

        public Builder push(String path) { currentPath.add(path); return this; }

        public Builder pop() { currentPath.removeLast(); return this; }

        private <V extends ConfigValue<?>> V define(V value, Predicate<Object> validator) {
            spec.set(value.getPath(), new ValueSpec(comment, validator));
            comment = null;
            values.add(value);
            return value;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            return List.copyOf(path);
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return define(new BooleanValue(path(name), defaultValue), o -> o instanceof Boolean);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return define(new DoubleValue(path(name), defaultValue), o -> o instanceof Double d && d >= min && d <= max);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return define(new IntValue(path(name), defaultValue), o -> o instanceof Integer i && i >= min && i <= max);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                                                                       Predicate<Object> elementValidator) {
            return define(new ConfigValue<>(path(name), defaultValue),
                    o -> o instanceof List<?> list && list.stream().allMatch(elementValidator));
        }

        public ModConfigSpec build() {
            ModConfigSpec built = new ModConfigSpec(spec, List.copyOf(values));
            values.forEach(value -> value.spec = built);
            return built;
        }
    }

    public static class ValueSpec {
        private final String comment;
        private final Predicate<Object> validator;

        ValueSpec(String comment, Predicate<Object> validator) {
            this.comment = comment;
            this.validator = validator;
        }

        public String getComment() { return comment; }

        /** Whether the value has the right type and lies in the range or passes the validator. */
        public boolean test(Object value) { return validator.test(value); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private T value;
        ModConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        public List<String> getPath() { return path; }

        public T getDefault() { return defaultValue; }

        /**
         * Before any load this returns the default. NeoForge's ConfigValue.get throws an
         * IllegalStateException when its config has not been loaded yet.
         */
        @Override public T get() { return value == null ? defaultValue : value; }

        public void set(T value) { this.value = value; }

        /** Converts a number read from the file to this value's type. */
        protected Object convert(Object raw) { return raw; }

        /** Takes the value read from a file, or the default when it is missing or invalid; false then. */
        @SuppressWarnings("unchecked")
        boolean read(Object raw) {
            Object converted = raw == null ? null : convert(raw);
            boolean valid = converted != null && spec.spec.<ValueSpec>get(path).test(converted);
            value = valid ? (T) converted : defaultValue;
            return valid;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) { super(path, defaultValue); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue) { super(path, defaultValue); }

        @Override protected Object convert(Object raw) { return raw instanceof Number n ? (Object) n.doubleValue() : raw; }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue) { super(path, defaultValue); }

        @Override protected Object convert(Object raw) {
            return raw instanceof Number n && n.longValue() == n.doubleValue() && Math.abs(n.longValue()) <= Integer.MAX_VALUE
                    ? (Object) n.intValue() : raw;
        }
    }
}
