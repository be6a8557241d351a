/*
 * Subclasses supply the layout, view ids, ads and click handling through the abstract methods, and
 * onCreate inflates getLayoutResourceId. openGallery and takePhoto each remember their request
 * code before starting the picker or camera. onActivityResult compares a returned code with those
 * two to decide where the image file is. It then stores that file's path in
 * imageLoader.selectedImagePath and calls startShaderActivity, so a subclass reads the path there.
 * The camera branch reads photoFile, so it needs takePhoto to have run earlier on this same
 * instance.
 */
package zaldezo.makeup.beautyplus_photoactivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import zaldezo.makeup.SupportedClass;

/** Hands a gallery or camera photo on to startShaderActivity as imageLoader.selectedImagePath. */
public abstract class PhotoActivity extends Activity {

    public static class ImageLoader {
        public String selectedImagePath;
    }

    public ImageLoader imageLoader = new ImageLoader();
    public InterstitialAd interstitialAd;
    /**
     * Both stay -1 until their open method runs, so an OK result whose code matches neither is
     * ignored. If both are given the same code, the gallery branch takes the result.
     */
    private int galleryRequestCode = -1, cameraRequestCode = -1;
    /**
     * Set only by takePhoto; the camera result gets its path from here, not from the returned
     * Intent.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());
    }

    protected abstract void startShaderActivity();

    public abstract String getAdMessage();

    protected abstract int getLayoutResourceId();

    protected abstract boolean isShowCaseActive();

    protected abstract int getAdViewId();

    protected abstract int galleryFragmentContainerId();

    protected abstract int getShowCaseImageViewId();

    protected abstract int getToolbarId();

    protected abstract int[] getShowCaseImageArray();

    public abstract void myClickHandler(View view);

    public abstract void loadBannerAds(AdView adViewBanner);

    public void openPlaystoreApps(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void loadInterstitialAds(Activity activity) {
        // Offline, no InterstitialAd is created and the field keeps its previous value, null on a
        // fresh activity.
        if (SupportedClass.checkConnection(activity)) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The ad is shown as soon as it finishes loading, with no separate trigger.
                    interstitialAd.show();
                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public void openGallery(int requestCode) {
        galleryRequestCode = requestCode;
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode);
    }

    public void takePhoto(int requestCode) {
        cameraRequestCode = requestCode;
        // The millisecond timestamp gives each capture its own file in the app-specific external
        // Pictures folder.
        photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to this file, which is why the result branch can ignore
        // data (it may be null).
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change neither the path nor the screen.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == galleryRequestCode) {
            // A picked image, file: or content:, is copied into a file of the app's own.
            File file = new File(getCacheDir(), "selected_image");
            // Copying means startShaderActivity always gets a plain file path, even for a content:
            // URI. The fixed name means each pick overwrites the previous copy.
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read gives -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                Log.e("PhotoActivity", "picked image not readable", e);
                // On a read or write failure the old path is kept and startShaderActivity is not
                // called.
                return;
            }
            imageLoader.selectedImagePath = file.getPath();
            startShaderActivity();
        } else if (requestCode == cameraRequestCode) {
            imageLoader.selectedImagePath = photoFile.getPath();
            startShaderActivity();
        }
    }
}
