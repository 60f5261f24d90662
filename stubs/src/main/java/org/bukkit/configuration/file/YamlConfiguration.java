// Stand-in for Bukkit's YamlConfiguration: a missing or empty file gives an empty configuration.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    public YamlConfiguration(Map<String, Object> map) {
        super(map);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        try (InputStream in = file.exists() ? Files.newInputStream(file.toPath()) : InputStream.nullInputStream()) {
            return load(in);
        } catch (IOException e) {
            // A read error throws here, whereas Bukkit logs it and returns an empty configuration.
            throw new UncheckedIOException(e);
        }
    }

    public static YamlConfiguration load(InputStream in) {
        Map<String, Object> map = new Yaml().load(in);
        return new YamlConfiguration(map == null ? new LinkedHashMap<>() : map);
    }
}
