// Stand-in for the platform's configuration: the settings files platform.properties and appparam.properties on the
// class path (every copy of each), where a Java system property of the same key wins.
package kd.bos.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Properties;

public final class Settings {

    private static Properties files;

    private Settings() {
    }

    private static synchronized Properties files() {
        if (files == null) {
            files = new Properties();
            for (String name : new String[] {"platform.properties", "appparam.properties"}) {
                files.putAll(read(name));
            }
        }
        return files;
    }

    /** Every copy of a properties resource on the class path, merged. */
    public static Properties read(String resource) {
        Properties properties = new Properties();
        try {
            Enumeration<URL> urls = Settings.class.getClassLoader().getResources(resource);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + resource, e);
        }
        return properties;
    }

    public static String get(String key) {
        String value = System.getProperty(key);
        return value != null ? value : files().getProperty(key);
    }

    public static String get(String key, String defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : value;
    }
}
