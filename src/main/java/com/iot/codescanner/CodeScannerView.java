/*
 * Builds the scanner screen from three stacked children and sizes the aiming frame in one of two
 * modes. A positive frameWidth and frameHeight select the fixed size; zero in either selects a
 * square derived from frameRatio, and each setFrameSize call redraws the overlay.
 */
package com.iot.codescanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The scanner's view: the camera preview, a frame the code is aimed into and a message under it.
 * The frame is either a fixed size in pixels or a square whose side is a ratio of the view's
 * shorter side.
 */
public class CodeScannerView extends FrameLayout {
    private final SurfaceView previewView;
    private final FrameView frameView;
    private final TextView messageView;
    /**
     * Zero width and height select ratio mode; 0.75 is the default share of the shorter side.
     */
    private float frameWidth = 0;
    private float frameHeight = 0;
    private float frameRatio = 0.75f;

    public CodeScannerView(Context context) {
        this(context, null);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        previewView = new SurfaceView(context);
        // Children are added bottom to top: the preview fills the view, the frame overlay covers
        // it, and the message sits over both along the bottom edge.
        addView(previewView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        frameView = new FrameView(context);
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setGravity(Gravity.CENTER);
        // Converts 24 dp to pixels for the current screen density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        messageView.setPadding(padding, padding, padding, padding);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** Frame of a fixed size in pixels, limited to the view. */
    public void setFrameSize(float width, float height) {
        frameWidth = width;
        frameHeight = height;
        frameView.invalidate();
    }

    /** Square frame whose side is this part (0..1) of the view's shorter side. */
    public void setFrameSize(float ratio) {
        frameWidth = 0;
        frameHeight = 0;
        frameRatio = ratio;
        frameView.invalidate();
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    SurfaceView getPreviewView() {
        return previewView;
    }

    private class FrameView extends View {
        private final Paint maskPaint = new Paint();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        FrameView(Context context) {
            super(context);
            maskPaint.setColor(0x77000000);
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            float fw;
            float fh;
            // Fixed mode clamps each side to the view separately, e.g. 1200 x 400 in a 1080 x 1920
            // view draws 1080 x 400 with left at 0.
            if (frameWidth > 0 && frameHeight > 0) {
                fw = Math.min(frameWidth, w);
                fh = Math.min(frameHeight, h);
            } else {
                // In ratio mode, a 1080 x 1920 view with ratio 0.75 gives an 810 pixel square at
                // left 135 and top 555.
                fw = fh = Math.min(w, h) * frameRatio;
            }
            float left = (w - fw) / 2f;
            float top = (h - fh) / 2f;
            // Four mask strips cover everything except the frame: full-width bands above and below
            // it, then the left and right pieces beside it. The outline is stroked last, on top of
            // the mask.
            canvas.drawRect(0, 0, w, top, maskPaint);
            canvas.drawRect(0, top + fh, w, h, maskPaint);
            canvas.drawRect(0, top, left, top + fh, maskPaint);
            canvas.drawRect(left + fw, top, w, top + fh, maskPaint);
            canvas.drawRect(left, top, left + fw, top + fh, framePaint);
        }
    }
}
