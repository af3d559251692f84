// Stand-in for Flutter's embedding: the host keeps handlers by channel name and delivers the Dart side's calls to them.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /**
     * Flutter takes a byte-level BinaryMessageHandler here, not a MethodCallHandler.
     */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
