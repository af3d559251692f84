// Stand-in for Flutter's embedding: the registrar that the host hands to a plugin's registerWith.
package io.flutter.plugin.common;

public interface PluginRegistry {
    interface Registrar {
        /**
         * Flutter's Registrar has more methods. Having only this one lets a lambda stand in for
         * it.
         */
        BinaryMessenger messenger();
    }
}
