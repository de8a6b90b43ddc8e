package com.valretix.example;

import android.app.Activity;

/**
 *  A screen on which the example hides the checker's floating button.
 */
public class SecondActivity extends Activity {
}
