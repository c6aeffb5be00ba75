package com.inet.designer;

import com.inet.designer.dialog.pagelayout.PageSize;
import com.inet.designer.i18n.ResourceLookup;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

/**
 * This contains the information about the size and structure of a label.
 * 
 */
public final class LabelFormat implements Comparable
{
    private final String name;
    private final int width;
    private final int height;
    private final int columns;
    private final int rows;
    private final Insets margins;
    private PageSize layoutPanel;
    private LabelCategory category;

    /**
     * Defaults to 1 for the constructors that take no sort order.
     */
    private int sortOrder = 1;

    /**
     * Null object for user defined labels.
     */
    public final static LabelFormat userDefined =
        new LabelFormat( "Labels.userdefined", 0, 0, 0, 0, new Insets( 0, 0, 0, 0 ), LabelCategory.userDefined );

    /**
     * Create a label meta data format
     * 
     * @param nameLabelKey key of the display name for the label in all resources
     * @param width width of a label
     * @param height the height of a label
     * @param columns number of label columns
     * @param rows number of label rows
     * @param margins top, right, left and bottom margin of each label
     * @param category the category the label belongs to
     */
    public LabelFormat( String nameLabelKey, int width, int height, int columns, int rows, Insets margins, LabelCategory category )
    {
        this.name = ResourceLookup.getLabel( nameLabelKey );
        this.width = width;
        this.height = height;
        this.columns = columns;
        this.rows = rows;
        this.margins = margins;
        // The category's layout panel is the default; the constructors that take a layout panel
        // overwrite it afterwards.
        this.layoutPanel = category.getLayoutPanel();
        this.category = category;
    }
    /**
     * 
     * Create a label meta data format
     * 
     * @param nameLabelKey key of the display name for the label in all resources
     * @param width width of a label
     * @param height the height of a label
     * @param columns number of label columns
     * @param rows number of label rows
     * @param margins top, right, left and bottom margin of each label
     * @param category the category the label belongs to
     * @param layoutPanel the layout panel to layout the labels and set their size
     */
    public LabelFormat( String nameLabelKey, int width, int height, int columns, int rows, Insets margins, LabelCategory category, PageSize layoutPanel )
    {
        this(nameLabelKey, width, height, columns, rows, margins, category);
        this.layoutPanel = layoutPanel;
    }

    /**
     * Create a label meta data format with a sort order and a layout panel
     * 
     * @param nameLabelKey key of the display name for the label in all resources
     * @param width width of a label
     * @param height the height of a label
     * @param columns number of label columns
     * @param rows number of label rows
     * @param margins top, right, left and bottom margin of each label
     * @param category the category the label belongs to
     * @param sortOrder the sort order
     * @param layoutPanel the layout panel to layout the labels and set their size
     */
    public LabelFormat( String nameLabelKey, int width, int height, int columns, int rows, Insets margins, LabelCategory category, int sortOrder, PageSize layoutPanel )
    {
        this(nameLabelKey, width, height, columns, rows, margins, category, layoutPanel);
        this.sortOrder = sortOrder;
    }

    /**
     * Create a label meta data format with a sort order
     * 
     * @param nameLabelKey key of the display name for the label in all resources
     * @param width width of a label
     * @param height the height of a label
     * @param columns number of label columns
     * @param rows number of label rows
     * @param margins top, right, left and bottom margin of each label
     * @param category the category the label belongs to
     * @param sortOrder the sort order
     */
    public LabelFormat( String nameLabelKey, int width, int height, int columns, int rows, Insets margins, LabelCategory category, int sortOrder )
    {
        this(nameLabelKey, width, height, columns, rows, margins, category);
        this.sortOrder = sortOrder;
    }

    /**
     * @return columns count of columns
     */
    public int getColumns()
    {
        return columns;
    }

    /**
     * @return height the height of a item
     */
    public int getHeight()
    {
        return height;
    }

    /**
     * @return width the width of the item
     */
    public int getWidth()
    {
        return width;
    }

    /**
     * @return the marginLeft
     */
    public int getMarginLeft()
    {
        return margins.left;
    }

    /**
     * @return the marginRight
     */
    public int getMarginRight()
    {
        return margins.right;
    }

    /**
     * @return the marginTop
     */
    public int getMarginTop()
    {
        return margins.top;
    }

    /**
     * @return the marginBottom
     */
    public int getMarginBottom()
    {
        return margins.bottom;
    }

    /**
     * @return rows count of rows
     */
    public int getRows()
    {
        return rows;
    }

    /**
     * @return name the localized name for the label
     */
    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        return name;
    }

    /**
     * Find a label meta data format by its name.
     * 
     * @param labelName the name of the label
     * @return the label meta data format or the user defined label meta data format
     */
    public static LabelFormat findByName( String labelName )
    {
        for( LabelCategory category : LabelCategory.getAllCategories() )
        {
            for( LabelFormat format : category.getFormats() )
            {
                if( labelName.equals( format.getName() ) )
                {
                    return format;
                }
            }
        }
        return userDefined;
    }

    /**
     * @return the layoutPanel
     */
    public PageSize getLayoutPanel()
    {
        return layoutPanel;
    }
    
    /**
     * 
     * @return the category of this format
     */
    public LabelCategory getCategory()
    {
        return category;
    }

    /**
     * @return the sortOrder
     */
    public int getSortOrder()
    {
        return sortOrder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object obj )
    {
        // This keeps identity equality, so two formats with equal values are not equal. compareTo
        // can still return 0 for different formats with the same name key.
        return super.equals( obj );
    }
    
    /**
     * Compares the part of the names before the first space token by token. Text tokens are compared as strings,
     * digit tokens as numbers.
     * 
     * @param b the format to compare
     * @return a negative value if this is less, 0 if equal and positive value if this is bigger 
     */
    public int compareLabelName( LabelFormat b )
    {
        
        if( b == this )
        {
            return 0;
        }
        
        List<String> thisToken = splitNameKey( this );
        List<String> bToken = splitNameKey( b );
        
        boolean number = false;
        // Tokens alternate between text and digits, starting with text, so the flag flips with
        // each token to show which comparison applies.
        for( int i = 0; i < thisToken.size(); i++ )
        {
            if( i == bToken.size() )
            {
                // this has more tokens
                return 1;
            }
            int result = 0;
            if( number )
            {
                // compare digit tokens as numbers to prevent a sorting like 1,10,11...2
                result = Integer.valueOf( thisToken.get( i ) ).compareTo( Integer.valueOf( bToken.get( i ) ) );
            }
            else
            {
                result = thisToken.get( i ).compareTo( bToken.get( i ) );
            }
            if( result != 0 )
            {
                return result;
            }
            number = !number;
        }
        // If all shared tokens are equal, the shorter token list comes first. For example "A4"
        // sorts before "A4B".
        if( thisToken.size() < bToken.size() )
        {
            // b has more tokens
            return -1;
        }
        return 0;
    }
    
    /**
     * Splits the name at all border of digits and non-digits, it will always begin with a string
     * and a zero length string will be returned if the name starts with digits
     *   
     * @param b the format to split the name from
     * @return the list with all splitted name parts
     */
    private List<String> splitNameKey( LabelFormat b )
    {
        int whitespace = b.name.indexOf( ' ' );
        // Only the part before the first space is used. For example "Avery 5160" gives "Avery".
        String nameKey = whitespace >= 0 ? b.name.substring( 0, whitespace ) : b.name;
        
        List<String> bToken = new ArrayList<String>();
        // An empty name would throw here, because charAt(0) needs at least one character.
        boolean number = Character.isDigit( nameKey.charAt( 0 ) );
        if( number )
        {
            // always begin with the string token, not the ordinal
            bToken.add( "" ); //$NON-NLS-1$
        }
        StringBuilder token = new StringBuilder();
        int i = 0;
        while( i < nameKey.length() )
        {
            if( Character.isDigit( nameKey.charAt( i ) ) == number )
            {
                token.append( nameKey.charAt( i ) );
                i++;
            }
            else
            {
                bToken.add( token.toString() );
                token = new StringBuilder();
                number = !number;
            }
        }
        if( token.length() != 0 )
        {
            bToken.add( token.toString() );
        }
        return bToken;
    }

    /**
     * {@inheritDoc}
     */
    public int compareTo( Object o )
    {
        return compareLabelName( (LabelFormat)o );
    }
}
