/*
 * Serves as the start screen where the user picks a photo to beautify, opens saved creations,
 * shares the app or visits store pages. onCreate prepares the window and the beauty library, calls
 * the base onCreate, then wires the buttons, the banner ad, the rate prompt and an interstitial.
 * Button taps reach myClickHandler, which checks permissions first. If a permission is missing, it
 * requests one and onRequestPermissionsResult resumes the same action by its request code. Once
 * the base class has a selected image, startShaderActivity hands its path and a size limit to
 * BeautyActivity.
 */
package zaldezo.makeup.beautyplus_beauty;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import zaldezo.makeup.R;
import zaldezo.makeup.SupportedClass;
import zaldezo.makeup.beautyplus_Utils.Utility;
import zaldezo.makeup.beautyplus_activity.Beautyplus_MyCreationActivity;
import zaldezo.makeup.beautyplus_photoactivity.PhotoActivity;
import zaldezo.makeup.rate.AppRate;
import zaldezo.makeup.rate.OnClickButtonListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lyrebirdstudio.beautylib.BeautyActivity;
import com.lyrebirdstudio.beautylib.BeautyLoader;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Beautyplus_SelectBeautyImage extends PhotoActivity implements Animation.AnimationListener, View.OnClickListener {

    /**
     * Only a RESULT_OK reply to this request code makes onActivityResult close this screen.
     */
    private static final int REQ_LAST = 2;
    /**
     * Shared by all three camera request forms in requestCameraPermissionApp, so one result branch
     * must cope with one or two grant entries.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA_PIX_CAM = 103;
    protected static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_CREATION = 4;
    protected static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_GALLERY_PIX = 3;
    protected static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 5;
    /**
     * A single-element array handed to the base class through getShowCaseImageArray.
     */
    int[] showImageResArray = {R.mipmap.ic_launcher};
    private LinearLayout layBottom, layCreation, layGallery, layMore, layCamera;
    /**
     * One scale-up animation object, started on all five button layouts in setupControl.
     */
    private Animation mScaleUp;
    private Context context;
    public static Bitmap bitmap;
    private Animation animSlideUp;

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window feature and flags are set before super.onCreate, because a window feature must be
        // requested before content is added.
        MultiDex.install(this);
        new BeautyLoader(this);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // setupControl dereferences findViewById results, so it relies on super.onCreate having
        // already inflated the layout.
        setupControl();
        context = this;
        findViewById(R.id.layShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWithOther(Beautyplus_SelectBeautyImage.this);
            }
        });
        // The banner is looked up directly here, because getAdViewId returns 0.
        loadBannerAds(findViewById(R.id.adViewBanner));
        showRateDialog();
        loadInterstitialAds(this);
    }

    /**
     * Shares plain text, the app name as subject and a fixed share message as body, through a
     * system chooser, so the user picks the target app each time.
     */
    public void shareWithOther(Activity activity) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.txt_app_share_info));
        activity.startActivity(Intent.createChooser(sharingIntent, activity.getResources().getString(R.string.txt_share_with)));
    }

    public void showRateDialog() {
        // monitor() runs after the thresholds are set and before the show check, so the check sees
        // this configuration; the button listener only logs which button was pressed.
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(3)
                .setRemindInterval(2)
                .setShowLaterButton(false)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() { // callback listener.
                    @Override
                    public void onClickButton(int which) {
                        Log.d(Beautyplus_SelectBeautyImage.class.getName(), Integer.toString(which));
                    }
                })
                .monitor();

        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    /**
     * Makes each layout visible before starting the shared scale-up animation on it, so the
     * animation plays on shown views.
     */
    private void setupControl() {
        mScaleUp = Utility.getScaleUpAnim(this);
        layCreation = findViewById(R.id.layCreation);
        layGallery = findViewById(R.id.layGallery);
        layCamera = findViewById(R.id.layCamera);
        layMore = findViewById(R.id.layMore);

        layBottom = findViewById(R.id.layBottom);
        animSlideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.splash_app_icon_anim);
        animSlideUp.setAnimationListener(this);

        layCreation.setVisibility(View.GONE);
        layGallery.setVisibility(View.GONE);
        layMore.setVisibility(View.GONE);
        layBottom.setVisibility(View.GONE);
        layCamera.setVisibility(View.GONE);

        layCreation.setVisibility(View.VISIBLE);
        layGallery.setVisibility(View.VISIBLE);
        layMore.setVisibility(View.VISIBLE);
        layBottom.setVisibility(View.VISIBLE);
        layCamera.setVisibility(View.VISIBLE);


        layCreation.startAnimation(mScaleUp);
        layGallery.startAnimation(mScaleUp);
        layMore.startAnimation(mScaleUp);
        layBottom.startAnimation(mScaleUp);
        layCamera.startAnimation(mScaleUp);
    }

    @Override
    protected void startShaderActivity() {

        // The limit from Utility.maxSizeForDimension is passed to BeautyActivity under the key
        // MAX_SIZE.
        int MAX_SIZE = Utility.maxSizeForDimension(context, 1, 650.0f);

        Intent intent = new Intent(getApplicationContext(), BeautyActivity.class);
        // imageLoader comes from the base class; its selectedImagePath must already be set when
        // this override is called.
        intent.putExtra("selectedImagePath", imageLoader.selectedImagePath);
        // isSession false, together with the path, gives the editor a single image to open.
        intent.putExtra("isSession", false);
        intent.putExtra("MAX_SIZE", MAX_SIZE);

        Utility.logFreeMemory(context);

        startActivity(intent);
    }

    @Override
    public String getAdMessage() {
        // A fixed marker string returned to the base class.
        return "NO_CROP_ON_RESULT_AFTER_EDIT";
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_main_select_beautyplus;
    }

    @Override
    protected boolean isShowCaseActive() {
        return true;
    }

    /**
     * These four overrides return 0 as their view ids to the base class.
     */
    @Override
    protected int getAdViewId() {
        return 0;
    }

    @Override
    protected int galleryFragmentContainerId() {
        return 0;
    }

    @Override
    protected int getShowCaseImageViewId() {
        return 0;
    }

    @Override
    protected int getToolbarId() {
        return 0;
    }

    @Override
    protected int[] getShowCaseImageArray() {
        return showImageResArray;
    }

    /**
     * All button taps land here rather than in onClick, which is empty. Gallery and creations need
     * storage permission, camera needs camera and storage, and the last two open store pages
     * without any check.
     */
    @Override
    public void myClickHandler(View view) {
        int id = view.getId();

        if (id == R.id.layGallery) {
            if (PermissionChecker.checkCallingOrSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openGallery(101);
            } else {
                // Id 2 maps to request code 3, whose result branch calls openGallery(101), the
                // same call made here.
                requestStoragePermission(2);
            }

        } else if (id == R.id.layCreation) {


            if (PermissionChecker.checkCallingOrSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, Beautyplus_MyCreationActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);

            } else {
                // Id 1 maps to request code 4, whose result branch starts the creations screen
                // with the same transition.
                requestStoragePermission(1);
            }


        } else if (id == R.id.layCamera) {


            // Returns true only when both permissions are already held; otherwise a request has
            // been issued and the result handler calls takePhoto.
            if (requestCameraPermissionApp(Beautyplus_SelectBeautyImage.this)) {

                takePhoto(58);
            }


        } else if (id == R.id.layMore) {
            goMoreApps(this);
        } else if (id == R.id.layBottom) {
            // Builds the store page address from this app's own package name.
            String playStoreUrl = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
            openPlaystoreApps(playStoreUrl);
        }


    }

    /**
     * Tries the market scheme first; if no app handles it, falls back to the web page, and if that
     * also fails the tap does nothing.
     */
    public static void goMoreApps(Context context) {
        Uri uri = Uri.parse("market://dev?id=Example+Developer");
        Uri uri2 = Uri.parse("http://play.google.com/store/apps/developer?id=Example+Developer");
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri2));
            } catch (Exception e1) {

            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first; this override only adds the REQ_LAST case.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_LAST:
                    // Passes success on to whoever started this screen before closing it.
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void loadBannerAds(AdView adViewBanner) {
        // With no connection the banner is hidden instead of loaded, so it leaves no empty area;
        // when connected the listener only logs ad events.
        if (SupportedClass.checkConnection(this)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adViewBanner.loadAd(adRequest);
            adViewBanner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.e("ADSTAG", "Banner onAdLoaded()");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.e("ADSTAG", "Banner onAdFailedToLoad()" + errorCode);
                }

                @Override
                public void onAdOpened() {
                    Log.e("ADSTAG", "Banner onAdOpened()");
                }

                @Override
                public void onAdLeftApplication() {
                    Log.e("ADSTAG", "Banner onAdLeftApplication()");
                }

                @Override
                public void onAdClosed() {
                    Log.e("ADSTAG", "Banner onAdClosed()");
                }
            });
        } else {
            adViewBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Covers every grant state. Both missing asks for both; one missing asks for that one; both
     * held returns true without a request. Example: camera granted and storage denied fails the
     * first test, passes the camera test, then requests storage alone and returns false.
     */
    public static boolean requestCameraPermissionApp(Activity activity) {
        if ((ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)) {

            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA, WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_CAMERA_PIX_CAM);

        } else {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA_PIX_CAM);

            } else if (ActivityCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {


                ActivityCompat.requestPermissions(activity,
                        new String[]{WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_CAMERA_PIX_CAM);

            } else {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_CAMERA_PIX_CAM: {
                // Two granted entries mean both were asked for together. Otherwise the handler
                // rechecks the actual state, which also covers single-permission requests and an
                // empty result. Example: a lone storage request that is granted has length 1, so
                // it reaches the final else and takes the photo.
                if (grantResults.length == 2
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto(58);
                } else if (!checkForCameraPermission(this)) {
                    // The camera denial is reported before the storage denial, so only one toast
                    // shows.
                    Toast.makeText(this, R.string.phone_camera_permission_not_granted, Toast.LENGTH_SHORT).show();
                } else if (!checkForStoragePermission(this)) {
                    Toast.makeText(this, R.string.storage_permission_not_granted, Toast.LENGTH_SHORT).show();
                } else {
                    takePhoto(58);
                }
                return;
            }


            // This code is asked for by requestStoragePermission(1), from the creation button, so a
            // grant opens the creations screen.
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_CREATION: {
                // Checks the current permission state instead of reading grantResults, so an empty
                // result array cannot cause an index error.
                if (PermissionChecker.checkCallingOrSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent(this, Beautyplus_MyCreationActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                } else {
                    Toast.makeText(this, this.getString(R.string.media_access_denied_msg), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // This code is asked for by requestStoragePermission(2), from the gallery button, so a
            // grant opens the gallery with the same request code as the direct path.
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_GALLERY_PIX: {

                if (PermissionChecker.checkCallingOrSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openGallery(101);

                } else {
                    Toast.makeText(this, this.getString(R.string.media_access_denied_msg), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Maps 1 to the creation code, 2 to the gallery code and 3 to the general storage code; any
     * other id makes no request.
     */
    public void requestStoragePermission(int id) {
        if (id == 1) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_CREATION);
        }
        if (id == 2) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_GALLERY_PIX);
        }

        if (id == 3) {

            ActivityCompat.requestPermissions(
                    this,
                    new String[]{WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Reads the current grant state. The camera result branch uses this and
     * checkForCameraPermission to decide which denial to report.
     */
    public static boolean checkForStoragePermission(Activity activity) {
        return (ActivityCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean checkForCameraPermission(Activity activity) {

        return ActivityCompat.checkSelfPermission(
                activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
}
