// Stand-in for the SenseTime ID card SDK's CardInfoHolder (not served on Maven Central).
package com.sensetime.sample.commonid;

import com.sensetime.senseid.sdk.card.id.IdCardInfo;

public class CardInfoHolder {

    /** The last card read, or null: without a licence IdCardActivity reads none. */
    public static IdCardInfo getCardInfo() {
        return null;
    }
}
