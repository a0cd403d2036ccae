/*
 * Stand-in for AChartEngine's SimpleSeriesRenderer (org.achartengine, not served by any registry).
 * Written from its callers: the colour of one slice.
 */
package org.achartengine.renderer;

public class SimpleSeriesRenderer {

    private int color;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
