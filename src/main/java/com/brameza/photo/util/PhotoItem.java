package com.brameza.photo.util;

/** A picture picked from the device's albums. */
public class PhotoItem {
    /** The picture's file path. */
    public String path;
}
