/*
 * Holds one shared instance, created when the class loads, and hands it out through getInstance.
 */
package com.brameza.xuepay.sdu.views.adapter;

/** One instance for the app, taken by the phone contacts screen. */
public class ContactRepository {
    private static final ContactRepository INSTANCE = new ContactRepository();

    public static ContactRepository getInstance() {
        return INSTANCE;
    }
}
