/*
 * Declares an Activity subclass that adds no behaviour of its own.
 */
package com.galvovex.apabi.r2kClient.reading;

import android.app.Activity;

public class R2KCKReadingActivity extends Activity {
}
