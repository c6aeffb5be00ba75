/*
 * Builds a settings page that shows report-wide flags of an Engine's ReportProperties as check
 * boxes, a locale chooser and a row buffer text field. load copies the current values into the
 * controls and keeps the engine and its properties object. verify checks the row buffer number
 * and, when ignore sorting is checked, the engine's groups. commit writes back each value whose
 * control differs from the stored one and records that in a modified flag read through isModified.
 * Typing in the row buffer field and toggling the ignore sorting box call requestVerify, so the
 * checks rerun while the user edits. cleanUp drops the engine and properties, so load must run
 * again before the next verify or commit.
 */
package com.inet.designer.dialog.reportproperties;

import com.inet.designer.DesignerIcons;
import com.inet.designer.i18n.Messages;
import com.inet.report.Engine;
import com.inet.report.Group;
import com.inet.report.ReportException;
import com.inet.report.ReportProperties;
import com.inet.swing.control.ControlPanel;
import com.inet.swing.control.Message;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class implements the panel for document properties.
 */
public class DocumentPropertiesPanel extends ControlPanel {

    private JCheckBox suppressIfNoRowsBox = new JCheckBox( Messages.getString( "DocumentProperties.SuppressIfNoRows" ) );
    private JCheckBox convertNullToDefaultBox = new JCheckBox( Messages.getString( "DocumentProperties.ConvertNullToDefault" ) );
    private JCheckBox useDistinctBox = new JCheckBox( Messages.getString( "DocumentProperties.UseDistinct" ) );
    private JCheckBox showSuppressedNodesBox = new JCheckBox( Messages.getString( "DocumentProperties.ShowSuppressedNodes" ) );
    private JCheckBox hidePageFooterBox = new JCheckBox( Messages.getString( "DocumentProperties.hidePageFooterInsideReportHeader" ) );
    private JCheckBox ignoreFilteringBox = new JCheckBox( Messages.getString( "DocumentProperties.IgnoreFiltering" ) );
    private JCheckBox ignoreSortingBox = new JCheckBox( Messages.getString( "DocumentProperties.IgnoreSorting" ) );
    /**
     * Label and field for the row buffer size; load enables the field only when the properties
     * report they are valid for a row buffer, and verify checks the field only while it is
     * enabled.
     */
    private JLabel fastRowSourceLabel = new JLabel( Messages.getString( "DocumentProperties.FastRowSource" ) );
    private JTextField rowBufferField = new JTextField();
    private JCheckBox reportLocaleBox = new JCheckBox( Messages.getString( "DocumentProperties.ReportLocale" ) );
    /**
     * Built in initComponents from every locale the runtime offers, sorted by display name; it
     * stays disabled until reportLocaleBox is checked.
     */
    private JComboBox<Locale> localeCombo;
    private JCheckBox copyDatasourceBox = new JCheckBox( Messages.getString( "DocumentProperties.CopyDatasource" ) );

    /**
     * Properties object of the engine passed to load; commit writes into it directly, so it must
     * be non-null when commit runs.
     */
    private ReportProperties reportProperties;
    /**
     * Set by commit whenever at least one property is written; the properties dialog reads it
     * through isModified to decide whether to add an undo step.
     */
    private boolean modified = false;
    /**
     * Kept from load so verify can inspect the report's groups; cleared by cleanUp.
     */
    private Engine engine;

    /**
     * Package-private, so it is created from this package, and it passes the localized page title
     * to ControlPanel.
     */
    DocumentPropertiesPanel() {
        super( Messages.getString( "Document_Properties" ) );
        initComponents();
    }

    private void initComponents() {
        // Sorted in place by a case-insensitive comparison of Locale.getDisplayName, which uses
        // the default locale, so the combo order matches the names the renderer shows.
        Locale[] locales = Locale.getAvailableLocales();
        Arrays.sort( locales, new Comparator() {
            private Comparator<String> localeNameCompare = String.CASE_INSENSITIVE_ORDER;

            public int compareByDisplayName( Locale l1, Locale l2 ) {
                return localeNameCompare.compare( l1.getDisplayName(), l2.getDisplayName() );
            }

            @Override
            public int compare( Object o1, Object o2 ) {

                return compareByDisplayName( (Locale)o1, (Locale)o2 );
            }
        } );
        localeCombo = new JComboBox<>( locales );
        localeCombo.setEnabled( false );
        // The renderer replaces the default Locale.toString text, such as en_US, with the display
        // name, matching the sort order.
        localeCombo.setRenderer( new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus ) {
                Component comp = super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
                if( comp instanceof JLabel && value instanceof Locale ) {
                    ((JLabel)comp).setText( ((Locale)value).getDisplayName() );
                }
                return comp;
            }
        } );

        // Keeps the combo enabled exactly while the locale box is checked; load puts both into the
        // same state, and commit ignores the combo when the box is clear.
        reportLocaleBox.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                localeCombo.setEnabled( reportLocaleBox.isSelected() );
            }
        } );

        // Grid layout: each of the first seven check boxes spans two columns in its own row, and
        // rows 8 and 9 pair a control in column 0 with the locale combo or the row buffer field in
        // column 1. Anchor 18 is NORTHWEST, fill 2 is HORIZONTAL and fill 0 is NONE.
        setLayout( new GridBagLayout() );
        add( convertNullToDefaultBox, new GridBagConstraints( 0, 0, 2, 1, 1.0D, 0.0D, 18, 2, new Insets( 10, 10, 0, 10 ), 0,
                0 ) );
        add( suppressIfNoRowsBox, new GridBagConstraints( 0, 1, 2, 1, 1.0D, 0.0D, 18, 2, new Insets( 10, 10, 0, 10 ), 0,
                0 ) );
        add( useDistinctBox, new GridBagConstraints( 0, 2, 2, 1, 1.0D, 0.0D, 18, 2, new Insets( 10, 10, 0, 10 ), 0,
                0 ) );
        add( showSuppressedNodesBox, new GridBagConstraints( 0, 3, 2, 1, 1.0D, 0.0D, 18, 2, new Insets( 10, 10, 0, 10 ), 0,
                0 ) );
        add( hidePageFooterBox, new GridBagConstraints( 0, 4, 2, 1, 1.0D, 0.0D, 18, 2, new Insets( 10, 10, 0, 10 ), 0,
                0 ) );
        add( ignoreFilteringBox, new GridBagConstraints( 0, 5, 2, 1, 1.0D, 0.0D, 18, 2, new Insets( 10, 10, 0, 10 ), 0,
                0 ) );
        add( ignoreSortingBox, new GridBagConstraints( 0, 6, 2, 1, 1.0D, 0.0D, 18, 2, new Insets( 10, 10, 0, 10 ), 0,
                0 ) );
        add( copyDatasourceBox, new GridBagConstraints( 0, 7, 1, 1, 1.0D, 0.0D, 18, 2, new Insets( 10, 10, 0, 10 ), 0, 0 ) );
        add( reportLocaleBox, new GridBagConstraints( 0, 8, 1, 1, 1.0D, 0.0D, 18, 2, new Insets( 10, 10, 0, 10 ), 0, 0 ) );
        add( localeCombo, new GridBagConstraints( 1, 8, 1, 1, 0.0D, 0.0D, 18, 0, new Insets( 10, 10, 0, 10 ), 0, 0 ) );
        add( fastRowSourceLabel, new GridBagConstraints( 0, 9, 1, 1, 1.0D, 0.0D, 18, 2, new Insets( 10, 10, 0, 10 ), 0,
                0 ) );
        // The only component with a vertical weight of 1.0, so this last row takes the extra
        // height and the rows above stay packed at the top.
        add( rowBufferField, new GridBagConstraints( 1, 9, 1, 1, 0.0D, 1.0D, 18, 0, new Insets( 10, 10, 0, 10 ), 0,
                0 ) );
        rowBufferField.setColumns( 6 );
        // Insertions and removals rerun verify while typing; changedUpdate reports attribute
        // changes that do not alter the text, so it does nothing.
        rowBufferField.getDocument().addDocumentListener( new DocumentListener() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void removeUpdate( DocumentEvent e ) {
                requestVerify();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void insertUpdate( DocumentEvent e ) {
                requestVerify();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void changedUpdate( DocumentEvent e ) {
                // nothing
            }
        } );

        // Reruns verify on each toggle because the group check in verify depends on this box.
        ignoreSortingBox.addActionListener( new ActionListener() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void actionPerformed( ActionEvent e ) {
                requestVerify();
            }
        } );
    }

    /**
     * Load data from an engines report properties
     * 
     * @param engine the engine with the report properties
     */
    void load( Engine engine ) {
        try {
            this.engine = engine;
            // Stores the properties object for commit; a ReportException from any getter ends load
            // at that point and is swallowed, leaving the later controls at their previous values.
            reportProperties = engine.getReportProperties();
            convertNullToDefaultBox.setSelected( reportProperties.isConvertNullValuesToDefault() );
            hidePageFooterBox.setSelected( reportProperties.isHidePageFooterInsideReportHeader() );
            suppressIfNoRowsBox.setSelected( reportProperties.isSuppressIfNoRows() );
            useDistinctBox.setSelected( reportProperties.isDistinct() );
            showSuppressedNodesBox.setSelected( reportProperties.isShowSuppressedGroupTreeNodes() );
            rowBufferField.setText( String.valueOf( reportProperties.getRowBufferSize() ) );
            rowBufferField.setEnabled( reportProperties.isValidForRowBuffer() );
            boolean ignoreFiltering = reportProperties.isIgnoreFiltering();
            this.ignoreFilteringBox.setSelected( ignoreFiltering );
            // The ignore filtering and ignore sorting boxes are visible only when the flag is
            // already set, so the user can clear such a flag here but cannot turn it on.
            this.ignoreFilteringBox.setVisible( ignoreFiltering );
            boolean ignoreSorting = reportProperties.isIgnoreSorting();
            this.ignoreSortingBox.setSelected( ignoreSorting );
            this.ignoreSortingBox.setVisible( ignoreSorting );
            Locale reportLocale = reportProperties.getReportLocale();
            // A null report locale means none is set: the box is cleared and the combo is
            // disabled, keeping its current selection.
            reportLocaleBox.setSelected( reportLocale != null );
            localeCombo.setEnabled( reportLocale != null );
            if( reportLocale != null ) {
                localeCombo.setSelectedItem( reportLocale );
            }
            copyDatasourceBox.setSelected( reportProperties.isSaveDatasource() );
        } catch( ReportException e1 ) {
            // ignore
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Message verify( boolean onCommit ) {
        // Row buffer rule, applied only while the field is enabled: empty, blank or non-numeric
        // text is rejected, as are negative values and the values 1 and 2; 0 and values of 3 or
        // more pass. For example 2 fails the range test, 0 and 3 pass, and " 5" passes the blank
        // test but fails parseInt because of the space.
        if( rowBufferField.isEnabled() ) {
            if( rowBufferField.getText() == null || rowBufferField.getText().trim().length() == 0 ) {
                return new Message( 1, Messages.getString( "DocumentProperties.enter_valid_row_buffer" ) );
            }
            try {
                int i = Integer.parseInt( rowBufferField.getText() );
                if( i < 0 || (i > 0 && i < 3) ) {
                    return new Message( 1, Messages.getString( "DocumentProperties.enter_valid_row_buffer" ) );
                }
            } catch( NumberFormatException e ) {
                return new Message( 1, Messages.getString( "DocumentProperties.enter_valid_row_buffer" ) );
            }
        }
        // With ignore sorting checked, any group whose sort value is 3 or 4, or that uses
        // hierarchical grouping, produces a message of a different type from the row buffer
        // errors.
        if( ignoreSortingBox.isSelected() ) {
            try {
                for( int g = 0; g < engine.getGroupCount(); g++ ) {
                    // The loop index starts at zero, while getGroup is called with g + 1, so
                    // groups 1 to getGroupCount are checked.
                    Group group = engine.getGroup( g + 1 );
                    if( group.getSort() == 3 || group.getSort() == 4
                            || group.getHierarchicalGrouping() ) {
                        return new Message( 2, Messages.getString( "DocumentProperties.InvalidIgnoreSorting" ) );
                    }
                }
            } catch( ReportException re ) {
                //ignore
            }
        }
        // Null means no problem was found; a ReportException while reading groups also ends here,
        // as if every group had passed.
        return null;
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
        // Each property is written only when its control differs from the stored value, and each
        // write sets modified; unchanged values leave both the properties and the flag untouched.
        if( reportProperties.isConvertNullValuesToDefault() != convertNullToDefaultBox.isSelected() ) {
            reportProperties.setConvertNullValuesToDefault( convertNullToDefaultBox.isSelected() );
            modified = true;
        }
        if( reportProperties.isDistinct() != useDistinctBox.isSelected() ) {
            reportProperties.setDistinct( useDistinctBox.isSelected() );
            modified = true;
        }
        if( reportProperties.isShowSuppressedGroupTreeNodes() != showSuppressedNodesBox.isSelected() ) {
            reportProperties.setShowSuppressedGroupTreeNodes( showSuppressedNodesBox.isSelected() );
            modified = true;
        }
        if( reportProperties.isIgnoreFiltering() != ignoreFilteringBox.isSelected() ) {
            reportProperties.setIgnoreFiltering( ignoreFilteringBox.isSelected() );
            modified = true;
        }
        if( reportProperties.isIgnoreSorting() != ignoreSortingBox.isSelected() ) {
            reportProperties.setIgnoreSorting( ignoreSortingBox.isSelected() );
            modified = true;
        }
        if( reportProperties.isHidePageFooterInsideReportHeader() != hidePageFooterBox.isSelected() ) {
            reportProperties.setHidePageFooterInsideReportHeader( hidePageFooterBox.isSelected() );
            modified = true;
        }
        if( reportProperties.isSuppressIfNoRows() != suppressIfNoRowsBox.isSelected() ) {
            reportProperties.setSuppressIfNoRows( suppressIfNoRowsBox.isSelected() );
            modified = true;
        }

        // Parsed without a local check, so commit expects text that parses as an int, which verify
        // enforces while the field is enabled.
        int rowBuffer = Integer.parseInt( rowBufferField.getText() );
        if( reportProperties.getRowBufferSize() != rowBuffer ) {
            reportProperties.setRowBufferSize( rowBuffer );
            modified = true;
        }
        // A checked locale box stores the combo's selection; a cleared box removes the locale by
        // setting null, and this counts as a change only if a locale was set.
        if( reportLocaleBox.isSelected() ) {
            if( reportProperties.getReportLocale() != localeCombo.getSelectedItem() ) {
                reportProperties.setReportLocale( (Locale)localeCombo.getSelectedItem() );
                modified = true;
            }
        } else if( reportProperties.getReportLocale() != null ) {
            reportProperties.setReportLocale( null );
            modified = true;
        }

        if( reportProperties.isSaveDatasource() != copyDatasourceBox.isSelected() ) {
            reportProperties.setSaveDatasource( copyDatasourceBox.isSelected() );
            modified = true;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cleanUp() {
        // Releases the engine and its properties once the dialog is done; load must run again
        // before this panel is used.
        engine = null;
        reportProperties = null;
    }

    /**
     * Returns the description of this panel.
     * 
     * @return the description
     */
    public String getDescription() {
        // Localized description looked up under the report properties key.
        return Messages.getString( "ReportProperties.description" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String help() {
        // Help topic key for this page.
        return "Report_Properties";
    }

    /**
     * Returns the icon of this panel.
     * 
     * @return the icon
     */
    public Icon getIcon() {
        // Icon resolved through DesignerIcons from its resource path.
        return DesignerIcons.getIcon( "large/documentproperties_32.png" );
    }

}
