// Stand-in for the phone's ad network and app store, which are not rebuilt here: the ad calls
// show nothing and only say what was asked, and the store page is a placeholder address.
package platform;

import game.AudioManager;

public class StoreServices implements AudioManager {
    private static final String STORE_PAGE = "https://store.example/bubble-pop";

    @Override
    public void setEnabled(boolean first, boolean second) {
        System.out.println("ads: setEnabled(" + first + ", " + second + ") asked, nothing shown");
    }

    @Override
    public void configure(boolean first, boolean second) {
        System.out.println("ads: configure(" + first + ", " + second + ") asked, nothing shown");
    }

    @Override
    public void onScreenShown(boolean first, boolean second) {
        System.out.println("ads: onScreenShown(" + first + ", " + second + ") asked, nothing shown");
    }

    @Override
    public void onLevelFinished() {
        System.out.println("ads: onLevelFinished() asked, nothing shown");
    }

    @Override
    public String rateUrl() {
        System.out.println("store: rate page asked, " + STORE_PAGE);
        return STORE_PAGE;
    }
}
