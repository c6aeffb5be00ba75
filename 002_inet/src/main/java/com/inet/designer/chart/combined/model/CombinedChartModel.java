/*
 * Holds the settings of a combined chart: a list of ChartModel entries that starts empty and is
 * handed out directly by getSeries, so callers change it in place, plus an int chart type that
 * starts at 0.
 */
package com.inet.designer.chart.combined.model;

import com.inet.designer.chart.ChartModel;

import java.util.ArrayList;
import java.util.List;

public class CombinedChartModel {

  private List<ChartModel> series;

  private int chartType;

  public CombinedChartModel() {
    series = new ArrayList<>();
    chartType = 0;
  }

  public List<ChartModel> getSeries() {
    return series;
  }

  public int getChartType() {
    return chartType;
  }

  public void setChartType( int chartType ) {
    this.chartType = chartType;
  }
}
