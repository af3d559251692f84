/*
 * Bridges a Flutter method channel to the Baidu speech synthesizer, so Dart can read the OS
 * version, request runtime permissions, initialize the engine and speak text. Initialization
 * copies two offline model files from the app assets into an external-storage directory and checks
 * that they are readable. It then sets credentials and voice parameters on mSpeechSynthesizer and,
 * in MIX mode, authorizes offline use before calling initTts. initContext must store the static
 * context and activity before GetPermission or BaiDuInit, because permission checks, asset access
 * and the synthesizer context all read them. If _context is unset, the resulting
 * NullPointerException is caught in onMethodCall and reported to Dart as false.
 */
package com.example.flutterbaidutexttovioce;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FlutterBaiduTexttoviocePlugin extends FlutterActivity implements MethodChannel.MethodCallHandler {
    private static final String MODEL_FILENAME = "/sdcard/baiduTTS/bd_etts_common_speech_m15_mand_eng_high_am-mix_v3.0.0_20170505.dat";
    private static final String TAG = "FlutterBaiduTexttovioce";
    private static final String TEMP_DIR = "/sdcard/baiduTTS";
    private static final String TEXT = "欢迎使用百度语音合成，请在代码中修改合成文本";
    private static final String TEXT_FILENAME = "/sdcard/baiduTTS/bd_etts_text.dat";
    /**
     * Static, so every instance, including the one registerWith creates, uses the context and
     * activity most recently passed to initContext.
     */
    protected static Activity _active;
    protected static Context _context;
    private AssetManager assets;
    private String destPath;
    private String modelFilename;
    /**
     * Null until initTTs gets past the offline file check, and null again after onDestroy; speak
     * and onDestroy test for this.
     */
    protected SpeechSynthesizer mSpeechSynthesizer;
    private String textFilename;
    protected String appId = "YOUR_APP_ID";
    protected String appKey = "YOUR_API_KEY";
    protected String secretKey = "YOUR_SECRET_KEY";
    /**
     * MIX makes initTTs check the model files, run offline auth and pass the file paths; any other
     * mode skips all three.
     */
    private TtsMode ttsMode = TtsMode.MIX;
    /**
     * Keyed by asset file name: an absent or false entry makes copyAssetsFile overwrite the copy,
     * while true copies only if the target is missing.
     */
    private static HashMap<String, Boolean> mapInitied = new HashMap<>();

    public static void registerWith(PluginRegistry.Registrar registrar) {
        // Each registration builds a fresh handler whose context comes from the static fields, not
        // from the registrar.
        new MethodChannel(registrar.messenger(), "flutter_baidu_texttovioce").setMethodCallHandler(new FlutterBaiduTexttoviocePlugin());
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        if (methodCall.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
            return;
        }
        // Any exception, such as one from an unset _context, is reported as false instead of as a
        // channel error.
        if (methodCall.method.equals("GetPermission")) {
            try {
                initPermission();
                result.success(true);
                return;
            } catch (Exception e) {
                System.out.println("抛出异常" + e);
                result.success(false);
                return;
            }
        }
        if (methodCall.method.equals("BaiDuInit")) {
            try {
                result.success(initTTs());
                return;
            } catch (Exception e2) {
                System.out.println("抛出异常" + e2);
                result.success(false);
                return;
            }
        }
        // Any name other than the four handled here gets notImplemented.
        if (!methodCall.method.equals("BaiDuSpeak")) {
            result.notImplemented();
        } else {
            // Dart always gets null here, even when there is no synthesizer or speak returns an
            // error code; those cases are only logged.
            speak(methodCall.argument("Text"));
            result.success(null);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Must run before GetPermission or BaiDuInit.
     */
    public void initContext(Context context, Activity activity) {
        _context = context;
        _active = activity;
        print("context为" + _context);
        print("_active" + _active);
    }

    /**
     * In MIX mode, the offline model files must be copied and readable, and offline auth must
     * pass. If the file check fails, no synthesizer is created, and speak then logs an error and
     * returns. If auth fails, the synthesizer exists but initTts is never called. Returns false
     * in both cases and when initTts returns a nonzero code.
     */
    public boolean initTTs() {
        LoggerProxy.printable(true);
        boolean isMix = this.ttsMode.equals(TtsMode.MIX);
        // Copying runs in every mode, and IOException is swallowed inside, so
        // checkOfflineResources is what actually catches missing files.
        createOfflineResource();
        if (isMix && !checkOfflineResources()) {
            return false;
        }
        if (isMix) {
            print("离线资源存在并且可读, 目录：/sdcard/baiduTTS");
        }
        this.mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        this.mSpeechSynthesizer.setContext(_context);
        print("This为" + _context);
        // These return codes are only logged; initialization continues even if setAppId or
        // setApiKey fails.
        checkResult(this.mSpeechSynthesizer.setAppId(this.appId), "setAppId");
        checkResult(this.mSpeechSynthesizer.setApiKey(this.appKey, this.secretKey), "setApiKey");
        if (isMix) {
            if (!checkAuth()) {
                return false;
            }
            this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, this.textFilename);
            this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, this.modelFilename);
        }
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        // Playback uses the ring stream, so its loudness follows the device ringer volume.
        this.mSpeechSynthesizer.setAudioStreamType(AudioManager.STREAM_RING);
        Map<String, String> hashMap = new HashMap<>();
        if (isMix) {
            hashMap.put(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, this.textFilename);
            hashMap.put(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, this.modelFilename);
        }
        // A nonzero return code is logged and reported to Dart as false.
        int initResult = this.mSpeechSynthesizer.initTts(this.ttsMode);
        checkResult(initResult, "initTts");
        return initResult == 0;
    }

    protected void createOfflineResource() {
        try {
            Context applicationContext = _context.getApplicationContext();
            this.assets = applicationContext.getApplicationContext().getAssets();
            // A RuntimeException from createTmpDir is not caught here; it reaches onMethodCall and
            // becomes false.
            this.destPath = createTmpDir(applicationContext);
            this.textFilename = copyAssetsFile("bd_etts_text.dat");
            this.modelFilename = copyAssetsFile("bd_etts_common_speech_m15_mand_eng_high_am-mix_v3.0.0_20170505.dat");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String copyAssetsFile(String str) throws IOException {
        // For example, destPath "/storage/emulated/0/baiduTTS" and "bd_etts_text.dat" give
        // "/storage/emulated/0/baiduTTS/bd_etts_text.dat".
        String str2 = this.destPath + "/" + str;
        Boolean initialized = mapInitied.get(str);
        // A missing or false map entry means true, so the asset is copied again over any existing
        // file.
        boolean overwrite = initialized == null || !initialized;
        copyFromAssets(this.assets, str, str2, overwrite);
        Log.i(TAG, "文件复制成功：" + str2);
        return str2;
    }

    public void copyFromAssets(AssetManager assetManager, String source, String target, boolean overwrite) throws IOException {
        File file = new File(target);
        // Copy when overwriting is requested or the target file does not exist yet
        if (overwrite || !file.exists()) {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                inputStream = assetManager.open(source);
                fileOutputStream = new FileOutputStream(target);
                // read returns -1 at the end of the stream, so a 2500-byte asset is written as
                // 1024, 1024 and 452 bytes.
                byte[] bArr = new byte[1024];
                while (true) {
                    int read = inputStream.read(bArr, 0, 1024);
                    if (read < 0) {
                        break;
                    } else {
                        fileOutputStream.write(bArr, 0, read);
                    }
                }
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            }
        }
    }

    private String createTmpDir(Context context) {
        // Tries the external storage root first and falls back to the app-specific external files
        // directory.
        String str = Environment.getExternalStorageDirectory().toString() + "/baiduTTS";
        if (makeDir(str)) {
            return str;
        }
        String absolutePath = context.getExternalFilesDir("baiduTTS").getAbsolutePath();
        if (makeDir(absolutePath)) {
            return absolutePath;
        }
        // Reached only when neither directory exists or can be created.
        throw new RuntimeException("create model resources dir failed :" + absolutePath);
    }

    /**
     * Returns true when anything already exists at the path, without checking that it is a
     * directory.
     */
    public boolean makeDir(String str) {
        File file = new File(str);
        if (file.exists()) {
            return true;
        }
        return file.mkdirs();
    }

    private boolean checkAuth() {
        AuthInfo auth = this.mSpeechSynthesizer.auth(this.ttsMode);
        // On failure, the SDK's error detail is logged and initTTs returns false without calling
        // initTts.
        if (!auth.isSuccess()) {
            print("【error】鉴权失败 errorMsg=" + auth.getTtsError().getDetailMessage());
            return false;
        }
        print("验证通过，离线正式授权文件存在。");
        return true;
    }

    private boolean checkOfflineResources() {
        // canRead is false for a missing file as well as an unreadable one; the first failing file
        // ends the check.
        String[] strArr = {this.textFilename, this.modelFilename};
        for (String str : strArr) {
            File file = new File(str);
            if (!file.canRead()) {
                print("[ERROR] 文件不存在或者不可读取，请从assets目录复制同名文件到：" + str);
                print("[ERROR] 初始化失败！！！");
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    protected void onDestroy() {
        if (this.mSpeechSynthesizer != null) {
            // stop comes before release, and the field is then cleared so a later speak logs an
            // error instead of using a released engine.
            this.mSpeechSynthesizer.stop();
            this.mSpeechSynthesizer.release();
            this.mSpeechSynthesizer = null;
            print("释放资源成功");
        }
        super.onDestroy();
    }

    public void speak(String str) {
        if (this.mSpeechSynthesizer == null) {
            print("[ERROR], 初始化失败");
            return;
        }
        print("mSpeechSynthesizer为" + this.mSpeechSynthesizer);
        // A nonzero code from speak is only logged through checkResult.
        int speak = this.mSpeechSynthesizer.speak(str);
        print("合成并播放 按钮已经点击");
        checkResult(speak, "speak");
    }

    private void stop() {
        print("停止合成引擎 按钮已经点击");
        // Assumes initTTs has created mSpeechSynthesizer.
        checkResult(this.mSpeechSynthesizer.stop(), "stop");
    }

    private void print(String str) {
        Log.i(TAG, str);
    }

    private void checkResult(int i, String str) {
        // Zero means success; any other code is logged along with the name of the call that
        // returned it.
        if (i != 0) {
            print("error code :" + i + " method:" + str + ", 错误码文档:http://yuyin.baidu.com/docs/tts/122 ");
        }
    }

    /**
     * Requests only the permissions not yet granted.
     * The request code is 123 and onRequestPermissionsResult is empty. So GetPermission reports
     * true before the user answers.
     */
    private void initPermission() {
        String[] strArr = {"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE", "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.WRITE_SETTINGS", "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE"};
        ArrayList<String> arrayList = new ArrayList<>();
        for (String str : strArr) {
            // Checks use _context and the request uses _active, so initContext must have set both.
            if (ContextCompat.checkSelfPermission(_context, str) != PackageManager.PERMISSION_GRANTED) {
                arrayList.add(str);
            }
        }
        // With every permission already granted, no request dialog is shown.
        if (arrayList.isEmpty()) {
            return;
        }
        ActivityCompat.requestPermissions(_active, arrayList.toArray(new String[arrayList.size()]), 123);
    }
}
