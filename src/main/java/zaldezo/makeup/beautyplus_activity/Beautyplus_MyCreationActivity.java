/*
 * Lists the files in the app-named folder under the public Pictures folder and sorts them by
 * last-modified time. It adds one ImageView to layCreations for each file that decodes as a bitmap
 * and skips files that don't. When the folder is missing or can't be listed, listFiles gives null
 * and the list stays empty.
 */
package zaldezo.makeup.beautyplus_activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Arrays;

import zaldezo.makeup.R;

/** Shows the images kept in the app's folder of the public Pictures folder, newest first. */
public class Beautyplus_MyCreationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        LinearLayout layCreations = findViewById(R.id.layCreations);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getString(R.string.app_name));
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        // Comparing b before a puts larger times first: files modified at 2000 and 1000 come out
        // as 2000, then 1000.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                ImageView imageView = new ImageView(this);
                imageView.setImageBitmap(bitmap);
                layCreations.addView(imageView);
            }
        }
    }
}
