// Stand-in for the iFlytek speech SDK's SynthesizerPlayerListener (not served on Maven Central).
package com.iflytek.speech;

public interface SynthesizerPlayerListener {
    void onPlayBegin();

    void onBufferPercent(int percent, int beginPos, int endPos);

    void onPlayPaused();

    void onPlayResumed();

    void onPlayPercent(int percent, int beginPos, int endPos);

    /** Called once per text: with null when it was spoken, with the error otherwise. */
    void onEnd(SpeechError error);
}
