// Stand-in for the iFlytek speech SDK's SpeechError (not served on Maven Central).
package com.iflytek.speech;

/** Why a synthesis ended without being spoken. */
public class SpeechError {
    private final int errorCode;

    public SpeechError(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "SpeechError " + errorCode;
    }
}
