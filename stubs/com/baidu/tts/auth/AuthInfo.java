// Stand-in for Baidu's TTS SDK (not served here): the outcome of an auth; success when it holds no error.
package com.baidu.tts.auth;

public class AuthInfo {
    private final TtsError ttsError;

    public AuthInfo(TtsError ttsError) {
        this.ttsError = ttsError;
    }

    public boolean isSuccess() {
        return ttsError == null;
    }

    public TtsError getTtsError() {
        return ttsError;
    }
}
