/*
 * Builds the folder list once, in the constructor, by querying every external picture's path and
 * folder name, newest first, and grouping the paths under their folder. items holds the folder
 * names in the order they are first met, which is newest-picture order, and pictures maps each
 * name to its paths, also newest first. getView reads both, so the two must stay in step.
 */
package com.brameza.xuepay.sdu.views.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The album list: the device's pictures by folder, newest first, each row with the folder's newest
 * picture, its name and how many pictures it holds.
 */
public class ImageFileAdapter extends ItemListAdapter<String> {
    /**
     * Insertion-ordered, so the map keeps the same folder order as items.
     */
    private final Map<String, List<String>> pictures = new LinkedHashMap<>();

    public ImageFileAdapter(Context context) {
        super(context, new ArrayList<String>());
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // With no cursor, the list stays empty.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // Column 1 is the folder name and column 0 the file path, following the order of the
            // projection above.
            String folder = cursor.getString(1);
            // Rows arrive by DATE_ADDED descending, so a folder's first row is its newest picture;
            // for example, rows a/3, b/2, a/1 give items [a, b] and a -> [3, 1].
            if (!pictures.containsKey(folder)) {
                pictures.put(folder, new ArrayList<String>());
                items.add(folder);
            }
            pictures.get(folder).add(cursor.getString(0));
        }
        cursor.close();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_image_file, parent, false);
        }
        String folder = items.get(position);
        List<String> paths = pictures.get(folder);
        // A folder always has at least one path, since one is added when the folder is created,
        // and index 0 is the newest.
        Glide.with(context).load(new File(paths.get(0))).placeholder(R.drawable.widget_placeholder)
                .into((ImageView) convertView.findViewById(R.id.iv_file_cover));
        ((TextView) convertView.findViewById(R.id.tv_file_name)).setText(folder);
        ((TextView) convertView.findViewById(R.id.tv_file_count)).setText(String.valueOf(paths.size()));
        return convertView;
    }
}
