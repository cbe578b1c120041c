package app.dispatcher.push;

/** Holds the PushHandler that a module hands in; empty until then. */
public class PushHandlerHolder {
    private static PushHandlerHolder instance;

    public PushHandler handler;

    public static synchronized PushHandlerHolder getInstance() {
        if (instance == null) instance = new PushHandlerHolder();
        return instance;
    }
}
