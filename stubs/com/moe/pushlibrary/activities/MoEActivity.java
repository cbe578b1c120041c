/* Stand-in for the core SDK's rich landing page activity (outside code that can't be had). */
package com.moe.pushlibrary.activities;

import android.app.Activity;

public class MoEActivity extends Activity {
}
