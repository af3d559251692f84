// Stand-in for Baidu's TTS SDK (not served here): switches the stand-in engine's logging.
package com.baidu.tts.chainofresponsibility.logger;

import android.util.Log;

public class LoggerProxy {
    private static boolean printable;

    public static void printable(boolean on) {
        printable = on;
    }

    public static void d(String tag, String message) {
        if (printable) {
            Log.d(tag, message);
        }
    }
}
