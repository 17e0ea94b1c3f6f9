// Stand-in for the platform's PluginProxy: calls the extension registered for a key (setting "extension.<key>" names
// its class), or the default plug-in when none is.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import kd.bos.config.Settings;
import kd.bos.exception.KDBizException;

public class PluginProxy<T> {

    private final T plugin;

    private PluginProxy(T plugin) {
        this.plugin = plugin;
    }

    public static <T> PluginProxy<T> create(T defaultPlugin, Class<T> type, String extensionKey, Object filter) {
        String className = Settings.get("extension." + extensionKey);
        if (className == null || className.trim().isEmpty()) {
            return new PluginProxy<>(defaultPlugin);
        }
        try {
            return new PluginProxy<>(type.cast(Class.forName(className.trim()).getDeclaredConstructor().newInstance()));
        } catch (ReflectiveOperationException e) {
            throw new KDBizException("Cannot create extension " + className + ": " + e.getMessage());
        }
    }

    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        results.add(call.apply(plugin));
        return results;
    }
}
