package app.dispatcher.module;

/** Holds the LogoutManager that a module hands in; empty until then. */
public class LogoutManagerHolder {
    private static LogoutManagerHolder instance;

    public LogoutManager handler;

    public static synchronized LogoutManagerHolder getInstance() {
        if (instance == null) instance = new LogoutManagerHolder();
        return instance;
    }
}
