/*
 * One no-argument callback for a chart icon click.
 */
package com.elladex.listeners;

public interface ChartListener {
    void showChartIconClick();
}
