package yo.app;

import android.app.Activity;
import android.os.Bundle;

import app.App;
import landscape.LandscapeView;
import rs.lib.mp.gl.StageView;
import view.YoWindowScreen;
import village.NewYearLandscape;

/**
 * The launcher: shows the village landscape, played while the activity is in front, with the app's
 * screen of controls over it.
 */
public class MainActivity extends Activity {

    private StageView stageView;
    private LandscapeView landscapeView;
    private YoWindowScreen screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stageView = new StageView(this);
        App.instance.setStage(stageView.getStage());
        landscapeView = new LandscapeView(stageView.getStage());
        landscapeView.setPlay(false);
        landscapeView.load(new NewYearLandscape(), "landscape/village");
        screen = new YoWindowScreen(this, landscapeView);
        setContentView(stageView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        landscapeView.setPlay(true);
    }

    @Override
    protected void onPause() {
        landscapeView.setPlay(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        screen.dispose();
        landscapeView.dispose();
        super.onDestroy();
    }

    public StageView getStageView() {
        return stageView;
    }

    public LandscapeView getLandscapeView() {
        return landscapeView;
    }

    public YoWindowScreen getScreen() {
        return screen;
    }
}
