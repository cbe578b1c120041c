package app.dispatcher.handler;

import android.content.Context;

/** Handed in by another module to be told of a logout. */
public interface LogoutHandler {
    void onLogout(Context context);
}
