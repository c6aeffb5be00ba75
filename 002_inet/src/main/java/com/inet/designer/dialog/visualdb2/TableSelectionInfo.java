package com.inet.designer.dialog.visualdb2;

import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.client.page.TableSourcePane;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects information about the selected fields of a table element in the wizard tree.
 */
public class TableSelectionInfo implements Serializable
{
    /**
     * The whole table element is enabled by default; see isEnabledFor.
     */
    private boolean enabled;

    private List<ReportField> selectedItems;

    /**
     * The fields that were removed from the table element; see removeFromAll.
     */
    private List<ReportField> removedList;

    /**
     * The fields of the table element, kept when the information is stored with the report.
     */
    private List<ReportField> fields;

    /**
     * Creates a new enabled instance without field selection data.
     */
    public TableSelectionInfo()
    {
        this( true, null );
    }

    /**
     * Creates a new instance with the given information.
     *
     * @param enabled indicates if the whole table element is enabled or disabled
     * @param selectedItems the fields that should be enabled in the table element, or
     *            <code>null</code> to not change the field selection data
     */
    public TableSelectionInfo( boolean enabled, List<ReportField> selectedItems )
    {
        this.enabled = enabled;
        // Stored as given, not copied. removeFromAll changes this list directly, so it must be
        // modifiable.
        this.selectedItems = selectedItems;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
    }

    public boolean hasSelectedItems()
    {
        // An empty list counts the same as null.
        return selectedItems != null && !selectedItems.isEmpty();
    }

    public List<ReportField> getSelectedItems()
    {
        return selectedItems;
    }

    public void setSelectedItems( List<ReportField> selectedItems )
    {
        this.selectedItems = selectedItems;
    }

    public List<ReportField> getRemovedList()
    {
        return removedList;
    }

    public void setRemovedList( List<ReportField> removedList )
    {
        this.removedList = removedList;
    }

    /**
     * Gets if this information has the default state: the table element is enabled and no field is selected.
     *
     * @return <code>true</code> for the default state
     */
    public boolean isDefault()
    {
        return enabled && !hasSelectedItems();
    }

    /**
     * Gets if fields were removed from the table element.
     *
     * @return <code>true</code> if the fields of the table element were changed
     */
    public boolean isChanged()
    {
        return removedList != null && !removedList.isEmpty();
    }

    /**
     * Gets the stored fields of the table element.
     *
     * @return the fields, or <code>null</code> if none were stored
     */
    public List<ReportField> getFields()
    {
        return fields;
    }

    /**
     * Sets the fields of the table element to store with this information.
     *
     * @param fields the fields
     */
    public void setFields( List<ReportField> fields )
    {
        this.fields = fields;
    }

    /*
     * static methods to find selection information attached to a table element
     */

    /**
     * Gets the {@link TableSelectionInfo} attached to the given tree node representing a table
     * element.
     *
     * @param pane a tree node representing a table element
     * @return the tree nodes {@link TableSelectionInfo}, or <code>null</code> if there is none
     */
    public static TableSelectionInfo getInfo( TableSourcePane pane )
    {
        // All static helpers share this client property key. Any other type stored under it makes
        // the cast fail.
        return (TableSelectionInfo) pane.getClientProperty( "KEY_TS_INFO" );
    }

    /**
     * Attaches the given {@link TableSelectionInfo} to the given tree node representing a table
     * element. May be <code>null</code> to remove any existing {@link TableSelectionInfo}
     * attachment.
     *
     * @param pane a tree node representing a table element
     * @param info the {@link TableSelectionInfo} to attach
     */
    public static void setInfo( TableSourcePane pane, TableSelectionInfo info )
    {
        pane.putClientProperty( "KEY_TS_INFO", info );
    }

    /**
     * Gets if the table node with the given {@link TableSelectionInfo} attachment is enabled. These
     * nodes shall normally be enabled, thus we assume that they are unless they are specifially
     * disabled.
     *
     * @param pane a tree node representing a table element
     * @return <code>false</code> if the tree node provides a {@link TableSelectionInfo} that
     *         disables it; <code>true</code> in all other cases
     */
    public static boolean isEnabledFor( TableSourcePane pane )
    {
        TableSelectionInfo info = getInfo( pane );
        // Enabled unless info is attached and says otherwise.
        return info == null || info.isEnabled();
    }

    /**
     * Sets if the table node with the given {@link TableSelectionInfo} attachment is enabled.
     *
     * @param pane a tree node representing a table element
     * @param enabled <code>true</code> if the table node shall be enabled, <code>false</code>
     *            otherwise
     */
    public static void setEnabledFor( TableSourcePane pane, boolean enabled )
    {
        TableSelectionInfo info = getInfo( pane );
        if( info == null )
        {
            if( enabled )
            {
                // Enabled is the default, so a missing info already means enabled.
                return; // no need to create and attach a TableSelectionInfo
            }
            info = new TableSelectionInfo();
        }
        info.setEnabled( enabled );
        setInfo( pane, info );
    }

    /**
     * Sets the fields that shall be considered as selected for a given table tree node.
     *
     * @param selected Fields of the table tree node to be selected, or <code>null</code> to not
     *            change the current field selection data.
     */
    public static void setSelectedFor( TableSourcePane pane, List<ReportField> selected )
    {
        TableSelectionInfo info = getInfo( pane );
        if( info == null )
        {
            // With no info attached, a null or empty selection attaches nothing. With info
            // attached, the given list replaces the stored one, even if it is null or empty.
            if( selected == null || selected.isEmpty() )
            {
                return; // nothing to attach
            }
            info = new TableSelectionInfo();
        }
        info.setSelectedItems( selected );
        setInfo( pane, info );
    }

    /**
     * Tests whether the given field is allowed to be used for building a join list
     * in the wizard.
     *
     * @param pane the tree node representing the table containing he field
     * @param rf the field to check
     * @return <code>false</code> if the field is contained in the field list attached to
     *         the tree node, <code>true</code> otherwise
     */
    public static boolean isAllowedFor( TableSourcePane pane, ReportField rf )
    {
        TableSelectionInfo info = getInfo( pane );
        if( info != null )
        {
            List<ReportField> selected = info.getSelectedItems();
            // Fields listed in the selection are the ones refused. No info or a null list allows
            // every field.
            return selected == null || !selected.contains( rf );
        }
        return true;
    }

    /**
     * Removes a field from the tree nodes representing tables.
     *
     * @param treeNodes the tree nodes representing the tables
     * @param rf the field to be removed
     */
    public static void removeFromAll( List<TableSourcePane> treeNodes, ReportField rf )
    {
        // The field is removed from every pane, not just the one that owns it. List.remove drops
        // only the first equal entry.
        for( TableSourcePane pane : treeNodes )
        {
            List<ReportField> fl = pane.getTableSource().getFields();
            boolean removed = fl != null && fl.remove( rf );
            TableSelectionInfo info = getInfo( pane );
            if( removed && info != null )
            {
                if( info.getRemovedList() == null )
                {
                    info.setRemovedList( new ArrayList<ReportField>() );
                }
                info.getRemovedList().add( rf );
            }
            // Skips null and empty selections, so only a non-empty list is changed.
            if( info != null && info.hasSelectedItems() )
            {
                info.getSelectedItems().remove( rf );
            }
        }
    }
}
