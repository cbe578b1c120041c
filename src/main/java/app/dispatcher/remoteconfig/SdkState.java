package app.dispatcher.remoteconfig;

/** The remote config that ConfigSyncTask fetches; until then these defaults hold. */
public class SdkState {
    public static Config config = new Config();
    public static State state = new State();

    public static class Config {
        public boolean enabled = true;
        public boolean periodicFlushEnabled = true;
        /** In seconds. */
        public long defaultFlushInterval = 60;
    }

    public static class State {
        public boolean isSdkEnabled = true;
        public boolean isInAppEnabled = true;
    }
}
