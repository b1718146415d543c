package com.priribex.yuyin.wm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import cn.hzw.doodle.DoodleActivity;
import cn.hzw.doodle.DoodleParams;

import java.util.ArrayList;

/**
 * Opens the doodle editor on each image of the "imgList" extra in turn, and finishes once the
 * editor of the last one has returned.
 */
public class TestWM extends Activity {
    public static final int REQUEST_DOODLE = 23;
    private ArrayList<String> imgList;
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imgList = getIntent().getStringArrayListExtra("imgList");
        if (imgList == null || imgList.isEmpty()) {
            finish();
            return;
        }
        openDoodle(imgList.get(0));
    }

    private void openDoodle(String imagePath) {
        // The same settings as MainActivity uses for a single image.
        DoodleParams params = new DoodleParams();
        params.mIsFullScreen = true;
        params.mImagePath = imagePath;
        params.mPaintUnitSize = 6f;
        params.mPaintColor = Color.RED;
        params.mSupportScaleItem = true;
        DoodleActivity.startActivityForResult(this, params, REQUEST_DOODLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_DOODLE) {
            return;
        }
        current++;
        if (current < imgList.size()) {
            openDoodle(imgList.get(current));
        } else {
            finish();
        }
    }
}
