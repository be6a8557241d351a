package zaldezo.makeup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SupportedClass {

    /** True when the active network is connected; ads are only asked for then. */
    public static boolean checkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
