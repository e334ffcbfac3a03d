package com.dorvenix.x5Web.jsbridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridge settings made at app start: the name of the page's object (window.&lt;protocol&gt;), the
 * module classes whose public static methods the page may call, and call logging.
 */
public class JsBridgeConfig {
    private static JsBridgeConfig setting;

    private String protocol = "JsBridge";
    private final List<Class<?>> modules = new ArrayList<>();
    private boolean debug = false;

    public static synchronized JsBridgeConfig getSetting() {
        if (setting == null) {
            setting = new JsBridgeConfig();
        }
        return setting;
    }

    public JsBridgeConfig setProtocol(String protocol) {
        this.protocol = protocol;
        return this;
    }

    public JsBridgeConfig registerDefaultModule(Class<?>... moduleClasses) {
        for (Class<?> moduleClass : moduleClasses) {
            if (!modules.contains(moduleClass)) {
                modules.add(moduleClass);
            }
        }
        return this;
    }

    public JsBridgeConfig debugMode(boolean debug) {
        this.debug = debug;
        return this;
    }

    String getProtocol() {
        return protocol;
    }

    List<Class<?>> getModules() {
        return modules;
    }

    boolean isDebug() {
        return debug;
    }
}
