/*
 * Stand-in for AChartEngine's ChartFactory (org.achartengine, not served by any registry).
 * Written from its callers: makes the doughnut chart view.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class ChartFactory {

    public static GraphicalView getDoughnutChartView(Context context, MultipleCategorySeries dataset,
                                                     DefaultRenderer renderer) {
        return new GraphicalView(context, dataset, renderer);
    }
}
