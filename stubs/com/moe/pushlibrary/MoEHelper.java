/*
 * Stand-in for the core SDK's obfuscated MoEHelper (outside code that can't be had): the app's
 * event tracking. Only the members that the project calls.
 */
package com.moe.pushlibrary;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

import app.PayloadBuilder;
import app.SdkConfig;
import app.dispatcher.executor.TaskQueueHolder;
import app.dispatcher.model.Event;
import app.dispatcher.model.SyncRequest;
import app.dispatcher.storage.ComponentHolder;
import app.inapp2.InAppBuilder;

public class MoEHelper {
    private static MoEHelper instance;

    private final Context context;
    /** The app's current in-app contexts; null when none is set. */
    public List<String> d_3;

    private MoEHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MoEHelper b(Context context) {
        if (instance == null) instance = new MoEHelper(context);
        return instance;
    }

    public static MoEHelper getInstance(Context context) {
        return b(context);
    }

    /** Queues the event for the next batch and hands it to the trigger in-app flow. */
    public void k(String name, PayloadBuilder builder) {
        JSONObject attributes = builder.build();
        ComponentHolder.getCoreComponent(context, SdkConfig.getConfig()).queueEvent(new SyncRequest(-1L, name, attributes));
        Event event = new Event(name, attributes);
        TaskQueueHolder.getInstance().submit(() -> new InAppBuilder().buildAndShow(context, event));
    }

    public void trackEvent(String name, PayloadBuilder builder) {
        k(name, builder);
    }

    /** Sets a user attribute: sent like an event. */
    public void i(String name, Object value) {
        k("EVENT_ACTION_USER_ATTRIBUTE", new PayloadBuilder().add(name, value));
    }

    public void g(String name, Object value) {
        i(name, value);
    }
}
