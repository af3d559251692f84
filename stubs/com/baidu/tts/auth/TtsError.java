// Stand-in for Baidu's TTS SDK (not served here): why an auth failed.
package com.baidu.tts.auth;

public class TtsError {
    private final String detailMessage;

    public TtsError(String detailMessage) {
        this.detailMessage = detailMessage;
    }

    public String getDetailMessage() {
        return detailMessage;
    }
}
