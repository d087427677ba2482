// Stand-in for Baidu TTS (speech service, not served and can't run here): every call answers 0 (OK);
// batchSpeak plays nothing and reports each text as started and finished on the main thread.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SpeechSynthesizer {
    private static SpeechSynthesizer instance;
    private SpeechSynthesizerListener listener;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) instance = new SpeechSynthesizer();
        return instance;
    }

    public void setContext(Context context) {
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public void auth(TtsMode mode) {
    }

    public int initTts(TtsMode mode) {
        return 0;
    }

    public int setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
        return 0;
    }

    public int batchSpeak(List<SpeechSynthesizeBag> bags) {
        final SpeechSynthesizerListener l = listener;
        final List<SpeechSynthesizeBag> copy = new ArrayList<>(bags);
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (SpeechSynthesizeBag bag : copy) {
                        l.onSpeechStart(bag.getUtteranceId());
                        l.onSpeechFinish(bag.getUtteranceId());
                    }
                }
            });
        }
        return 0;
    }

    public int pause() {
        return 0;
    }

    public int resume() {
        return 0;
    }

    public int stop() {
        return 0;
    }

    public int release() {
        synchronized (SpeechSynthesizer.class) {
            if (instance == this) instance = null;
        }
        listener = null;
        return 0;
    }
}
