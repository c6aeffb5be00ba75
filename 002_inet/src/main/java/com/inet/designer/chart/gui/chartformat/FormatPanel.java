package com.inet.designer.chart.gui.chartformat;

import com.inet.report.chart.format.ChartFormat;

import javax.swing.JPanel;

/**
 * base class for all formatting panels, so the switching of the panels in the ChartFormatDialog is easy
 */
public abstract class FormatPanel extends JPanel {

  /**
   * The owner is not kept here; subclasses store it themselves for preview updates.
   */
  public FormatPanel( ChartFormatDialog owner ) {
  }

  /**
   * @return a format object, that represents the current selections in the panel
   */
  public abstract ChartFormat getFormat();

  /**
   * compute a new preview text and send it to the dialog owner.
   */
  public abstract void refreshPreview();

  /**
   * @return the preview text that should be shown after a refresh call
   */
  protected abstract String getPreviewText();

  /**
   * fill the format this panel deals with
   */
  protected abstract void buildFormat();
  
  /**
   * called, when the panel is reset to constants.<br>
   * shall only return true, if the ChartFormat is of the exact type this panel deals with
   * @param format the format that represents the initial setting of this panel
   */
  public abstract boolean matches(ChartFormat format);

}
