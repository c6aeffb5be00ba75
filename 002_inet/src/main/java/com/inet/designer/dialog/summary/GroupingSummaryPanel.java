package com.inet.designer.dialog.summary;

import com.inet.designer.dialog.TreeFieldSource;
import com.inet.designer.i18n.Messages;
import com.inet.report.Group;
import com.inet.report.SummaryField;

/**
 * A panel with a dropdown for the grouping of a summary field.
 *
 */
public class GroupingSummaryPanel extends SummaryFieldPanel
{

    /**
     * Create a new instance of this panel.
     * 
     * @param owner the dialog panel that owns this section panel
     * @param fieldSource the source for fields that will be used in the edit
     *            panels of this provider
     */
    public GroupingSummaryPanel( SummaryDialogPanel owner, TreeFieldSource fieldSource )
    {
        super( owner, fieldSource );
        initComponents();
    }

    /**
     * Initialize the different labels for the subpanels.
     */
    private void initComponents()
    {
        setHeaderText( Messages.getMessage( "SummaryEditor.Grouping" ) );
        setNoFieldText( Messages.getMessage( "SummaryEditor.NoGrouping" ) );
        setUserFieldText( Messages.getMessage( "SummaryEditor.GroupingBy" ) );
        // Mask 32 is bit 0x20, which FieldTypeFilter maps to field type 12 only.
        addFieldFilter( new FieldTypeFilter( 32 ) );
        setChooserText( Messages.getMessage( "SummaryEditor.DropGroupFieldHere" ) );
    }

    /**
     * Shows the group name field of the given summary field.
     *
     * @param summaryField the summary field, or null to clear the selection
     */
    public void setSummaryField( SummaryField summaryField )
    {
        // A field without a group leaves the current chooser selection as it is. Only a null field
        // clears it.
        if( summaryField != null )
        {
            Group group = summaryField.getGroup();
            if( group != null )
            {
                setChooserField( group.getGroupNameField() );
            }
        }
        else
        {
            setChooserField( null );
        }
    }

}
