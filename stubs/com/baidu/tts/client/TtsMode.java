// Stand-in for Baidu's TTS SDK (not served here): the engine's mode.
package com.baidu.tts.client;

public enum TtsMode {
    MIX
}
