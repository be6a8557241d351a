package zaldezo.makeup.beautyplus_Utils;

import android.content.Context;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class Utility {

    /** Grows a view from a fifth of its size to full size about its centre. */
    public static Animation getScaleUpAnim(Context context) {
        Animation animation = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        return animation;
    }

    /** The side of count square ARGB_8888 bitmaps that fit the free heap, at least minSize. */
    public static int maxSizeForDimension(Context context, int count, float minSize) {
        double side = Math.sqrt(freeMemory() / count / 4.0);
        return (int) Math.max(minSize, side);
    }

    public static void logFreeMemory(Context context) {
        Log.d("Utility", "free heap: " + freeMemory() + " bytes");
    }

    private static long freeMemory() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }
}
