/*
 * Robolectric checks of the launcher screen, run as Beautyplus_SelectBeautyImage. They cover entry
 * animations, the market, rate and share intents, ads with and without a network, and the gallery
 * and camera paths into the stubbed BeautyActivity editor. They also cover permission requests and
 * their toasts, the creations list, and the rate prompt's rules. Most checks launch a fresh
 * screen, click one of its views, and read the next started intent from the activity's shadow. The
 * helpers below write small PNGs whose width identifies them later.
 */
package zaldezo.makeup.beautyplus_beauty;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.*;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.*;
import android.view.animation.ScaleAnimation;
import android.widget.*;
import com.google.android.gms.ads.AdView;
import com.lyrebirdstudio.beautylib.BeautyActivity;
import java.io.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import zaldezo.makeup.R;
import zaldezo.makeup.beautyplus_activity.Beautyplus_MyCreationActivity;
import zaldezo.makeup.rate.AppRate;

@RunWith(RobolectricTestRunner.class)
public class SelectBeautyImageTest {

    /**
     * BOTH's order, camera before storage, is the order cameraAsksForWhatIsMissing expects in the
     * request.
     */
    static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE}, BOTH = {CAMERA, WRITE_EXTERNAL_STORAGE};
    final Application app = RuntimeEnvironment.getApplication();

    /** The launcher activity that the manifest names, found as a launcher finds it. */
    static ActivityController<? extends Activity> launcher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is resolved from the manifest's launch intent, so these checks follow whatever
        // activity the manifest names.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    static Beautyplus_SelectBeautyImage launch() throws Exception {
        // setup runs create, start, postCreate, resume and visible in turn.
        return (Beautyplus_SelectBeautyImage) launcher().setup().get();
    }

    static File image(File dir, String name, int width) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            // A blank image 30 pixels high; its width is what shownWidth later reads back to tell
            // images apart.
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void click(Activity screen, int id) {
        // performClick returns true only when a click listener is set, so this also checks the
        // view is wired.
        assertTrue(screen.findViewById(id).performClick());
    }

    static IntentForResult next(Activity activity) {
        // Takes the next recorded start off the shadow's queue, or gives null when none is left.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    static int shownWidth(View view) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth();
    }

    void assertToast(int id) {
        // Only the latest toast is read, so each call checks the toast of the step just before it.
        assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void start() throws Exception {
        // Only create has run here, so the animations set while creating are still attached to the
        // views.
        var controller = launcher().create();
        Activity screen = controller.get();
        int[] sections = {R.id.layGallery, R.id.layCamera, R.id.layCreation, R.id.layMore, R.id.layBottom, R.id.layShare, R.id.adViewBanner};
        // Only the first five sections get a ScaleAnimation; share and the banner are checked only
        // for being shown.
        for (int i = 0; i < 5; i++) {
            assertTrue(screen.findViewById(sections[i]).getAnimation() instanceof ScaleAnimation);
        }
        controller.start().postCreate(null).resume().visible();
        assertNull(screen.getActionBar());
        assertTrue(shadowOf(screen.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
        for (int id : sections) {
            assertTrue(screen.findViewById(id).isShown());
        }
    }

    @Test
    public void moreAppsViewsTheMarketOrNothing() throws Exception {
        var screen = launch();
        click(screen, R.id.layMore);
        // The first click opens the developer's market page. checkActivities(true) makes
        // Robolectric fail starts that no activity can handle, so the second click must start
        // nothing and not throw.
        assertEquals("market://dev?id=Example+Developer", next(screen).intent.getDataString());
        shadowOf(app).checkActivities(true);
        click(screen, R.id.layMore);
        assertNull(next(screen));
    }

    @Test
    public void rateViewsTheAppsStorePage() throws Exception {
        var screen = launch();
        click(screen, R.id.layBottom);
        assertEquals("https://play.google.com/store/apps/details?id=zaldezo.makeup", next(screen).intent.getDataString());
    }

    @Test
    public void shareSendsTheAppTextThroughAChooser() throws Exception {
        var screen = launch();
        click(screen, R.id.layShare);
        // The send intent sits inside the chooser as its EXTRA_INTENT.
        Intent chooser = next(screen).intent, send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Joining the five fields with "|" lets one comparison cover the chooser title and all
        // four send fields.
        assertEquals("Share with|android.intent.action.SEND|text/plain|Makeup|Try Makeup, a photo makeup app.",
                String.join("|", chooser.getStringExtra(Intent.EXTRA_TITLE), send.getAction(), send.getType(),
                        send.getStringExtra(Intent.EXTRA_SUBJECT), send.getStringExtra(Intent.EXTRA_TEXT)));
    }

    @Test
    public void adsAreRequestedOnlyWithAConnection() throws Exception {
        var screen = launch();
        // In the AdView stub, isLoading turns true once loadAd has been called.
        assertTrue(((AdView) screen.findViewById(R.id.adViewBanner)).isLoading());
        assertTrue(screen.interstitialAd.isLoading());
        // With no active network, checkConnection is false for the next launch, so the banner is
        // hidden and no interstitial is made.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        screen = launch();
        assertEquals(View.GONE, screen.findViewById(R.id.adViewBanner).getVisibility());
        assertNull(screen.interstitialAd);
    }

    @Test
    public void okForRequestTwoClosesTheScreenWithOk() throws Exception {
        var screen = launch();
        // A cancelled code 2 and an OK code 7 must both leave the screen open; only code 2 with OK
        // finishes it with RESULT_OK.
        screen.onActivityResult(2, Activity.RESULT_CANCELED, null);
        screen.onActivityResult(7, Activity.RESULT_OK, null);
        assertFalse(screen.isFinishing());
        screen.onActivityResult(2, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** The editor gets a readable file of the 40 pixels wide image and shows it. */
    static void assertEditorShows(Activity screen) throws Exception {
        Intent editor = next(screen).intent;
        assertEquals(BeautyActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(new File(editor.getStringExtra("selectedImagePath")).canRead());
        assertFalse(editor.getBooleanExtra("isSession", true));
        // The stub halves the image while its longer side exceeds MAX_SIZE. With MAX_SIZE at least
        // 650, a 40-pixel image gives 40 / 1 > 650 as false, keeps inSampleSize 1, and is shown 40
        // wide.
        assertTrue(editor.getIntExtra("MAX_SIZE", 0) >= 650);
        ViewGroup content = Robolectric.buildActivity(BeautyActivity.class, editor).setup().get().findViewById(android.R.id.content);
        assertEquals(40, shownWidth(content.getChildAt(0)));
    }

    @Test
    public void galleryHandsThePickedImageToTheEditor() throws Exception {
        // With storage granted beforehand, the gallery click opens the picker at once instead of
        // asking first.
        shadowOf(app).grantPermissions(STORAGE);
        var image = image(app.getFilesDir(), "picked.png", 40);
        var content = Uri.parse("content://media/external/images/media/7");
        // The content URI reads the same PNG bytes through the shadow resolver. The stream is read
        // only once, on the loop's second pass.
        shadowOf(app.getContentResolver()).registerInputStream(content, new FileInputStream(image));
        // Both a file: and a content: URI must reach the editor as a readable file.
        for (Uri picked : new Uri[]{Uri.fromFile(image), content}) {
            var screen = launch();
            click(screen, R.id.layGallery);
            var picker = next(screen);
            // Concatenation checks request code and action together: 101 followed by the
            // GET_CONTENT action string.
            assertEquals(101 + Intent.ACTION_GET_CONTENT, picker.requestCode + picker.intent.getAction());
            shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
            // A cancelled pick must start nothing.
            assertNull(next(screen));
            shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
            assertEditorShows(screen);
        }
    }

    @Test
    public void galleryAsksForStorageFirst() throws Exception {
        var screen = launch();
        click(screen, R.id.layGallery);
        // Without storage, the click requests it with code 3. A result of -1, PERMISSION_DENIED,
        // shows the denial toast; 0, PERMISSION_GRANTED, opens the picker with code 101.
        assertEquals(3, shadowOf(screen).getLastRequestedPermission().requestCode);
        screen.onRequestPermissionsResult(3, STORAGE, new int[]{-1});
        assertToast(R.string.media_access_denied_msg);
        shadowOf(app).grantPermissions(STORAGE);
        screen.onRequestPermissionsResult(3, STORAGE, new int[]{0});
        assertEquals(101, next(screen).requestCode);
    }

    @Test
    public void cameraHandsThePhotoToTheEditor() throws Exception {
        // Below R, Android has its media provider scan a file: camera output; Robolectric has none.
        app.getApplicationInfo().targetSdkVersion = 30;
        // Both permissions are granted, so the camera click opens the camera at once, with request
        // code 58.
        shadowOf(app).grantPermissions(BOTH);
        var screen = launch();
        click(screen, R.id.layCamera);
        var camera = next(screen);
        assertEquals(58 + MediaStore.ACTION_IMAGE_CAPTURE, camera.requestCode + camera.intent.getAction());
        // The check acts as the camera: it writes a 40-wide PNG at the EXTRA_OUTPUT path, then
        // returns OK with no data.
        var photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        image(photo.getParentFile(), photo.getName(), 40);
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEditorShows(screen);
    }

    @Test
    public void cameraAsksForWhatIsMissing() throws Exception {
        app.getApplicationInfo().targetSdkVersion = 30;
        var screen = launch();
        click(screen, R.id.layCamera);
        // With nothing granted, the click asks for both permissions in one request.
        assertArrayEquals(BOTH, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(STORAGE);
        // Camera denied gives the camera toast. Storage denied gives the storage toast and is
        // followed by a start with request code 103. Both granted opens the camera with 58.
        screen.onRequestPermissionsResult(103, BOTH, new int[]{-1, 0});
        assertToast(R.string.phone_camera_permission_not_granted);
        shadowOf(app).grantPermissions(CAMERA);
        shadowOf(app).denyPermissions(STORAGE);
        screen.onRequestPermissionsResult(103, BOTH, new int[]{0, -1});
        assertToast(R.string.storage_permission_not_granted);
        assertEquals(103, next(screen).requestCode);
        shadowOf(app).grantPermissions(STORAGE);
        screen.onRequestPermissionsResult(103, BOTH, new int[]{0, 0});
        assertEquals(58, next(screen).requestCode);
    }

    @Test
    public void creationsShowsTheAppsImagesNewestFirst() throws Exception {
        // The screen lists this folder, Pictures/Makeup.
        var folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Makeup");
        // Widths 20 and 30 tell the files apart; modified times 1000 and 2000 make new.png the
        // newer.
        image(folder, "old.png", 20).setLastModified(1000);
        image(folder, "new.png", 30).setLastModified(2000);
        var screen = launch();
        click(screen, R.id.layCreation);
        // The first click without storage asks with code 4, and a granted result opens the
        // creations screen. The second click, with storage held, opens it directly with the enter
        // animation.
        assertEquals(4, shadowOf(screen).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(STORAGE);
        screen.onRequestPermissionsResult(4, STORAGE, new int[]{0});
        assertEquals(Beautyplus_MyCreationActivity.class.getName(), next(screen).intent.getComponent().getClassName());
        click(screen, R.id.layCreation);
        assertEquals(R.anim.enter, shadowOf(screen).getPendingTransitionEnterAnimationResourceId());
        LinearLayout list = Robolectric.buildActivity(Beautyplus_MyCreationActivity.class, next(screen).intent).setup().get()
                .findViewById(R.id.layCreations);
        assertEquals(2, list.getChildCount());
        // The first child is 30 wide, so the newer file is listed first.
        assertEquals(30, shownWidth(list.getChildAt(0)));
    }

    static void answer(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Runs the work the click posted to the main looper before the next check.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void ratePromptShowsOnTheThirdStartUntilAnswered() throws Exception {
        launch();
        launch();
        // The first two launches show no prompt; the third one does.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        var screen = launch();
        answer(BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=zaldezo.makeup", next(screen).intent.getDataString());
        // The screen logs -1, BUTTON_POSITIVE's value, under its class name after the answer.
        assertEquals("-1", ShadowLog.getLogsForTag(Beautyplus_SelectBeautyImage.class.getName()).get(0).msg);
        launch();
        // Shown dialogs add up across launches, so a count of 1 means the fourth launch, after the
        // answer, showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void ratePromptRules() throws Exception {
        var screen = launch();
        // with gives the screen's own instance, so these setters change the thresholds the screen
        // set. The install date was just recorded, 0 days < 1, so no prompt.
        AppRate rate = AppRate.with(screen).setLaunchTimes(1).setInstallDays(1);
        assertFalse(AppRate.showRateDialogIfMeetsConditions(screen));
        // The remind date is unset and reads as 0, so days since it pass an interval of 1.
        rate.setInstallDays(0).setRemindInterval(1).setShowLaterButton(true);
        assertTrue(AppRate.showRateDialogIfMeetsConditions(screen));
        answer(BUTTON_NEUTRAL);
        // "Later" stored the current time, so 0 days < 1 hides the prompt until the interval is
        // back to 0.
        assertFalse(AppRate.showRateDialogIfMeetsConditions(screen));
        rate.setRemindInterval(0).setShowLaterButton(false);
        assertTrue(AppRate.showRateDialogIfMeetsConditions(screen));
        answer(BUTTON_NEGATIVE);
        // "No" set answered, so only debug brings the prompt back.
        assertFalse(AppRate.showRateDialogIfMeetsConditions(screen));
        rate.setDebug(true);
        assertTrue(AppRate.showRateDialogIfMeetsConditions(screen));
    }
}
