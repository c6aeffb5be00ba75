/*
 * Edits a date, time or combined date and time format by choosing predefined patterns from one or
 * two combo boxes, depending on the mode the dialog passes in. Each read of the result builds a
 * fresh DateTimeFormat from the current combo selections, so getFormat and the preview both
 * reflect what is on screen. matches works the other way round, loading an existing format's
 * pattern constants back into the combos when its date and time shape equals this panel's mode.
 */
package com.inet.designer.chart.gui.chartformat;

import com.inet.designer.i18n.Messages;
import com.inet.report.chart.format.ChartFormat;
import com.inet.report.chart.format.DateTimeFormat;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DateTimePanel extends FormatPanel {

  private ChartFormatDialog owner;
  /**
   * Attached to each combo created below.
   */
  private FormatPanelListener listener;
  private JComboBox dateCombo;
  private JComboBox timeCombo;
  private DateTimeFormat format;
  // 0 = date, 1 = time, 2 = date and time
  private int mode;

  /**
   * Only the combos for the chosen mode are created, so dateCombo is null in mode 1 and timeCombo
   * is null in mode 0; the other methods check the mode before touching either.
   */
  public DateTimePanel( ChartFormatDialog owner, int mode ) {
    super( owner );

    this.listener = new FormatPanelListener( this );
    this.owner = owner;
    this.mode = mode;

    setLayout( new GridBagLayout() );

    // row counts the rows added so far; the first row gets no top inset and later ones 10 pixels,
    // so in mode 2 the date row sits at row 0, the time row at row 1 with a gap above it, and the
    // filler at row 2.
    int row = 0;
    if( mode == 0 || mode == 2 ) {
      add( new JLabel( Messages.getMsg( "ChartFormater.Date" ) ),
           new GridBagConstraints( 0, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                   new Insets( ( row == 0 ? 0 : 10 ), 10, 0, 0 ), 0, 0 ) );
      // Each ComboItem holds the shown text and the stored value; the first four store a constant
      // name as a string, and the rest store a pattern equal to their text.
      ComboItem[] dates = new ComboItem[10];
      dates[0] = new ComboItem( Messages.getMsg( "ChartFormater.SystemFormatLong" ), "DateTimeFormat.PATTERN_LONG" );
      dates[1] = new ComboItem( Messages.getMsg( "ChartFormater.SystemFormatMedium" ), "DateTimeFormat.PATTERN_MEDIUM" );
      dates[2] = new ComboItem( Messages.getMsg( "ChartFormater.SystemFormatShort" ), "DateTimeFormat.PATTERN_SHORT" );
      dates[3] = new ComboItem( Messages.getMsg( "ChartFormater.SystemFormatFull" ), "DateTimeFormat.PATTERN_FULL" );
      dates[4] = new ComboItem( "d. MMMM yyyy", "d. MMMM yyyy" );
      dates[5] = new ComboItem( "yyyy", "yyyy" );
      dates[6] = new ComboItem( "MMMM yyyy", "MMMM yyyy" );
      dates[7] = new ComboItem( "MMM yy", "MMM yy" );
      dates[8] = new ComboItem( "MMMM", "MMMM" );
      dates[9] = new ComboItem( "EEEE", "EEEE" );
      dateCombo = new JComboBox( dates );
      dateCombo.addActionListener( listener );
      add( dateCombo,
           new GridBagConstraints( 1, row, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                   new Insets( ( row == 0 ? 0 : 10 ), 10, 0, 0 ), 0, 0 ) );
      row++;
    }
    if( mode == 1 || mode == 2 ) {
      add( new JLabel( Messages.getMsg( "ChartFormater.Time" ) ),
           new GridBagConstraints( 0, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                   new Insets( ( row == 0 ? 0 : 10 ), 10, 0, 0 ), 0, 0 ) );
      ComboItem[] times = new ComboItem[6];
      times[0] = new ComboItem( Messages.getMsg( "ChartFormater.SystemFormatLong" ), "DateTimeFormat.PATTERN_LONG" );
      times[1] = new ComboItem( Messages.getMsg( "ChartFormater.SystemFormatMedium" ), "DateTimeFormat.PATTERN_MEDIUM" );
      times[2] = new ComboItem( Messages.getMsg( "ChartFormater.SystemFormatShort" ), "DateTimeFormat.PATTERN_SHORT" );
      times[3] = new ComboItem( Messages.getMsg( "ChartFormater.SystemFormatFull" ), "DateTimeFormat.PATTERN_FULL" );
      times[4] = new ComboItem( "mm", "mm" );
      times[5] = new ComboItem( "ss", "ss" );
      timeCombo = new JComboBox( times );
      timeCombo.addActionListener( listener );
      add( timeCombo,
           new GridBagConstraints( 1, row, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                   new Insets( ( row == 0 ? 0 : 10 ), 10, 0, 0 ), 0, 0 ) );
      row++;
    }
    // An empty panel with weight 1 in both directions takes up the spare space below, which keeps
    // the rows at the top.
    add(
         new JPanel(),
         new GridBagConstraints( 0, row, 2, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(
                                                                                                                         10,
                                                                                                                         10,
                                                                                                                         0,
                                                                                                                         0 ),
                                 0, 0 ) );
  }

  @Override
  public ChartFormat getFormat() {
    // Rebuilt on every call, so the returned object matches the current combos and is replaced,
    // not changed, by later builds.
    buildFormat();
    return format;
  }

  public void refreshPreview() {
    owner.setPreviewText( getPreviewText() );
  }

  protected String getPreviewText() {
    // Formats the current time with the freshly built format; any exception becomes a localized
    // not-formattable text instead of reaching the dialog.
    buildFormat();
    try {
      return format.format( new Date() );
    } catch( Exception e ) {
      return Messages.getMsg( "ChartFormater.NotFormatable" );
    }
  }

  protected void buildFormat() {
    // The constant for the missing half is set to null so that matches later classifies the saved
    // format as the same mode; for example, mode 0 gives a date constant and a null time constant,
    // which matches reads back as type 0.
    format = new DateTimeFormat();
    if( mode == 0 || mode == 2 ) {
      format.setDatePatternConstant( ( (ComboItem)dateCombo.getSelectedItem() ).getItem().toString() );
      if( mode == 0 ) {
        format.setTimePatternConstant( null );
      }
    }
    if( mode == 1 || mode == 2 ) {
      format.setTimePatternConstant( ( (ComboItem)timeCombo.getSelectedItem() ).getItem().toString() );
      if( mode == 1 ) {
        format.setDatePatternConstant( null );
      }
    }
  }

  @Override
  public boolean matches( ChartFormat format ) {
    if( format instanceof DateTimeFormat ) {
      DateTimeFormat dtf = (DateTimeFormat)format;
      // type stays -1 when both constants are null, so such a format matches no mode.
      int type = -1;
      if( dtf.getDatePatternConstant() != null && dtf.getTimePatternConstant() != null ) {
        type = 2;
      } else if( dtf.getDatePatternConstant() != null && dtf.getTimePatternConstant() == null ) {
        type = 0;
      } else if( dtf.getDatePatternConstant() == null && dtf.getTimePatternConstant() != null ) {
        type = 1;
      }
      // Equal type and mode ensure that each combo touched below exists: a non-null date constant
      // implies mode 0 or 2, and a non-null time constant implies mode 1 or 2. A value missing
      // from a combo leaves its selection unchanged but still counts as a match.
      if( type == mode ) {
        if( dtf.getDatePatternConstant() != null ) {
          ComboItem ci = ComboItem.findItem( dateCombo, dtf.getDatePatternConstant() );
          if( ci != null ) {
            dateCombo.setSelectedItem( ci );
          }
        }
        if( dtf.getTimePatternConstant() != null ) {
          ComboItem ci = ComboItem.findItem( timeCombo, dtf.getTimePatternConstant() );
          if( ci != null ) {
            timeCombo.setSelectedItem( ci );
          }
        }
        return true;
      }
    }
    return false;
  }

}
