/* Stand-in for the in-app renderer's rating widget (outside code that can't be had). */
package com.moengage.widgets;

import android.content.Context;
import android.widget.RatingBar;

public class MoERatingBar extends RatingBar {
    public MoERatingBar(Context context) {
        super(context);
    }
}
