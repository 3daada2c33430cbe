package com.elladex.ui.trading;

/**
 * Implemented by whatever can show the chart for a given symbol.
 */
public interface IShowChartListener {
    /**
     * Receives only the symbol string; nothing else is passed.
     */
    void showChart(String symbol);
}//public interface IShowChartListener
