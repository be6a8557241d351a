// Stand-in for the editor library's loader, which is not served.
package com.lyrebirdstudio.beautylib;

import android.content.Context;

public class BeautyLoader {

    public BeautyLoader(Context context) {
    }
}
