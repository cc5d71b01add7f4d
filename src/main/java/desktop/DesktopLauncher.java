package desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import game.BubblePopScreen;
import platform.StoreServices;

/**
 * Opens the game in a window of half the 720 x 1280 world, with the platform services handed in.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Bubble Pop");
        config.setWindowedMode(360, 640);
        new Lwjgl3Application(new BubblePopScreen(new StoreServices()), config);
    }
}
