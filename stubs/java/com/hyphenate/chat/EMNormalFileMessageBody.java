// Stand-in for the Hyphenate chat SDK's EMNormalFileMessageBody (not served on Maven Central).
package com.hyphenate.chat;

import java.io.File;

/** A file sent by its local path; images use the subclass EMImageMessageBody. */
public class EMNormalFileMessageBody extends EMMessageBody {
    private final String localUrl;

    public EMNormalFileMessageBody(File file) {
        localUrl = file.getAbsolutePath();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getFileName() {
        return new File(localUrl).getName();
    }
}
