/*
 * Provides the crosstab property page for editing grid lines, with a list of sixteen line
 * positions, style, color and width controls, a show-grid checkbox and a clickable preview.
 * loadSelection takes the first selected element as a CrossTab, keeps its grid line format array
 * and fills the controls from the entry at the selected list index. Each control edit schedules a
 * save of the controls into that entry, then adjustLineFormats, which may copy style and width to
 * a paired line and redraws the preview. Changing the list entry saves the line being left and
 * loads the new one, and commit writes the array and the show-grid flag back to the CrossTab.
 * loadSelection must run before any control or list event, because the format array is null until
 * then.
 */
package com.inet.designer.editor.properties;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerIcons;
import com.inet.designer.editor.DesignElement;
import com.inet.designer.editor.DesignView;
import com.inet.designer.editor.EditorSelection;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.ColorChooser;
import com.inet.designer.swing.GridPreview;
import com.inet.designer.swing.LineStyleBox;
import com.inet.designer.swing.LineWidthBox;
import com.inet.report.CrossTab;
import com.inet.report.CrossTabGridLineFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This is the page for the crosstab grid lines.
 */
public class GridLinesPage extends PropertyEditorPanel {

    /**
     * Position in this array is the index used for gridLineFormats and for the pairs in
     * adjustLineFormats, so reordering the labels changes which format each list row edits.
     */
    private final String[] gridLineLabels = { Messages.getMsg( "crosstab.grid.rowLabelsVertical" ), Messages.getMsg( "crosstab.grid.rowLabelsHorizontal" ), Messages.getMsg( "crosstab.grid.rowLabelsTopBorder" ), Messages.getMsg( "crosstab.grid.rowLabelsBottomBorder" ), Messages.getMsg( "crosstab.grid.rowLabelsLeftBorder" ), Messages.getMsg( "crosstab.grid.rowLabelsRightBorder" ), Messages.getMsg( "crosstab.grid.colLabelsVertical" ), Messages.getMsg( "crosstab.grid.colLabelsHorizontal" ), Messages.getMsg( "crosstab.grid.colLabelsTopBorder" ), Messages.getMsg( "crosstab.grid.colLabelsBottomBorder" ), Messages.getMsg( "crosstab.grid.colLabelsLeftBorder" ), Messages.getMsg( "crosstab.grid.colLabelsRightBorder" ), Messages.getMsg( "crosstab.grid.cellVertical" ), Messages.getMsg( "crosstab.grid.cellHorizontal" ), Messages.getMsg( "crosstab.grid.cellBottom" ), Messages.getMsg( "crosstab.grid.cellRight" ) };
    private ColorChooser colorChooser = new ColorChooser( true );
    private LineWidthBox widthSpinner = new LineWidthBox();
    private LineStyleBox styleCombo = new LineStyleBox();
    private JList lineList = new JList( gridLineLabels );
    /**
     * Its state is only passed to the preview and to control enabling while editing; commit is the
     * one place that writes it to the CrossTab options.
     */
    private JCheckBox showGridCheckBox = new JCheckBox();
    private GridPreview gridPreview = new GridPreview(null);
    /**
     * Null until loadSelection; the same reference is handed to gridPreview, and layoutCells is
     * called after edits so the preview redraws from the edited entries.
     */
    private CrossTabGridLineFormat[] gridLineFormats;

    /**
     * Constuctor.
     */
    public GridLinesPage() {
        super( Messages.getMsg( "crosstab.gridLines" ) ); //$NON-NLS-1$
        initComponents();
        // The inherited requestVerify is requested once, right after the components are built.
        requestInitialVerify();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String help() {
        return "CTP_GridLines"; //$NON-NLS-1$
    }

    /**
     * Create the UI components and layout.
     */
    private void initComponents() {
        this.setLayout( new BorderLayout() );

        // Giving all three editors the same preferred size keeps them aligned in their stacked
        // rows.
        Dimension buttonSize = new Dimension( 82, 24 );
        styleCombo.setPreferredSize( buttonSize );
        widthSpinner.setPreferredSize( buttonSize );
        colorChooser.setPreferredSize( buttonSize );

        JPanel panel = new JPanel( new GridBagLayout() );
        JPanel gridLinesPanel = new JPanel( new GridBagLayout() );
        gridLinesPanel.setBorder( new TitledBorder( Messages.getMsg( "crosstab.formatGridLines" ) ) ); // Format //$NON-NLS-1$
        JPanel panelLines = new JPanel( new GridBagLayout() );
        JPanel panelScrollSpace = new JPanel( new GridBagLayout() );
        JScrollPane scrollPane = new JScrollPane( lineList );
        scrollPane.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        scrollPane.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED );
        scrollPane.setViewportBorder( BorderFactory.createLineBorder( Color.black ) );
        scrollPane.getViewport().setBackground( Color.red );
        scrollPane.setOpaque( true );
        panelScrollSpace.add( scrollPane, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        panelLines.add( panelScrollSpace, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        gridLinesPanel.add( panelLines, new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        JPanel formatPanel = new JPanel( new GridBagLayout() );

        JPanel showGridPanel = new JPanel();
        showGridPanel.add( showGridCheckBox, null );
        // Rows are placed by gridy, not by order of adding: checkbox at 0, style at 1, color at 2
        // and width at 3.
        formatPanel.add( showGridPanel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        JPanel colorPanel=  new JPanel();
        colorPanel.add( new JLabel( Messages.getMsg( "Color_" ) ), null ); //$NON-NLS-1$
        colorPanel.add( colorChooser, null );
        formatPanel.add( colorPanel, new GridBagConstraints( 0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        JPanel stylePanel = new JPanel();
        stylePanel.add( new JLabel( Messages.getMsg( "Style_" ) ), null ); //$NON-NLS-1$
        stylePanel.add( styleCombo, null );
        formatPanel.add( stylePanel, new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        JPanel widthPanel = new JPanel();
        widthPanel.add( new JLabel( Messages.getMsg( "crosstab.width" ) ), null );
        widthPanel.add( widthSpinner, null );
        formatPanel.add( widthPanel, new GridBagConstraints( 0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        showGridCheckBox.setText( Messages.getMsg( "crosstab.grid.showGridLines" ) ); //$NON-NLS-1$
        showGridCheckBox.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                // Toggling only enables or disables the editors and passes the new flag to the
                // preview; the format array itself is not changed here.
                if( showGridCheckBox.isSelected() ) {
                    colorChooser.setEnabled( true );
                    widthSpinner.setEnabled( true );
                    styleCombo.setEnabled( true );
                    lineList.setEnabled( true );

                    gridPreview.setFormats( gridLineFormats, true );
                    gridPreview.layoutCells();
                    gridPreview.setEnabled( true );
                } else {
                    colorChooser.setEnabled( false );
                    widthSpinner.setEnabled( false );
                    styleCombo.setEnabled( false );
                    lineList.setEnabled( false );

                    gridPreview.setFormats( gridLineFormats, false );
                    gridPreview.layoutCells();
                    gridPreview.setEnabled( false );
                }
            }
        } );
        gridLinesPanel.add( formatPanel, new GridBagConstraints( 1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        JPanel previewPanel = new JPanel( new BorderLayout() );
        previewPanel.add( gridPreview, BorderLayout.CENTER );
        // The preview spans both columns of row 0, above the line list in column 0 and the format
        // editors in column 1.
        gridLinesPanel.add( previewPanel, new GridBagConstraints( 0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        panel.add( gridLinesPanel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 9.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        // Add listeners
        this.styleCombo.addPropertyChangeListener( "lineStyle", new PropertyChangeListener() { //$NON-NLS-1$
            // Runs when the style box fires lineStyle; style 0 disables color and width, 1 enables
            // both, 2 to 4 enable color only and disable width, and enabling happens only while
            // show grid is ticked.
            @Override
            public void propertyChange( PropertyChangeEvent evt ) {
                // Only the first selected element is read, and it must be a CrossTab, or the cast
                // throws. The show-grid flag is read from the checkbox, so toggling the checkbox
                // before commit is taken into account by this check.
                CrossTab object = (CrossTab)getSelection().getValues()[0];


                // The new value must be an Integer or the cast throws; a value outside 0 to 4
                // leaves enabling as it was but still schedules the save.
                switch( ((Integer)evt.getNewValue()).intValue() ) {
                case 0:
                    colorChooser.setEnabled( false );
                    widthSpinner.setEnabled( false );
                    break;
                case 1:
                    if( showGridCheckBox.isSelected() ) {
                        colorChooser.setEnabled( true );
                        widthSpinner.setEnabled( true );
                    }
                    break;
                case 2:
                case 3:
                case 4:
                    if( showGridCheckBox.isSelected() )
                        colorChooser.setEnabled( true );
                    widthSpinner.setEnabled( false );
                    break;
                default:
                    break;
                }
                // Deferring the save to a later event means it reads all three controls as they
                // stand after the current event has finished, not partway through an update.
                SwingUtilities.invokeLater( new Runnable() {
                    @Override
                    public void run() {
                        // A value of -1 means no row is selected; saving is skipped because
                        // saveLineFormat indexes the array directly.
                        int selectedIndex = lineList.getSelectedIndex();
                        if( selectedIndex != -1 ) {
                            saveLineFormat( selectedIndex );
                            adjustLineFormats( selectedIndex );
                        }
                    }
                } );
            }
        } );

        // Color changes run the same deferred save and adjust as the style listener.
        this.colorChooser.addChangeListener( new ChangeListener() {
            @Override
            public void stateChanged( ChangeEvent e ) {
                SwingUtilities.invokeLater( new Runnable() {
                    @Override
                    public void run() {
                        int selectedIndex = lineList.getSelectedIndex();
                        if( selectedIndex != -1 ) {
                            saveLineFormat( selectedIndex );
                            adjustLineFormats( selectedIndex );
                        }
                    }
                } );
            }
        } );

        // Width changes run the same deferred save and adjust, so a width chosen here can be
        // overridden by adjustLineFormats.
        this.widthSpinner.addItemListener( new ItemListener() {
            @Override
            public void itemStateChanged( ItemEvent e ) {
                SwingUtilities.invokeLater( new Runnable() {
                    @Override
                    public void run() {
                        int selectedIndex = lineList.getSelectedIndex();
                        if( selectedIndex != -1 ) {
                            saveLineFormat( selectedIndex );
                            adjustLineFormats( selectedIndex );
                        }
                    }
                } );
            }
        } );

        // Set before the selection listener is added, so this initial selection does not try to
        // load from the still-null format array.
        lineList.setSelectedIndex( 0 );
        lineList.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
            // Index last loaded into the controls; it starts at -1, so the first row change saves
            // nothing for row 0.
            private int previousIndex = -1;


            @Override
            public void valueChanged( ListSelectionEvent e ) {
                int selectedIndex = lineList.getSelectedIndex();
                // The preview is told the new index first, even when it is -1 because the
                // selection was just cleared.
                gridPreview.setSelectedIndex( selectedIndex );

                try {
                    if( selectedIndex < 0 ) {
                        // A cleared selection is put back on the previous row, which keeps one row
                        // selected so commit and the control listeners have a valid index.
                        lineList.setSelectedIndex( selectedIndex = previousIndex );
                    } else if( previousIndex != selectedIndex && previousIndex >= 0 ) {
                        // The controls still hold the row being left, so they are written to it
                        // before loadLineFormat overwrites them.
                        saveLineFormat( previousIndex );
                    }

                    loadLineFormat( selectedIndex );
                } finally {
                    // Updated in finally, so the tracked index moves on even if loading throws.
                    previousIndex = selectedIndex;
                }
            }
        } );

        // A click in the preview selects the matching list row, and the list listener above then
        // saves and loads.
        gridPreview.addSelectionListener( new ListSelectionListener() {
            @Override
            public void valueChanged( ListSelectionEvent e ) {
                lineList.setSelectedIndex( gridPreview.getSelectedIndex() );
            }
        } );

        // Single selection keeps getSelectedIndex the one row being edited.
        lineList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        add( panel );
    }


    /**
     * Requests the initial verification of this page.
     */
    private void requestInitialVerify() {
        // Only delegates to the inherited requestVerify.
        requestVerify();
    }


    /**
     * Loads line format.
     *
     * @param index index of list selection
     */
    void loadLineFormat( int index ) {
        // Reverse of saveLineFormat; both assume the array is loaded and index is valid for it.
        colorChooser.setColorValue( gridLineFormats[index].color );
        styleCombo.setSelectedIndex( gridLineFormats[index].style );
        widthSpinner.selectWidth( gridLineFormats[index].width );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void commit() {
        // The visible row is saved first, so edits whose deferred save has not run yet are still
        // included.
        saveLineFormat( lineList.getSelectedIndex() );
        // Only the first selected element is written, and it must be a CrossTab or the cast
        // throws.
        CrossTab object = (CrossTab)getSelection().getValues()[0];
        object.setCrossTabGridLineFormat( gridLineFormats );
        object.getOptions().setShowGrid( showGridCheckBox.isSelected() );
        // If an editor element exists for this crosstab it is re-initialised so the design view
        // picks up the new formats.
        DesignElement designElement = DesignerApp.findEditorFor( object );
        if( designElement != null )
            designElement.init();
    }


    /**
     * Saves line format.
     *
     * @param index index of list selection to save
     */
    void saveLineFormat( int index ) {
        gridLineFormats[index].color = colorChooser.getColorValue();
        gridLineFormats[index].style = styleCombo.getSelectedIndex();
        gridLineFormats[index].width = widthSpinner.getSelectedWidth();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadSelection( EditorSelection selection ) {
        super.loadSelection( selection );
        // Same rule as commit: the first selected element is read and cast to CrossTab.
        CrossTab object = (CrossTab)getSelection().getValues()[0];

        // setSelected fires no action event, so the checkbox listener does not run; enabling is
        // set explicitly below.
        showGridCheckBox.setSelected( object.getOptions().getShowGrid() );

        // The array is kept by reference and edited in place entry by entry until commit hands it
        // back.
        gridLineFormats = object.getCrossTabGridLineFormat();

        gridPreview.setFormats( gridLineFormats, object.getOptions().getShowGrid() );

        // The row index is kept from the previous load, so the same line position is shown when
        // another crosstab is loaded.
        loadLineFormat( lineList.getSelectedIndex() );

        // Controls are enabled or disabled here to match the loaded show-grid flag, so a page
        // reused for another crosstab does not keep the enabled state it had before.
        if( !showGridCheckBox.isSelected() ) {
            colorChooser.setEnabled( false );
            widthSpinner.setEnabled( false );
            styleCombo.setEnabled( false );
            lineList.setEnabled( false );
        } else {
            // Color and width follow the line style, as in the style listener.
            colorChooser.setEnabled( styleCombo.getSelectedIndex() != 0 );
            widthSpinner.setEnabled( styleCombo.getSelectedIndex() == 1 );
            styleCombo.setEnabled( true );
            lineList.setEnabled( true );
        }
    }


    /**
     * Adjust the line formats according to schema, that is, related row/column label borders, and the style/width of cell borders. This is here,
     * so that changing one grid line format adjusts others.
     *
     * @param index the changed grid line index
     */
    void adjustLineFormats( int index ) {
        // Indices are paired symmetrically: 1 with 13, 2 with 9, 3 with 14, 5 with 10, 6 with 12
        // and 11 with 15, e.g. the rowLabelsHorizontal row with the cellHorizontal row; 0, 4, 7
        // and 8 map to themselves.
        int adjacentIndex;
        switch( index ) {
        case 1:
            adjacentIndex = 13;
            break;
        case 2:
            adjacentIndex = 9;
            break;
        case 3:
            adjacentIndex = 14;
            break;
        case 5:
            adjacentIndex = 10;
            break;
        case 6:
            adjacentIndex = 12;
            break;
        case 9:
            adjacentIndex = 2;
            break;
        case 10:
            adjacentIndex = 5;
            break;
        case 11:
            adjacentIndex = 15;
            break;
        case 12:
            adjacentIndex = 6;
            break;
        case 13:
            adjacentIndex = 1;
            break;
        case 14:
            adjacentIndex = 3;
            break;
        case 15:
            adjacentIndex = 11;
            break;
        default:
            adjacentIndex = index;
        }
        // Width is in the units that DesignView.unitsToPixels converts, the same units stored in
        // each format.
        int DEFAULT_LINE_WIDTH = 20;
        // With style 0 only the width spinner is reset to the default; the paired line keeps its
        // style and width.
        if( gridLineFormats[index].style == 0 ) {
            widthSpinner.selectWidth( DEFAULT_LINE_WIDTH );
            gridPreview.layoutCells();
            return;
        }
        if( adjacentIndex == index ) {
            // Style 0 has already returned, so this resets the spinner for any style other than 1
            // on an unpaired line.
            if( gridLineFormats[index].style != 0 && gridLineFormats[index].style != 1 ) {
                widthSpinner.selectWidth( DEFAULT_LINE_WIDTH );
            }
        } else {
            // Example: index 2 set to style 2 while index 9 has style 1 makes index 9 style 2;
            // index 2 set to style 3 while index 9 has style 2 makes index 9 style 3.
            if( gridLineFormats[index].style == 2 && gridLineFormats[adjacentIndex].style != 0 ) {
                gridLineFormats[adjacentIndex].style = 2;
            } else if( gridLineFormats[index].style != 2 && gridLineFormats[index].style != 0 && gridLineFormats[adjacentIndex].style == 2 ) {
                gridLineFormats[adjacentIndex].style = gridLineFormats[index].style;
            }
            // Any style other than 1 forces both paired widths and the spinner to 20, e.g. index 6
            // with style 3 sets index 12 to width 20 too.
            if( gridLineFormats[index].style != 1 ) {
                CrossTabGridLineFormat otherFormat = gridLineFormats[adjacentIndex];
                otherFormat.width = DEFAULT_LINE_WIDTH;
                gridLineFormats[index].width = DEFAULT_LINE_WIDTH;
                widthSpinner.selectWidth( DEFAULT_LINE_WIDTH );
            } else {
                if( gridLineFormats[index].style == 1 && gridLineFormats[adjacentIndex].style == 1 ) {
                    // Both lines are style 1, so the paired line takes this width, e.g. index 1 at
                    // width 40 gives index 13 width 40.
                    gridLineFormats[adjacentIndex].width = gridLineFormats[index].width;
                } else if( gridLineFormats[index].style == 1 && gridLineFormats[adjacentIndex].style != 0 && DesignView.unitsToPixels( gridLineFormats[index].width ) > 1 ) {
                    gridLineFormats[adjacentIndex].style = 1;
                    gridLineFormats[adjacentIndex].width = gridLineFormats[index].width;
                } else if( gridLineFormats[index].style == 1 && gridLineFormats[adjacentIndex].style != 0 && gridLineFormats[index].width < DEFAULT_LINE_WIDTH ) {
                    widthSpinner.selectWidth( DEFAULT_LINE_WIDTH );
                }
            }
        }
        // The preview is laid out again so it shows both the changed line and any paired line
        // changed above.
        gridPreview.layoutCells();
    }

    /**
     * Text for this page comes from the DPropertiesCrosstabGridLines.description message key.
     */
    public String getDescription() {
        return Messages.getMsg("DPropertiesCrosstabGridLines.description");
    }

    /**
     * Icon for this page, loaded from the designer icon set by path.
     */
    public Icon getIcon() {
        return DesignerIcons.getIcon( "large/crosstab_grid_32.gif" );
    }
}
