/*
 * Shows and edits one BySummaryOrder in a dialog, changing that same object while the user works.
 * showDialog builds the panel, applies any bounds stored for this panel class, shows the dialog,
 * and stores the dialog's bounds afterwards. The constructor keeps a copy of the order first, so
 * rollback can restore it. Listeners on the combo boxes, N field and radio buttons write into the
 * order at once. commit then writes the "others" settings and passes the order to the callback,
 * verify checks the input, and cleanUp drops every reference. The updating flag keeps item
 * listeners from writing to the order while it is set.
 */
package com.inet.designer.dialog;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerMessages;
import com.inet.designer.HelpControl;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.FieldComboBox;
import com.inet.designer.util.ReportUtils;
import com.inet.report.BySummaryOrder;
import com.inet.report.Engine;
import com.inet.report.SummaryField;
import com.inet.swing.NumericTextField;
import com.inet.swing.SwingFunctions;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.ControlPanel;
import com.inet.swing.control.Message;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Panel to edit a by-summary sort order.
 */
public class BySummaryOrderPanel extends ControlPanel
{
  private JLabel typeLabel = new JLabel(Messages.getMsg("Type") + " :");

  private JLabel orderLabel = new JLabel(Messages.getMsg("Order") + " :");

  private JLabel nLabel = new JLabel("N :");

  private TitledBorder sortBorder;

  private JPanel summaryFieldPanel = new JPanel();

  private JPanel sortPanel = new JPanel();

  private JPanel otherPanel = new JPanel();

  private FieldComboBox summaryFieldList = new FieldComboBox(
      16, true);

  private DesignerDocument editor;

  private JComboBox<String> sortTypeBox = new JComboBox<String>();

  private JComboBox<String> sortDirectionBox = new JComboBox<String>();

  private NumericTextField nField = new NumericTextField();

  private JRadioButton discardOthersButton = new JRadioButton(
      Messages.getMsg( "SpecifiedSortOrderDialog.Discard_Others" ) );

  private JRadioButton groupOthersButton = new JRadioButton(
      Messages.getMsg( "SpecifiedSortOrderDialog.Create_One_Others_Group" ) );

  private JLabel otherNameLabel = new JLabel(
      Messages.getMsg( "SpecifiedSortOrderDialog.Name_For_Others" ) );

  private JLabel otherHintLabel = new JLabel( "What should happen to others" );

  private JTextField otherNameField = new JTextField();

  /**
   * The order being edited; listeners write straight into it, and it is set to null in cleanUp.
   */
  private BySummaryOrder summaryOrder = null;

  /**
   * Copy of the order taken in the constructor; rollback copies it back into summaryOrder.
   */
  private BySummaryOrder originalOrder;

  /**
   * Receives the order in commit and supplies the group that verify compares the chosen summary
   * field against.
   */
  private GroupOptions callback = null;

  /**
   * Bounds stored for this panel class are applied before showing, and the dialog's final bounds
   * are stored for next time once setVisible returns.
   */
  public static void showDialog( DesignerDocument document, BySummaryOrder order, GroupOptions callback )
  {
    BySummaryOrderPanel panel = new BySummaryOrderPanel( document, order, callback );
    JDialog dlg = ControlDialog.create(
        new HelpControl( panel, Messages.getMsg( "BySummaryOrder.By_Summary_Sort_Order" ) ), document,
        Messages.getMsg( "BySummaryOrder.By_Summary_Sort_Order" ) );
    Rectangle r = DesignerApp.getBounds( panel.getClass() );
    if( r != null )
    {
      dlg.setBounds( r );
    }
    dlg.setVisible( true );
    DesignerApp.setBounds( panel.getClass(), dlg.getBounds() );
  }

  /**
   * Creates the panel for the given sort order.
   * 
   * @param editor
   *          the editor
   * @param order
   *          the order
   * @param callback
   *          a callback
   */
  private BySummaryOrderPanel( DesignerDocument editor, BySummaryOrder order, GroupOptions callback )
  {
    super( Messages.getMsg( "BySummaryOrder.By_Summary_Sort_Order" ) );
    this.sortBorder = new TitledBorder( Messages.getMsg( "Sort" ) );
    this.callback = callback;
    this.editor = editor;
    // summaryOrder must be set before buildLayout, because loadFromOrder at its end reads it.
    this.summaryOrder = order;
    originalOrder = new BySummaryOrder();
    // The copy is taken before any control exists that could write to the order, so rollback
    // restores the order exactly as it was passed in.
    ReportUtils.copySummaryOrder( this.summaryOrder, originalOrder );
    try
    {
      buildLayout();
    }
    catch( Exception e )
    {
      // A failure is reported to the user; the panel may then be only partly built.
      DesignerMessages.showError( e );
    }
  }

  private void buildLayout() throws Exception
  {
    setLayout( new GridBagLayout() );
    Insets insets = new Insets( 2, 2, 2, 2 );
    // The engine given to the field combo box lets it list the report's fields.
    Engine engine = editor.getEngine();
    summaryFieldPanel.setBorder( new TitledBorder( Messages.getMsg( "Summary_Field" ) + " :" ) );
    summaryFieldPanel.setLayout( new GridBagLayout() );
    GridBagConstraints cst = new GridBagConstraints();
    cst.gridx = 0;
    cst.gridy = 0;
    cst.weightx = 1;
    cst.fill = GridBagConstraints.HORIZONTAL;
    cst.insets = insets;

    summaryFieldList.setEngine( engine );
    summaryFieldList.addItemListener( new ItemListener()
    {
      @Override
      public void itemStateChanged( ItemEvent e )
      {
        // updating is true only while applySummaryField changes the order and after cleanUp, so
        // the order is not changed again from here at those times.
        if( !updating )
        {
          applySummaryField();
        }
      }
    } );
    summaryFieldPanel.add( summaryFieldList, cst );

    sortPanel.setBorder( sortBorder );
    sortPanel.setLayout( new GridBagLayout() );
    // Entry order matters: index i stands for sort type 51 + i, e.g. index 3, Top N percentage, is
    // stored as 54.
    sortTypeBox.addItem( Messages.getMsg( "BySummaryOrder.ALL" ) );
    sortTypeBox.addItem( Messages.getMsg( "BySummaryOrder.Top_N" ) );
    sortTypeBox.addItem( Messages.getMsg( "BySummaryOrder.Bottom_N" ) );
    sortTypeBox.addItem( Messages.getMsg( "BySummaryOrder.Top_N_Percentage" ) );
    sortTypeBox.addItem( Messages.getMsg( "BySummaryOrder.Bottom_N_Percentage" ) );
    sortTypeBox.addItemListener( new ItemListener()
    {
      @Override
      public void itemStateChanged( ItemEvent e )
      {
        if( !updating )
        {
          onSortTypeChanged();
        }
      }
    } );
    // Index 0, Ascending, is stored as direction 1 and index 1, Descending, as 2; loadFromOrder
    // maps back with direction - 1.
    sortDirectionBox.addItem( Messages.getMsg( "SortRecordsDialog.Ascending" ) );
    sortDirectionBox.addItem( Messages.getMsg( "SortRecordsDialog.Descending" ) );
    sortDirectionBox.addItemListener( new ItemListener()
    {
      @Override
      public void itemStateChanged( ItemEvent e )
      {
        if( !updating )
        {
          onSortDirectionChanged();
        }
      }
    } );
    cst = new GridBagConstraints();
    cst.gridx = 0;
    cst.gridy = 0;
    cst.weightx = 1;
    cst.weighty = 1;
    cst.insets = insets;
    cst.anchor = GridBagConstraints.CENTER;
    cst.fill = GridBagConstraints.HORIZONTAL;
    cst.gridwidth = 2;
    sortPanel.add( typeLabel, cst );
    cst.gridy = 1;
    sortPanel.add( sortTypeBox, cst );
    cst.gridy = 2;
    sortPanel.add( orderLabel, cst );
    cst.gridy = 3;
    sortPanel.add( sortDirectionBox, cst );
    cst.gridwidth = 1;
    cst.gridy = 4;
    sortPanel.add( nLabel, cst );
    cst.gridx = 1;
    // The number format is changed so the N field parses integers only and shows no fraction
    // digits, with a space as the negative prefix.
    DecimalFormat format = nField.getFormat();
    format.setNegativePrefix( " " );
    format.setParseIntegerOnly( true );
    format.setMaximumFractionDigits( 0 );
    nField.setFormat( format );
    // applyN runs on every caret move, so the order's N follows typing without waiting for commit.
    nField.addCaretListener( new CaretListener()
    {
      @Override
      public void caretUpdate( CaretEvent e )
      {
        applyN();
      }
    } );
    sortPanel.add( nField, cst );

    otherPanel.setLayout( new GridBagLayout() );
    otherPanel.setBorder( BorderFactory.createTitledBorder( "" ) );
    GridBagConstraints c = new GridBagConstraints();

    SwingFunctions.mutex( discardOthersButton, groupOthersButton );

    c.gridx = 0;
    c.insets = new Insets( 2, 2, 2, 2 );
    // ------------------------------------------------------1st line.
    // first row
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridy = 0;
    otherPanel.add( discardOthersButton, c );

    // -----------------------------------------------------2nd line
    c.gridy = 1;
    otherPanel.add( groupOthersButton, c );

    // -----------------------------------------------------3rd line
    c.gridy = 2;
    otherPanel.add( otherNameLabel, c );

    // -----------------------------------------------------4th line
    c.gridy = 3;
    otherPanel.add( otherNameField, c );

    // -----------------------------------------------------Listeners
    discardOthersButton.addActionListener( new ActionListener()
    {
      @Override
      public void actionPerformed( ActionEvent e )
      {
        // Value 1 means other entries are dropped, so no name for an "others" group is needed and
        // its controls are disabled.
        summaryOrder.setOther( 1 );
        otherNameField.setEnabled( false );
        otherNameLabel.setEnabled( false );
      }
    } );

    groupOthersButton.addActionListener( new ActionListener()
    {
      @Override
      public void actionPerformed( ActionEvent e )
      {
        // Value 0 gathers other entries into one group, whose name is entered in the enabled name
        // field.
        summaryOrder.setOther( 0 );
        otherNameLabel.setEnabled( true );
        otherNameField.setEnabled( true );
      }
    } );

    // The summary-field panel sits top left, the sort panel below it takes the extra height, and
    // the others panel spans both rows on the right with weightx 0, so the left column takes the
    // extra width.
    cst = new GridBagConstraints();
    cst.gridx = 0;
    cst.gridy = 0;
    cst.weightx = 1;
    cst.weighty = 0;
    cst.insets = insets;
    cst.fill = GridBagConstraints.BOTH;
    add( summaryFieldPanel, cst );
    cst.gridx = 0;
    cst.gridy = 1;
    cst.weighty = 1;
    add( sortPanel, cst );
    cst.gridx = 1;
    cst.gridy = 0;
    cst.gridheight = 2;
    cst.weightx = 0;
    cst.weighty = 1;
    add( otherPanel, cst );
    // Runs last, once every control and listener exists, so the controls show the order's current
    // values.
    loadFromOrder();
  }

  private boolean updating = false;

  /**
   * ALL (index 0) disables N and enables the direction; the four Top/Bottom types do the opposite
   * and enable the others controls. The chosen type is written to the order at once; with no
   * selection (index -1) nothing changes.
   */
  void onSortTypeChanged()
  {
    // sort types 51..55 correspond to the entries of the sort type box
    switch( sortTypeBox.getSelectedIndex() )
    {
      case 0:
        nField.setEnabled( false );
        nLabel.setEnabled( false );
        sortDirectionBox.setEnabled( true );
        updateOtherControls( false );
        summaryOrder.setSortType( 51 );
        break;
      case 1:
        nField.setEnabled( true );
        nLabel.setEnabled( true );
        sortDirectionBox.setEnabled( false );
        updateOtherControls( true );
        summaryOrder.setSortType( 52 );
        break;
      case 2:
        nField.setEnabled( true );
        nLabel.setEnabled( true );
        updateOtherControls( true );
        sortDirectionBox.setEnabled( false );
        summaryOrder.setSortType( 53 );
        break;
      case 3:
        nField.setEnabled( true );
        nLabel.setEnabled( true );
        sortDirectionBox.setEnabled( false );
        updateOtherControls( true );
        summaryOrder.setSortType( 54 );
        break;
      case 4:
        nField.setEnabled( true );
        nLabel.setEnabled( true );
        updateOtherControls( true );
        sortDirectionBox.setEnabled( false );
        summaryOrder.setSortType( 55 );
        break;
      default:
        break;
    }
  }

  /**
   * Maps the selected index to direction 1 or 2 and writes it to the order; with no selection
   * nothing is written.
   */
  void onSortDirectionChanged()
  {
    switch( sortDirectionBox.getSelectedIndex() )
    {
      case 0:
        summaryOrder.setSortDirection( 1 );
        break;
      case 1:
        summaryOrder.setSortDirection( 2 );
        break;
      default:
        break;
    }
  }

  /**
   * Replaces every summary field of the order with the one selected in the combo box. It does
   * nothing after cleanUp has set the order to null.
   */
  void applySummaryField()
  {
    if( summaryOrder == null )
    {
      return;
    }
    SummaryField field = null;
    field = (SummaryField)summaryFieldList.getSelectedField();
    updating = true;
    ReportUtils.clearSummaryFields( summaryOrder );
    summaryOrder.addSummaryField( field );
    updating = false;
  }

  /**
   * Empty text is skipped and leaves N unchanged; e.g. text "12" sets N to 12. Text that cannot be
   * parsed is logged and N is left as it was.
   */
  void applyN()
  {
    if( nField.getText().length() > 0 )
    {
      try
      {
        int n = nField.getNumberValue().intValue();
        summaryOrder.setN( n );
      }
      catch( Exception e )
      {
        DesignerMessages.logWithDetail( "Unknown value", "Unknown value found for N (\"" + nField.getText() + "\")" );
      }
    }
  }

  @Override
  public String help()
  {
    return "BySummaryOrder";
  }

  /**
   * b says whether the others choice applies. The name field is refilled from the order, and the
   * radio button matching the order's value is selected only when b is true. With value 0 the name
   * controls follow b; with value 1 they stay disabled.
   */
  private void updateOtherControls( boolean b )
  {
    groupOthersButton.setEnabled( b );
    discardOthersButton.setEnabled( b );

    otherNameField.setText( summaryOrder.getOtherName() );

    switch( summaryOrder.getOther() )
    {
      case 0:
        groupOthersButton.setSelected( b );
        otherNameLabel.setEnabled( b );
        otherHintLabel.setEnabled( b );
        otherNameField.setEnabled( b );
        break;
      case 1:
        discardOthersButton.setSelected( b );
        otherNameLabel.setEnabled( false );
        otherHintLabel.setEnabled( false );
        otherNameField.setEnabled( false );
        break;
      default:
        /* Nothing to do. */
    }
  }

  @Override
  public void commit()
  {
    // The radio button, not the order, decides; the others name is stored only when others are
    // grouped.
    if( discardOthersButton.isSelected() )
    {
      summaryOrder.setOther( 1 );
    }
    else
    {
      summaryOrder.setOther( 0 );
      summaryOrder.setOtherName( otherNameField.getText() );
    }
    callback.setSort( 4 );
    callback.setBySummaryOrder( summaryOrder );
    // Applied again here so the order ends with the field currently selected, whatever events came
    // before.
    applySummaryField();
  }

  @Override
  public Message verify( boolean writeRequest )
  {
    // Checks run only on a write request and stop at the first failure: a field is selected, its
    // group equals the callback's group, and the others name is not empty, whichever others choice
    // is selected.
    if( writeRequest )
    {
      if( summaryFieldList.getSelectedField() == null )
      {
        return new Message( 1, Messages.getMsg( "BySummary.No_Field_Selected" ) );
      }
      if( ((SummaryField)summaryFieldList.getSelectedField()).getGroup() != callback.getGroup() )
      {
        return new Message( 1, Messages.getMsg( "BySummary.Invalid_Group_SummaryField" ) );
      }
      if( otherNameField.getText() == null || otherNameField.getText().length() == 0 )
      {
        return new Message( 1, Messages.getMsg( "BySummary.Invalid_Other_Name" ) );
      }

      // N is checked only for the Top/Bottom types. If parsing fails n stays 0 and passes; a value
      // such as -3 is rejected.
      if( sortTypeBox.getSelectedIndex() != 0 )
      {
        int n = 0;
        try
        {
          n = nField.getNumberValue().intValue();
        }
        catch( ParseException e )
        {
          DesignerMessages.logWithDetail( "Unknown value", "Unknown value found for N (\"" + nField.getText() + "\")" );
        }
        if( n < 0 )
        {
          return new Message( 1, Messages.getMsg( "BySummary.Invalid_N" ) );
        }
      }
    }
    return super.verify( writeRequest );
  }

  @Override
  public void rollback()
  {
    // The saved values are copied into the same object, so anything holding the order sees its
    // values as they were when the panel was opened.
    ReportUtils.copySummaryOrder( originalOrder, summaryOrder );
  }

  private void loadFromOrder()
  {
    SummaryField field = null;
    // The order's first summary field is selected; without one, the first entry of the list is
    // used.
    if( summaryOrder.getSummaryFieldCount() > 0 )
    {
      field = summaryOrder.getSummaryField( 0 );
    }
    if( field != null )
    {
      summaryFieldList.selectField( field );
    }
    else
    {
      summaryFieldList.setSelectedIndex( 0 );
    }

    switch( summaryOrder.getSortType() )
    {
      case 51:
        sortTypeBox.setSelectedIndex( 0 );
        break;
      case 52:
        sortTypeBox.setSelectedIndex( 1 );
        break;
      case 53:
        sortTypeBox.setSelectedIndex( 2 );
        break;
      case 54:
        sortTypeBox.setSelectedIndex( 3 );
        break;
      case 55:
        sortTypeBox.setSelectedIndex( 4 );
        break;
      default:
        break;
    }
    // Called directly because a combo box fires no item event when the selected index does not
    // change, e.g. a type of 51 with index 0 already selected, so the enabled states would
    // otherwise stay as they were.
    onSortTypeChanged();

    // The type-to-index mapping used above, e.g. type 53 gives index 2, Bottom N; direction 2
    // gives index 1, Descending.
    int index = summaryOrder.getSortType() - 51;
    sortTypeBox.setSelectedIndex( index );
    sortDirectionBox.setSelectedIndex( summaryOrder.getSortDirection() - 1 );
    nField.setValue( summaryOrder.getN() );

    // Sets the radio buttons and name controls from the others value; any value other than 0 or 1
    // is logged and leaves the controls as they were.
    switch( summaryOrder.getOther() )
    {
      case 0:
        discardOthersButton.setSelected( false );
        groupOthersButton.setSelected( true );
        otherNameLabel.setEnabled( true );
        otherHintLabel.setEnabled( true );
        otherNameField.setEnabled( true );
        break;
      case 1:
        discardOthersButton.setSelected( true );
        groupOthersButton.setSelected( false );
        otherNameLabel.setEnabled( false );
        otherHintLabel.setEnabled( false );
        otherNameField.setEnabled( false );
        break;
      default:
        DesignerMessages.logWithDetail( "Unknown value", "Unknown value found for BySummary.otherType (\"" +
        summaryOrder.getOther() + "\")" );
        break;
    }
  }

  @Override
  public void cleanUp()
  {
    // updating is set first so that item events arriving later no longer reach the released order.
    updating = true;
    summaryOrder = null;
    summaryFieldList.setEngine( null );
    callback = null;
    originalOrder = null;
    editor = null;
  }

  public String getDescription()
  {
    return Messages.getMsg( "TopNSortOrderDialog.description" );
  }
}
