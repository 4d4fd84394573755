/*
 * Takes the list that SelectedPhotos.photos refers to when this class loads, so changes made to
 * that list are seen under either name.
 */
package com.brameza.xuepay.sdu.views.adapter;

import com.brameza.photo.util.PhotoItem;
import com.brameza.xuepay.sdu.views.message.SelectedPhotos;

import java.util.List;

/** The photo picker's ticks, the very list of SelectedPhotos.photos: cleared once the chat has sent them. */
public class PhotoPickerHolder {
    public static final List<PhotoItem> selected = SelectedPhotos.photos;
}
