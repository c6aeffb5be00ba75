/*
 * Shows a cross tab report element in the designer. It builds child design elements from the cross
 * tab's row and column headers, body cells and description section, and paints the background
 * fills, hatching for suppressed totals and group labels, and grid lines. init clears the old
 * children and creates new ones from the current model. It also reloads the grid line formats that
 * paintContent passes to drawGridLine. paintContent reads header positions and sizes in model
 * units, converts them to pixels relative to the cross tab origin, and offsets them by the insets.
 */
package com.inet.designer.editor;

import com.inet.lib.util.ColorUtils;
import com.inet.report.CrossTab;
import com.inet.report.CrossTabBody;
import com.inet.report.CrossTabBodyCell;
import com.inet.report.CrossTabDescriptionSection;
import com.inet.report.CrossTabGridLineFormat;
import com.inet.report.CrossTabHeader;
import com.inet.report.CrossTabHeaderList;
import com.inet.report.CrossTabOptions;
import com.inet.report.Element;
import com.inet.report.FieldElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * A cross tab is a table with customized row and column headers
 */
public class CrossTabEditPart extends ReportEditPart {

    /**
     * Kept from the constructor or the last init call and indexed by fixed positions 0 to 15 in
     * paintContent. For example, 2 to 5 are the top, bottom, left and right borders of the row
     * header block, 8 to 11 the same borders of the column header block, and 13 the horizontal
     * lines across the body.
     */
    private CrossTabGridLineFormat[] gridLineFormats;

    /**
     * Creates the edit part for the given cross tab element.
     */
    public CrossTabEditPart( Band band, Element element, DesignView designView )
    {
        super( band, element, designView );
        // Resizing is turned off for this edit part.
        setResizable( false );
        gridLineFormats = ( (CrossTab)getElement() ).getCrossTabGridLineFormat();

    }

    /**
     *{@inheritDoc}
     */
    @Override
    boolean accepts( Element element )
    {
        // Accepting has a side effect: a matching element is removed from the description section
        // before true is returned. Asking twice for the same element therefore gives true and then
        // false, and elements outside the section are never accepted.
        CrossTabDescriptionSection descriptionSection = ( (CrossTab)getElement() ).getDescriptionSection();

        if( descriptionSection.contains( element ) )
        {
            descriptionSection.remove( element );
            return true;
        }

        return false;
    }

    /**
     *{@inheritDoc}
     */
    @Override
    public Rectangle getAllowedBounds()
    {
        // The allowed area starts at the origin and has no real height limit. Its width is the
        // section list's maximum width plus the cross tab's own width, for example 600 + 250 =
        // 850.
        return new Rectangle( 0, 0, getEditor().sectionList.getMaxWidth() + getElement().getWidth(), Integer.MAX_VALUE );
    }

    /**
     *{@inheritDoc}
     */
    Rectangle getExpandedBounds()
    {
        Rectangle expandedBounds = getBounds();
        // grow the bounds by one scaled unit to the right and to the bottom
        int pixel = getEditor().toPixelCeil( 1 );
        // Example: if toPixelCeil(1) gives 2, bounds of 100 x 50 become 102 x 52.
        expandedBounds.width += pixel;
        expandedBounds.height += pixel;
        return expandedBounds;
    }

    /**
     * Returns the bounds of the description section of the cross tab.
     * @return the bounds of the description section
     */
    public Rectangle getDescriptionBounds()
    {
        CrossTabDescriptionSection descriptionSection = ( (CrossTab)getElement() ).getDescriptionSection();
        // Only the y coordinate is shifted, by the band's position; x, width and height are taken
        // from the section unchanged.
        return new Rectangle( descriptionSection.getX(), descriptionSection.getY() + getBand().getPosition(),
            descriptionSection.getWidth(), descriptionSection.getHeight() );
    }

    /**
     *{@inheritDoc}
     */
    @Override
    public void init()
    {
        CrossTab crosstab = (CrossTab)getElement();

        CrossTabOptions options = crosstab.getOptions();
        boolean summaryHorizontal = options.getSummaryHorizontal();
        boolean separateLabelPerSummaryValue = options.getSeparateLabelPerSummaryValue();
        CrossTabBody body = crosstab.getBody();
        // The old design elements are removed from the selection and the view before the list is
        // cleared, so neither holds elements that are no longer shown.
        for( int i = 0; i < getChildren().size(); i++ )
        {
            // Each old child is also detached from the history manager, not only deselected.
            getEditor().getSelectionModel().removeElement( getChildren().get( i ) );
            getEditor().historyManager.detach( getChildren().get( i ) );
        }
        getChildren().clear();
        // Reloaded here so that painting after a rebuild uses the formats of the current model
        // instead of those read in the constructor.
        gridLineFormats = crosstab.getCrossTabGridLineFormat();

        ArrayList<DesignElement> bodyFieldElements = new ArrayList<DesignElement>();
        ArrayList<DesignElement> headerElements = new ArrayList<DesignElement>();
        ArrayList<DesignElement> headerFieldElements = new ArrayList<DesignElement>();
        ArrayList<DesignElement> descriptionElements = new ArrayList<DesignElement>();

        // add description section elements
        Element[] descriptionColumnElements = crosstab.getDescriptionSection().getElements();
        // Description elements are created first, but they are appended to the children last.
        for( int i = 0; i < descriptionColumnElements.length; i++ )
        {
            DesignElement designElement = getEditor().insertElement( getBand(),
                descriptionColumnElements[i], this );
            descriptionElements.add( designElement );
        }

        // Row labels repeat once per summary field only when separate labels per summary value are
        // on and summaries are not horizontal; columns use the opposite orientation. Math.max
        // keeps at least one label when there are no summary fields. Example: with 3 summary
        // fields, separate labels and vertical summaries, rows get 3 labels each and columns get
        // 1.
        collectHeaderEditParts( crosstab.getRows(), headerElements, headerFieldElements,
            separateLabelPerSummaryValue & !summaryHorizontal ? Math.max( 1, body.getSummaryFieldsCount() ) : 1 );
        collectHeaderEditParts( crosstab.getColumns(), headerElements, headerFieldElements,
            separateLabelPerSummaryValue & summaryHorizontal ? Math.max( 1, body.getSummaryFieldsCount() ) : 1 );

        // Each field element of each body cell becomes a child in cell order, then field order.
        for( int nCell = 0; nCell < body.getCellCount(); nCell++ )
        {
            CrossTabBodyCell bodyCell = body.getCell( nCell );
            for( int i = 0; i < bodyCell.getFieldElementCount(); i++ )
            {
                DesignElement designElement = getEditor().insertElement( getBand(),
                    bodyCell.getFieldElement( i ), this );
                designElement.setLayoutEnabled( false );
                bodyFieldElements.add( designElement );
            }
        }

        // keep a fixed order of the elements
        getChildren().addAll( headerElements );
        // The resulting order is: text parts, then header value fields, then body fields, then
        // description elements.
        getChildren().addAll( headerFieldElements );
        getChildren().addAll( bodyFieldElements );
        getChildren().addAll( descriptionElements );
    }

    /**
     * Adds all text parts and the value field of each CrossTabHeader from the given list. The values will be repeated
     * if the summaryRowValueCount parameter is greater than 1.
     * 
     * @param crossTabHeaderList to fetch the value header fields from
     * @param headerElements the list where the text part fields are added
     * @param headerFieldElements the list where the value fields are added.
     * @param summaryRowValueCount sets the number of times a summary (label) will be added.
     */
    private void collectHeaderEditParts( @Nonnull CrossTabHeaderList crossTabHeaderList,
                                         ArrayList<DesignElement> headerElements,
                                         ArrayList<DesignElement> headerFieldElements, int summaryRowValueCount )
    {
        DesignView designView = getEditor();
        Band band = getBand();
        // Headers are visited in list order, so text parts and value fields keep the order of the
        // header list.
        for( int i = 0; i < crossTabHeaderList.size(); i++ )
        {
            CrossTabHeader crossTabHeader = crossTabHeaderList.get( i );
            FieldElement fieldElement = crossTabHeader.getFieldElement();

            // Deliver the text components of the crossTabHeader headerList
            if( i < crossTabHeaderList.size() - 1 || i == 0 )
            {
                for( int j = 0; j < summaryRowValueCount; j++ )
                {
                    // With indented labels, only the first header adds text parts; for the others
                    // the j loop adds nothing.
                    if( !crossTabHeaderList.getIndentLabel() || i == 0 )
                    {
                        // Text indices run from 0 to summaryRowValueCount - 1, one design element
                        // per repeated label.
                        DesignElement designElement = designView.insertElement( band, crossTabHeader.getText( j ), this );
                        designElement.setLayoutEnabled( false );
                        headerElements.add( designElement );
                    }
                }
            }
            // A header without a field element adds only its text parts.
            if( fieldElement != null )
            {
                DesignElement designElement = designView.insertElement( band, fieldElement, this );
                designElement.setLayoutEnabled( false );
                headerFieldElements.add( designElement );
            }
        }
    }

    /**
     *{@inheritDoc}
     */
    @Override
    protected void paintContent( Graphics2D graphics2D )
    {

        // Content rectangle inside the insets. Example: a width of 200 with left inset 2 and right
        // inset 3 gives x = 2 and width 195.
        Insets insets = getInsets();
        int left = insets.left;
        int top = insets.top;
        int width = getWidth() - insets.right - left;
        int height = getHeight() - insets.bottom - top;

        // Save the old clip and set a new one for the cross tab-rectangle
        Rectangle oldclip = graphics2D.getClipBounds();
        // Everything painted below is limited to the content rectangle; the previous clip is put
        // back at the end.
        graphics2D.setClip( oldclip.intersection( new Rectangle( left, top, width, height ) ) );

        // paint all suppression background and grid lines
        CrossTab crossTab = (CrossTab)getElement();
        CrossTabHeaderList rows = crossTab.getRows();
        CrossTabHeaderList columns = crossTab.getColumns();

        /*********************************** paint fill colors *********************************************************/

        int imageFillX = left;
        // Filling starts at the top edge of the last row header, as a pixel offset from the cross
        // tab's y plus the top inset.
        int imageFillY = getEditor().toPixels( rows.get( rows.size() - 1 ).getY() - crossTab.getY() ) + top;
        int imageFillWidth = getEditor().toPixels( rows.get( 0 ).getWidth() ) + left;
        int imageFillHeight = top + height - 1;
        int lastImageFillX = 0;

        // paint row fill colors
        for( int i = 0; i < rows.size(); i++ )
        {
            // Top edge of this row header in pixels, relative to the cross tab and shifted by the
            // top inset.
            int nRYStart = top + getEditor().toPixels( rows.get( i ).getY() - crossTab.getY() );
            Color color = ColorUtils.toJavaColor( rows.get( i ).getBackColor() );
            // A missing or fully transparent color paints nothing, but imageFillX still advances
            // below.
            if( color != null && color.getAlpha() != 0 )
            {
                graphics2D.setColor( color );
                // With indented labels, each row's color spans the full content width from the
                // left inset. Otherwise it starts at imageFillX, the left edge of this level.
                if( rows.getIndentLabel() )
                {
                    graphics2D.fillRect( left, nRYStart, left + width - 1, getEditor().toPixels( rows.get( i ).getHeight() ) );
                }
                else
                {
                    graphics2D.fillRect( imageFillX, nRYStart, left + width - 1 - imageFillX,
                        getEditor().toPixels( rows.get( i ).getHeight() ) );
                    if( i > 0 )
                    {
                        // For rows after the first, also fills the label block left of imageFillX,
                        // from imageFillY down to the bottom of this row.
                        graphics2D.fillRect( lastImageFillX, imageFillY, imageFillX - lastImageFillX, nRYStart
                            + getEditor().toPixels( rows.get( i ).getHeight() ) - imageFillY );
                    }
                }
            }

            lastImageFillX = imageFillX;
            // The next level's left edge is the midpoint between the end of field i+1 and the
            // start of field i+2, so it is only computed while header i+2 exists. Example: field
            // i+1 at x 100 with width 40 and field i+2 at x 160 give (100 + 40 + 160) / 2 = 150,
            // minus the cross tab's x.
            if( i < rows.size() - 2 )
            {
                imageFillX = left
                    + getEditor()
                    .toPixels( ( rows.get( i + 1 ).getFieldElement().getX() + rows.get( i + 1 ).getFieldElement().getWidth() + rows
                        .get( i + 2 ).getFieldElement().getX() ) / 2 - crossTab.getX() );
            }
        }

        // paint column fill colors
        imageFillX = getEditor().toPixels( columns.get( columns.size() - 1 ).getX() - crossTab.getX() ) + left;
        // The column pass mirrors the row pass with x and y swapped; in this loop lastImageFillX
        // keeps the previous imageFillY.
        imageFillY = top;
        imageFillWidth = left + width - 1;
        imageFillHeight = getEditor().toPixels( columns.get( 0 ).getHeight() ) + top;
        lastImageFillX = 0;

        for( int j = 0; j < columns.size(); j++ )
        {

            int nCXStart = left + getEditor().toPixels( columns.get( j ).getX() - crossTab.getX() );
            Color color = ColorUtils.toJavaColor( columns.get( j ).getBackColor() );
            if( color != null && color.getAlpha() != 0 )
            {
                graphics2D.setColor( color );
                // With indented labels, each column's color spans the full content height from the
                // top inset.
                if( columns.getIndentLabel() )
                {
                    graphics2D.fillRect( nCXStart, top, getEditor().toPixels( columns.get( j ).getWidth() ), top + height - 1 );
                }
                else
                {
                    graphics2D.fillRect( nCXStart, imageFillY, getEditor().toPixels( columns.get( j ).getWidth() ), top + height - 1
                        - imageFillY );
                    if( j > 0 )
                    {
                        // For columns after the first, also fills the label block above
                        // imageFillY, from imageFillX to the right end of this column.
                        graphics2D.fillRect( imageFillX, lastImageFillX, nCXStart
                            + getEditor().toPixels( columns.get( j ).getWidth() ) - imageFillX, imageFillY - lastImageFillX );
                    }
                }
            }

            lastImageFillX = imageFillY;
            // Same midpoint rule as for rows, using y and height of fields j+1 and j+2.
            if( j < columns.size() - 2 )
            {
                imageFillY = top
                    + getEditor()
                    .toPixels( ( columns.get( j + 1 ).getFieldElement().getY() + columns.get( j + 1 ).getFieldElement().getHeight() + columns
                        .get( j + 2 ).getFieldElement().getY() ) / 2 - crossTab.getY() );
            }
        }

        /*********************************** paint suppressed rows and columns *****************************************/

        imageFillX = left;
        // The hatching pass recomputes the same starting positions as the fill pass, so both use
        // identical geometry.
        imageFillY = getEditor().toPixels( rows.get( rows.size() - 1 ).getY() - crossTab.getY() )
            + top;
        imageFillWidth = getEditor().toPixels( rows.get( 0 ).getWidth() ) + left;
        imageFillHeight = top + height - 1;
        lastImageFillX = 0;
        // paint suppressed rows
        for( int i = 0; i < rows.size(); i++ )
        {
            int nRYStart = top + getEditor().toPixels( rows.get( i ).getY() - crossTab.getY() );
            // A row is hatched when its own total is suppressed. The first row is also hatched
            // when the grand total is suppressed.
            if( rows.get( i ).getSuppressTotal()
                || ( i == 0 && rows.getGrandTotal().getSuppressTotal() ) )
            {
                if( rows.getIndentLabel() )
                {
                    DesignView.drawHatch( imageFillX, nRYStart, left + width - 1, getEditor()
                        .toPixels( rows.get( i ).getHeight() ), insets, graphics2D, EditorConstants.grayColor, 5 );
                }
                else
                {
                    DesignView.drawHatch( imageFillX, nRYStart, left + width - 1 - imageFillX, getEditor().toPixels( rows
                        .get( i ).getHeight() ), insets, graphics2D, EditorConstants.grayColor, 5 );
                }
            }
            // paint the suppressed group label
            if( i > 0 )
            {
                // A suppressed group label hatches the same label block that the fill pass filled
                // for this row.
                if( rows.get( i ).getSuppressGroupLabel() )
                {
                    DesignView.drawHatch( lastImageFillX, imageFillY, imageFillX
                        - lastImageFillX, nRYStart + getEditor().toPixels( rows.get( i ).getHeight() )
                        - imageFillY, insets, graphics2D, EditorConstants.grayColor, 5 );
                }
            }

            lastImageFillX = imageFillX;
            if( i < rows.size() - 2 )
            {
                imageFillX = left
                    + getEditor()
                    .toPixels( ( rows.get( i + 1 ).getFieldElement().getX() + rows.get( i + 1 ).getFieldElement().getWidth() + rows
                        .get( i + 2 ).getFieldElement().getX() ) / 2 - crossTab.getX() );
            }
        }

        // paint suppressed columns
        imageFillX = getEditor().toPixels( columns.get( columns.size() - 1 ).getX() - crossTab.getX() ) + left;
        imageFillY = top;
        imageFillWidth = left + width - 1;
        imageFillHeight = getEditor().toPixels( columns.get( 0 ).getHeight() ) + top;
        lastImageFillX = 0;
        for( int j = 0; j < columns.size(); j++ )
        {
            int nCXStart = left + getEditor().toPixels( columns.get( j ).getX() - crossTab.getX() );
            // Columns follow the same rule as rows for totals. Unlike rows, the group label hatch
            // of a column is only drawn when that column's total is suppressed too.
            if( columns.get( j ).getSuppressTotal()
                || ( j == 0 && columns.getGrandTotal().getSuppressTotal() ) )
            {
                DesignView.drawHatch( nCXStart, imageFillY, getEditor().toPixels( columns.get( j ).getWidth() ), top
                    + height - 1 - imageFillY, insets, graphics2D, EditorConstants.grayColor, 5 );
                if( j > 0 )
                {
                    if( columns.get( j ).getSuppressGroupLabel() )
                    {
                        DesignView.drawHatch( imageFillX, lastImageFillX, nCXStart
                            + getEditor().toPixels( columns.get( j ).getWidth() ) - imageFillX, imageFillY - lastImageFillX,
                            insets, graphics2D, EditorConstants.grayColor, 5 );
                    }
                }
            }

            lastImageFillX = imageFillY;
            if( j < columns.size() - 2 )
            {
                // The next level's top edge is the midpoint in y between field j+1's bottom and
                // field j+2's top.
                imageFillY = top + getEditor().toPixels( ( columns.get( j + 1 ).getFieldElement().getY() + columns
                    .get( j + 1 ).getFieldElement().getHeight() + columns.get( j + 2 ).getFieldElement().getY() ) / 2
                    - crossTab.getY() );
            }
        }

        /**************************************** paint Grid Lines ****************************************************/

        // calculate coordinates
        int imageDrawAreaX1 = getEditor().toPixels( rows.get( 0 ).getX() + rows.get( 0 ).getWidth()
            - crossTab.getX() ) + left;
        // X1 is the right edge of the first row header and Y1 the bottom edge of the first column
        // header. X2 and Y2 are the right edge of the first column header and the bottom edge of
        // the first row header.
        int imageDrawAreaY1 = getEditor().toPixels( columns.get( 0 ).getY() + columns.get( 0 ).getHeight()
            - crossTab.getY() ) + top;
        int imageDrawAreaX2 = left + getEditor().toPixels( columns.get( 0 ).getX() + columns.get( 0 ).getWidth() - crossTab.getX() );
        int imageDrawAreaY2 = top + getEditor().toPixels( rows.get( 0 ).getY() + rows.get( 0 ).getHeight() - crossTab.getY() );

        // paint the borders of the row area
        imageFillX = left;

        // Formats 2 to 5 frame the row header block: top at Y1, bottom at Y2, left at the left
        // inset, right at X1.
        drawGridLine( imageFillX, imageDrawAreaY1, imageDrawAreaX1, imageDrawAreaY1,
            gridLineFormats[2], graphics2D );
        drawGridLine( imageFillX, imageDrawAreaY2, imageDrawAreaX1, imageDrawAreaY2,
            gridLineFormats[3], graphics2D );
        drawGridLine( imageFillX, imageDrawAreaY1, imageFillX, imageDrawAreaY2,
            gridLineFormats[4], graphics2D );
        drawGridLine( imageDrawAreaX1, imageDrawAreaY1, imageDrawAreaX1, imageDrawAreaY2,
            gridLineFormats[5], graphics2D );

        // paint horizontal grid lines
        for( int j = 1; j < rows.size(); j++ )
        {
            // Each row header after the first gets a line at its bottom edge. It crosses the label
            // area with format 1 and the body with format 13.
            CrossTabHeader crossTabHeader = rows.get( j );
            int nRYEnd = getEditor().toPixels( crossTabHeader.getY() + crossTabHeader.getHeight() - crossTab.getY() ) + top;
            if( rows.getIndentLabel() )
            {
                drawGridLine( imageFillX, nRYEnd, imageDrawAreaX1, nRYEnd,
                    gridLineFormats[1], graphics2D );
            }
            else
            {
                drawGridLine( imageFillX, nRYEnd, imageDrawAreaX1, nRYEnd,
                    gridLineFormats[1], graphics2D );
                // Without indented labels, every header but the last also gets a vertical
                // separator at its right edge (format 0). imageFillX moves there, so later
                // horizontal label lines start further right.
                if( j < rows.size() - 1 )
                {
                    imageFillX = left + getEditor().toPixels( crossTabHeader.getX() + crossTabHeader.getWidth() - crossTab.getX() );
                    drawGridLine( imageFillX, imageDrawAreaY1, imageFillX, nRYEnd,
                        gridLineFormats[0], graphics2D );
                }
            }
            drawGridLine( imageDrawAreaX1, nRYEnd, left + width - 1, nRYEnd,
                gridLineFormats[13], graphics2D );
        }

        // The bottom edge of the first row header is drawn across the body with format 14.
        drawGridLine( imageDrawAreaX1, imageDrawAreaY2, left + width - 1, imageDrawAreaY2,
            gridLineFormats[14], graphics2D );

        // paint the borders of the column area
        imageFillY = top;

        // Formats 8 to 11 frame the column header block: top, bottom at Y1, left at X1, right at
        // X2.
        drawGridLine( imageDrawAreaX1, imageFillY, imageDrawAreaX2, imageFillY,
            gridLineFormats[8], graphics2D );
        drawGridLine( imageDrawAreaX1, imageDrawAreaY1, imageDrawAreaX2, imageDrawAreaY1,
            gridLineFormats[9], graphics2D );
        drawGridLine( imageDrawAreaX1, imageFillY, imageDrawAreaX1, imageDrawAreaY1,
            gridLineFormats[10], graphics2D );
        drawGridLine( imageDrawAreaX2, imageFillY, imageDrawAreaX2, imageDrawAreaY1,
            gridLineFormats[11], graphics2D );

        // paint vertical grid lines
        for( int j = 1; j < columns.size(); j++ )
        {
            CrossTabHeader crossTabHeader = columns.get( j );
            // Each column header after the first gets a line at its right edge: format 6 in the
            // header area and format 12 through the body.
            int nCXEnd = getEditor().toPixels( crossTabHeader.getX() + crossTabHeader.getWidth() - crossTab.getX() ) + left;
            drawGridLine( nCXEnd, imageFillY, nCXEnd, imageDrawAreaY1,
                gridLineFormats[6], graphics2D );
            // Every column header but the last also gets a horizontal separator at its bottom edge
            // (format 7), and imageFillY moves there.
            if( j < columns.size() - 1 )
            {
                imageFillY = top + getEditor().toPixels( crossTabHeader.getY() + crossTabHeader.getHeight() - crossTab.getY() );
                drawGridLine( imageDrawAreaX1, imageFillY, nCXEnd, imageFillY,
                    gridLineFormats[7], graphics2D );
            }
            drawGridLine( nCXEnd, imageDrawAreaY1, nCXEnd, top + height - 1,
                gridLineFormats[12], graphics2D );
        }

        // The right edge of the first column header runs down through the body with format 15.
        drawGridLine( imageDrawAreaX2, imageDrawAreaY1, imageDrawAreaX2, top + height - 1,
            gridLineFormats[15], graphics2D );

        // restore the old clip
        graphics2D.setClip( oldclip );
    }

    /**
     * Draws one line as filled rectangles in the format's color and style, but only when the cross
     * tab's show-grid option is on.
     */
    private void drawGridLine( int x1, int y1, int x2, int y2, CrossTabGridLineFormat gridLineFormat,
                               Graphics2D graphics2D )
    {
        int nWidthX = 0;
        int nWidthY = 0;
        // A line wider than tall counts as horizontal and gets its thickness in y; otherwise,
        // including equal or zero extents, it counts as vertical and gets it in x. The thickness
        // is the pixel width, but at least 1.
        if( Math.abs( x1 - x2 ) > Math.abs( y1 - y2 ) )
        {
            nWidthY = getEditor().toPixels( gridLineFormat.width ) < 1 ? 1 : getEditor().toPixels( gridLineFormat.width );
        }
        else
        {
            nWidthX = getEditor().toPixels( gridLineFormat.width ) < 1 ? 1 : getEditor().toPixels( gridLineFormat.width );
        }

        // The rectangle covers the line's length plus the thickness. Example: from (0,10) to
        // (100,10) with thickness 2 it is 100 wide and 2 high.
        int imageFillWidth = Math.abs( x2 - x1 ) + nWidthX;
        int imageFillHeight = Math.abs( y2 - y1 ) + nWidthY;

        if( !((CrossTab)getElement()).getOptions().getShowGrid() )
        {
            return;
        }

        graphics2D.setColor( ColorUtils.toJavaColor( gridLineFormat.color ) );
        // Any style value other than 0, 2, 3 or 4 draws one solid rectangle.
        switch( gridLineFormat.style )
        {
            case 0:
                // no line
                break;
            case 2:
                // double line
                graphics2D.fillRect( x1, y1, imageFillWidth, imageFillHeight );
                // The second stroke is shifted by twice the thickness across the line, leaving a
                // gap one thickness wide.
                graphics2D.fillRect( x1 + 2 * nWidthX, y1 + 2 * nWidthY, imageFillWidth, imageFillHeight );
                break;
            case 3:
                // dashed line
                for( int j = 0; j * ( nWidthY + nWidthX ) < Math.abs( x2 - x1 ) + Math.abs( y2 - y1 ); j += 10 )
                {
                    graphics2D.fillRect( x1 + j * nWidthY, y1 + j * nWidthX, 5 * nWidthY + nWidthX, 5 * nWidthX
                        + nWidthY );
                }
                break;
            case 4:
                // dotted line
                for( int j = 0; j * ( nWidthY + nWidthX ) < Math.abs( x2 - x1 ) + Math.abs( y2 - y1 ); j += 4 )
                {
                    graphics2D.fillRect( x1 + j * nWidthY, y1 + j * nWidthX, nWidthY + nWidthX, nWidthX + nWidthY );
                }
                break;
            default:
                graphics2D.fillRect( x1, y1, imageFillWidth, imageFillHeight );
                break;
        }
    }
}
