// Stand-in for the SenseTime liveness SDK's MotionLivenessImageHolder (not served on Maven Central).
package com.sensetime.liveness.motion;

import java.util.List;

/** The pictures and liveness id of the last passed check, held until released. */
public class MotionLivenessImageHolder {
    /**
     * Nothing in this stub ever assigns these fields a value, so both getters always return null,
     * while in the SDK a passed check leaves its pictures and id here.
     */
    private static List<byte[]> imageData;
    private static String liveId;

    public static List<byte[]> getImageData() {
        return imageData;
    }

    public static String getLiveID() {
        return liveId;
    }

    public static void releaseImageData() {
        imageData = null;
        liveId = null;
    }
}
