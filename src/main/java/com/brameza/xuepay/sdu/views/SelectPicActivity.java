/*
 * Lets the user choose how to supply one side of the ID card and reports that choice to the caller
 * as a result code. The side is fixed once, in onCreate, from the intent. The take-photo button
 * answers at once, while the pick button opens the system gallery and answers only when a picture
 * comes back.
 */
package com.brameza.xuepay.sdu.views;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.brameza.xuepay.sdu.R;

/**
 * Camera or album for one side of the ID card ("type" 105 the front, 106 the back). Answers 107 or
 * 108 to take that side with the camera, 109 or 110 with the picked picture's Uri.
 */
public class SelectPicActivity extends BaseActivity implements View.OnClickListener {

    /**
     * True unless the intent's type is something other than 105; a missing extra defaults to 105
     * and so counts as the front.
     */
    private boolean front;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pic);
        front = getIntent().getIntExtra("type", 105) == 105;
        findViewById(R.id.btn_take_photo).setOnClickListener(this);
        findViewById(R.id.btn_pick_photo).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_photo:
                // No data goes back here; the caller learns from 107 or 108 alone that the camera
                // is wanted.
                setResult(front ? 107 : 108);
                finish();
                break;
            case R.id.btn_pick_photo:
                // The gallery's answer arrives in onActivityResult.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
                break;
            // Cancel, and any other view routed here, closes with the default result,
            // RESULT_CANCELED.
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick leaves this screen open so the user can choose again.
        if (resultCode == RESULT_OK && data != null) {
            // Only the picked Uri is passed on, in a fresh Intent.
            setResult(front ? 109 : 110, new Intent().setData(data.getData()));
            finish();
        }
    }
}
