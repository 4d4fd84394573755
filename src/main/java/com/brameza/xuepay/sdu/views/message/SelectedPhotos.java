/*
 * One list for the whole process: the picker fills and clears it, and the final field means it is
 * never replaced.
 */
package com.brameza.xuepay.sdu.views.message;

import com.brameza.photo.util.PhotoItem;

import java.util.ArrayList;

/** The pictures ticked in the photo picker, for the chat to send. */
public class SelectedPhotos {
    public static final ArrayList<PhotoItem> photos = new ArrayList<>();
}
