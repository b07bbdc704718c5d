/*
 * Stand-in for the app's GL renderer: a plain Android view. It paints the landscape's
 * objects as solid placeholder shapes; it knows no textures, shaders or GL.
 */
package rs.lib.mp.gl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

public class StageView extends View {

    public StageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(135, 190, 235));
    }
}
