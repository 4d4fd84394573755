/*
 * Lists every image path from the media store, newest first, in a grid. A tap toggles that photo
 * in or out of the shared SelectedPhotos.photos list, and ticked cells are marked as activated.
 * The list lives outside the activity, so the done button only sets RESULT_OK with no extras and
 * the caller reads the list itself. Back, from the key or from the title bar's left button,
 * empties the list. Ticks made before this screen opened also show, since each cell is checked
 * against the shared list by path.
 */
package com.brameza.xuepay.sdu.views.message;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.brameza.photo.util.PhotoItem;
import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.component.TitleBar;
import com.brameza.xuepay.sdu.views.BaseActivity;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's pictures, newest first, to tick several: done returns RESULT_OK with the ticked
 * ones in {@link SelectedPhotos#photos}; back drops the ticks.
 */
public class ChatSelectPhotosActivity extends BaseActivity {

    /** The open picker, for the album list to close it. */
    public static ChatSelectPhotosActivity instance;

    /**
     * Image file paths in the order the query returned them; grid positions index into this list.
     */
    private final List<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_select_photos);
        instance = this;
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle(getIntent().getStringExtra("folderName"));
        titleBar.setLeftBtnImg(R.drawable.back_icon);
        titleBar.setLeftBtnVisible(true);
        titleBar.setRightBtnText(R.string.photos_done);
        titleBar.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar tags its buttons, so any button other than Right goes through
                // onBackPressed and clears the ticks.
                if (v.getTag() == TitleBar.TitleBarButton.Right) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    onBackPressed();
                }
            }
        });

        // Only the file path column is read, sorted by date added, newest first; a null cursor
        // leaves the grid empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        while (cursor != null && cursor.moveToNext()) {
            paths.add(cursor.getString(0));
        }
        if (cursor != null) {
            cursor.close();
        }

        GridView grid = findViewById(R.id.gv_photos);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is already sized, cropped and padded, so only its mark and its
                // picture are set again.
                ImageView view = (ImageView) convertView;
                if (view == null) {
                    view = new ImageView(ChatSelectPhotosActivity.this);
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.photo_cell)));
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.setBackgroundResource(R.drawable.photo_tick);
                    int padding = getResources().getDimensionPixelSize(R.dimen._5dp);
                    view.setPadding(padding, padding, padding, padding);
                }
                // The activated state marks a ticked photo. It is read from the shared list on
                // every bind, so a recycled cell never keeps another photo's mark.
                view.setActivated(indexOf(paths.get(position)) >= 0);
                Glide.with(ChatSelectPhotosActivity.this).load(new File(paths.get(position))).into(view);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = indexOf(paths.get(position));
                if (index >= 0) {
                    SelectedPhotos.photos.remove(index);
                } else {
                    PhotoItem photo = new PhotoItem();
                    photo.path = paths.get(position);
                    SelectedPhotos.photos.add(photo);
                }
                // index was taken before the toggle: -1 means the photo has just been added, so
                // the cell becomes activated.
                view.setActivated(index < 0);
            }
        });
    }

    /**
     * Linear search by path; returns the photo's index in SelectedPhotos.photos, or -1 when the
     * path is not there.
     */
    private static int indexOf(String path) {
        for (int i = 0; i < SelectedPhotos.photos.size(); i++) {
            if (SelectedPhotos.photos.get(i).path.equals(path)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBackPressed() {
        // Clears the whole shared list, including picks made before this screen opened.
        SelectedPhotos.photos.clear();
        super.onBackPressed();
    }
}
