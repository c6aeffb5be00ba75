package com.inet.designer.dialog.prompt;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerMessages;
import com.inet.designer.HelpControl;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.i18n.Messages;
import com.inet.report.Fields;
import com.inet.report.PromptField;
import com.inet.report.ReportException;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.ControlPanel;
import com.inet.swing.control.Message;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

/**
 * Dialog for a prompt field: the general options with the default values on one tab, the advanced options on the
 * other. The entries are collected in a {@link PromptFieldModel} and written to the prompt field on OK.
 */
public class PromptDialog extends ControlPanel
{
    private static final String title = Messages.getMsg( "Parameter_Field" );

    private final PromptFieldModel model;

    private final PromptEditor promptEditor;

    private final AdvancedOptionsPanel advancedPanel;

    private boolean committed;

    /**
     * Creates the panels for the prompt field.
     * @param editor the editor of the report
     * @param field the edited prompt field
     */
    private PromptDialog( ReportEditor editor, PromptField field )
    {
        super( title );
        model = new PromptFieldModel( editor, editor.createReference( field ) );
        promptEditor = new PromptEditor( editor.createReference( editor.getSelectedEngine() ), model );
        advancedPanel = new AdvancedOptionsPanel( model );

        ActionListener listener = new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                String command = e.getActionCommand();
                if( "DiscreteValue".equals( command ) || "RangeValue".equals( command ) )
                {
                    // discrete or range decides whether new default values are ranges
                    promptEditor.savePrompt( model );
                    model.setDiscreteOrRangeType( advancedPanel.getRangeMode() );
                    promptEditor.reload();
                }
                else if( "Static".equals( command ) || "DynamicField".equals( command ) )
                {
                    // the advanced options depend on the kind of default values
                    try
                    {
                        advancedPanel.applyToPrompt( model );
                    }
                    catch( Exception ex )
                    {
                        // the limits are checked again on OK
                    }
                    // This runs after applyToPrompt, so the default values are written to the
                    // model as the last step before the advanced panel is refreshed.
                    promptEditor.savePrompt( model );
                    advancedPanel.refresh();
                }
            }
        };
        promptEditor.setActionListener( listener );
        advancedPanel.setActionListener( listener );
        promptEditor.loadPrompt( model );
        advancedPanel.setPrompt( model );

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab( promptEditor.getName(), promptEditor );
        tabs.addTab( advancedPanel.getName(), advancedPanel );
        setLayout( new BorderLayout() );
        add( tabs, BorderLayout.CENTER );
    }

    /**
     * Shows the dialog for a prompt field and writes the entries to the field on OK. Without a field, a new string
     * prompt field without a name is added to the report for the dialog and removed again unless OK is chosen.
     * @param editor the editor of the report
     * @param field the prompt field to edit, or null for a new one
     */
    public static void show( ReportEditor editor, PromptField field )
    {
        Fields fields;
        try
        {
            fields = editor.getSelectedEngine().getFields();
        }
        catch( ReportException ex )
        {
            DesignerMessages.showError( ex );
            return;
        }
        // A new field must exist in the report before the dialog can reference it. It has an empty
        // name, which validateName has to reject on OK.
        PromptField added = field == null ? fields.addPromptField( "", "", 11 ) : null;
        if( added != null )
        {
            field = added;
        }
        PromptDialog panel = new PromptDialog( editor, field );
        JDialog dialog = ControlDialog.create( new HelpControl( panel, title ), editor.getComponent(), title );
        Rectangle bounds = DesignerApp.getBounds( PromptDialog.class );
        if( bounds != null )
        {
            dialog.setBounds( bounds );
        }
        // Focus is requested before setVisible, because a modal dialog blocks here until it is
        // closed.
        panel.promptEditor.focusNameField();
        dialog.setVisible( true );
        // The bounds are stored after the dialog closes, whether it was confirmed or cancelled.
        DesignerApp.setBounds( PromptDialog.class, dialog.getBounds() );
        // committed is set only by commit, so cancelling or closing the dialog removes the
        // temporary field again.
        if( added != null && !panel.committed )
        {
            fields.removeField( added );
        }
    }

    /**
     * {@inheritDoc} On commit the name must be set and the limits of the advanced options must be valid.
     */
    @Override
    public Message verify( boolean onCommit )
    {
        Message message = promptEditor.validateName( onCommit );
        // While editing, only the name is checked. The limits are applied to the model only on
        // commit.
        if( message != null || !onCommit )
        {
            return message;
        }
        try
        {
            advancedPanel.applyToPrompt( model );
        }
        catch( Exception ex )
        {
            // The exception text from applyToPrompt is shown as the dialog message and keeps the
            // dialog open.
            return new Message( 1, ex.getMessage() );
        }
        return null;
    }

    /**
     * {@inheritDoc} Writes the entries to the prompt field.
     */
    @Override
    public void commit()
    {
        // The flag is set before apply, so the new field stays in the report even if apply fails
        // and shows an error.
        committed = true;
        promptEditor.savePrompt( model );
        try
        {
            model.apply();
        }
        catch( ReportException ex )
        {
            DesignerMessages.showError( ex );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String help()
    {
        return "PromptFields";
    }
}
