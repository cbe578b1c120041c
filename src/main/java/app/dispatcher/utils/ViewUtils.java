package app.dispatcher.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.dispatcher.logging.Logger;

/** Dialogs, clipboard, time and text helpers. */
public final class ViewUtils {

    public static void showAlertDialog(String alert, Activity activity) {
        new AlertDialog.Builder(activity).setMessage(alert).setPositiveButton("OK", null).show();
    }

    /** Shows the alert with the coupon code and a button that copies the code. */
    public static void showCouponDialog(String alert, final String coupon, final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(alert + "\n\nCoupon code: " + coupon)
                .setPositiveButton("Copy code", (dialog, which) -> copyToClipboard(activity, coupon, "Coupon code copied"))
                .setNegativeButton("Close", null)
                .show();
    }

    /** Milliseconds since the epoch. */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return getCurrentTime();
    }

    /** Seconds since the epoch: the unit of in-app times. */
    public static long currentTimestamp() {
        return getCurrentTime() / 1000;
    }

    /** Formats a time in seconds since the epoch. */
    public static String formatTime(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(seconds * 1000));
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isEmptyString(String s) {
        return isEmpty(s);
    }

    public static void copyToClipboard(Context context, String text, String message) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        if (!isEmpty(message)) Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Logs the time at which an evaluation finished. */
    public static void refreshState() {
        Logger.verbose("ViewUtils refreshState() : state refreshed at " + formatTime(currentTimestamp()));
    }
}
