package app.inapp2.model.campaign;

/** How often a campaign was shown, when it was last shown (seconds) and whether it was clicked. */
public class CampaignState {
    public final long showCount;
    public final long lastShowTime;
    public final boolean isClicked;

    public CampaignState(long showCount, long lastShowTime, boolean isClicked) {
        this.showCount = showCount;
        this.lastShowTime = lastShowTime;
        this.isClicked = isClicked;
    }

    @Override
    public String toString() {
        return "CampaignState{showCount=" + showCount + ", lastShowTime=" + lastShowTime + ", isClicked=" + isClicked + '}';
    }
}
