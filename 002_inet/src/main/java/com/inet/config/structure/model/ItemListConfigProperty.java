package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

import javax.annotation.Nonnull;

/**
 * Property to configure a list of items.
 */
@JsonData
public class ItemListConfigProperty extends ConfigProperty
{

    private ConfigRowAction[] rowActions;

    private String configActionsLabel;

    private ConfigCondition deleteDisabledCondition;

    /**
     * The three flags default to false and can only be switched on by their setters.
     */
    private boolean reloadAfterRowDeletion = false;

    private boolean manuallySortable = false;

    private boolean duplicatePossible = false;

    /**
     * Creates a new ItemListConfigProperty of the specified type with specified label.
     * @param sortId id for sorting
     * @param id id of the property
     * @param type type of the property
     * @param label label of the property
     * @param hint tooltip of the property
     * @param value value of the property
     * @param actionsLabel label of the row actions
     * @param rowActions actions for the rows
     */
    public ItemListConfigProperty( int sortId,
                                   @Nonnull String id,
                                   @Nonnull String type,
                                   String label,
                                   String hint,
                                   Object value,
                                   String actionsLabel,
                                   ConfigRowAction... rowActions )
    {
        // The hint is passed as the tooltip and no placeholder is set.
        super( sortId, id, type, label, value, hint, null );
        this.configActionsLabel = actionsLabel;
        // The varargs array is kept as passed, so a call without row actions stores an empty
        // array, not null.
        this.rowActions = rowActions;
    }

    /**
     * Creates a new ItemListConfigProperty of the specified type without a label.
     * @param sortId id for sorting
     * @param id id of the property
     * @param type type of the property
     * @param actionsLabel label of the row actions
     * @param value value of the property
     * @param rowActions actions for the rows
     */
    public ItemListConfigProperty( int sortId,
                                   @Nonnull String id,
                                   @Nonnull String type,
                                   Object value,
                                   String actionsLabel,
                                   ConfigRowAction... rowActions )
    {

        // No label and no hint; the properties appear without label text or tooltip.
        this( sortId, id, type, null, null, value, actionsLabel, rowActions );
    }

    /**
     * @return the rowActions
     */
    public ConfigRowAction[] getRowActions()
    {
        return rowActions;
    }

    /**
     * @return the actionsLabel
     */
    public String getConfigActionsLabel()
    {
        return configActionsLabel;
    }

    /**
     * @param deleteDisabledCondition the deleteDisabledCondition to set
     */
    public void setDeleteDisabledCondition( ConfigCondition deleteDisabledCondition )
    {
        this.deleteDisabledCondition = deleteDisabledCondition;
    }

    /**
     * @param reloadAfterRowDeletion the reloadAfterRowDeletion to set
     */
    public void setReloadAfterRowDeletion( boolean reloadAfterRowDeletion )
    {
        this.reloadAfterRowDeletion = reloadAfterRowDeletion;
    }

    /**
     * The set method, only used by the inheriting class but not available to modify directly.
     * @param rowActions the rowActions
     */
    protected void setRowActions( ConfigRowAction[] rowActions )
    {
        this.rowActions = rowActions;
    }

    /**
     * @param manuallySortable true if manually sorting should be activated
     */
    public void setManuallySortable( boolean manuallySortable )
    {
        this.manuallySortable = manuallySortable;

    }

    /**
     * @param duplicatePossible true if duplicating entries should be activated.
     */
    public void setDuplicatePossible( boolean duplicatePossible )
    {
        this.duplicatePossible = duplicatePossible;
    }
}
