// Stand-in for Paper's plug-in config (config.yml) on snakeyaml, with top-level keys. get…(path,
// fallback) gives the fallback when the file itself lacks the key; the defaults (the jar's
// config.yml) count for contains(path, false) and, with copyDefaults, for save.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<String, Object> values;
    private final Map<String, Object> defaults;
    private boolean copyDefaults;

    public FileConfiguration(File file, InputStream defaults) throws IOException {
        this.values = read(file.exists() ? Files.newBufferedReader(file.toPath()) : new StringReader(""));
        this.defaults = defaults == null ? Map.of() : read(new InputStreamReader(defaults, StandardCharsets.UTF_8));
    }

    private static Map<String, Object> read(Reader reader) throws IOException {
        try (reader) {
            Map<String, Object> map = new Yaml().load(reader);
            return map == null ? new LinkedHashMap<>() : new LinkedHashMap<>(map);
        }
    }

    // The stand-in's options are the config itself.
    public FileConfiguration options() {
        return this;
    }

    public FileConfiguration copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }

    public boolean contains(String path, boolean ignoreDefault) {
        return values.containsKey(path) || !ignoreDefault && defaults.containsKey(path);
    }

    /**
     * A null value stays stored as null, so contains still reports the key and save writes it,
     * whereas Bukkit's set with null removes the path.
     */
    public void set(String path, Object value) {
        values.put(path, value);
    }

    public int getInt(String path, int fallback) {
        return values.get(path) instanceof Number number ? number.intValue() : fallback;
    }

    public long getLong(String path, long fallback) {
        return values.get(path) instanceof Number number ? number.longValue() : fallback;
    }

    public double getDouble(String path, double fallback) {
        return values.get(path) instanceof Number number ? number.doubleValue() : fallback;
    }

    public String getString(String path, String fallback) {
        Object value = values.get(path);
        return value == null ? fallback : value.toString();
    }

    public void save(File file) throws IOException {
        Map<String, Object> saved = new LinkedHashMap<>(values);
        if (copyDefaults) defaults.forEach(saved::putIfAbsent);
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(options).dump(saved));
    }
}
