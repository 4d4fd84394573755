// Stand-in for the Hyphenate chat SDK's EMMessageBody (not served on Maven Central).
package com.hyphenate.chat;

/** The content of a message: text, an image, a file or a command. */
public abstract class EMMessageBody {
}
