// Stand-in for Baidu TTS (speech service, not served and can't run here): engine modes.
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE
}
