// Stand-in for the Hyphenate chat SDK's EMImageMessageBody (not served on Maven Central).
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMNormalFileMessageBody {
    public EMImageMessageBody(File imageFile) {
        super(imageFile);
    }
}
