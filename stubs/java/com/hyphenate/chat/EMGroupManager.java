// Stand-in for the Hyphenate chat SDK's EMGroupManager (not served on Maven Central).
package com.hyphenate.chat;

public class EMGroupManager {

    /**
     * The joined group with this id, or null. The in-memory chat server keeps no groups, so no
     * group is ever joined and the answer is always null.
     */
    public EMGroup getGroup(String groupId) {
        return null;
    }
}
