/*
 * Stand-in for AChartEngine's GraphicalView and its doughnut chart (org.achartengine, not served
 * by any registry). Written from its callers: a View that draws each category of the series as a
 * ring, each value as an arc in proportion to the ring's total, in the colour of the series
 * renderer at the same index, with the value titles as labels when the renderer shows labels.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class GraphicalView extends View {

    private final MultipleCategorySeries series;
    private final DefaultRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, MultipleCategorySeries series, DefaultRenderer renderer) {
        super(context);
        this.series = series;
        this.renderer = renderer;
        setMinimumHeight(300);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getBackgroundColor());
        }
        int[] margins = renderer.getMargins();
        float left = margins[1], top = margins[0];
        float right = getWidth() - margins[3], bottom = getHeight() - margins[2];
        float size = Math.min(right - left, bottom - top);
        if (size <= 0 || series.getCategoriesCount() == 0) {
            return;
        }
        float cx = (left + right) / 2, cy = (top + bottom) / 2;
        float ringWidth = size / 2 / (series.getCategoriesCount() + 1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth * 0.9f);
        paint.setTextSize(renderer.getLabelsTextSize());
        for (int c = 0; c < series.getCategoriesCount(); c++) {
            double[] values = series.getValues(c);
            String[] titles = series.getTitles(c);
            double total = 0;
            for (double value : values) {
                total += value;
            }
            if (total <= 0) {
                continue;
            }
            float radius = size / 2 - ringWidth * (c + 0.5f);
            RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
            float start = 0;
            for (int i = 0; i < values.length; i++) {
                float sweep = (float) (values[i] / total * 360);
                if (i < renderer.getSeriesRendererCount()) {
                    paint.setColor(renderer.getSeriesRendererAt(i).getColor());
                }
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawArc(oval, start, sweep, false, paint);
                if (renderer.isShowLabels() && c == 0 && titles != null && i < titles.length) {
                    double angle = Math.toRadians(start + sweep / 2);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(renderer.getLabelsColor());
                    canvas.drawText(titles[i], cx + (float) Math.cos(angle) * (radius + ringWidth),
                            cy + (float) Math.sin(angle) * (radius + ringWidth), paint);
                }
                start += sweep;
            }
        }
    }
}
