package app.listeners;

/** Told when a logout has completed. */
public interface LogoutCompleteListener {
    void logoutComplete();
}
