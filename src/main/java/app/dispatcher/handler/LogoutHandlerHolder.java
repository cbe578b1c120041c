package app.dispatcher.handler;

/** Holds the LogoutHandler that a module hands in; empty until then. */
public class LogoutHandlerHolder {
    private static LogoutHandlerHolder instance;

    public LogoutHandler handler;

    public static synchronized LogoutHandlerHolder getInstance() {
        if (instance == null) instance = new LogoutHandlerHolder();
        return instance;
    }
}
