// Stand-in for the editor library's loader, not served: the editor stand-in needs nothing loaded.
package com.lyrebirdstudio.beautylib;

import android.content.Context;

public class BeautyLoader {

    public BeautyLoader(Context context) {
    }
}
