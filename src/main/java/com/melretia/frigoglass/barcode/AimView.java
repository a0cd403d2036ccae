package com.melreTia.frigoglass.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Aim overlay drawn over the scanner preview: the preview outside a centred aim window is dimmed,
 * and a red line crosses the window's middle.
 */
public class AimView extends View {

    private final Paint maskPaint = new Paint();
    private final Paint linePaint = new Paint();
    private Rect previewRect = new Rect();

    public AimView(Context context) {
        super(context);
        maskPaint.setColor(Color.argb(96, 0, 0, 0));
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(3f);
    }

    public void SetPreviewRect(Rect rect) {
        previewRect = new Rect(rect);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect r = previewRect;
        // The aim window: 80% of the preview's width, a quarter of its height, centred.
        int w = r.width() * 8 / 10;
        int h = r.height() / 4;
        int left = r.left + (r.width() - w) / 2;
        int top = r.top + (r.height() - h) / 2;
        canvas.drawRect(r.left, r.top, r.right, top, maskPaint);
        canvas.drawRect(r.left, top + h, r.right, r.bottom, maskPaint);
        canvas.drawRect(r.left, top, left, top + h, maskPaint);
        canvas.drawRect(left + w, top, r.right, top + h, maskPaint);
        canvas.drawLine(left, top + h / 2f, left + w, top + h / 2f, linePaint);
    }
}
