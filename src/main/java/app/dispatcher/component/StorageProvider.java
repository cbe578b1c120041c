package app.dispatcher.component;

import android.content.Context;

import app.SdkConfig;
import app.dispatcher.storage.ComponentHolder;
import app.dispatcher.storage.CoreRepository;

/** Hands out the same core storage as ComponentHolder. */
public class StorageProvider {
    public static CoreRepository getRepository(Context context, SdkConfig config) {
        return ComponentHolder.getCoreComponent(context, config);
    }
}
