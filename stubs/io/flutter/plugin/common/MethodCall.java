// Stand-in for Flutter's embedding: a call from the Dart side, with its arguments as a map.
package io.flutter.plugin.common;

import java.util.Map;

public class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // Null arguments throw a NullPointerException here, unlike Flutter, which returns null.
        return (T) ((Map<?, ?>) arguments).get(key);
    }
}
