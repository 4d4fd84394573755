/*
 * An immutable account row holding a name and an in-use flag, read by SelectAccountDialog's
 * adapter.
 */
package com.brameza.xuepay.sdu.component;

/** One payment account in SelectAccountDialog: its name and whether it is the one in use. */
public class PayAccountItem {

    final String name;
    final boolean selected;

    public PayAccountItem(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }
}
