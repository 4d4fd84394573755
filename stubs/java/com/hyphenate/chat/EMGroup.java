// Stand-in for the Hyphenate chat SDK's EMGroup (not served on Maven Central).
package com.hyphenate.chat;

/** A chat group this client has joined. */
public class EMGroup {
}
