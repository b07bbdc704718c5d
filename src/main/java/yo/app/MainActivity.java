package yo.app;

import android.app.Activity;
import android.os.Bundle;

import app.App;
import landscape.LandscapeView;
import rs.lib.mp.gl.StageView;
import ra.OrganizerResultIntents;
import town.TownLandscape;
import view.YoWindowScreen;
import village.NewYearLandscape;

/**
 * The launcher: shows the landscape whose id its intent's "landscapeId" extra carries (the town's,
 * or the village when none is given), played while the activity is in front, with the app's
 * screen of controls over it.
 */
public class MainActivity extends Activity {

    /** The town street's landscape id (also given as its asset folder, "landscape/town"). */
    public static final String TOWN = "town";

    private StageView stageView;
    private LandscapeView landscapeView;
    private YoWindowScreen screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stageView = new StageView(this);
        App.instance.setStage(stageView.getStage());
        landscapeView = new LandscapeView(stageView.getStage());
        // Kept paused until onResume, so nothing plays before the activity is in front.
        landscapeView.setPlay(false);
        String landscapeId = getIntent().getStringExtra(OrganizerResultIntents.LANDSCAPE_ID);
        // The town's id is accepted bare or as its asset folder; any other id, or none, shows the
        // village.
        if (TOWN.equals(landscapeId) || ("landscape/" + TOWN).equals(landscapeId)) {
            landscapeView.load(new TownLandscape(), "landscape/" + TOWN);
        } else {
            landscapeView.load(new NewYearLandscape(), "landscape/village");
        }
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
        // Paused before the superclass call, the mirror of onResume's order.
        landscapeView.setPlay(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The screen was built with the landscape view, so it is disposed before that view.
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
