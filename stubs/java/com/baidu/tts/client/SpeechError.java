// Stand-in for Baidu TTS (speech service, not served and can't run here): error passed to onError.
package com.baidu.tts.client;

public class SpeechError {
}
