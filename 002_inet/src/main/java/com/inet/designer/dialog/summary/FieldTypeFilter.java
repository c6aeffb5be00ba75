package com.inet.designer.dialog.summary;

import com.inet.report.Field;

/**
 * This filter allows displaying only certain field types.
 *
 */
public class FieldTypeFilter implements SummaryFieldFilter
{

    /**
     * Bit mask of accepted field types; bit meanings are given by the switch in accepts.
     */
    private final int typeFlags;

    /**
     * This filter allows displaying only certain field types.
     * 
     * @param typeFlags the types to display
     */
    public FieldTypeFilter( int typeFlags )
    {
        this.typeFlags = typeFlags;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean accepts( Field field )
    {
        // A null field is never accepted.
        if( field == null )
        {
            return false;
        }
        // each field type is accepted if its flag bit is set
        switch( field.getType() )
        {
            // Each type code maps to one bit. For example, a mask of 32 (0x20) accepts only type
            // 12, and 0x41 accepts types 10 and 14.
            case 10:
                return ( typeFlags & 0x40 ) == 0x40;
            case 11:
                return ( typeFlags & 0x10 ) == 0x10;
            case 12:
                return ( typeFlags & 0x20 ) == 0x20;
            case 13:
                return ( typeFlags & 2 ) == 2;
            case 14:
                return ( typeFlags & 1 ) == 1;
            case 16:
                return ( typeFlags & 8 ) == 8;
            case 17:
                return ( typeFlags & 4 ) == 4;
            // Any type code without a bit here, such as 15, is always rejected, whatever the mask.
            default:
                return false;
        }
    }
}
