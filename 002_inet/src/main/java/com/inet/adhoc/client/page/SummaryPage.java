/*
 * Builds the summary page of the wizard as a split pane, with the available report fields on the
 * left and the chosen summary columns on the right. A field dropped into the table becomes a
 * SummaryField2 whose name is unique among the chosen ones. Clicking the sum icon column opens an
 * AggregatePopup, and its result replaces that row. The list selectedColumns is shared state: the
 * table model reads and edits it, getModel2 returns it and setModel swaps its items, while
 * refreshView refills the field list and locks the table for a ready report.
 */
package com.inet.adhoc.client.page;

import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.SumsPageData;
import com.inet.adhoc.base.model.SummaryField2;
import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLBoolean;
import com.inet.adhoc.client.ClientIcons;
import com.inet.adhoc.client.WizardPanel;
import com.inet.adhoc.client.gui.SplitPaneController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class SummaryPage extends BasePage {

  /**
   * hint shown in the sums panel if a ready report is loaded
   */
  private String restrictedMessage = Messages.getMessage( "SumDialog.Columns.Restricted" );

  /**
   * Source list of report fields; it paints a gray hint over itself while it holds no items.
   */
  private FieldList hintList;

  private ColumnPanel columnsPanel;

  private ColumnPanel sumsPanel;

  private DragTable sumTable;

  /**
   * Backing store for the table rows; a table row index equals the index into this list.
   */
  private ValueObjectList<SummaryField2> selectedColumns;

  public SummaryPage( WizardPanel client ) {
    super( PageType.Summary, client );

    setLayout( new BorderLayout() );
    this.selectedColumns = new ValueObjectList<SummaryField2>( new ArrayList<SummaryField2>() );

    hintList = new FieldList() {

      private JLabel hintLabel = new JLabel( "<html>" + Messages.getMessage( "SumDialog.Columns.Hint" ) + "</html>" );

      {
        hintLabel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
        hintLabel.setOpaque( true );
        hintLabel.setVerticalTextPosition( SwingConstants.CENTER );
        hintLabel.setBackground( getBackground() );
        hintLabel.setForeground( Color.GRAY.brighter() );
        hintLabel.setFont( hintLabel.getFont().deriveFont( Font.BOLD, 16.0f ) );
      }

      @Override
      protected void paintComponent( Graphics g ) {
        super.paintComponent( g );
        // The hint is drawn only when the model is empty, sized to the whole list so it fills the
        // visible area.
        if( getModel().getSize() == 0 ) {
          hintLabel.setSize( getSize() );
          hintLabel.paint( g );
        }
      }
    };
    columnsPanel = new ColumnPanel( Messages.getMessage( "Columns.data" ), hintList, true );
    sumTable = createSumTable();
    sumsPanel = new ColumnPanel( Messages.getMessage( "Sums.Sums" ), sumTable, false );

    JSplitPane splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT );
    SplitPaneController.applySplitPaneStyle( splitPane );
    // Gives the field list 200 pixels at first; the table takes the rest.
    splitPane.setDividerLocation( 200 );
    splitPane.setLeftComponent( columnsPanel );
    splitPane.setRightComponent( sumsPanel );
    add( splitPane, BorderLayout.CENTER );
    // Passes the sum table to the field list's addTarget, linking the two panels.
    hintList.addTarget( sumTable );
    hintList.setShowAlias( client.isDataViewAllowed() );
  }

  /**
   * Assigns the sumTable field before building the listener, because the mouse listener and
   * renderers reach the table through that field.
   */
  private DragTable createSumTable() {
    sumTable = new DragTable( createTableModel(), this );
    TableColumnModel columnModel = sumTable.getColumnModel();

    // render the SummaryColumn
    TableCellRenderer cr = new DefaultTableCellRenderer() {
      @Override
      public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                      int row, int column ) {
        // Column 0 values come from getValueAt, which returns the SummaryField2 for the row.
        SummaryField2 sf = (SummaryField2)value;
        JLabel lbl =
            (JLabel)super.getTableCellRendererComponent( table, sf.getName(), isSelected, hasFocus, row, column );
        lbl.setIcon( ClientIcons.getNodeIcon( sf.getField() ) );
        lbl.setText( sf.getName() );
        return lbl;
      }
    };
    columnModel.getColumn( 0 ).setCellRenderer( cr );

    // render the sum icon column
    cr = new DefaultTableCellRenderer() {
      {
        setHorizontalAlignment( SwingConstants.CENTER );
        setIcon( PageIcons.sumIcon );
      }
    };
    columnModel.getColumn( 1 ).setCellRenderer( cr );
    columnModel.getColumn( 1 ).setMaxWidth( 20 );

    // open the sum editor on clicks in the sum icon column
    sumTable.addMouseListener( new MouseAdapter() {
      @Override
      public void mousePressed( MouseEvent e ) {
        // rowAtPoint and columnAtPoint return -1 when the click is outside any row or column,
        // which the checks below filter out.
        final int rowIndex = sumTable.rowAtPoint( e.getPoint() );
        final int colIndex = sumTable.columnAtPoint( e.getPoint() );
        if( colIndex == 1 ) {
          if( rowIndex != -1 ) {

            final SummaryField2 sf = getEntryAt( rowIndex );
            if( sf != null ) {

              // Offers the popup only the ReportField entries of the field list's model; any other
              // element type is skipped.
              final List<ReportField> availCols = new ArrayList<ReportField>();
              ListModel<?> lm = hintList.getModel();
              for( int i = 0; i < lm.getSize(); i++ ) {
                Object o = lm.getElementAt( i );
                if( o instanceof ReportField ) {
                  availCols.add( (ReportField)o );
                }
              }

              // The edited row's own name is left out so the popup does not treat its current name
              // as taken; with rows Sum1 and Sum2, editing Sum1 passes just Sum2.
              List<String> namesInUse = new ArrayList<String>();
              for( SummaryField2 sf2 : selectedColumns.getItems() ) {
                if( !sf.getName().equals( sf2.getName() ) ) {
                  namesInUse.add( sf2.getName() );
                }
              }

              // On confirm the popup's summary replaces the row captured at click time; a null
              // summary leaves the table and page untouched.
              ActionListener l = new ActionListener() {
                @Override
                public void actionPerformed( ActionEvent ae ) {
                  AggregatePopup ec = (AggregatePopup)ae.getSource();
                  SummaryField2 sf2 = ec.getSummary();
                  if( sf2 != null ) {
                    selectedColumns.getItems().set( rowIndex, sf2 );
                    // Repaints all rows, then tells the page its model changed.
                    sumTable.getRowModel().fireTableDataChanged();
                    notifyPageChanged();
                  }
                }
              };

              // The popup gets sf.copy() rather than the row's entry, so the row changes only
              // through the listener's set call.
              AggregatePopup ec = AggregatePopup.create( SwingUtilities.getWindowAncestor( SummaryPage.this ), l,
                                                                             sf.copy(),
                                                                             namesInUse.toArray( new String[0] ),
                                                                             availCols, null,
                                                                             getClient().isDataViewAllowed() );
              // In restricted mode the popup hides its name fields, so the summary name cannot be
              // edited.
              if( getClient().getClientContext().isRestrictedMode() ) {
                ec.hideNameFields();
              }
              // Places the popup just under the clicked cell, converting the cell's bottom-left
              // corner from table coordinates to screen coordinates.
              Rectangle rect = sumTable.getCellRect( rowIndex, colIndex, true );
              Point p = new Point( rect.x, rect.y + rect.height );
              SwingUtilities.convertPointToScreen( p, sumTable );
              ec.setLocation( p );
              ec.setVisible( true );
            }
          }
        }
      }
    } );

    sumTable.setDragColumn( 0 );
    sumTable.installDragColumn( 2 );
    return sumTable;
  }

  private RowListModel createTableModel() {
    // Three columns: 0 holds the SummaryField2, 1 the sum icon, and 2 has no value; rows map
    // one-to-one onto selectedColumns.
    return new RowListModel() {

      @Override
      public int getColumnCount() {
        return 3;
      }

      @Override
      public int getRowCount() {
        return selectedColumns.getSize();
      }

      @Override
      public Object getValueAt( int row, int column ) {
        if( column == 0 ) {
          return getEntryAt( row );
        }
        return null;
      }

      @Override
      public Object toRowValue( ReportField rf ) {
        // Turns a dropped ReportField into a summary using the default locale, then renames it so
        // it does not clash with any name already chosen.
        SummaryField2 sf = new SummaryField2( rf, Locale.getDefault(), getClient().isDataViewAllowed() );
        // collect the names already in use
        List<String> namesInUse = new ArrayList<String>();
        if( selectedColumns.getSize() > 0 ) {
          for( SummaryField2 suf : selectedColumns.getItems() ) {
            namesInUse.add( suf.getName() );
          }
        }

        // make the rf-name unique
        sf.setName( SummaryField2.uniqueName( sf, namesInUse.toArray( new String[0] ), getClient().isDataViewAllowed(),
                                                Locale.getDefault() ) );
        return sf;
      }

      @Override
      public void insertRow( int toIndex, Object value ) {
        // Inserts straight into selectedColumns; toIndex must lie between 0 and the current size
        // or the list throws.
        selectedColumns.getItems().add( toIndex, (SummaryField2)value );
      }

      @Override
      public Object removeRow( int row ) {
        // Removes and returns the entry so the caller can reuse it, for example when moving a row.
        return selectedColumns.getItems().remove( row );
      }
    };
  }

  /**
   * Bounds check returns null for -1 or any index past the end instead of throwing; callers such
   * as the mouse listener test for null.
   */
  private SummaryField2 getEntryAt( int row ) {
    if( row >= 0 && row < selectedColumns.getSize() ) {
      return selectedColumns.getItems().get( row );
    }
    return null;
  }

  @Override
  public void refreshView( ModelElement model ) {
    Object obj = getClientProperty( "KEY_READY_REPORT" );
    // Any value for KEY_READY_REPORT other than an XMLBoolean, including no property, counts as
    // not a ready report.
    boolean readyReport = obj instanceof XMLBoolean ? ( (XMLBoolean)obj ).getValue() : false;

    DragTable table = sumTable;
    // For a ready report the table is locked and the sums panel shows the restricted hint instead
    // of the drop hint.
    table.getRowModel().setLocked( readyReport );
    sumsPanel.setHintText( readyReport ? restrictedMessage : ColumnPanel.DROP_HINT );

    SumsPageData fm = (SumsPageData)model;
    // A null model clears the field list by passing an empty array.
    hintList.setItems( fm == null ? new ReportField[0] : fm.getFields().toArray( new ReportField[0] ),
                       getClient().isDataViewAllowed() );
  }

  @Override
  public ModelElement getModel2() {
    return selectedColumns;
  }

  @Override
  public void setModel( ModelElement model ) {
    ValueObjectList<?> vol = (ValueObjectList<?>)model;
    // A null or empty list resets the rows to a new empty list; otherwise the rows take the items
    // that vol.getItems() returns, cast unchecked to SummaryField2.
    selectedColumns.setItems(
                         vol == null || vol.getSize() == 0 ? new ArrayList() : (List<SummaryField2>)vol.getItems() );
  }
}
