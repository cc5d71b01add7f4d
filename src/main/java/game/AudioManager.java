package game;

/**
 * The platform services that the launcher hands to BubblePopScreen: the ad hooks and the address
 * of the store page the "rate" button opens.
 */
public interface AudioManager {
    void setEnabled(boolean first, boolean second);

    void configure(boolean first, boolean second);

    void onScreenShown(boolean first, boolean second);

    void onLevelFinished();

    String rateUrl();
}
