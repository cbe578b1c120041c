/*
 * Holds display settings for a card list: placeholder and empty-inbox image identifiers, a date
 * format string and a swipe-refresh flag. All four are set together through the constructor and
 * can be printed with toString.
 */
package app.config;

@SuppressWarnings("ALL")
public class CardConfig {

    /**
     * The -1 default never survives construction, because the only constructor always overwrites
     * it with the value passed in.
     */
    public int cardPlaceHolderImage = -1;
    public int inboxEmptyImage = -1;
    public String cardsDateFormat;
    public boolean swipeRefreshEnabled;

    public CardConfig(int cardPlaceHolderImage, int inboxEmptyImage, String cardsDateFormat, boolean isSwipeRefreshEnabled) {
        this.cardPlaceHolderImage = cardPlaceHolderImage;
        this.inboxEmptyImage = inboxEmptyImage;
        this.cardsDateFormat = cardsDateFormat;
        this.swipeRefreshEnabled = isSwipeRefreshEnabled;
    }

    @Override
    public String toString() {
        return "CardConfig{" +
                "cardPlaceHolderImage=" + cardPlaceHolderImage +
                ", inboxEmptyImage=" + inboxEmptyImage +
                ", cardsDateFormat='" + cardsDateFormat + '\'' +
                ", isSwipeRefreshEnabled=" + swipeRefreshEnabled +
                '}';
    }
}
