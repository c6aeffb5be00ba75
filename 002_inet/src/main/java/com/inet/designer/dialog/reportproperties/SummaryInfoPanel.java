/*
 * Edits the descriptive metadata kept in an Engine's SummaryInfo: author, keywords, comments,
 * title, subject and template as editable text, with the created and last saved dates shown as
 * read-only labels. load fetches the SummaryInfo and fills the controls. commit compares each text
 * with the stored value, writes back the texts that differ and sets the modified flag. cleanUp
 * drops the SummaryInfo reference. A button fills the author field with the default author from
 * the designer preferences.
 */
package com.inet.designer.dialog.reportproperties;

import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerPrefs;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.SummaryInfo;
import com.inet.swing.control.ControlPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * This class implements the panel for summary info, title, subject, keywords, author, comment, template, created and last
 * saved dates.
 */
public class SummaryInfoPanel extends ControlPanel {
    //Labels:
    private JLabel authorLabel = new JLabel( Messages.getString( "DocumentProperties.Author_" ) );
    private JLabel commentsLabel = new JLabel( Messages.getString( "DocumentProperties.Comments_" ) );
    private JLabel createdLabel = new JLabel( Messages.getString( "DocumentProperties.Created_" ) );
    /**
     * load fills this with a formatted date; the three spaces give the label some width before
     * then.
     */
    private JLabel createdValueLabel = new JLabel( "   " );
    private JLabel keywordsLabel = new JLabel( Messages.getString( "DocumentProperties.Keywords_" ) );
    private JLabel lastSavedLabel = new JLabel( Messages.getString( "DocumentProperties.Last_Saved_" ) );
    /**
     * Like createdValueLabel, filled by load with the last saved date.
     */
    private JLabel lastSavedValueLabel = new JLabel( "   " );
    private JLabel subjectLabel = new JLabel( Messages.getString( "DocumentProperties.Subject_" ) );
    private JLabel templateLabel = new JLabel( Messages.getString( "DocumentProperties.Template_" ) );
    private JLabel titleLabel = new JLabel( Messages.getString( "Title_" ) );

    //Input Fields
    private JTextField authorField = new JTextField();
    private JTextArea commentsArea = new JTextArea();
    /**
     * The comments area is wrapped in this scroll pane, and the pane is the component added to the
     * layout.
     */
    private JScrollPane commentsScrollPane = new JScrollPane( commentsArea );
    private JTextField keywordsField = new JTextField();
    private JTextField subjectField = new JTextField();
    private JTextField templateField = new JTextField();
    private JTextField titleField = new JTextField();

    /**
     * Only replaces the field text; nothing is written to the SummaryInfo until commit.
     */
    private Action defaultAuthorAction = new AbstractAction( Messages.getString( "DesignerOptionsDialog.DefaultAutor" ) ) {
        @Override
        public void actionPerformed( ActionEvent e ) {
            authorField.setText( DesignerPrefs.getDefaultAuthor() );
        }
    };
    private JButton defaultAuthorButton = new JButton( defaultAuthorAction );

    /**
     * Set by commit whenever it writes a field; the dialog reads it through isModified.
     */
    private boolean modified = false;
    /**
     * Date-time format of the default locale, used for both date labels.
     */
    private DateFormat dateFormat = DateFormat.getDateTimeInstance();
    /**
     * Set by load and written into by commit; null after cleanUp.
     */
    private SummaryInfo summaryInfo;

    /**
     * Constructor
     */
    SummaryInfoPanel() {
        // Passes the localized page title to ControlPanel.
        super( Messages.getString( "DocumentProperties.Summary" ) );
        initComponents();
    }

    /**
     * Initializes the GUI Components width Listener
     */
    private void initComponents() {
        // Three-column grid: labels go in column 0 and inputs in column 1, spanning into column 2,
        // except in row 0, where column 2 holds the default author button. Anchor 18 is NORTHWEST
        // and 12 is NORTHEAST; fill 2 is HORIZONTAL, 1 is BOTH and 0 is NONE.
        setLayout( new GridBagLayout() );

        add( authorLabel, new GridBagConstraints( 0, 0, 1, 1, 0.0D, 0.0D, 18, 0, new Insets( 10, 10, 0, 10 ), 0, 0 ) );
        add( authorField, new GridBagConstraints( 1, 0, 1, 1, 1.0D, 0.0D, 18, 2, new Insets( 10, 10, 0, 10 ), 0, 0 ) );
        add( defaultAuthorButton, new GridBagConstraints( 2, 0, 1, 1, 0.0D, 0.0D, 12, 0, new Insets( 10, 0, 0, 10 ), 0, 0 ) );
        add( keywordsLabel, new GridBagConstraints( 0, 1, 1, 1, 0.0D, 0.0D, 18, 0, new Insets( 10, 10, 0, 10 ), 0, 0 ) );
        add( keywordsField, new GridBagConstraints( 1, 1, 2, 1, 1.0D, 0.0D, 18, 2, new Insets( 10, 10, 0, 10 ), 0, 0 ) );
        add( commentsLabel, new GridBagConstraints( 0, 2, 1, 1, 0.0D, 0.0D, 18, 0, new Insets( 10, 10, 0, 10 ), 0, 0 ) );
        // Only the comments pane has a vertical weight and fills in both directions, so it absorbs
        // any extra height of the page.
        add( commentsScrollPane, new GridBagConstraints( 1, 2, 2, 1, 1.0D, 1.0D, 18, 1, new Insets( 10, 10, 0, 10 ), 0, 0 ) );
        add( titleLabel, new GridBagConstraints( 0, 3, 1, 1, 0.0D, 0.0D, 18, 0, new Insets( 10, 10, 0, 10 ), 0, 0 ) );
        add( titleField, new GridBagConstraints( 1, 3, 2, 1, 1.0D, 0.0D, 18, 2, new Insets( 10, 10, 0, 10 ), 0, 0 ) );
        add( subjectLabel, new GridBagConstraints( 0, 4, 1, 1, 0.0D, 0.0D, 18, 0, new Insets( 10, 10, 0, 10 ), 0, 0 ) );
        add( subjectField, new GridBagConstraints( 1, 4, 2, 1, 1.0D, 0.0D, 18, 2, new Insets( 10, 10, 0, 10 ), 0, 0 ) );
        add( templateLabel, new GridBagConstraints( 0, 5, 1, 1, 0.0D, 0.0D, 18, 0, new Insets( 10, 10, 0, 10 ), 0, 0 ) );
        add( templateField, new GridBagConstraints( 1, 5, 2, 1, 1.0D, 0.0D, 18, 2, new Insets( 10, 10, 0, 10 ), 0, 0 ) );
        add( createdLabel, new GridBagConstraints( 0, 6, 1, 1, 0.0D, 0.0D, 18, 0, new Insets( 10, 10, 0, 10 ), 0, 0 ) );
        add( createdValueLabel, new GridBagConstraints( 1, 6, 2, 1, 1.0D, 0.0D, 18, 2, new Insets( 10, 10, 0, 10 ), 0, 0 ) );
        add( lastSavedLabel, new GridBagConstraints( 0, 7, 1, 1, 0.0D, 0.0D, 18, 0, new Insets( 10, 10, 0, 10 ), 0, 0 ) );
        // The last row gets a bottom inset of 10, unlike the rows above.
        add( lastSavedValueLabel, new GridBagConstraints( 1, 7, 2, 1, 1.0D, 0.0D, 18, 2, new Insets( 10, 10, 10, 10 ), 0, 0 ) );
        // Long comments wrap at word boundaries instead of scrolling sideways.
        commentsArea.setWrapStyleWord( true );
        commentsArea.setLineWrap( true );
    }

    /**
     * Load data from an engines summary into the fields
     * 
     * @param engine the engine
     */
    void load( Engine engine ) {
        try {
            // Keeps the SummaryInfo for commit, which writes into it directly.
            summaryInfo = engine.getSummaryInfo();
        } catch( ReportException e ) {
            // ignore
        }
        authorField.setText( summaryInfo.getAuthor() );
        commentsArea.setText( summaryInfo.getComments() );
        // Gives the comments pane a preferred size of 200 by 100 pixels, whatever the length of
        // its text.
        commentsScrollPane.setPreferredSize( new Dimension( 200, 100 ) );
        keywordsField.setText( summaryInfo.getKeywords() );
        subjectField.setText( summaryInfo.getSubject() );
        templateField.setText( summaryInfo.getTemplate() );
        titleField.setText( summaryInfo.getReportTitle() );
        Date d = summaryInfo.getCreated();
        // A missing date shows as an empty label rather than a formatted value; the same applies
        // to the last saved date below.
        if( d == null ) {
            createdValueLabel.setText( "" );
        } else {
            createdValueLabel.setText( dateFormat.format( d ) );
        }
        d = summaryInfo.getLastSaved();
        if( d == null ) {
            lastSavedValueLabel.setText( "" );
        } else {
            lastSavedValueLabel.setText( dateFormat.format( d ) );
        }
    }

    /**
     * Gets the flag if the values where modified.
     * 
     * @return {@code true} if the values where modified
     */
    boolean isModified() {
        return modified;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void commit() {
        // Each text is compared with String.equals against the stored value, and only differing
        // texts are written; each write sets modified.
        if( !authorField.getText().equals( summaryInfo.getAuthor() ) ) {
            summaryInfo.setAuthor( authorField.getText() );
            modified = true;
        }
        if( !commentsArea.getText().equals( summaryInfo.getComments() ) ) {
            summaryInfo.setComments( commentsArea.getText() );
            modified = true;
        }
        if( !keywordsField.getText().equals( summaryInfo.getKeywords() ) ) {
            summaryInfo.setKeywords( keywordsField.getText() );
            modified = true;
        }
        if( !titleField.getText().equals( summaryInfo.getReportTitle() ) ) {
            summaryInfo.setReportTitle( titleField.getText() );
            modified = true;
            // Changing the title also refreshes the titles shown by the active editor, right after
            // the new value is stored.
            DesignerFrame.instance.getModel().getActiveEditor().updateTitles();
        }
        if( !subjectField.getText().equals( summaryInfo.getSubject() ) ) {
            summaryInfo.setSubject( subjectField.getText() );
            modified = true;
        }
        if( !templateField.getText().equals( summaryInfo.getTemplate() ) ) {
            summaryInfo.setTemplate( templateField.getText() );
            modified = true;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cleanUp() {
        // Drops the SummaryInfo reference; load must run before the next commit.
        summaryInfo = null;
    }

    /**
     * Returns the description of this panel.
     * 
     * @return the description
     */
    public String getDescription() {
        // Localized description looked up under the statistics key.
        return Messages.getString( "ReportStatistics.description" );
    }

    /**
     * Returns the icon of this panel.
     * 
     * @return the icon
     */
    public Icon getIcon() {
        // Icon resolved through DesignerIcons from its resource path.
        return DesignerIcons.getIcon( "large/statistics_32.gif" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String help() {
        // Help topic key for this page.
        return "SummaryInfo";
    }

}
