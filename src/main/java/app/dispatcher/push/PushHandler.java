package app.dispatcher.push;

import android.content.Context;

/** Handed in by the push module to be told of a logout and of the app going to the background. */
public interface PushHandler {
    void onLogout(Context context);

    void onAppClose(Context context);
}
