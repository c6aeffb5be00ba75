package com.inet.designer.chart;

/**
 * Use to set the options in the combo box under chart tab. If <code>objectKeyed</code> is
 * <code>true</code> then <code>value</code> will be evaluated otherwise
 * <code>key</code> will be used.
 */
public class ChartOption
{
    /** The key of the option. */
    private int key;
    /** The object field. */
    private Object value;
    /** The label of the item. */
    private String label;
    /** Indicates whether the option is keyed with 'key' or 'object'. */
    private boolean objectKeyed;

    /** Used to specify custom text */
    private ChartOptionLabeler labeler;

    /**
     * Constructor.
     * 
     * @param key The key for the option.
     * @param labeler the labeler to specify display text
     */
    ChartOption( int key, ChartOptionLabeler labeler )
    {
        this.key = key;
        this.labeler = labeler;
        this.objectKeyed = false;
    }

    /**
     * Constructor.
     * 
     * @param key The key for the option.
     * @param label The label of the option.
     */
    public ChartOption( int key, String label )
    {
        this.key = key;
        this.label = label;
        this.objectKeyed = false;
    }

    /**
     * Constructor.
     * 
     * @param object The object of the option.
     * @param label The label of the option.
     */
    public ChartOption( Object object, String label )
    {
        this.value = object;
        this.label = label;
        this.objectKeyed = true;
    }

    /**
     * Gets the key of the option.
     * 
     * @return The key of the option.
     */
    public int getKey()
    {
        return key;
    }

    /**
     * Gets the object of the option.
     * 
     * @return The object of the option.
     */
    public Object getValue()
    {
        return value;
    }

    /**
     * Checks whether this option is keyed by above 'key' or 'object'. If <code>value</code>
     * is set <code>true</code> is returned otherwise <code>false</code>.
     * 
     * @return true if <code>value</code> is set.
     */
    public boolean isObjectKeyed()
    {
        return objectKeyed;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // A labeler takes precedence over a fixed label, so the text can follow chart state.
        if( labeler != null )
        {
            return labeler.getLabel( this );
        }
        // A missing label shows as an empty string.
        return label != null ? label : "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object obj )
    {
        // Only options of the same keying kind can be equal; the label is ignored.
        boolean equ = obj instanceof ChartOption && isObjectKeyed() == ( (ChartOption)obj ).isObjectKeyed();
        if( equ )
        {
            if( isObjectKeyed() )
            {
                Object object1 = getValue();
                Object object2 = ( (ChartOption)obj ).getValue();
                if( object1 != null && object2 != null )
                {
                    equ = object1.equals( object2 );
                }
                else
                {
                    // Two null values are equal; a null and a non-null value are not.
                    equ = object1 == object2;
                }
            }
            else
            {
                equ = this.key == ( (ChartOption)obj ).key;
            }
        }
        return equ;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        Object value = getValue();
        return isObjectKeyed() ? ( value == null ? 0 : value.hashCode() ) : key;
    }
}
