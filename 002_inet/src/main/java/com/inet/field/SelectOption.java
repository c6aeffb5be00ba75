package com.inet.field;

import com.inet.annotations.JsonData;
import com.inet.config.structure.model.LocalizedKey;

/**
 * Gets the data wrapped up for client transportation.
 */
@JsonData
public class SelectOption
{
    private String value;

    private String label;

    private String iconKey;

    private int level;

    private boolean disabled;

    private boolean header;

    /**
     * Instances are created reflectively during JSON deserialization, which needs a no-argument
     * constructor.
     */
    protected SelectOption()
    {
        // for json
    }

    /**
     * Create a instance of {@link SelectOption}.
     *
     * @param value of the selectoption, usual a id or key, this is transferred to backend, or null if it's a header
     * @param label human readable string representation
     * @param iconKey short icon code, optional
     * @param level the level of this item
     * @param header true if the item is a header in a grouping
     * @param disabled true if the item may not be selected
     */
    public SelectOption( String value, String label, String iconKey, int level, boolean header, boolean disabled )
    {
        this.value = value;
        this.label = label;
        this.iconKey = iconKey;
        this.level = level;
        this.header = header;
        this.disabled = disabled;
    }

    /**
     * Create a instance of {@link SelectOption}.
     *
     * @param value of the selectoption
     * @param label human readable string representation
     * @param iconKey short icon code, optional
     * @param level the level of this item
     */
    public SelectOption( String value, String label, String iconKey, int level )
    {
        // The shorter constructors leave header and disabled false, level 0 and iconKey null where
        // they are not set.
        this.value = value;
        this.label = label;
        this.iconKey = iconKey;
        this.level = level;
    }

    /**
     * Create a instance of {@link SelectOption}.
     *
     * @param value transferred to backend
     * @param label shown in editor
     * @param iconKey short icon code, optional
     */
    public SelectOption( String value, String label, String iconKey )
    {
        this.value = value;
        this.label = label;
        this.iconKey = iconKey;
    }

    /**
     * Create a instance of {@link SelectOption}.
     *
     * @param value of the selectoption, usual a id or key
     * @param label readable string representation
     */
    public SelectOption( String value, String label )
    {
        this.value = value;
        this.label = label;
    }

    /**
     * The label of the selection.
     *
     * @return the label
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * The value of the selection.
     *
     * @return the value
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Short icon code
     *
     * @return iconKey or null
     */
    public String getIcon()
    {
        return iconKey;
    }

    /**
     * Set short icon code
     *
     * @param iconKey to set
     */
    public void setIconKey( String iconKey )
    {
        this.iconKey = iconKey;
    }

    /**
     * The level of this item
     *
     * @return level
     */
    public int getLevel()
    {
        return level;
    }

    /**
     * True if the item may not be selected
     *
     * @return disabled
     */
    public boolean isDisabled()
    {
        return disabled;
    }

    /**
     * True if the item is a header in a grouping
     *
     * @return header
     */
    public boolean isHeader()
    {
        return header;
    }

    /**
     * Get as localized key
     *
     * @return {@link LocalizedKey}
     */
    public LocalizedKey asLocalizedKey()
    {
        // Maps value to the key and label to the display text.
        return new LocalizedKey( value, label );
    }
}
