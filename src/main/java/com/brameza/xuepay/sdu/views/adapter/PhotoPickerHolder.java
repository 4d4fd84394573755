package com.brameza.xuepay.sdu.views.adapter;

import java.util.ArrayList;
import java.util.List;

/** The photo picker's ticks: paths of the pictures chosen, cleared once the chat has sent them. */
public class PhotoPickerHolder {
    public static final List<String> selected = new ArrayList<>();
}
