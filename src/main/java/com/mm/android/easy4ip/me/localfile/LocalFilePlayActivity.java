/*
 * Builds its own black FrameLayout, gives it android.R.id.custom as an id and chooses by file
 * extension. A picture is decoded into an ImageView; a video goes to a fragment that receives the
 * same extras as this activity.
 */
package com.mm.android.easy4ip.me.localfile;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.easy4ip.me.localfile.adapter.LocalFileAdapter;

/** Shows one local file (extras "path", "name"): a picture full screen, a video in {@link LocalFileVideoFragment}. */
public class LocalFilePlayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(this);
        // The id gives the fragment transaction a container, and lets a restored fragment find its
        // container again after recreation.
        content.setId(android.R.id.custom);
        content.setBackgroundColor(Color.BLACK);
        setContentView(content);
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("path");
        if (!LocalFileAdapter.isVideo(path)) {
            ImageView image = new ImageView(this);
            // decodeFile returns null for a path it cannot read, which leaves the view empty.
            image.setImageBitmap(BitmapFactory.decodeFile(path));
            content.addView(image);
        } else if (savedInstanceState == null) {
            LocalFileVideoFragment video = new LocalFileVideoFragment();
            video.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.custom, video).commit();
        }
    }
}
