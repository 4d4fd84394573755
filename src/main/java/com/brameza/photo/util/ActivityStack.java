/*
 * One static, shared list of activities, kept so that the picker's screens can be walked and
 * finished together.
 */
package com.brameza.photo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The open screens of the photo picker, so that they can be closed together. */
public class ActivityStack {
    public static final List<Activity> activities = new ArrayList<>();
}
