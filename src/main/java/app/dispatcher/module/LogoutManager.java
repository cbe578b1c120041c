package app.dispatcher.module;

import android.content.Context;

/** Handed in by another module to be told of a logout. */
public interface LogoutManager {
    void onLogout(Context context);
}
