package com.inet.adhoc.base.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.inet.adhoc.base.xml.AttributeName;
import com.inet.adhoc.base.xml.ElementName;

/**
 * Page geometry in twip plus the column border offsets for a column layout. Columns are resized
 * between marginLeft and pageWidth minus marginRight.
 */
public class PageLayout extends ModelElement
{

    private int pageWidth;

    private int marginLeft;

    private int marginRight;

    private int gapLeft;

    private int gapRight;

    private int minWidth;

    /**
     * Border offsets from the left page edge, expected to ascend. n offsets describe n+1 columns;
     * the last column ends at pageWidth minus marginRight.
     */
    private List<Integer> columnWidths = new ArrayList<>();

    /**
     * Stored and written to XML, but equals does not compare it.
     */
    private boolean active = true;

    /**
     * Create a new instance with default values
     */
    public PageLayout()
    {
        // Default is an 11907 twip page with 75 twip for both margins, both gaps and the minimum
        // column width.
        this( 11907, 75, 75, 75, 75, 75 );
    }

    /**
     * Create a new instance
     * 
     * @param pageWidth the total page width in twip.
     * @param marginLeft the margin from the left border of the page to the first column in twip.
     * @param marginRight the margin from the right border of the page to the last column in twip.
     * @param gapLeft the margin-gap on the left side of each column.
     * @param gapRight the margin-gap on the right side in twip of each column.
     * @param minWidth the minimum width in twip per column, e. g. 1440 twip (1 inch).
     */
    public PageLayout( int pageWidth, int marginLeft, int marginRight, int gapLeft, int gapRight, int minWidth )
    {
        this.pageWidth = pageWidth;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
        this.gapLeft = gapLeft;
        this.gapRight = gapRight;
        this.minWidth = minWidth;
    }

    /**
     * Get the page width
     *
     * @return the total page width in twip. The default width is 11907.
     */
    public int getPageWidth()
    {
        return pageWidth;
    }

    /**
     * Get the left margin
     *
     * @return the margin from the left border of the page to the first column in twip.
     */
    public int getMarginLeft()
    {
        return marginLeft;
    }

    /**
     * Get the right margin
     *
     * @return the margin from the right border of the page to the last column in twip.
     */
    public int getMarginRight()
    {
        return marginRight;
    }

    /**
     * Get the margin-gap on the left side of each column.
     *
     * @return the left gap
     */
    public int getGapLeft()
    {
        return gapLeft;
    }

    /**
     * Get the margin-gap on the right side of each column.
     * 
     * @return the margin-gap on the right side in twip of each column.
     */
    public int getGapRight()
    {
        return gapRight;
    }

    /**
     * Get the minimum width per column, e. g. 1440 twip (1 inch).
     * 
     * @return minimum width per column in twip
     */
    public int getMinWidth()
    {
        return minWidth;
    }

    /**
     * Returns the offsets of all resizable column borders, measured from the left page border.<br>
     * The right border of the last column is implicit (page width minus right margin) and is not
     * contained.
     * 
     * @return the column sets of the page layout.
     */
    public List<Integer> getColumnWidths()
    {
        // Returns the live list, so callers that change it change this layout.
        return columnWidths;
    }

    /**
     * Returns the offsets of all resizable columns which fit into the page.
     * 
     * @return the column sets of the page layout.
     */
    public List<Integer> getVisibleColumnWidths()
    {
        // The last border must leave room for gaps and one minimal column. With the defaults:
        // 11907 - 75 - 150 - 75 = 11607.
        int maxWidth = pageWidth - marginRight - 2 * gapLeft - minWidth;
        List<Integer> visibleWidths = new ArrayList<>( columnWidths.size() );
        for( Integer width : columnWidths )
        {
            // Stops at the first border that does not fit. Because offsets ascend, every later
            // border would not fit either.
            if( width >= maxWidth )
            {
                break;
            }
            else
            {
                visibleWidths.add( width );
            }
        }
        return visibleWidths;
    }

    /**
     * This sets the column layout widths
     *
     * @param columns the column widths. The {@code null} value clears the widths.
     */
    public void setColumnWidths( List<Integer> columns )
    {
        // Clears first and copies the entries, so the caller's list is never shared with this
        // layout.
        this.columnWidths.clear();
        if( columns != null )
        {
            this.columnWidths.addAll( columns );
        }
    }

    /**
     * Creates a copy of this instance.
     *
     * @return copy
     */
    public PageLayout copy()
    {
        PageLayout copy = new PageLayout();
        copy.pageWidth = pageWidth;
        copy.marginLeft = marginLeft;
        copy.marginRight = marginRight;
        copy.gapLeft = gapLeft;
        copy.gapRight = gapRight;
        copy.minWidth = minWidth;
        copy.active = active;
        // The clone is shallow, but Integer values cannot change, so the copy's list is
        // independent.
        copy.columnWidths = (List<Integer>)( (ArrayList<Integer>)this.columnWidths ).clone();
        return copy;
    }

    @Override
    public Element toXml( Document doc, Locale locale )
    {
        Element element = doc.createElement( ElementName.Layout.name() );
        AttributeName.setAttributeValue( element, AttributeName.pageWidth, String.valueOf( pageWidth ) );
        AttributeName.setAttributeValue( element, AttributeName.marginLeft, String.valueOf( marginLeft ) );
        AttributeName.setAttributeValue( element, AttributeName.marginRight, String.valueOf( marginRight ) );
        AttributeName.setAttributeValue( element, AttributeName.gapLeft, String.valueOf( gapLeft ) );
        AttributeName.setAttributeValue( element, AttributeName.gapRight, String.valueOf( gapRight ) );
        AttributeName.setAttributeValue( element, AttributeName.minWidth, String.valueOf( minWidth ) );
        AttributeName.setAttributeValue( element, AttributeName.active, String.valueOf( active ) );
        // No value attribute is written when there are no column borders.
        if( !columnWidths.isEmpty() )
        {
            StringBuilder sb = new StringBuilder();
            for( int i = 0; i < columnWidths.size(); i++ )
            {
                if( i != 0 )
                {
                    sb.append( ';' );
                }
                sb.append( columnWidths.get( i ) );
            }
            AttributeName.setAttributeValue( element, AttributeName.value, sb.toString() );
        }
        return element;
    }

    @Override
    public void fromXml( Element element )
    {
        pageWidth = Integer.parseInt( AttributeName.getAttributeValue( element, AttributeName.pageWidth ) );
        marginLeft = Integer.parseInt( AttributeName.getAttributeValue( element, AttributeName.marginLeft ) );
        marginRight = Integer.parseInt( AttributeName.getAttributeValue( element, AttributeName.marginRight ) );
        gapLeft = Integer.parseInt( AttributeName.getAttributeValue( element, AttributeName.gapLeft ) );
        gapRight = Integer.parseInt( AttributeName.getAttributeValue( element, AttributeName.gapRight ) );
        minWidth = Integer.parseInt( AttributeName.getAttributeValue( element, AttributeName.minWidth ) );

        active = Boolean.parseBoolean( AttributeName.getAttributeValue( element, AttributeName.active ) );

        String columnWidthsString = AttributeName.getAttributeValue( element, AttributeName.value );
        // An empty value keeps the current widths; the list is only replaced when the attribute
        // has content.
        if( columnWidthsString.length() > 0 )
        {
            columnWidths = new ArrayList<>();
            // Reverses the ';' separated form written by toXml; a non-numeric entry throws
            // NumberFormatException.
            String[] items = columnWidthsString.split( ";" );
            for( String item : items )
            {
                columnWidths.add( Integer.valueOf( item ) );
            }
        }
    }

    @Override
    public boolean equals( Object obj )
    {
        if( !( obj instanceof PageLayout ) )
        {
            return false;
        }
        PageLayout p = (PageLayout)obj;
        // active is not compared, so layouts that differ only in active are equal.
        if( pageWidth != p.pageWidth || marginLeft != p.marginLeft || marginRight != p.marginRight
            || gapLeft != p.gapLeft || gapRight != p.gapRight || minWidth != p.minWidth )
        {
            return false;
        }

        if( columnWidths.size() != p.columnWidths.size() )
        {
            return false;
        }
        for( int i = 0; i < columnWidths.size(); i++ )
        {
            if( !columnWidths.get( i ).equals( p.columnWidths.get( i ) ) )
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes over the page geometry of the other layout and scales the column widths to fit it.
     *
     * @param other the layout to take the values from
     */
    public void assignFrom( PageLayout other )
    {
        int colCount = this.columnWidths.size() + 1;

        // nothing to do if the page geometry is unchanged
        if( pageWidth == other.pageWidth && marginLeft == other.marginLeft && marginRight == other.marginRight
            && minWidth == other.minWidth && gapLeft == other.gapLeft && gapRight == other.gapRight )
        {
            // Returns early so column widths are not rescaled when the geometry is the same.
            return;
        }

        if( colCount >= 1 )
        {
            // Usable width of the target page between its margins.
            int w = other.pageWidth - other.marginLeft - other.marginRight;
            // Must run before the geometry fields below are overwritten, because the sizes come
            // from this layout's current margins and page width.
            List<Integer> colSizes = toColumnSizes();
            this.marginLeft = other.marginLeft;
            setColumnSizes( other.fitColumnsUniform( colSizes, other.minWidth, w ) );
        }
        // now copy all write-properties
        this.pageWidth = other.pageWidth;
        this.marginLeft = other.marginLeft;
        this.marginRight = other.marginRight;
        this.minWidth = other.minWidth;
        this.gapLeft = other.gapLeft;
        this.gapRight = other.gapRight;
    }

    /**
     * Fit columns within totalwidth, using minwidth for every column. Changes and returns the given
     * sizes list.
     * 
     * @param sizes the column sizes
     * @param minwidth the minimum width of each column without gaps
     * @param totalwidth the total width the columns need to fit into.
     * @return columns that fit into totalwidth
     */
    public List<Integer> fitColumnsUniform( List<Integer> sizes, int minwidth, final int totalwidth )
    {
        // Gives every column the same minimum width, then fits the sizes into totalwidth.
        List<Integer> widths = new ArrayList<>( sizes.size() );
        for( int i = 0; i < sizes.size(); i++ )
        {
            widths.add( new Integer( minwidth ) );
        }
        return fitColumns( sizes, widths, totalwidth );
    }

    /**
     * Fit columns within totalwidth. Changes and returns the given sizes list.
     * 
     * @param sizes the column sizes
     * @param minWidth the minimum width per column without gaps; a column is expected to be one to
     *            5 times as large plus the gaps.
     * @param totalwidth the total width the columns need to fit into.
     * @return columns that fit into totalwidth
     */
    public List<Integer> fitColumns( List<Integer> sizes, List<Integer> minWidth, final int totalwidth )
    {
        int nums = sizes.size();
        int width = 0;
        int defw = 0;
        int wwidth = 0;
        // First pass: nums ends as the number of leading columns whose clamped sizes fit into
        // totalwidth. width sums the clamped sizes and wwidth sums the original sizes.
        for( nums = 0; nums < sizes.size(); ++nums )
        {
            final int collen = sizes.get( nums );
            // Each column may be between minimum+gaps and 5*minimum+gaps. With the defaults that
            // is 225 to 525 twip.
            final int colmaxlen = minWidth.get( nums ) * 5 + gapLeft + gapRight;
            final int colminlen = minWidth.get( nums ) + gapLeft + gapRight;
            int minlen;
            if( collen > colmaxlen )
            {
                minlen = colmaxlen;
                defw += collen;
            }
            else if( collen < colminlen )
            {
                minlen = colminlen;
            }
            else
            {
                minlen = collen;
            }
            // Stops at the first column that would overflow, so columns after it are handled by
            // the last loop.
            if( width + minlen > totalwidth )
            {
                break;
            }
            width += minlen;
            wwidth += collen;
        }
        double lwidth = totalwidth;
        // Ratio of the available width to the fitted columns' original width. At 1 or more the
        // columns grow, below 1 they shrink.
        double factor = lwidth / (double)wwidth;
        if( factor >= 1 )
        {
            // makeup enough space for match
            List<Integer> obs = new ArrayList<Integer>( sizes );
            for( int ftm = 0; ftm < nums; ++ftm )
            {
                Integer sz = obs.get( ftm );
                final int minsize = minWidth.get( ftm ) + gapLeft + gapRight;
                // Columns still under their minimum after scaling are fixed at the minimum and
                // marked null. Their width is taken out of both sides of the scale factor.
                if( sz * factor < minsize )
                {
                    sizes.set( ftm, new Integer( minsize ) );
                    obs.set( ftm, null );
                    wwidth += minsize - sz;
                    lwidth -= minsize;
                    wwidth -= minsize;
                }
            }
            // If the fixed columns already use up exactly the total width, nothing is left to
            // scale.
            if( wwidth == totalwidth )
            {
                return sizes;
            }
            factor = lwidth / (double)wwidth;
            for( int ftm = 0; ftm < nums; ++ftm )
            {
                Integer osz = obs.get( ftm );
                if( osz != null )
                {
                    // Only the columns not marked null share the remaining width proportionally.
                    sizes.set( ftm, new Integer( (int)Math.round( osz * factor ) ) );
                }
            }
        }
        else
        {
            // Shrinking: columns below the minimum are raised to it, and columns inside the
            // allowed range stay as they are. Only oversized columns are collected in wxwidth for
            // scaling.
            int wxwidth = 0;
            for( int atm = 0; atm < nums; ++atm )
            {
                int sz = sizes.get( atm );
                final int maxsize = minWidth.get( atm ) * 5 + gapLeft + gapRight;
                final int minsize = minWidth.get( atm ) + gapLeft + gapRight;
                if( sz < minsize )
                {
                    sz = minsize;
                    lwidth -= sz;
                }
                else if( sz > maxsize )
                {
                    // An oversized column that would drop below its maximum when scaled is fixed
                    // at the maximum instead.
                    if( sz * factor <= maxsize )
                    {
                        sz = maxsize;
                        lwidth -= sz;
                    }
                    else
                    {
                        wxwidth += sz;
                    }
                }
                else
                {
                    lwidth -= sz;
                }
                sizes.set( atm, new Integer( sz ) );
            }
            // Remaining width divided by the width of the columns that are still oversized.
            factor = lwidth / (double)wxwidth;
            for( int ftm = 0; ftm < nums; ++ftm )
            {
                int sz = sizes.get( ftm );
                if( sz > minWidth.get( ftm ) * 5 + gapLeft + gapRight )
                {
                    sizes.set( ftm, new Integer( (int)Math.round( sz * factor ) ) );
                }
            }
        }
        // Columns that did not fit in the first pass are scaled with the last factor and raised to
        // at least the maximum column size.
        for( int itm = nums; itm < sizes.size(); ++itm )
        {
            int sz = (int)Math.round( sizes.get( itm ) * factor );
            final int maxwidth = minWidth.get( itm ) * 5 + gapLeft + gapRight;
            if( sz < maxwidth )
            {
                sz = maxwidth;
            }
            sizes.set( itm, new Integer( sz ) );
        }
        return sizes;
    }

    /**
     * Converts between list of column width to column sizes (length of columns w/o gap)
     * 
     * @return list of column sizes including final (left-over) size
     */
    public List<Integer> toColumnSizes()
    {
        // Example: marginLeft 75, marginRight 75, pageWidth 11907 and borders [1000, 3000] give
        // sizes [925, 2000, 8832]. The last size is whatever is left up to the right margin.
        List<Integer> colSizes = new ArrayList<Integer>( this.columnWidths.size() + 1 );
        int cur = this.marginLeft;
        for( int atm = 0; atm < this.columnWidths.size(); ++atm )
        {
            int w = this.columnWidths.get( atm );
            colSizes.add( new Integer( w - cur ) );
            cur = w;
        }
        colSizes.add( new Integer( this.pageWidth - this.marginRight - cur ) );
        return colSizes;
    }

    /**
     * Imports column list based on input from toColumnSizes
     * 
     * @param sizes list of column sizes including final (left-over) size
     */
    public void setColumnSizes( List<Integer> sizes )
    {
        columnWidths.clear();

        // Fewer than two sizes means a single column, which needs no border, so the list stays
        // empty.
        if( sizes == null || sizes.size() < 2 )
        {
            return;
        }
        int cur = 0;
        // The last size is left out because the final border is implicit. Sizes [925, 2000, 8832]
        // with marginLeft 75 give borders [1000, 3000].
        for( int atm = 0; atm < sizes.size() - 1; ++atm )
        {
            int w = sizes.get( atm );
            cur += w;
            columnWidths.add( new Integer( cur + this.marginLeft ) );
        }
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive( boolean active )
    {
        this.active = active;
    }

    /**
     * @see com.inet.adhoc.base.model.ModelElement#isEmpty2()
     */
    @Override
    public boolean isEmpty2()
    {
        // A page layout never counts as empty.
        return false;
    }

    /**
     * @see com.inet.adhoc.base.model.ModelElement#copyModel()
     */
    @Override
    public ModelElement copyModel()
    {
        return copy();
    }
}
