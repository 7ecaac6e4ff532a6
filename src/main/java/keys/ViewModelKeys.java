package keys;

import java.util.Map;

/**
 * The view model classes that the Hilt view model factory builds, keyed by class name, so the
 * lookup needs no class to be loaded up front.
 */
public class ViewModelKeys {
    public final Map<String, Boolean> keys;

    public ViewModelKeys(Map<String, Boolean> keys) {
        this.keys = keys;
    }

    public final boolean containsKey(Object key) {
        if (key instanceof Class) {
            return keys.containsKey(((Class<?>) key).getName());
        }
        return keys.containsKey(key);
    }
}
