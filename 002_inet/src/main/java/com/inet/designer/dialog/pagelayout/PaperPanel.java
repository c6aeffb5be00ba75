package com.inet.designer.dialog.pagelayout;

import com.inet.designer.LabelFormat;
import com.inet.designer.dialog.pagelayout.PageLayoutDialog.ChangeReason;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.NumericUnitField;
import com.inet.designer.util.MeasureUnit;
import com.inet.report.i18n.PageFormat;
import com.inet.viewer.RealtimeValidationPopup;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Panel to choose a paper size. Size depends on layout mode (standard, labels) and selected label type in most cases.
 */
public class PaperPanel extends TitledPanel implements PageLayoutPanel
{
    /**
     * The paper combo holds group header rows as well as PageFormat items.
     */
    private HeaderComboBox paperCombo;

    private MeasureSpinner paperWidthField;

    private MeasureSpinner paperHeightField;

    private JLabel widthLabel;

    private JLabel heightLabel;

    /**
     * Set while refresh selects the model's format itself, so the item listener does not
     * call controller.refresh for a change that came from the model.
     */
    private boolean updatingCombo;

    private PageLayoutDialog controller;

    /**
     * Creates a new panel with the given settings.
     * 
     * @param controller the PageLayoutDialog
     * @param model the model to access the values
     */
    public PaperPanel( PageLayoutDialog controller, PageLayoutModel model )
    {
        super( Messages.getMessage( "PageLayoutDialog.Label_Paper" ) );
        this.controller = controller;

        paperCombo = new HeaderComboBox();
        paperCombo.setName( "pagelayout_combo_paper" );
        // Filled before the initial setSelectedItem below, because the format can only be selected
        // once it is an item.
        populatePaperCombo();

        paperWidthField = new MeasureSpinner( 5, NumericUnitField.Placement.HORIZONTAL, true, controller );
        paperHeightField = new MeasureSpinner( 5, NumericUnitField.Placement.VERTICAL, true, controller );

        paperWidthField.setName( "pagelayout_input_paper_width" );
        paperHeightField.setName( "pagelayout_input_paper_height" );

        // layout the panel
        TableLayout layout = new TableLayout( new double[][] { { TableLayout.PREFERRED, TableLayout.FILL },
                { 0.33, 0.33, 0.33 } } );

        setLayout( layout );
        add( paperCombo, "0,0,1,0,f,c" );
        add( paperWidthField, "1,1,f,c" );
        add( paperHeightField, "1,2,f,c" );
        widthLabel = new JLabel( Messages.getColonLabel( "Width" ) );
        add( widthLabel, "0,1" );
        heightLabel = new JLabel( Messages.getColonLabel( "Height" ) );
        add( heightLabel, "0,2" );
        layout.setVGap( 10 );
        layout.setHGap( 10 );

        // The item listener is added only after this selection, so selecting the initial format
        // never triggers a refresh.
        paperCombo.setSelectedItem( model.getPaperFormat() );
        if( model.getPaperFormat().getUnit() != null )
        {
            setUnit( model.getPaperFormat().getUnit() );
        }
        paperCombo.addItemListener( new ItemListener()
        {
            @Override
            public void itemStateChanged( ItemEvent e )
            {
                if( e.getStateChange() == ItemEvent.SELECTED )
                {
                    if( !updatingCombo )
                    {
                        controller.refresh( ChangeReason.PAPER );
                    }
                }
            }
        } );

        new SpinnerBinder( paperHeightField );
        new SpinnerBinder( paperWidthField );

        paperHeightField.getTextField().setBackground( RealtimeValidationPopup.POPUP_BGCOLOR_NORMAL );
        paperWidthField.getTextField().setBackground( RealtimeValidationPopup.POPUP_BGCOLOR_NORMAL );
        // Runs with PAPER so the enabled state, the twips values and, for formats other than id
        // 256, the unit are taken from the model.
        refresh( model, ChangeReason.PAPER );
    }

    private void populatePaperCombo()
    {
        // Sorting works on a copy: Arrays.asList is backed by f, so sorting the list reorders f
        // and leaves PageFormat.FORMATS untouched.
        PageFormat[] f = new PageFormat[PageFormat.FORMATS.length];
        System.arraycopy( PageFormat.FORMATS, 0, f, 0, f.length );
        List<PageFormat> formats = Arrays.asList( f );
        // Order is group number first, then sort order, then name, which keeps each group's
        // formats together.
        Collections.sort( formats, new Comparator()
        {
            public int compareFormats( PageFormat f1, PageFormat f2 )
            {
                if( f1.getGroupNumber() == f2.getGroupNumber() )
                {
                    if( f1.getSortOrder() == f2.getSortOrder() )
                    {
                        return f1.getName().compareTo( f2.getName() );
                    }
                    else
                    {
                        return f1.getSortOrder() - f2.getSortOrder();
                    }
                }
                else
                {
                    return f1.getGroupNumber() - f2.getGroupNumber();
                }
            }

            @Override
            public int compare( Object o1, Object o2 )
            {
                return compareFormats( (PageFormat)o1, (PageFormat)o2 );
            }
        } );
        // Starts at -1 so the first format gets a header unless its group number is -1. Because
        // the list is sorted by group, each group gets exactly one header.
        int lastGroupNumber = -1;
        for( PageFormat pageFormat : formats )
        { //fill the combo-box
            if( pageFormat.getGroupNumber() != lastGroupNumber )
            {
                lastGroupNumber = pageFormat.getGroupNumber();
                paperCombo.addHeader( pageFormat.getGroupName() );
            }
            paperCombo.addItem( pageFormat );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh( PageLayoutModel model, ChangeReason reason )
    {
        // Paper is editable only when the model is unlocked and either the layout is not LABEL or
        // the label format is USER_DEFINED; otherwise syncLabelPaper takes the paper from the
        // label format.
        boolean enabled = !model.isReadOnly()
                && (model.getLayoutType() != LayoutType.LABEL || model.getLabelFormat() == LabelFormat.USER_DEFINED);
        setEnabled( enabled );
        paperCombo.setEnabled( enabled );

        // update the paper combo
        PageFormat format = model.getPaperFormat();
        // Only a different selection is pushed to the combo, so an unchanged format fires no item
        // event.
        if( !format.equals( paperCombo.getSelectedItem() ) )
        {
            updatingCombo = true;
            paperCombo.setSelectedItem( format );
            updatingCombo = false;
        }

        // update the height/width fields, editable only for the user defined format
        boolean enableWidth = format.getId() == 256;
        // Width, height and their labels are editable only for the format with id 256.
        paperHeightField.setEnabled( enabled && enableWidth );
        paperWidthField.setEnabled( enabled && enableWidth );
        heightLabel.setEnabled( enabled && enableWidth );
        widthLabel.setEnabled( enabled && enableWidth );

        // reformat the field when the orientation changes
        if( reason == ChangeReason.ORIENTATION || (reason != ChangeReason.FIELDVALUE && !PanelUtils
                .hasValue( paperHeightField, model.getPaperHeight() )) )
        {
            // Rewritten on every orientation change, or when the field disagrees with the model. A
            // FIELDVALUE change without an orientation change never rewrites the field, so a value
            // being edited is left as typed.
            paperHeightField.setTwips( model.getPaperHeight() );
        }
        if( reason == ChangeReason.ORIENTATION || (reason != ChangeReason.FIELDVALUE && !PanelUtils
                .hasValue( paperWidthField, model.getPaperWidth() )) )
        {
            paperWidthField.setTwips( model.getPaperWidth() );
        }
        // The unit follows the chosen format only on a PAPER change and never for id 256, so a
        // custom size keeps the unit the user chose.
        if( reason == ChangeReason.PAPER && model.getPaperFormat().getId() != 256 )
        {
            setUnit( model.getPaperFormat().getUnit() );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void applyValues( PageLayoutModel model, ChangeReason reason )
    {
        // Width and height are stored only for id 256. Other formats get their sizes from
        // applyDefaults.
        model.setPaperFormat( (PageFormat)paperCombo.getSelectedItem() );
        if( model.getPaperFormat().getId() == 256 )
        {
            model.setPaperHeight( paperHeightField.parseTwips() );
            model.setPaperWidth( paperWidthField.parseTwips() );
        }
    }

    /**
     * Updates the input fields for paper height/width to match the current paper selection.
     * 
     * @param pageFormat the unit to set.
     */
    public void setUnit( PageFormat.Unit pageFormat )
    {
        MeasureUnit unit = MeasureUnit.fromPageUnit( pageFormat );
        paperHeightField.setUnit( unit );
        paperWidthField.setUnit( unit );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void applyDefaults( PageLayoutModel model, ChangeReason reason )
    {
        // Runs first so the format read below is already the one taken from the label format.
        syncLabelPaper( model );

        // set the paper height/width according to the orientation
        PageFormat format = model.getPaperFormat();
        int orientation = model.getOrientation();
        boolean isUserDefined = format.getId() == 256;
        if( !isUserDefined )
        {
            if( model.getLayoutType() == LayoutType.LABEL && model.getLabelFormat() != LabelFormat.USER_DEFINED )
            {
                model.setOrientation( model.getLabelFormat().getSortIndex() );
                // Orientation is read again after setOrientation, so the swap below uses the model's
                // value after that call.
                orientation = model.getOrientation();
            }
            // Orientation 2 stores the format swapped. Example: a format 11906 wide and 16838 high
            // becomes 16838 wide and 11906 high.
            if( orientation == 2 )
            {
                // swap the width and height of the format
                model.setPaperWidth( format.getHeight() );
                model.setPaperHeight( format.getWidth() );
            }
            else
            {
                model.setPaperWidth( format.getWidth() );
                model.setPaperHeight( format.getHeight() );
            }
        }
        else
        {
            // A custom size is swapped only on an orientation change; any other change keeps the
            // width and height as entered.
            if( reason == ChangeReason.ORIENTATION )
            {
                // swap the paper height/width
                int oldHeight = model.getPaperHeight();
                model.setPaperHeight( model.getPaperWidth() );
                model.setPaperWidth( oldHeight );
            }
        }
    }

    /**
     * In labels layout mode the paper size depends on the label format. Whe the label format changes the paper must be
     * set to the default value of the label format. If the label format is USER_DEFINED we do not change the paper.
     * 
     * @param model the current model.
     */
    private void syncLabelPaper( PageLayoutModel model )
    {
        // No paper change for a null or USER_DEFINED label format.
        if( model.getLayoutType() == LayoutType.LABEL && model.getLabelFormat() != null
                && model.getLabelFormat() != LabelFormat.USER_DEFINED )
        {
            //check also for USER_DEFINED, label-format like Zweckform - special format might "fail" here
            if( model.getPaperFormat() != model.getLabelFormat().getPageFormat() )
            {
                // Identity comparison: only a different format instance replaces the paper and
                // schedules the refresh.
                model.setPaperFormat( model.getLabelFormat().getPageFormat() );

                // Call in thread, that the "plausibility check" runs in the dialog-thread.
                // This is important for the margins - they could not fit the new paper-size otherwise
                SwingUtilities.invokeLater( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        controller.refresh( ChangeReason.PAPER );
                    }
                } );

            }
        }
    }

}
