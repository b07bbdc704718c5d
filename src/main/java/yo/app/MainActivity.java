package yo.app;

import android.app.Activity;
import android.os.Bundle;

import rs.lib.mp.gl.StageView;

/**
 * The launcher: shows the landscape view.
 */
public class MainActivity extends Activity {

    private StageView stageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stageView = new StageView(this);
        setContentView(stageView);
    }

    public StageView getStageView() {
        return stageView;
    }
}
