/*
 * Shows a modal dialog where the user picks a chart value format from a list, edits it on the
 * matching card panel and sees a live preview line below. The constructor fills the entry list,
 * builds the UI, preselects the panel whose matches accepts the initial format, and then blocks in
 * setVisible until OK, Cancel, ESC or the close button disposes the dialog. The list rows and the
 * card components are added in the same order, so the selected list index also gives the card
 * index that valueChanged and onOk read from. After the constructor returns, the caller reads
 * getFormat, which is null after a cancel.
 */
package com.inet.designer.chart.gui.chartformat;

import com.inet.designer.DesignerApp;
import com.inet.designer.i18n.Messages;
import com.inet.help.swing.HelpManager;
import com.inet.report.chart.format.ChartFormat;
import com.inet.swing.LaF;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ChartFormatDialog implements WindowListener, ListSelectionListener {

  /**
   * Pairs a display name with its panel; toString returns the name so the JList shows it, and the
   * same name is the CardLayout key for the panel.
   */
  private class FormatEntry {
    private String name;
    private JPanel panel;

    public FormatEntry(String name, JPanel panel) {
      super();

      this.name = name;
      this.panel = panel;
    }

    public String getName() {
      return name;
    }

    public JPanel getPanel() {
      return panel;
    }

    public String toString() {
      return name;
    }
  }

  /**
   * Created in createCardPanel and used by valueChanged to switch cards by entry name.
   */
  private CardLayout cardLayout;
  private ArrayList<FormatEntry> entries;
  private JList formatList;
  private JPanel cardPanel;
  private JTextField previewField;
  /**
   * Set by onOk from the selected panel and set to null by onCancel; getFormat returns it.
   */
  private ChartFormat resultFormat;
  /**
   * May be null, in which case no preselection happens and the first entry stays selected.
   */
  private ChartFormat initialFormat;
  private JDialog dialog;
  private JDialog ownerDialog;
  private boolean confirmed;

  /**
   * Everything, including showing the modal dialog, happens in here, so the call only returns
   * after the user has closed the dialog.
   */
  public ChartFormatDialog( JDialog ownerDialog, ChartFormat initialFormat ) {
    this.ownerDialog = ownerDialog;
    this.entries = new ArrayList<FormatEntry>();
    this.initialFormat = initialFormat;
    this.confirmed = true;

    addEntries();

    buildUi();
  }

  /**
   * fill the FormatEntry list with the registered FormatPanels
   */
  private void addEntries() {
    // This order fixes both the list order and the card order, and the first entry is selected by
    // default; the casts in valueChanged and onOk require every panel added here to be a
    // FormatPanel.
    entries.add( new FormatEntry( Messages.getMsg( "ChartFormater.SystemDefault" ), new DefaultFormatPanel( this ) ) );
    entries.add( new FormatEntry( Messages.getMsg( "ChartFormater.Number" ), new FixedNumberFormatPanel( this, 0 ) ) );
    entries.add( new FormatEntry( Messages.getMsg( "ChartFormater.Currency" ), new FixedNumberFormatPanel( this, 2 ) ) );
    entries.add( new FormatEntry( Messages.getMsg( "ChartFormater.Percent" ), new FixedNumberFormatPanel( this, 1 ) ) );
    entries.add( new FormatEntry( Messages.getMsg( "ChartFormater.NumberPattern" ), new PatternFormatPanel( this ) ) );
    entries.add( new FormatEntry( Messages.getMsg( "ChartFormater.Date" ), new DateTimePanel( this, 0 ) ) );
    entries.add( new FormatEntry( Messages.getMsg( "ChartFormater.Time" ), new DateTimePanel( this, 1 ) ) );
    entries.add( new FormatEntry( Messages.getMsg( "ChartFormater.DateTime" ),
                                  new DateTimePanel( this, 2 ) ) );
    entries.add( new FormatEntry( Messages.getMsg( "ChartFormater.DatePattern" ), new PatternPanel( this ) ) );
  }

  /**
   * build the UI
   */
  private void buildUi() {
    // Modal and owned by the caller's dialog, so setVisible at the end of buildUi blocks until
    // dispose is called.
    dialog = new JDialog( ownerDialog );
    dialog.setModal( true );
    dialog.setTitle( Messages.getMsg( "ChartDialog.Formatting" ) );
    // windowClosing routes the title-bar close through onCancel, so the bounds are saved and the
    // result cleared just as with the Cancel button.
    dialog.addWindowListener( this );
    dialog.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
    Container content = dialog.getContentPane();
    content.setLayout( new BorderLayout() );
    content.add( LaF.createNorthPanel( Messages.getMsg( "ChartFormater.FormaterTitle" ), // title
                                       Messages.getMsg( "ChartFormater.FormaterText" ), // text
                                       null ), // icon
                 BorderLayout.NORTH );
    // create button panel
    JPanel buttonPanel = new JPanel();
    buttonPanel.setBorder( LaF.getBorder( 1 ) );
    buttonPanel.setLayout( new FlowLayout( FlowLayout.RIGHT, 10, 10 ) );
    content.add( buttonPanel, BorderLayout.SOUTH );
    JButton okButton = LaF.BUTTONFACTORY.createPlainButton( Messages.getMsg( "OK" ) );
    okButton.addActionListener( new AbstractAction() {
      @Override
      public void actionPerformed( ActionEvent e ) {
        onOk();
      }
    } );
    buttonPanel.add( okButton );
    JButton cancelButton = LaF.BUTTONFACTORY.createPlainButton( Messages.getMsg( "Cancel" ) );
    // Kept in a variable because the ESC key binding below reuses the same action.
    AbstractAction cancelAction = new AbstractAction() {
      @Override
      public void actionPerformed( ActionEvent e ) {
        onCancel();
      }
    };
    cancelButton.addActionListener( cancelAction );
    buttonPanel.add( cancelButton );
    JButton helpButton = LaF.BUTTONFACTORY.createPlainButton( Messages.getMsg( "Help" ) );
    AbstractAction helpAction = new AbstractAction() {
      public void actionPerformed( ActionEvent e ) {
        showHelp();
      }
    };
    helpButton.addActionListener( helpAction );
    buttonPanel.add( helpButton );
    // insert inner panel
    JPanel innerPanel = new JPanel( new BorderLayout() );
    innerPanel.setBorder( new EmptyBorder( 10, 10, 10, 10 ) );
    content.add( innerPanel, BorderLayout.CENTER );
    // create list panel and add it to the inner panel
    innerPanel.add( createListPanel(), BorderLayout.WEST );
    JPanel rightPanel = new JPanel( new BorderLayout() );
    innerPanel.add( rightPanel, BorderLayout.CENTER );
    // create card panel and add it to the inner panel
    cardPanel = createCardPanel();
    // The card and preview panels must exist before fillFormatList runs, because its
    // setSelectedIndex(0) fires valueChanged, which shows a card and writes the preview field.
    rightPanel.add( cardPanel, BorderLayout.CENTER );
    // create preview and add it to the inner panel
    rightPanel.add( createPreviewPanel(), BorderLayout.SOUTH );
    // WHEN_IN_FOCUSED_WINDOW makes ESC and F1 fire whichever child has the focus; they reuse the
    // Cancel and Help actions.
    innerPanel.getInputMap( JPanel.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ),
                                                                 "cancelOnESC" );
    innerPanel.getActionMap().put( "cancelOnESC", cancelAction );
    innerPanel.getInputMap( JPanel.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( KeyEvent.VK_F1, 0 ), "showHelp" );
    innerPanel.getActionMap().put( "showHelp", helpAction );
    // sync UI with entries
    fillFormatList();

    // preselect the initial format in UI.
    selectInitialFormat();

    //restore the size of the dialog
    Rectangle bounds = DesignerApp.getBounds( ChartFormatDialog.class );
    // Bounds saved by onOk or onCancel under this class key are reused; on first use the dialog is
    // packed to its preferred size and centred instead.
    if( bounds != null ) {
      dialog.setBounds( bounds );
    } else {
      dialog.pack();
      LaF.center( dialog );
    }
    // show dialog
    dialog.setVisible( true );
  }

  /**
   * check for each entry, if its panel matches the initial format an select it if so.<br>
   * that doesn't validate the result, this is done implicitly, because the result is returned as one of the panels
   */
  private void selectInitialFormat() {
    // Every entry is tested, so when several panels match, the last one in list order stays
    // selected; matches may also load the format's values into its panel.
    if( initialFormat != null ) {
      for( FormatEntry entry: entries ) {
        if (entry.getPanel() instanceof FormatPanel ) {
          if( ((FormatPanel)entry.getPanel()).matches( initialFormat ) ) {
            formatList.setSelectedValue( entry, true );
          }          
        }
      }
    }
  }

  /**
   * create the region where the preview of the selected format is shown
   */
  private JPanel createPreviewPanel() {
    JPanel previewPanel = new JPanel( new BorderLayout() );
    previewPanel.setBorder( new EmptyBorder( 10, 10, 0, 0 ) );
    previewPanel.add( new JLabel( Messages.getMsg( "ChartFormater.Preview" ) ), BorderLayout.NORTH );
    previewField = new JTextField();
    // Read-only, so the field shows whatever text the panels pass to setPreviewText.
    previewField.setEditable( false );
    previewField.setMargin( new Insets( 5, 5, 5, 5 ) );
    previewPanel.add( previewField, BorderLayout.CENTER );
    return previewPanel;
  }

  /**
   * sets the preview text
   */
  public void setPreviewText( String text ) {
    // Called from the panels' refreshPreview; previewField exists once createPreviewPanel has run
    // inside buildUi.
    previewField.setText( text );
  }

  /**
   * transfers the FormatEntries (name and panel) into the list and the formatpanel.<br>
   * also calls for preview computation
   */
  private void fillFormatList() {
    // Cards are added in list order under their entry names, which keeps each card's component
    // index equal to its list index and lets cardLayout.show find a card by the selected name.
    for( FormatEntry entry: entries ) {
      cardPanel.add( entry.getName(), entry.getPanel() );
    }
    formatList.setListData( entries.toArray( new FormatEntry[entries.size()] ) );
    // Fires valueChanged, which shows the first card and fills the preview before any initial
    // format is applied.
    formatList.setSelectedIndex( 0 );
  }

  /**
   * creates the card panel with its layout
   */
  private JPanel createCardPanel() {
    cardLayout = new CardLayout();
    return new JPanel( cardLayout );
  }

  /**
   * creates panel of the format list
   */
  private JPanel createListPanel() {
    JPanel listPanel = new JPanel( new BorderLayout() );
    formatList = new JList();
    formatList.addListSelectionListener( this );
    listPanel.add(
                   new JScrollPane( formatList ) {

                     @Override
                     public Dimension getPreferredSize() {
                       Dimension d = super.getPreferredSize();
                       // The width follows the list's own preferred width plus 15 pixels, so the
                       // column is as wide as its longest name, while the height comes from the
                       // scroll pane.
                       d.width = formatList.getPreferredSize().width + 15;
                       return d;
                     }

                   },
                   BorderLayout.CENTER );
    return listPanel;
  }

  /**
   * element of the FormatList has been selected
   */
  public void valueChanged( ListSelectionEvent e ) {
    // Skips intermediate events while the selection is still changing and handles only the final
    // one.
    if( !e.getValueIsAdjusting() && e.getSource() == formatList ) {
      if( ( e.getSource() instanceof JList ) ) {
        // show the panel card
        String name = ( (JList)e.getSource() ).getSelectedValue().toString();
        // The selected entry's toString is its name, the same key fillFormatList used for the
        // card; the panel for the preview is then taken by the same index from the card panel.
        cardLayout.show( cardPanel, name );
        // update the preview
        ( (FormatPanel)cardPanel.getComponent( formatList.getSelectedIndex() ) ).refreshPreview();
      }
    }
  }

  /**
   * Takes the format from the panel at the selected list index, saves the window bounds for the
   * next opening, and disposes the dialog, which lets the blocked constructor return to its
   * caller.
   */
  protected void onOk() {
    // get selected format
    resultFormat = ( (FormatPanel)cardPanel.getComponent( formatList.getSelectedIndex() ) ).getFormat();
    // close dialog
    DesignerApp.setBounds( ChartFormatDialog.class, dialog.getBounds() );
    dialog.dispose();
    // remember the OK press result
    confirmed = false;
  }

  /**
   * Clears the result so getFormat returns null, saves the bounds the same way as onOk, and closes
   * the dialog.
   */
  protected void onCancel() {
    resultFormat = null;
    DesignerApp.setBounds( ChartFormatDialog.class, dialog.getBounds() );
    dialog.dispose();
  }

  /**
   * @return true until the dialog has been closed with OK
   */
  public boolean isConfirmed() {
    return confirmed;
  }

  /**
   * Holds a value once the modal dialog has closed: the panel's format after OK, and null after
   * Cancel, ESC or the close button.
   */
  public ChartFormat getFormat() {
    return resultFormat;
  }

  @Override
  public void windowActivated( WindowEvent e ) {
  }

  /*
   * (non-Javadoc)
   * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
   */
  @Override
  public void windowClosed( WindowEvent e ) {
  }

  /*
   * (non-Javadoc)
   * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
   */
  @Override
  public void windowClosing( WindowEvent e ) {
    onCancel();
  }

  /*
   * (non-Javadoc)
   * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
   */
  @Override
  public void windowDeactivated( WindowEvent e ) {
  }

  /*
   * (non-Javadoc)
   * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
   */
  @Override
  public void windowDeiconified( WindowEvent e ) {
  }

  /*
   * (non-Javadoc)
   * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
   */
  @Override
  public void windowIconified( WindowEvent e ) {
  }

  /*
   * (non-Javadoc)
   * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
   */
  @Override
  public void windowOpened( WindowEvent e ) {
  }

  protected void showHelp() {
    // Opens this dialog's help topic over it; bound to the Help button and to F1.
    HelpManager.showHelp( "ChartProps_Axis_NumberFormater", dialog );
  }

}
