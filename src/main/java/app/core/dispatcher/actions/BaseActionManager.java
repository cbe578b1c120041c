package app.core.dispatcher.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Call and share intents for in-app actions. */
public class BaseActionManager {

    /** Digits, with an optional leading +, and spaces, dashes, dots or brackets between them. */
    public boolean isPhoneNumberValid(String number) {
        return number.matches("\\+?[0-9][0-9 ().-]*");
    }

    public void triggerCallIntent(Context context, String number) {
        startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number))));
    }

    public void triggerShareIntent(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        startActivity(context, Intent.createChooser(intent, null));
    }

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
