// Stand-in for the iFlytek speech SDK's SynthesizerPlayer (not served on Maven Central); it speaks
// through the device's own text-to-speech engine instead of the iFlytek cloud.
package com.iflytek.speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;

public class SynthesizerPlayer {
    private final TextToSpeech tts;
    private boolean ready;
    private String pendingText;
    private SynthesizerPlayerListener listener;

    private SynthesizerPlayer(Context context) {
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    ready = true;
                    if (pendingText != null) {
                        speak();
                    }
                } else if (listener != null) {
                    pendingText = null;
                    listener.onEnd(new SpeechError(status));
                }
            }
        });
        // Only onPlayBegin and onEnd are ever called here; the iFlytek player also reports
        // buffering, play progress, pause and resume.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                listener.onPlayBegin();
            }

            @Override
            public void onDone(String utteranceId) {
                listener.onEnd(null);
            }

            @Override
            public void onError(String utteranceId) {
                listener.onEnd(new SpeechError(TextToSpeech.ERROR));
            }
        });
    }

    /** The app id only opens the iFlytek cloud, which the device engine does not need. */
    public static SynthesizerPlayer createSynthesizerPlayer(Context context, String appId) {
        return new SynthesizerPlayer(context);
    }

    /** iFlytek voice names have no match among the device engine's voices; its default is kept. */
    public void setVoiceName(String voiceName) {
    }

    /**
     * Speaks the text and tells the listener when it begins and ends. Before the engine is ready
     * the text waits and is spoken once it is. The iFlytek params have no device equivalent.
     */
    public void playText(String text, String params, SynthesizerPlayerListener listener) {
        this.listener = listener;
        pendingText = text;
        if (ready) {
            speak();
        }
    }

    private void speak() {
        HashMap<String, String> speakParams = new HashMap<>();
        speakParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, pendingText);
        String text = pendingText;
        pendingText = null;
        if (tts.speak(text, TextToSpeech.QUEUE_ADD, speakParams) != TextToSpeech.SUCCESS) {
            listener.onEnd(new SpeechError(TextToSpeech.ERROR));
        }
    }
}
