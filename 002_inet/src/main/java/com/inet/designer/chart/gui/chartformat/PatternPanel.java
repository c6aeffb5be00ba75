/*
 * Edits a free-form date and time pattern in a text field, shown next to a read-only table of six
 * sample patterns, each beside its rendering of the current date. Double-clicking a table row
 * copies that row's pattern into the field. Every getFormat or preview call builds a new
 * PatternDateTimeFormat from the field's text. matches accepts any PatternDateTimeFormat and loads
 * its pattern into the field.
 */
package com.inet.designer.chart.gui.chartformat;

import com.inet.designer.i18n.Messages;
import com.inet.report.chart.format.ChartFormat;
import com.inet.report.chart.format.PatternDateTimeFormat;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class PatternPanel extends FormatPanel implements MouseListener {

  private ChartFormatDialog owner;
  private FormatPanelListener listener;
  private JTextField patternField;
  private JTable exampleTable;
  private PatternDateTimeFormat formatter;
  /**
   * Fixed when the panel is built, so every sample rendering in the table shows the same instant.
   */
  private Date now;

  public PatternPanel( ChartFormatDialog owner ) {
    super( owner );

    this.listener = new FormatPanelListener( this );
    this.owner = owner;
    this.now = new Date();

    setLayout( new GridBagLayout() );

    add( new JLabel( Messages.getMsg( "ChartFormater.Pattern" ) ),
         new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                 new Insets( 0, 10, 0, 0 ), 0, 0 ) );

    // The default pattern that stays in the field unless matches loads another one.
    patternField = new JTextField( "dd.MM.yy HH:mm:ss" );
    patternField.addKeyListener( listener );
    add( patternField, new GridBagConstraints( 1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                               new Insets( 0, 10, 0, 0 ), 0, 0 ) );

    ComboItem[][] content = new ComboItem[6][2];

    // Creates formatter so the sample rows below can reuse it by swapping patterns; afterwards it
    // holds the last sample pattern until the next buildFormat call replaces it.
    buildFormat();
    // Column 0 shows the pattern and column 1 its rendering of now; both cells keep the pattern as
    // their stored value.
    content[0][0] = new ComboItem( "d.MMMM yyyy", "d.MMMM yyyy" );
    formatter.setPattern( "d.MMMM yyyy" );
    content[0][1] = new ComboItem( formatter.format( now ), "d.MMMM yyyy" );
    content[1][0] = new ComboItem( "dd.MM.yyyy", "dd.MM.yyyy" );
    formatter.setPattern( "dd.MM.yyyy" );
    content[1][1] = new ComboItem( formatter.format( now ), "dd.MM.yyyy" );
    content[2][0] = new ComboItem( "dd.MM.yy", "dd.MM.yy" );
    formatter.setPattern( "dd.MM.yy" );
    content[2][1] = new ComboItem( formatter.format( now ), "dd.MM.yy" );
    content[3][0] = new ComboItem( "HH:mm:ss", "HH:mm:ss" );
    formatter.setPattern( "HH:mm:ss" );
    content[3][1] = new ComboItem( formatter.format( now ), "HH:mm:ss" );
    content[4][0] = new ComboItem( "hh:mm", "hh:mm" );
    formatter.setPattern( "hh:mm" );
    content[4][1] = new ComboItem( formatter.format( now ), "hh:mm" );
    content[5][0] = new ComboItem( "hh:mm a", "hh:mm a" );
    formatter.setPattern( "hh:mm a" );
    content[5][1] = new ComboItem( formatter.format( now ), "hh:mm a" );

    // Cells are not editable, so a double click selects a row instead of opening an editor, and
    // mouseClicked can copy the pattern.
    exampleTable = new JTable( content, new String[] { "", "" } ) {

      @Override
      public boolean isCellEditable( int row, int column ) {
        return false;
      }
    };
    exampleTable.addMouseListener( this );
    // The shared listener is registered as well, next to this panel's own double-click handling.
    exampleTable.addMouseListener( listener );
    exampleTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    exampleTable.getColumnModel().getColumn( 0 ).setHeaderRenderer( null );
    exampleTable.getColumnModel().getColumn( 1 ).setHeaderRenderer( null );

    add( new JLabel( Messages.getMsg( "ChartFormater.Examples" ) ),
         new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                 new Insets( 10, 10, 0, 0 ), 0, 0 ) );

    JPanel tablePanel = new JPanel( new BorderLayout() );
    tablePanel.add( exampleTable, BorderLayout.CENTER );
    // Borrows the text field's border so the table is framed like the input above it.
    tablePanel.setBorder( patternField.getBorder() );
    add( tablePanel,
         new GridBagConstraints( 1, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                 new Insets( 10, 10, 0, 0 ), 0, 0 ) );

    add( new JPanel(), new GridBagConstraints( 0, 2, 2, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                               new Insets( 10, 10, 0, 0 ), 0, 0 ) );
  }

  @Override
  protected void buildFormat() {
    formatter = new PatternDateTimeFormat();
    formatter.setPattern( patternField.getText() );
  }

  @Override
  public ChartFormat getFormat() {
    buildFormat();
    return formatter;
  }

  @Override
  protected String getPreviewText() {
    buildFormat();
    try {
      return formatter.format( new Date() );
    } catch( Exception e ) {
      return Messages.getMsg( "ChartFormater.NotFormatable" );
    }
  }

  @Override
  public void refreshPreview() {
    owner.setPreviewText( getPreviewText() );
  }

  public void mouseClicked( MouseEvent e ) {
    if( e.getClickCount() >= 2 ) {
      // Copies the pattern in column 0 of the selected row into the field, where the next
      // buildFormat call reads it.
      patternField.setText( exampleTable.getValueAt( exampleTable.getSelectedRow(), 0 ).toString() );
    }
  }

  public void mouseEntered( MouseEvent arg0 ) {
  }

  public void mouseExited( MouseEvent arg0 ) {
  }

  public void mousePressed( MouseEvent arg0 ) {
  }

  public void mouseReleased( MouseEvent arg0 ) {
  }

  @Override
  public boolean matches(ChartFormat format) {
    if( format instanceof PatternDateTimeFormat ) {
      PatternDateTimeFormat dtf = (PatternDateTimeFormat)format;
      // Any PatternDateTimeFormat matches; its pattern replaces the field text, so later builds
      // and the preview use it.
      patternField.setText( dtf.getPattern() );
      return true;
    }
    return false;
  }

}
