package com.lanrerix.icecream.activity;

import android.app.Activity;

/** The screen that plays the schedule once GetContentActivity has loaded it. */
public class MainActivity extends Activity {
}
