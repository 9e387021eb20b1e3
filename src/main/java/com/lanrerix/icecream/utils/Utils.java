/*
 * Shows a short toast; AppRun reads the toasts shown to decide when a run ends.
 */
package com.lanrerix.icecream.utils;

import android.content.Context;
import android.widget.Toast;

public class Utils {

    public static void generateToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
