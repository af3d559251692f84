package com.example.flutterbaidutexttovioce;

import static org.junit.Assert.assertNotNull;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the Flutter host's part on Robolectric: launches the plugin's activity, registers the
 * plugin and sends the Dart side's calls, printing each reply and the plugin's log.
 * Start: mvn -q test -Dtest=FlutterHostExample -Dtext="..."
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterHostExample {
    @Test
    public void run() {
        // Sends the plugin's log to the console so it shows between the printed calls and replies.
        ShadowLog.stream = System.out;
        FlutterBaiduTexttoviocePlugin activity = Robolectric.setupActivity(FlutterBaiduTexttoviocePlugin.class);
        activity.initContext(activity, activity);
        Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
        // The registrar's messenger is handlers::put, so the plugin's handler lands in the map
        // under its channel name.
        FlutterBaiduTexttoviocePlugin.registerWith(() -> handlers::put);
        MethodChannel.MethodCallHandler channel = handlers.get("flutter_baidu_texttovioce");
        assertNotNull(channel);
        Map<String, Object> speakArguments = new HashMap<>();
        // The spoken text comes from -Dtext, with a short default.
        speakArguments.put("Text", System.getProperty("text", "你好，世界"));
        // Calls go in the Dart side's usual order. With the stub engine, init answers false and
        // BaiDuStop answers not implemented.
        Object[][] calls = {{"getPlatformVersion", null}, {"GetPermission", null}, {"BaiDuInit", null},
                {"BaiDuSpeak", speakArguments}, {"BaiDuStop", null}};
        for (Object[] call : calls) {
            System.out.println("> " + call[0]);
            channel.onMethodCall(new MethodCall((String) call[0], call[1]), new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    System.out.println("< " + result);
                }

                @Override
                public void notImplemented() {
                    System.out.println("< not implemented");
                }
            });
        }
    }
}
