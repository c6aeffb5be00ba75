/*
 * Edits a summary field through stacked sub-panels: a base panel for the common properties, a
 * grouping panel for ordinary summaries, and two field panels that pick the evaluate and reset
 * fields of a running total. The base panel's running-total state decides which of these are
 * shown, and each time that state is reported the visibility is updated and the owning dialog is
 * asked to verify again. setSummaryField loads one field into all panels. validateInput collects
 * problems from the panels and from the engine's own validation and returns the first one.
 * applyToField writes the panel state back into a field.
 */
package com.inet.designer.dialog.summary;

import com.inet.designer.dialog.TreeFieldSource;
import com.inet.designer.i18n.Messages;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.GroupField;
import com.inet.report.SummaryField;
import com.inet.report.Validity;
import com.inet.swing.SwingFunctions;
import com.inet.swing.control.Message;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * The panel for editing a {@link SummaryField}
 */
public class SummaryEditor extends JPanel
{

    /**
     * Holds the name and running-total switch; its running-total state drives the visibility of
     * the other three panels.
     */
    private final SummaryEditPanel baseProps;

    /**
     * Shown only for non-running-total summaries; its selected field supplies the group in
     * applyToField.
     */
    private final GroupingSummaryPanel groupingProps;

    /**
     * Shown only for running totals; picks the field whose change triggers evaluation, or none for
     * every record.
     */
    private final SummaryFieldPanel evalProps;

    /**
     * Shown only for running totals; picks the field whose change resets the total, or none for
     * never.
     */
    private final SummaryFieldPanel resetProps;

    private SummaryDialogPanel owner;

    /**
     * Read at call time by the field filters, so they always exclude the field currently being
     * edited.
     */
    private SummaryField summaryField;

    /**
     * Creates a new editor component.
     * 
     * @param owner The owner dialog
     * @param fieldSource A source for fields. Used to get the available groups and fields in the reports
     */
    public SummaryEditor( SummaryDialogPanel owner, TreeFieldSource fieldSource )
    {
        // The owner must be non-null and set before initComponents, because initComponents ends in
        // updateVisibility, which calls owner.requestVerify().
        this.owner = owner;
        baseProps = new SummaryEditPanel( owner, fieldSource );
        groupingProps = new GroupingSummaryPanel( owner, fieldSource );
        evalProps = new SummaryFieldPanel( owner, fieldSource );
        resetProps = new SummaryFieldPanel( owner, fieldSource );
        // The sub-panels are created first, since initComponents configures and lays them out.
        initComponents();
    }

    private void initComponents()
    {
        baseProps.setName( "SummaryEditor.BaseProps" );
        groupingProps.setName( "SummaryEditor.GroupingProps" );
        evalProps.setName( "SummaryEditor.EvalProps" );
        resetProps.setName( "SummaryEditor.ResetProps" );

        groupingProps.setBorder( SwingFunctions.createSideBorder( 0 ) );
        // Fixed 10-pixel margins left and right; the middle column takes the remaining width.
        double[] cols = { 10, TableLayout.FILL, 10 };
        double[] rows = { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
                TableLayout.FILL };
        double[][] size = new double[][] { cols, rows };
        setLayout( new TableLayout( size ) );
        add( baseProps, "1,0, f,t" );
        add( groupingProps, "1,1, f,t" );
        // Shares cell 1,1 with the grouping panel; updateVisibility shows exactly one of the two,
        // so they never appear together.
        add( evalProps, "1,1, f,t" );
        add( resetProps, "1,2, f,t" );
        evalProps.setHeaderText( Messages.getMessage( "SummaryEditor.Eval" ) );
        evalProps.setNoFieldText( Messages.getMessage( "SummaryEditor.ForEachRecord" ) );
        evalProps.setUserFieldText( Messages.getMessage( "SummaryEditor.ByChangeOf" ) );
        evalProps.setBorder( SwingFunctions.createSideBorder( 0 ) );
        // The filter rejects null, the field already selected in this chooser, and the summary
        // field under edit, so a running total cannot depend on itself.
        evalProps.addFieldFilter( new SummaryFieldFilter()
        {
            @Override
            public boolean accepts( Field field )
            {
                if( field != null && field != evalProps.getSelectedField() )
                {
                    if( field == summaryField )
                    {
                        return false;
                    }
                    return true;
                }
                return false;
            }
        } );

        resetProps.setBorder( SwingFunctions.createSideBorder( 0 ) );
        resetProps.setHeaderText( Messages.getMessage( "SummaryEditor.Reset" ) );
        resetProps.setNoFieldText( Messages.getMessage( "SummaryEditor.Never" ) );
        resetProps.setUserFieldText( Messages.getMessage( "SummaryEditor.ByChangeOf" ) );
        resetProps.addFieldFilter( new SummaryFieldFilter()
        {
            @Override
            public boolean accepts( Field field )
            {
                if( field != null && field != resetProps.getSelectedField() )
                {
                    if( field == summaryField )
                    {
                        return false;
                    }
                    return true;
                }
                return false;
            }
        } );

        // Sets the initial visibility before any field is loaded; the listener below keeps it
        // current afterwards.
        updateVisibility();

        baseProps.addRunningTotalListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                updateVisibility();
            }
        } );
    }

    /**
     * Controls whether the grouping fields are available. This must be used to disable the grouping fields if the
     * expert has no groups defined in the report.
     * 
     * @param available if true, grouping fields are available
     */
    public void setGroupingAvailable( boolean available )
    {
        groupingProps.setEnabled( available );
        // An empty info text clears the notice shown when grouping is unavailable.
        if( available )
        {
            groupingProps.setInfoText( "" );
        }
        else
        {
            groupingProps.setInfoText( Messages.getMessage( "SummaryEditor.NoGroupingWithoutGroups" ) );
        }
    }

    /**
     * Adds a validator.
     * 
     * @param validator validates the name of the summary field
     */
    public void addBaseListener( SummaryEditPanel.SummaryNameValidator validator )
    {
        baseProps.setNameValidator( validator );
    }

    private void updateVisibility()
    {
        // Grouping is the opposite of running total: a running total uses the evaluate and reset
        // panels instead of a group.
        boolean running = baseProps.isRunningTotal();
        groupingProps.setVisible( !running );
        evalProps.setVisible( running );
        resetProps.setVisible( running );
        // Visibility affects which checks validateInput runs, so the dialog is asked to verify
        // again.
        owner.requestVerify();
        revalidate();
        repaint();
    }

    /**
     * Sets the summary field to edit.
     * 
     * @param summaryField the field. Can be null.
     */
    public void setSummaryField( SummaryField summaryField )
    {
        // Stored first, so the field filters already exclude the new field when the choosers are
        // filled below.
        this.summaryField = summaryField;
        baseProps.setSummaryField( summaryField );
        groupingProps.setSummaryField( summaryField );
        // With a null field, both choosers are cleared rather than keeping the previous field's
        // selections.
        if( summaryField != null )
        {
            evalProps.setChooserField( summaryField.getChangeField() );
            resetProps.setChooserField( summaryField.getResetField() );
        }
        else
        {
            evalProps.setChooserField( null );
            resetProps.setChooserField( null );
        }
        // Runs after the base panel has been loaded, so visibility follows the new field's
        // running-total state.
        updateVisibility();
    }

    /**
     * Sets the base text of the base properties panel.
     * 
     * @param text the text
     */
    public void setBaseText( String text )
    {
        baseProps.setSummaryName( text );
    }

    /**
     * Checks the editor content and returns an error message if something is incorrect.
     * 
     * @return first error message found or null if there are no errors
     */
    public VerifyResult validateInput()
    {
        // Problems are collected in priority order; only the first one with non-empty text is
        // returned.
        ArrayList<VerifyResult> result = new ArrayList<VerifyResult>();
        VerifyResult verifyItem = baseProps.verify();
        if( verifyItem != null )
        {
            result.add( verifyItem );
        }
        // Only the panels that are currently shown are checked.
        if( baseProps.isRunningTotal() )
        {
            // Choosing "by change of" without picking a field counts as an error (level 1).
            if( evalProps.isUserFieldSelected() && evalProps.getSelectedField() == null )
            {
                Message message = new Message( 1, Messages.getMessage( "Summary.evaluate_field_required" ) );
                result.add( new VerifyResult( message, null ) );
            }
            if( resetProps.isUserFieldSelected() && resetProps.getSelectedField() == null )
            {
                Message message = new Message( 1, Messages.getMessage( "Summary.reset_field_required" ) );
                result.add( new VerifyResult( message, null ) );
            }
        }
        else
        {
            if( groupingProps.isUserFieldSelected() && groupingProps.getSelectedField() == null )
            {
                Message message = new Message( 1, Messages.getMessage( "Summary.grouping_field_required" ) );
                result.add( new VerifyResult( message, null ) );
            }
        }

        // Stays null when no field is set, which skips the engine check.
        Validity validity = null;
        if( summaryField != null )
        {
            validity = summaryField.validate();
        }
        if( validity != null )
        {
            // DEPENDING_ERROR is reported like ERROR, as level 1; WARNING becomes level 2.
            if( validity.getState() == Validity.States.ERROR || validity.getState() == Validity.States.DEPENDING_ERROR )
            {
                // String.valueOf turns null error data into the text "null", so the message is
                // never empty and is reported.
                Message message = new Message( 1, String.valueOf( validity.getErrorData() ) );
                result.add( new VerifyResult( message, null ) );
            }
            else if( validity.getState() == Validity.States.WARNING )
            {
                Message message = new Message( 2, String.valueOf( validity.getErrorData() ) );
                result.add( new VerifyResult( message, null ) );
            }
        }

        // For example, if the base panel is fine but the evaluate field is missing and the engine
        // warns, the evaluate error is returned because it was added before the warning.
        for( VerifyResult item : result )
        {
            if( item != null && item.getMessage() != null )
            {
                if( item.getMessage().getMessage().length() > 0 )
                {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Writes the current edit panel content into the field.
     * 
     * @param engine The engine which owns the report. Must not be null
     * @param field The field to edit. Must not be null
     */
    public void applyToField( Engine engine, SummaryField field )
    {
        // applyTo may return a different field object, so all further settings go to the returned
        // one.
        field = baseProps.applyTo( engine, field );
        // The running-total flag is read from the field after the base properties are applied,
        // matching the panel currently shown.
        if( !field.getRunningTotal() )
        {
            Field grouping = groupingProps.getSelectedField();
            // Only a GroupField yields a group; any other selection, including null when "no
            // field" is chosen, clears the group.
            if( grouping instanceof GroupField )
            {
                field.setGroup( ( (GroupField)grouping ).getGroup() );
            }
            else
            {
                field.setGroup( null );
            }
        }
        else
        {
            // getSelectedField returns null unless the user-field button is selected, so "for each
            // record" or "never" clears the change or reset field.
            Field evalField = evalProps.getSelectedField();
            Field resetField = resetProps.getSelectedField();
            field.setChangeField( evalField );
            field.setResetField( resetField );
        }
    }

}
