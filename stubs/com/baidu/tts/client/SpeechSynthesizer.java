// Plain stand-in for Baidu's TTS SDK, a licence-gated speech engine that is not served here. Its
// licence check stays in force: auth always refuses, so the engine is never initialised and speaks
// nothing.
package com.baidu.tts.client;

import android.content.Context;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.auth.TtsError;
import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "mix_mode_default";
    public static final int ERROR_AUTH_REFUSED = -1;
    public static final int ERROR_NOT_INITIALISED = -2;
    private static final String TAG = "SpeechSynthesizer";
    private static final SpeechSynthesizer INSTANCE = new SpeechSynthesizer();
    private final Map<String, String> params = new HashMap<>();
    private Context context;
    private String appId;
    private String apiKey;
    private String secretKey;
    private int audioStreamType;
    private boolean initialised;

    public static SpeechSynthesizer getInstance() {
        return INSTANCE;
    }

    public int setContext(Context context) {
        this.context = context;
        return 0;
    }

    public int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        return 0;
    }

    /**
     * Parameters are stored but never read, so model paths and voice settings have no effect here,
     * unlike the real engine.
     */
    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public int setAudioStreamType(int audioStreamType) {
        this.audioStreamType = audioStreamType;
        return 0;
    }

    public AuthInfo auth(TtsMode mode) {
        LoggerProxy.d(TAG, "auth refused for app " + appId + " in mode " + mode);
        return new AuthInfo(new TtsError("licence refused: this stand-in has no licence server"));
    }

    public int initTts(TtsMode mode) {
        initialised = auth(mode).isSuccess();
        return initialised ? 0 : ERROR_AUTH_REFUSED;
    }

    public int speak(String text) {
        return initialised ? 0 : ERROR_NOT_INITIALISED;
    }

    public int stop() {
        return 0;
    }

    public int release() {
        initialised = false;
        return 0;
    }
}
