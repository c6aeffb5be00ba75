/*
 * Builds a wizard page that edits a report's title, author and comment, plus four show-flags:
 * execution date, execution time, page number and record number. setModel copies a ReportInfo into
 * the controls and shows only the rows whose property key that ReportInfo carries. getModel2 reads
 * the controls back into a fresh ReportInfo, taking only the rows that are still visible, so row
 * visibility is the state the two methods share. User edits in the text controls and clicks on the
 * check boxes call notifyPageChanged, but text set by setModel itself is muted through the
 * document listener's enabled flag. The controls sit in two titled, scrollable sections placed
 * side by side in a split pane.
 */
package com.inet.adhoc.client.page;

import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.ReportInfo;
import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.client.WizardPanel;
import com.inet.adhoc.client.gui.SplitPaneController;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Page to edit the documents properties.
 */
public class DocumentPage extends BasePage
{

    /**
     * labeledRow wraps each control below in its own row panel; that panel, reached through
     * getParent, is what setModel hides and getModel2 checks.
     */
    private JTextField titleField = new JTextField();

    private JTextField authorField = new JTextField();

    /**
     * Six rows and twenty columns give the comment area its preferred size inside commentScroll.
     */
    private JTextArea commentArea = new JTextArea( 6, 20 );

    private JCheckBox dateBox = new JCheckBox();

    private JCheckBox timeBox = new JCheckBox();

    private JCheckBox pageNumberBox = new JCheckBox();

    private JCheckBox recordNumberBox = new JCheckBox();

    /**
     * Kept as a field because the comment's row panel is the parent of this scroll pane, not of
     * the text area; setModel and getModel2 reach that row through it.
     */
    private JScrollPane commentScroll;

    /**
     * One instance is shared by all three text documents, so its enabled flag mutes all of them at
     * once.
     */
    private DocumentChangeListener changeListener = new DocumentChangeListener();

    /**
     * Left section holding the text properties; its width follows the split pane divider.
     */
    private SectionPanel propertiesPanel;

    /**
     * Right section holding the four check boxes.
     */
    private SectionPanel fieldsPanel;

    /**
     *
     * @param wizard the wizard
     */
    public DocumentPage( WizardPanel wizard )
    {
        super( PageType.Document, wizard );

        // Fixed component names identify each control independently of the localized label texts.
        titleField.setName( "DocumentPage.tfTitle" );
        authorField.setName( "DocumentPage.tfAutor" );
        commentArea.setName( "DocumentPage.taComment" );
        dateBox.setName( "DocumentPage.cbDate" );
        timeBox.setName( "DocumentPage.cbTime" );
        pageNumberBox.setName( "DocumentPage.cbPageNr" );
        recordNumberBox.setName( "DocumentPage.cbRecordNr" );

        // Every insert, removal or attribute change in these documents reaches notifyPageChanged
        // unless setModel has cleared the listener's enabled flag.
        titleField.getDocument().addDocumentListener( changeListener );
        authorField.getDocument().addDocumentListener( changeListener );
        commentArea.getDocument().addDocumentListener( changeListener );

        // This local variable shadows the changeListener field until the end of the constructor,
        // so the check boxes get an ActionChangeListener, which has no enabled flag. The
        // setSelected calls in setModel raise no action events in Swing, so loading a model does
        // not notify through this path either.
        ActionChangeListener changeListener = new ActionChangeListener();
        dateBox.addActionListener( changeListener );
        timeBox.addActionListener( changeListener );
        pageNumberBox.addActionListener( changeListener );
        recordNumberBox.addActionListener( changeListener );

        // Non-opaque boxes let the section background show through instead of painting their own.
        dateBox.setOpaque( false );
        timeBox.setOpaque( false );
        pageNumberBox.setOpaque( false );
        recordNumberBox.setOpaque( false );

        // SectionPanel.add puts each row into a vertical content panel, so rows stack top to
        // bottom in the order they are added.
        propertiesPanel = new SectionPanel( Messages.getMessage( "document.properties" ),
                                            Messages.getMessage( "document.propertiesHint" ) );

        // create the scrolled text fields
        commentArea.setLineWrap( true );
        // With line wrap on and no horizontal scroll bar, long comments wrap at the visible width
        // and scroll only vertically.
        commentScroll = new JScrollPane( commentArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                         JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );

        // Each row gets a 150-pixel label column followed by its editor; text fields stretch
        // across the remaining width.
        propertiesPanel.add( labeledRow( new JLabel( Messages.getMessage( "document.title" ) + ":" ), titleField ) ); //$NON-NLS-1$
        propertiesPanel.add( labeledRow( new JLabel( Messages.getMessage( "document.autor" ) + ":" ), authorField ) ); //$NON-NLS-1$
        propertiesPanel.add( labeledRow( new JLabel( Messages.getMessage( "document.comment" ) + ":" ), //$NON-NLS-1$
                                         commentScroll ) );

        fieldsPanel = new SectionPanel( Messages.getMessage( "document.fields" ),
                                        Messages.getMessage( "document.fieldsHint" ) );
        // Check boxes stay left aligned at their preferred width instead of being stretched;
        // labeledRow decides this by the component type.
        fieldsPanel.add( labeledRow( new JLabel( Messages.getMessage( "document.date" ) + ":" ), dateBox ) ); //$NON-NLS-1$
        fieldsPanel.add( labeledRow( new JLabel( Messages.getMessage( "document.time" ) + ":" ), timeBox ) ); //$NON-NLS-1$
        fieldsPanel.add( labeledRow( new JLabel( Messages.getMessage( "document.pagenumber" ) + ":" ), //$NON-NLS-1$
                                     pageNumberBox ) );
        fieldsPanel.add( labeledRow( new JLabel( Messages.getMessage( "document.recordnumber" ) + ":" ), //$NON-NLS-1$
                                     recordNumberBox ) );

        // The true argument turns on continuous layout while the user drags the divider.
        JSplitPane splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, true, propertiesPanel, fieldsPanel )
        {
            // Guards the one-time divider placement below, so later size changes leave the user's
            // divider position alone.
            private boolean dividerSet = false;

            @Override
            public void setBounds( int x, int y, int width, int height )
            {
                super.setBounds( x, y, width, height );
                // Waiting for isShowing makes the placement use the real width of the first
                // visible layout. The right section gets the smaller of half the width and 210
                // pixels: width 800 gives max(400, 590) = 590, and width 300 gives max(150, 90) =
                // 150.
                if( !dividerSet && isShowing() )
                {
                    setDividerLocation( Math.max( width / 2, width - 210 ) );
                    dividerSet = true;
                }
            }
        };
        // A weight of 1 gives all extra or lost width on resize to the left properties section, so
        // the fields section keeps its width.
        splitPane.setResizeWeight( 1d );
        SplitPaneController.applySplitPaneStyle( splitPane );

        // place all
        setLayout( new BorderLayout() );
        add( splitPane, BorderLayout.CENTER );
    }

    /**
     * @param left the label component
     * @param right the edit component
     * @return the panel
     */
    private JPanel labeledRow( JComponent left, JComponent right )
    {
        // Defines a 150-pixel label column, a 10-pixel gap and an editor column that fills the
        // rest, in a single row at preferred height.
        double p = TableLayout.PREFERRED;
        JPanel panel = new JPanel( new TableLayout( new double[][]{{150, 10, TableLayout.FILL}, {p}} ) );
        // Eight pixels of empty space below each row separate the stacked rows.
        panel.setBorder( BorderFactory.createEmptyBorder( 0, 0, 8, 0 ) );
        // Constraints read as column, row, horizontal and vertical alignment. The label sits left
        // and top, so it lines up with the first line of the taller comment area.
        panel.add( left, "0,0,l,t" );
        // Check boxes are left aligned at their preferred width; other editors fill column 2. Both
        // are centered vertically.
        panel.add( right, "2,0," + ( right instanceof JCheckBox ? "l" : "f" ) + ",c" );
        panel.setOpaque( false );
        return panel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ModelElement getModel2()
    {
        // A fresh ReportInfo is built on every call, and properties whose rows are hidden are
        // never set on it.
        ReportInfo reportInfo = new ReportInfo();
        // The row panel from labeledRow is the parent here. setModel made it visible only when the
        // loaded ReportInfo had the matching key, so hidden properties are left out.
        if( titleField.getParent().isVisible() )
            reportInfo.setReportTitle( titleField.getText() );
        if( authorField.getParent().isVisible() )
            reportInfo.setAuthor( authorField.getText() );
        // The text area's parent is the scroll viewport, so visibility is checked on the row that
        // holds commentScroll.
        if( commentScroll.getParent().isVisible() )
            reportInfo.setComment( commentArea.getText() );
        if( dateBox.getParent().isVisible() )
            reportInfo.setShowExecutionDate( dateBox.isSelected() );
        if( timeBox.getParent().isVisible() )
            reportInfo.setShowExecutionTime( timeBox.isSelected() );
        if( pageNumberBox.getParent().isVisible() )
            reportInfo.setShowPageNumber( pageNumberBox.isSelected() );
        if( recordNumberBox.getParent().isVisible() )
            reportInfo.setShowRecordNumber( recordNumberBox.isSelected() );
        return reportInfo;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setModel( ModelElement e )
    {
        // Mutes the shared document listener so the setText calls below do not report a page
        // change; only the text documents depend on this flag.
        changeListener.enabled = false;
        // Any other ModelElement type throws ClassCastException here; null is allowed and is
        // handled below.
        ReportInfo reportInfo = (ReportInfo)e;

        // With no ReportInfo, every row is hidden and every control is reset to empty or
        // unchecked.
        boolean noInfo = reportInfo == null;
        // Each row is shown only if the ReportInfo has the matching property key; getModel2 relies
        // on this visibility to decide what it writes back.
        titleField.getParent().setVisible( noInfo ? false : reportInfo.hasProperty( "KEY_REPORT_TITLE" ) );
        authorField.getParent().setVisible( noInfo ? false : reportInfo.hasProperty( "KEY_AUTOR" ) );
        commentScroll.getParent().setVisible( noInfo ? false : reportInfo.hasProperty( "KEY_COMMENT" ) );
        dateBox.getParent().setVisible( noInfo ? false : reportInfo.hasProperty( "KEY_DATE" ) );
        timeBox.getParent().setVisible( noInfo ? false : reportInfo.hasProperty( "KEY_TIME" ) );
        pageNumberBox.getParent().setVisible( noInfo ? false : reportInfo.hasProperty( "KEY_PAGE_NUMBER" ) );
        recordNumberBox.getParent().setVisible( noInfo ? false
                        : reportInfo.hasProperty( "KEY_RECORD_NUMBER" ) );

        // Title and comment are read for the default locale; the author getter takes no locale.
        titleField.setText( noInfo ? "" : reportInfo.getReportTitle( Locale.getDefault() ) );
        authorField.setText( noInfo ? "" : reportInfo.getAuthor() );
        commentArea.setText( noInfo ? "" : reportInfo.getComment( Locale.getDefault() ) );
        dateBox.setSelected( noInfo ? false : reportInfo.isShowExecutionDate() );
        timeBox.setSelected( noInfo ? false : reportInfo.isShowExecutionTime() );
        pageNumberBox.setSelected( noInfo ? false : reportInfo.isShowPageNumber() );
        recordNumberBox.setSelected( noInfo ? false : reportInfo.isShowRecordNumber() );

        // Re-enabled only after all text has been set, so user edits notify again from here on.
        changeListener.enabled = true;
    }

    /**
     * Action that listens to any document change and call page changed.
     */
    private class DocumentChangeListener implements DocumentListener
    {

        /**
         * The outer page clears and sets this flag in setModel; while it is false, all three
         * callbacks do nothing.
         */
        private boolean enabled = true;

        /**
         * {@inheritDoc}
         */
        @Override
        public void removeUpdate( DocumentEvent arg0 )
        {
            if( enabled )
            {
                DocumentPage.this.notifyPageChanged();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void insertUpdate( DocumentEvent arg0 )
        {
            if( enabled )
            {
                DocumentPage.this.notifyPageChanged();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void changedUpdate( DocumentEvent arg0 )
        {
            // Attribute changes are forwarded the same way as inserts and removals.
            if( enabled )
            {
                DocumentPage.this.notifyPageChanged();
            }
        }
    }

    /**
     * Action that listens to any change on a button and calls page changed.
     */
    private class ActionChangeListener implements ActionListener
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public void actionPerformed( ActionEvent e )
        {
            // Runs on each user click on any of the four check boxes; there is no flag to mute it.
            DocumentPage.this.notifyPageChanged();
        }
    }

    /**
     * A panel with a title and a content
     */
    private static class SectionPanel extends JPanel
    {
        /**
         * Holds the section's rows; the overridden add routes children here.
         */
        private JPanel contentPanel = new JPanel();

        private JLabel titleLabel;

        /**
         * @param title the title
         * @param hint the hint
         */
        public SectionPanel( String title, String hint )
        {
            super( new BorderLayout() );

            titleLabel = new JLabel( title, SwingConstants.LEFT );
            // A bold version of the default label font marks the section title.
            titleLabel.setFont( titleLabel.getFont().deriveFont( Font.BOLD ) );
            // A vertical BoxLayout stacks the rows, with 8 pixels of padding on the top and sides
            // and none below.
            contentPanel.setLayout( new BoxLayout( contentPanel, BoxLayout.Y_AXIS ) );
            contentPanel.setOpaque( false );
            contentPanel.setBorder( BorderFactory.createEmptyBorder( 8, 8, 0, 8 ) );

            // The content panel sits at NORTH and the non-opaque filler takes the remaining CENTER
            // space. This keeps the rows at their preferred height at the top instead of
            // stretching them to fill the scroll view.
            JPanel scrollContentPanel = new JPanel( new BorderLayout() );
            // Opaque so this panel paints the background behind the non-opaque rows.
            scrollContentPanel.setOpaque( true );
            scrollContentPanel.add( contentPanel, BorderLayout.NORTH );
            JPanel fillerPanel = new JPanel();
            fillerPanel.setOpaque( false );
            scrollContentPanel.add( fillerPanel, BorderLayout.CENTER );

            add( titleLabel, BorderLayout.NORTH );
            // Scroll bars appear only when the rows exceed the section's size.
            add( new JScrollPane( scrollContentPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                  ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED ), BorderLayout.CENTER );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Component add( Component c )
        {
            // Only the one-argument add is redirected; the constructor's two-argument add calls
            // still place the title and scroll pane in the outer BorderLayout.
            return contentPanel.add( c );
        }
    }
}
