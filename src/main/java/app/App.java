package app;

import rs.lib.mp.pixi.Stage;

/** The running app as the engine sees it: the stage that is drawn on the screen. */
public final class App {

    public static final App instance = new App();

    private Stage stage;

    private App() {
    }

    public Stage getStage() {
        if (stage == null) {
            // Fails at once when read before setStage, rather than handing out null.
            throw new IllegalStateException("No stage yet");
        }
        return stage;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }
}
