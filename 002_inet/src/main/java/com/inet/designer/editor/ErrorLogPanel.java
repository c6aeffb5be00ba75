/*
 * Shows the newest entry of an error log in a label and, behind a drop-down icon, a popup list
 * with all entries of the log that is currently selected. Logs are kept per integer key, each in
 * its own list model; addError inserts into the model of its key, while selectKey swaps that key's
 * model into the one shared list and refresh updates the label and icon to match. Each entry is a
 * ChartOption whose value is the Throwable and whose text is the time plus the message. A double
 * click opens the stack trace, and a right-click menu clears the shown log or copies all of its
 * stack traces to the clipboard.
 */
package com.inet.designer.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import com.inet.designer.DesignerIcons;
import com.inet.designer.chart.ChartOption;
import com.inet.designer.i18n.Messages;

/**
 * This panel shows the last error message in front and a drop down button which opens a list with the full error
 * log. To add an error to the log call addError.
 */
public class ErrorLogPanel extends JPanel
{
    /**
     * Time only, without the date, in medium style; it is the prefix of each entry's text.
     */
    private DateFormat timeFormat = DateFormat.getTimeInstance( DateFormat.MEDIUM );

    private JLabel lastErrorLabel = new JLabel();

    /**
     * Key of the log that is shown now; key 0 is paired with the list's initial model in the
     * constructor.
     */
    private int selectedKey = 0;

    private JList errorList = new JList( new DefaultListModel() )
    {
        @Override
        public String getToolTipText( MouseEvent event )
        {
            // locationToIndex returns the nearest cell, or -1 on an empty list, hence the range
            // check; returning null shows no tooltip, and any other value shows the full entry
            // text that the fixed popup width may cut off.
            int index = locationToIndex( event.getPoint() );
            if( index >= 0 && index < getModel().getSize() )
            {
                return getModel().getElementAt( index ).toString();
            }
            return null;
        }
    };

    /**
     * Acts as the button that opens the popup; it is enabled only while the shown log has entries.
     */
    private JLabel dropDownLabel = new JLabel( DesignerIcons.getIcon( "drop_down.gif" ) );

    /**
     * True while the popup is being hidden and until the events queued at that time have been
     * handled.
     */
    private boolean popupClosing = false;

    private JPopupMenu popup = new JPopupMenu()
    {
        @Override
        public Dimension getPreferredSize()
        {
            // limit the height to 72 pixels (4 rows)
            int height = Math.min( errorList.getPreferredSize().height, 72 );
            // Width follows the panel, and the 2 extra pixels cover the top and bottom lines of
            // the one-pixel LineBorder set in buildUi; for example 10 entries of 18 pixels give
            // 180, which is capped to 72, so the popup is 74 high.
            return new Dimension( ErrorLogPanel.this.getSize().width, height + 2 );
        }

        @Override
        protected void firePopupMenuWillBecomeInvisible()
        {
            try
            {
                // The flag is set before the listeners run, and the finally block schedules its
                // reset even if a listener throws.
                popupClosing = true;
                super.firePopupMenuWillBecomeInvisible();
            }
            finally
            {
                // reset the flag later, so that a press on the drop down label which closes the popup does not open
                // it again
                SwingUtilities.invokeLater( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Runs after the pending mouse press that caused the closing has been
                        // handled, so the drop-down label sees the flag still set.
                        popupClosing = false;
                    }
                } );
            }
        }
    };

    private Action clearAction = new AbstractAction()
    {
        {
            // Instance initializer of the anonymous action that sets its menu text.
            putValue( NAME, Messages.getMessage( "Status.Clear" ) );
        }

        @Override
        public void actionPerformed( ActionEvent e )
        {
            // Empties only the log of the selected key; refresh then blanks the label and disables
            // the icon because the shown model is now empty.
            modelFor( selectedKey ).removeAllElements();
            refresh();
        }
    };

    private Action copyAllAction = new AbstractAction()
    {
        {
            putValue( NAME, Messages.getMessage( "Status.CopyAll" ) );
        }

        @Override
        public void actionPerformed( ActionEvent e )
        {
            // copy stack to clipboard
            ListModel listModel = modelFor( selectedKey );
            int cnt = listModel.getSize();
            // With an empty log the clipboard is left untouched.
            if( cnt > 0 )
            {
                StringBuilder buf = new StringBuilder();
                String newline = System.getProperty( "line.separator" );
                for( int i = 0; i < cnt; i++ )
                {
                    ChartOption option = (ChartOption)listModel.getElementAt( i );
                    Throwable th = (Throwable)option.getValue();
                    StringWriter out = new StringWriter();
                    th.printStackTrace( new PrintWriter( out ) );
                    // Separators go only between traces, so two entries give the first trace, one
                    // line separator and then the second trace.
                    if( i != 0 )
                    {
                        buf.append( newline );
                    }
                    buf.append( out.toString() );
                }
                StringSelection content = new StringSelection( buf.toString() );
                // A null owner means no callback when other content later replaces the clipboard.
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents( content, null );
            }
        }
    };

    /**
     * One model per key, created on first use by modelFor and never removed, so a log keeps its
     * entries while another key is shown.
     */
    private HashMap<Integer, DefaultListModel> modelsByKey = new HashMap<Integer, DefaultListModel>();

    /**
     * Create a new error log panel.
     */
    public ErrorLogPanel()
    {
        // Horizontal gap of 3 pixels between the separator, the label and the icon.
        super( new BorderLayout( 3, 0 ) );
        // Pairs the list's initial model with key 0, so addError and selectKey for key 0 work on
        // the model the list already shows.
        modelsByKey.put( selectedKey, (DefaultListModel)errorList.getModel() );
        buildUi();
    }

    private void buildUi()
    {
        // A non-null tooltip text registers the list with the tooltip manager; the text shown
        // comes from the overridden getToolTipText.
        errorList.setToolTipText( "" );
        MouseAdapter rightClickListener = new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                if( SwingUtilities.isRightMouseButton( e ) )
                {
                    showContextMenu( e );
                }
            }
        };

        lastErrorLabel.setName( "lastErrorLabel" );
        lastErrorLabel.addMouseListener( rightClickListener );
        lastErrorLabel.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                if( e.getClickCount() > 1 )
                {
                    // when there are any errors in the list then display the latest one
                    if( errorList.getModel().getSize() > 0 )
                    {
                        // Index 0 holds the newest entry, because addError inserts at the front.
                        ChartOption option = (ChartOption)errorList.getModel().getElementAt( 0 );
                        showDetails( option );
                    }
                }
            }
        } );
        errorList.setName( "errorList" );
        // The fixed 18-pixel row height is what makes the 72-pixel popup cap equal four rows.
        errorList.setFixedCellHeight( 18 );
        errorList.setBackground( UIManager.getColor( "Panel.background" ) );
        errorList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        // The listener is attached to the model the list holds at this moment, the model of key 0.
        errorList.getModel().addListDataListener( new ListDataListener()
        {
            @Override
            public void intervalRemoved( ListDataEvent e )
            {
                // update the label and the dropdown to be disabled
                if( errorList.getModel().getSize() == 0 )
                {
                    lastErrorLabel.setText( "" );
                    dropDownLabel.setEnabled( false );
                    // also need to hide the popup
                    popup.setVisible( false );
                }
                else
                {
                    lastErrorLabel.setText( errorList.getModel().getElementAt( 0 ).toString() );
                }
            }

            @Override
            public void intervalAdded( ListDataEvent e )
            {
                if( !dropDownLabel.isEnabled() )
                {
                    dropDownLabel.setEnabled( true );
                }
            }

            @Override
            public void contentsChanged( ListDataEvent e )
            {
            }
        } );
        errorList.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                if( e.getClickCount() > 1 )
                {
                    // double click on a list item should open the details of the error
                    int row = errorList.getUI().locationToIndex( errorList, e.getPoint() );
                    // locationToIndex gives -1 when there is no row, so a double click on an empty
                    // list does nothing.
                    if( row != -1 )
                    {
                        ChartOption option = (ChartOption)errorList.getModel().getElementAt( row );
                        showDetails( option );
                    }
                }
            }
        } );
        AbstractAction deleteAction = new AbstractAction()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                int[] indices = errorList.getSelectedIndices();
                // Removing from the highest index down keeps the indices still to be removed
                // valid; with single selection there is at most one.
                for( int i = indices.length - 1; i >= 0; i-- )
                {
                    ( (DefaultListModel)errorList.getModel() ).removeElementAt( indices[i] );
                }
            }
        };
        // Binds the Delete key in the list's input map to the delete action below.
        errorList.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 ), "delete" );
        errorList.getActionMap().put( "delete", deleteAction );
        // No horizontal scrollbar, so long entries are cut at the popup width and read through the
        // tooltip.
        JScrollPane scroll = new JScrollPane( errorList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                              JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
        scroll.setBorder( null );
        popup.setBorder( new LineBorder( UIManager.getColor( "Separator.foreground" ) ) );
        popup.add( scroll );

        // outer border around the label
        Border outerBorder = new LineBorder( UIManager.getColor( "Separator.foreground" ) )
        {
            @SuppressWarnings("hiding")
            @Override
            public Insets getBorderInsets( Component c, Insets insets )
            {
                // Insets of 2 on every side match the empty inner border, so swapping the borders
                // on hover draws the line without moving the icon.
                insets.right = 2;
                insets.bottom = 2;
                insets.left = 2;
                insets.top = 2;
                return insets;
            }
        };
        // empty border used while the label is not highlighted
        Border innerBorder = BorderFactory.createEmptyBorder( 2, 2, 2, 2 );

        dropDownLabel.setName( "labelDown" );
        // Starts disabled, because no log has entries yet.
        dropDownLabel.setEnabled( false );
        dropDownLabel.setBorder( innerBorder );
        dropDownLabel.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mousePressed( MouseEvent e )
            {
                // Presses are ignored while disabled or while a popup close is still in progress.
                if( dropDownLabel.isEnabled() && !popupClosing )
                {
                    // toggle the popup
                    if( popup.isShowing() )
                    {
                        popup.setVisible( false );
                    }
                    else
                    {
                        int height = (int)popup.getPreferredSize().getHeight();
                        // A negative y of the popup height places the popup above the panel; a
                        // height of 74 shows it at y -74, with its bottom on the panel's top edge.
                        popup.show( ErrorLogPanel.this, 0, -height );
                    }
                }
            }

            @Override
            public void mouseExited( MouseEvent e )
            {
                // The plain border is restored on every exit, also when the label is disabled.
                dropDownLabel.setBorder( innerBorder );
            }

            @Override
            public void mouseEntered( MouseEvent e )
            {
                if( dropDownLabel.isEnabled() )
                {
                    // highlight the button
                    dropDownLabel.setBorder( outerBorder );
                }
            }
        } );

        add( new JSeparator( SwingConstants.VERTICAL ), BorderLayout.WEST );
        add( lastErrorLabel, BorderLayout.CENTER );
        add( dropDownLabel, BorderLayout.EAST );
    }

    /**
     * Add an error to the log of the specified key.
     *
     * @param throwable the error, nothing is added if <code>null</code>
     * @param key the key identifying the log
     */
    public void addError( Throwable throwable, int key )
    {
        DefaultListModel listModel = modelFor( key );
        // For a null throwable nothing is inserted, although modelFor has already created the
        // model for a new key.
        if( throwable != null )
        {
            // A throwable without a message gives the time followed by the text null.
            String errorString = timeFormat.format( new Date() ) + ' ' + throwable.getMessage();
            // The newest entry goes to index 0, which is the entry the label and a double click on
            // the label use.
            listModel.insertElementAt( new ChartOption( throwable, errorString ), 0 );
            int errorCount = errorList.getModel().getSize();
            if( errorCount > 20 )
            {
                ( (DefaultListModel)errorList.getModel() ).removeElementAt( errorCount - 1 );
            }
            // Label and icon change only when the key is shown; entries of other keys appear once
            // selectKey chooses them.
            if( selectedKey == key )
            {
                lastErrorLabel.setText( errorString );
                dropDownLabel.setEnabled( true );
            }
        }
    }

    private DefaultListModel modelFor( int key )
    {
        // Looks up the model of the key and creates and stores an empty one on the first request.
        DefaultListModel listModel = modelsByKey.get( key );
        if( listModel == null )
        {
            listModel = new DefaultListModel();
            modelsByKey.put( key, listModel );
        }
        return listModel;
    }

    private void showDetails( ChartOption option )
    {
        // The value is cast to Throwable, which matches the entries built by addError.
        Throwable th = (Throwable)option.getValue();
        StringWriter out = new StringWriter();
        th.printStackTrace( new PrintWriter( out ) );
        String details = out.toString();
        JTabbedPane tabPanel = new JTabbedPane();

        JTextArea textArea = new JTextArea();
        textArea.setText( details );
        textArea.setEditable( false );

        final JScrollPane scrollPane = new JScrollPane( textArea );
        scrollPane.setPreferredSize( new Dimension( 600, 200 ) );
        // Runs after the dialog has laid out the text, so it opens on the first line of the trace
        // rather than where setting the text left the view.
        SwingUtilities.invokeLater( new Runnable()
        {
            @Override
            public void run()
            {
                scrollPane.getVerticalScrollBar().setValue( 0 );
            }
        } );
        tabPanel.addTab( Messages.getMessage( "DesignerUtils.Details" ), scrollPane );
        // Modal error dialog, parented to the window holding this panel and titled with the
        // entry's text.
        JOptionPane.showMessageDialog( SwingUtilities.getWindowAncestor( ErrorLogPanel.this ), tabPanel,
                                       option.toString(), JOptionPane.ERROR_MESSAGE );
    }

    private void showContextMenu( MouseEvent e )
    {
        // The menu is built anew on each right click, and both actions are disabled while the
        // shown list is empty.
        boolean listEmpty = errorList.getModel().getSize() == 0;
        Component com = e.getComponent();
        Point point = e.getPoint();
        JPopupMenu contextMenu = new JPopupMenu();
        // add returns the new menu item, which is enabled or disabled at once.
        contextMenu.add( clearAction ).setEnabled( !listEmpty );
        contextMenu.addSeparator();
        contextMenu.add( copyAllAction ).setEnabled( !listEmpty );
        contextMenu.show( com, point.x, point.y );
    }

    /**
     * Select the log identified by the specified key and show its entries.
     *
     * @param key the key identifying the log
     */
    public void selectKey( int key )
    {
        // Changes only which log is shown; stored entries stay as they are.
        this.selectedKey = key;
        refresh();
    }

    private void refresh()
    {
        DefaultListModel listModel = modelFor( selectedKey );
        // Swapping the model makes the popup list show the selected log.
        errorList.setModel( listModel );
        if( listModel.getSize() > 0 )
        {
            ChartOption option = (ChartOption)listModel.getElementAt( 0 );
            String errorString = option.toString();
            lastErrorLabel.setText( errorString );
            dropDownLabel.setEnabled( true );
        }
        else
        {
            // A null text empties the label when the selected log has no entries.
            lastErrorLabel.setText( null );
            dropDownLabel.setEnabled( false );
        }
        repaint();
    }
}
