// Stand-in for Baidu TTS (speech service, not served and can't run here): no sound is made. batchSpeak
// queues the texts in the pieces the app sends (each at most the SDK's 1024 GBK bytes, else the call
// fails) and "reads" them one after another at about four characters a second on the main thread,
// reporting to the registered listener as the SDK does: synthesis start/finish, speech start, progress
// (characters read) and finish of each piece. pause, resume and stop act on that reading.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class SpeechSynthesizer {
    /** The answer of batchSpeak when a piece is longer than the SDK accepts. */
    static final int ERROR_TEXT_TOO_LONG = -103;
    private static final int MAX_GBK_BYTES = 1024;
    private static final long MILLIS_PER_CHAR = 250;

    private static SpeechSynthesizer instance;
    private SpeechSynthesizerListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SpeechSynthesizeBag> queue = new ArrayList<>();
    /** Characters of the head of the queue read so far; -1 before its speech started. */
    private int read = -1;
    private boolean paused;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            advance();
        }
    };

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
        for (SpeechSynthesizeBag bag : bags) {
            String text = bag.getText() == null ? "" : bag.getText();
            if (text.getBytes(Charset.forName("GBK")).length > MAX_GBK_BYTES) return ERROR_TEXT_TOO_LONG;
        }
        boolean idle = queue.isEmpty();
        queue.addAll(bags);
        if (idle && !paused) handler.post(step);
        return 0;
    }

    /** One step of the reading: starts the head piece, reads one more character, or finishes it. */
    private void advance() {
        if (queue.isEmpty() || paused) return;
        SpeechSynthesizeBag bag = queue.get(0);
        String id = bag.getUtteranceId();
        int length = bag.getText() == null ? 0 : bag.getText().length();
        if (read < 0) {
            read = 0;
            if (listener != null) {
                listener.onSynthesizeStart(id);
                listener.onSynthesizeFinish(id);
                listener.onSpeechStart(id);
            }
        } else if (read < length) {
            read++;
            if (listener != null) listener.onSpeechProgressChanged(id, read);
        }
        if (read >= length) {
            queue.remove(0);
            read = -1;
            if (listener != null) listener.onSpeechFinish(id);
            if (!queue.isEmpty()) handler.post(step);
            return;
        }
        handler.postDelayed(step, MILLIS_PER_CHAR);
    }

    public int pause() {
        paused = true;
        handler.removeCallbacks(step);
        return 0;
    }

    public int resume() {
        paused = false;
        handler.removeCallbacks(step);
        if (!queue.isEmpty()) handler.post(step);
        return 0;
    }

    public int stop() {
        handler.removeCallbacks(step);
        queue.clear();
        read = -1;
        paused = false;
        return 0;
    }

    public int release() {
        stop();
        synchronized (SpeechSynthesizer.class) {
            if (instance == this) instance = null;
        }
        listener = null;
        return 0;
    }
}
