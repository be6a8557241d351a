// Stand-in for the editor library's editor, not served: it only shows the image it is handed,
// its longer side at most MAX_SIZE.
package com.lyrebirdstudio.beautylib;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

/**
 * Shows the intent's image, decoded with its sample size doubled until its longer side is at most
 * MAX_SIZE.
 */
public class BeautyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("selectedImagePath");
        int maxSize = getIntent().getIntExtra("MAX_SIZE", 0);
        Log.d("BeautyActivity", path + " isSession=" + getIntent().getBooleanExtra("isSession", false));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSize) {
            options.inSampleSize *= 2;
        }
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
        setContentView(imageView);
    }
}
