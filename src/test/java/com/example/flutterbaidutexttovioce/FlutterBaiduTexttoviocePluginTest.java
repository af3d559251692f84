package com.example.flutterbaidutexttovioce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FlutterBaiduTexttoviocePluginTest {
    private static final String TEXT_ASSET = "bd_etts_text.dat";
    private static final String MODEL_ASSET = "bd_etts_common_speech_m15_mand_eng_high_am-mix_v3.0.0_20170505.dat";
    /**
     * Stands in for the host's messenger: the plugin's handler is stored here under its channel
     * name.
     */
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private ActivityController<FlutterBaiduTexttoviocePlugin> controller;
    private FlutterBaiduTexttoviocePlugin activity;

    @Before
    public void registerAsTheHostDoes() {
        controller = Robolectric.buildActivity(FlutterBaiduTexttoviocePlugin.class).setup();
        activity = controller.get();
        // Gives the plugin the context and activity it works with. With both null, calls answer
        // false, as callsWithoutContextAnswerFalse shows.
        activity.initContext(activity, activity);
        // The registrar is a lambda whose messenger is handlers::put, so registering the channel
        // puts its handler into the map.
        FlutterBaiduTexttoviocePlugin.registerWith(() -> handlers::put);
    }

    private Object call(String method, Object arguments) {
        // A one-slot array lets the anonymous Result write back. "no reply" stays if the handler
        // answers neither way.
        Object[] reply = {"no reply"};
        handlers.get("flutter_baidu_texttovioce").onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void notImplemented() {
                reply[0] = "not implemented";
            }
        });
        return reply[0];
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("FlutterBaiduTexttovioce").stream().anyMatch(item -> item.msg.contains(text));
    }

    private byte[] asset(String name) throws Exception {
        try (InputStream in = activity.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void answersVersionAndUnknownMethods() {
        assertEquals("Android " + Build.VERSION.RELEASE, call("getPlatformVersion", null));
        assertEquals("not implemented", call("BaiDuStop", null));
    }

    @Test
    public void getPermissionRequestsWhatIsNotGranted() {
        // The first call requests the permissions not yet granted: eight of them, with request
        // code 123. It still answers true.
        assertEquals(true, call("GetPermission", null));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertEquals(8, request.requestedPermissions.length);
        assertEquals("android.permission.INTERNET", request.requestedPermissions[0]);

        // Granting on the application covers every activity of it, so a fresh activity has nothing
        // left to request.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        FlutterBaiduTexttoviocePlugin granted = Robolectric.setupActivity(FlutterBaiduTexttoviocePlugin.class);
        granted.initContext(granted, granted);
        assertEquals(true, call("GetPermission", null));
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    @Test
    public void callsWithoutContextAnswerFalse() {
        activity.initContext(null, null);
        assertEquals(false, call("GetPermission", null));
        assertEquals(false, call("BaiDuInit", null));
    }

    @Test
    public void initCopiesModelsAndStopsAtTheRefusedLicence() throws Exception {
        // Init answers false because the stub's auth always refuses. The two model assets are
        // still copied to baiduTTS on external storage first, and initTts is never reached.
        assertEquals(false, call("BaiDuInit", null));
        File dir = new File(Environment.getExternalStorageDirectory(), "baiduTTS");
        for (String name : new String[] {TEXT_ASSET, MODEL_ASSET}) {
            assertArrayEquals(asset(name), Files.readAllBytes(new File(dir, name).toPath()));
        }
        assertTrue(logged("鉴权失败"));
        assertFalse(logged("method:initTts"));
    }

    @Test
    public void speakNeedsInitAndLogsTheEngineCode() {
        Map<String, Object> arguments = Collections.singletonMap("Text", "你好");
        // Speak answers null whether or not init ran. Before init only the init-failure error is
        // logged; after a refused init the log shows the speak call.
        assertNull(call("BaiDuSpeak", arguments));
        assertTrue(logged("[ERROR], 初始化失败"));
        call("BaiDuInit", null);
        assertNull(call("BaiDuSpeak", arguments));
        assertTrue(logged("method:speak"));
    }

    @Test
    public void destroyReleasesTheEngine() {
        activity.initTTs();
        // Pausing, stopping and destroying the activity must release the engine, after which speak
        // is back to the uninitialised error.
        controller.pause().stop().destroy();
        assertTrue(logged("释放资源成功"));
        // Clearing the log means the error check below can only be met by what speak logs after
        // release.
        ShadowLog.clear();
        activity.speak("你好");
        assertTrue(logged("[ERROR], 初始化失败"));
    }

    @Test
    public void copyFromAssetsOverwritesOnlyWhenAsked() throws Exception {
        AssetManager assets = activity.getAssets();
        File target = new File(activity.getCacheDir(), "copy.dat");
        Files.write(target.toPath(), "old".getBytes());
        // With overwrite false, an existing target is left untouched.
        activity.copyFromAssets(assets, TEXT_ASSET, target.getPath(), false);
        assertEquals("old", new String(Files.readAllBytes(target.toPath())));
        activity.copyFromAssets(assets, TEXT_ASSET, target.getPath(), true);
        assertArrayEquals(asset(TEXT_ASSET), Files.readAllBytes(target.toPath()));

        String large = "images/android-logo-mask.png";
        // An asset over 1024 bytes checks that a copy longer than one kilobyte comes out whole.
        assertTrue(asset(large).length > 1024);
        activity.copyFromAssets(assets, large, target.getPath(), true);
        assertArrayEquals(asset(large), Files.readAllBytes(target.toPath()));
    }
}
