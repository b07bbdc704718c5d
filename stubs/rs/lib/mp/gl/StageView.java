/*
 * Stand-in for the app's GL renderer: a plain Android view. It runs the stage's frames from the
 * main looper while it is attached, and paints each visible object of the scene graph as one
 * solid placeholder shape; it knows no textures, shaders or GL.
 */
package rs.lib.mp.gl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import part.MSheet;
import rs.lib.mp.pixi.Circle;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.LineShape;
import rs.lib.mp.pixi.RectShape;
import rs.lib.mp.pixi.RsMotionEvent;
import rs.lib.mp.pixi.TextField;
import rs.lib.mp.pixi.Sprite;
import rs.lib.mp.pixi.Stage;

public class StageView extends View {

    private static final long FRAME_MS = 16;
    private static final long MAX_FRAME_MS = 100;
    /** Water sheets are a shader's work in the engine; here they are one water-coloured shape. */
    private static final int WATER = 0x4F8FC0;

    private final Stage stage = new Stage(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<DisplayObject> painted = new ArrayList<>();
    private long lastFrame;
    private boolean running;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            stage.tick(Math.min(now - lastFrame, MAX_FRAME_MS));
            lastFrame = now;
            invalidate();
            handler.postDelayed(this, FRAME_MS);
        }
    };

    public StageView(Context context) {
        super(context);
    }

    public Stage getStage() {
        return stage;
    }

    /** The objects the last drawing painted inside the view. */
    public List<DisplayObject> getPainted() {
        return painted;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!running) {
            running = true;
            lastFrame = SystemClock.uptimeMillis();
            handler.postDelayed(frame, FRAME_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        handler.removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        stage.setSize(w, h);
    }

    /** Hands each touch to the stage. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RsMotionEvent.Action action;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: action = RsMotionEvent.Action.DOWN; break;
            case MotionEvent.ACTION_UP: action = RsMotionEvent.Action.UP; break;
            case MotionEvent.ACTION_CANCEL: action = RsMotionEvent.Action.CANCEL; break;
            default: action = RsMotionEvent.Action.MOVE;
        }
        stage.onMotion.dispatch(new RsMotionEvent(action, event.getX(), event.getY()));
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        painted.clear();
        canvas.drawColor(0xFF000000);
        paintObject(canvas, stage, 1f);
    }

    private void paintObject(Canvas canvas, DisplayObject o, float parentAlpha) {
        if (!o.isVisible()) {
            return;
        }
        float alpha = parentAlpha * o.getAlpha();
        canvas.save();
        canvas.translate(o.getX(), o.getY());
        canvas.scale(o.getScaleX(), o.getScale());
        if (o instanceof Container) {
            rs.lib.mp.pixi.Rectangle clip = ((Container) o).getClipRect();
            if (clip != null) {
                canvas.clipRect(clip.x, clip.y, clip.x + clip.width, clip.y + clip.height);
            }
            for (DisplayObject child : ((Container) o).getChildren()) {
                paintObject(canvas, child, alpha);
            }
        } else if (o instanceof Sprite) {
            Sprite sprite = (Sprite) o;
            Texture texture = sprite.getTexture();
            int color = o instanceof MSheet ? WATER : texture.getColor();
            RectF rect = new RectF(0, 0, sprite.getWidth(), sprite.getHeight());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color | ((int) (alpha * 255) << 24));
            switch (texture.getShape()) {
                case OVAL:
                    canvas.drawOval(rect, paint);
                    break;
                case TRIANGLE:
                    Path path = new Path();
                    path.moveTo(rect.centerX(), rect.top);
                    path.lineTo(rect.right, rect.bottom);
                    path.lineTo(rect.left, rect.bottom);
                    path.close();
                    canvas.drawPath(path, paint);
                    break;
                default:
                    canvas.drawRect(rect, paint);
            }
            notePainted(canvas, o, rect);
        } else if (o instanceof LineShape) {
            LineShape line = (LineShape) o;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(line.getThickness());
            paint.setColor(line.getColor() | ((int) (alpha * 255) << 24));
            float[] a = line.getStart().toArray();
            float[] b = line.getEnd().toArray();
            canvas.drawLine(a[0], a[1], b[0], b[1], paint);
        } else if (o instanceof Circle) {
            Circle circle = (Circle) o;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getColor() | ((int) (alpha * 255) << 24));
            canvas.drawCircle(0, 0, circle.getRadius(), paint);
        } else if (o instanceof RectShape) {
            RectShape rect = (RectShape) o;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(rect.getColor() | ((int) (alpha * 255) << 24));
            canvas.drawRect(-rect.getPivotX(), -rect.getPivotY(), rect.getWidth() - rect.getPivotX(), rect.getHeight() - rect.getPivotY(), paint);
        } else if (o instanceof TextField) {
            TextField text = (TextField) o;
            paint.setStyle(Paint.Style.FILL);
            paint.setTypeface(text.getTypeface());
            paint.setTextSize(text.getSize());
            paint.setColor(text.getColor() | ((int) (alpha * 255) << 24));
            canvas.drawText(text.getText(), 0, text.getSize(), paint);
        }
        canvas.restore();
    }

    private void notePainted(Canvas canvas, DisplayObject o, RectF rect) {
        RectF onScreen = new RectF();
        canvas.getMatrix().mapRect(onScreen, rect);
        if (RectF.intersects(onScreen, new RectF(0, 0, getWidth(), getHeight()))) {
            painted.add(o);
        }
    }
}
