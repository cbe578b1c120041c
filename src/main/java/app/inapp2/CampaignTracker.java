package app.inapp2;

/** The campaign tracker that campaign evaluation needs. */
public class CampaignTracker {
    private static CampaignTracker instance;

    public static synchronized CampaignTracker getInstance() {
        if (instance == null) instance = new CampaignTracker();
        return instance;
    }
}
