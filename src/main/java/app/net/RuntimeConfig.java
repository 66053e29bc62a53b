package app.net;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings made while the app runs. aliases maps a view name to the name it is sent under and
 * starts empty.
 */
public final class RuntimeConfig {
    public static final RuntimeConfig shared = new RuntimeConfig();

    public final Map aliases = new HashMap();
}
