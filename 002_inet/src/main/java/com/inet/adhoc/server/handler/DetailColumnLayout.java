package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.FormattedField;
import com.inet.adhoc.base.model.PageLayout;
import com.inet.adhoc.base.model.ReportField;
import com.inet.report.AbstractLineElement;
import com.inet.report.Area;
import com.inet.report.BaseUtils;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.FieldElement;
import com.inet.report.Line;
import com.inet.report.ReportException;
import com.inet.report.ReportProperties;
import com.inet.report.Section;
import com.inet.report.Text;
import com.inet.report.TextPart;

import java.awt.Font;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Layout of all details fields of a report. This layout can applied to a Detail element.
 * 
 */
public class DetailColumnLayout
{
  private final ArrayList<FieldColumnLayout> columns = new ArrayList<>();

  private final int gap;
  private final HashMap<String, Element> formatProperties;

  /**
   * Create a layout with the <tt>gap</tt> between two columns
   *
   * @param gap the gap between two columns
   * @param formatProperties &raquo;field reference names&laquo; to &raquo;Field Element&laquo;
   */
  public DetailColumnLayout( int gap, HashMap<String, Element> formatProperties )
  {
    if( formatProperties == null )
    {
      throw new IllegalArgumentException( "Parameter 'formatProperties' is null." );
    }
    this.gap = gap;
    this.formatProperties = formatProperties;
  }

  /**
   * Return the width of all columns
   * 
   * @return the sum of the outer widths
   */
  private int totalWidth()
  {
    int total = 0;
    for( FieldColumnLayout c : columns )
    {
      total += c.getOuterWidth();
    }
    return total;
  }

  /**
   * Return the width of all columns if every column has the minimum width of its data type.
   * 
   * @return the sum of these outer widths
   */
  private int totalMaxWidth()
  {
    int total = 0;
    for( FieldColumnLayout c : columns )
    {
      total += c.getMaxOuterWidth();
    }
    return total;
  }

  /**
   * Create the colmns of the fileds with the already formateed fields element.
   * 
   * @param fields the fields sorted as the output
   * @param detailElement the original field element
   * @param fieldLine the vertical line right of the element or null
   */
  private void createColumns( List<FormattedField> fields, Element detailElement, Line fieldLine )
  {
    if( fields == null )
    {
      throw new IllegalArgumentException( "Parameter 'fields' is null" );
    }
    columns.clear();
    // create all fileds the same size
    for( int i = 0; i < fields.size(); i++ )
    {
      FormattedField fieldFormat = fields.get( i );
      ReportField fieldModel = fieldFormat.getField();
      // The first column gets no gap; every later column subtracts the gap from the element x when
      // computing its offset.
      FieldColumnLayout field = new FieldColumnLayout( fieldModel, detailElement, i == 0 ? 0 : gap, fieldLine, fieldFormat.getFormat() );
      if( i == fields.size() - 1 )
        field.setLast( true );
      this.columns.add( field );
    }
  }

  /**
   * Create the colmns of the fields at the column positions of the template.
   * 
   * @param fields the fields sorted as the output
   * @param detailElement the original field element
   * @param fieldLine the vertical line right of the element or null
   * @param template the page layout template
   */
  private void createColumnsFromPositions( List<FormattedField> fields, Element detailElement, Line fieldLine, PageLayout template )
  {
    if( fields == null )
    {
      throw new IllegalArgumentException( "Parameter 'fields' is null" );
    }
    
    List<Integer> positions = template.getVisibleColumnWidths();
    
    // The template stores only the positions after the first column, so it must hold exactly one
    // entry fewer than there are fields.
    if(fields.size()-1 != positions.size())
    {
      throw new IllegalArgumentException( "The count of fields is not equals to the count of positions+1" );
    }
    
    columns.clear();
    // the first column starts at the left margin
    positions.add(0, template.getMarginLeft());
    // lay out all columns in their defined width.
    for( int i = 0; i < fields.size(); i++ )
    {
      FormattedField fieldFormat = fields.get( i );
      ReportField fieldModel = fieldFormat.getField();
      FieldColumnLayout field = new FieldColumnLayout( fieldModel, detailElement, fieldLine, fieldFormat.getFormat(), template, positions, i );
      if( i == fields.size() - 1 )
      {
        field.setLast( true );
      }
      this.columns.add( field );
    }
  }

  /**
   * The default/current widths shrink or grow if they are to wide/short that they have the size <tt>width</tt>.
   * 
   * @param width the available width on the page.
   */
  private void fitToWidth( int width )
  {
    // shrink the fields if needed 
    // if the sum of the minimal widths is greater then the available 
    // width remove fields
    while( Math.min(totalMaxWidth(), totalWidth()) > width )
    {
      columns.remove( columns.size() - 1 );
      if( columns.size() > 0 )
      {
        columns.get( columns.size() - 1 ).setLast( true );
      }
    }
    
    // If no column fits, no positions are set and layout later creates no copies but still removes
    // the originals.
    if(columns.size() == 0 )
    {
      return;
    }
    
    int total = totalWidth();
    if( total > width )
    {
      // shrink the columns.
      shrinkColumns( total - width );
    }
    else if( total < width )
    {
      //if there is a space to add grow them.
      growColumns( width - total );
    }
    // set the x position of the columns
    int xPos = 0;
    // Positions are assigned only after the widths are final, because each x depends on the outer
    // widths of the columns before it.
    for( FieldColumnLayout c : columns )
    {
      c.setX( xPos );
      xPos += c.getOuterWidth();
    }
  }

  /**
   * Shrink all columns about the information how mauch space was shrinked
   * 
   * @param shrinkWidth The width that has to be shrinked.
   */
  private void shrinkColumns( int shrinkWidth )
  {
    // each column shirnk <tt>shrinkWidth/columns.size()</tt>. If a amall colum can only 
    // shrink <tt>20</tt> not the whole <tt>20</tt> is removed from the total and shrinked
    // next round
    int widthPerColumn = shrinkWidth / columns.size();
    int remain = 0;
    for( FieldColumnLayout c : columns )
    {
      remain += c.shrink( widthPerColumn );
    }
    // Columns that hit their minimum pass the rest into another round, which again spreads it over
    // all columns.
    if( remain > 0 )
    {
      shrinkColumns( remain );
    }
  }

  /**
   * Grow each column by <tt>shrinkWidth/columns.size()</tt>
   * 
   * @param shrinkWidth the width that mus be used for grow.
   */
  private void growColumns( int shrinkWidth )
  {
    // Like shrinking, the rest of the integer division is not distributed, so the total may stay a
    // few twips below the width.
    int widthPerColumn = shrinkWidth / columns.size();
    for( FieldColumnLayout c : columns )
    {
      c.grow( widthPerColumn );
    }
  }

  /**
   * Remove the originale Element and load a copy of the element for every field
   * 
   * @param e the original element
   */
  private void replaceElement( Element e ) throws ReportException
  {
    Section detail = (Section)e.getParent();
    // One copy is taken before the loop and pasted once per column, so every column starts from
    // the original formatting.
    Object copyO = e.copy();
    for( FieldColumnLayout c : columns )
    {
      if( c.isBinary() )
      {
        // Binary columns add a picture instead of a pasted field copy.
        c.applyBinary( e );
      }
      else
      {
        c.applyToElement( detail.pasteElement( copyO ), formatProperties );
      }
    }
    // The original is removed only after all copies are placed, since applyBinary still reads its
    // parent and y.
    detail.remove( e );
  }

  /**
   * Remove the originale Text and load a copy of the text for every field
   * 
   * @param textPart the label text part of the original field
   */
  private void replaceText( TextPart textPart ) throws ReportException
  {
    Text t = textPart.getParentParagraph().getText();
    Section detail = (Section)t.getParent();
    Object copyO = t.copy();
    for( FieldColumnLayout c : columns )
    {
      c.applyToText( (Text)detail.pasteElement( copyO ) );
    }
    detail.remove( t );
  }

  /**
   * Remove the originale Line and load a copy of the line for every field
   * 
   * @param line the original line or null
   */
  private void replaceLine( Line line ) throws ReportException
  {
    if( line == null )
    {
      return;
    }
    Section detail = (Section)line.getParent();
    Object copyO = line.copy();
    for( FieldColumnLayout c : columns )
    {
      c.applyToLine( (Line)detail.pasteElement( copyO ) );
    }
    detail.remove( line );
  }

  /**
   * Format and layout.
   * 
   * @param fields the fields sorted as the output
   * @param detailElement the original field element in the detail section
   * @param template the page layout template or null
   * @throws ReportException
   */
  public void layout( List<FormattedField> fields, Element detailElement, PageLayout template ) throws ReportException
  {
    if( detailElement == null )
    {
      throw new IllegalArgumentException( "Parameter 'element' is null." );
    }
    if( detailElement.getField() == null )
    {
      throw new IllegalArgumentException( "The field of element is null." );
    }
    Section detail = (Section)detailElement.getParent();

    // Section type 2 is the detail section; other sections are rejected.
    if( detail.getType() != 2 )
    {
      throw new IllegalArgumentException( "The original element is not in the detail section" );
    }

    // A non-positive section width is only logged, and the report is left unchanged.
    if( detail.getWidth() <= 0 )
    {
      BaseUtils.error( "The section width is less or equal zero." );
      return;
    }
    Line line = findRightLine( detailElement );
    TextPart fieldLabel = FieldUtils.findFieldTextPart( detailElement.getEngine(), detailElement.getField() );

    // Without template column widths the columns are fitted to the section width; with a template
    // the positions are used as given, without fitting.
    if( template == null || (template.getColumnWidths().size() == 0) )
    {
      this.createColumns( fields, detailElement, line );
      this.fitToWidth( detail.getWidth() );
    }
    else
    {
      this.createColumnsFromPositions( fields, detailElement, line, template );
    }

    // The line is replaced last, because applyToLine removes the copy of the last column, which
    // needs the column layouts set by the steps before.
    replaceElement( detailElement );
    if( fieldLabel != null )
    {
      replaceText( fieldLabel );
    }
    replaceLine( line );
  }

  /**
   * {@link #findLine(Area,int,boolean) Find} the line with do not ends at the same time as this line ends.
   * 
   * @param detailElement
   * @return a line or null
   */
  private Line findRightLine( Element detailElement )
  {
    Engine engine = detailElement.getEngine();
    Area area = (Area)((Section)detailElement.getParent()).getParent();
    // Only lines at or right of the right edge of the element are candidates.
    int minX = detailElement.getX() + detailElement.getWidth();
    Line line = findLine( area, minX, false );
    try
    {
      if( line == null )
      {
        // Groups are searched from the innermost to the outermost, checking the header before the
        // footer.
        for( int i = engine.getGroupCount(); i > 0; i-- )
        {
          // for spanning line we need to check the header an footer
          line = findLine( engine.getGroup( i ).getHeader(), minX, true );
          if( line != null )
          {
            break;
          }
          line = findLine( engine.getGroup( i ).getFooter(), minX, true );
          if( line != null )
          {
            break;
          }
        }
      }
      if( line == null )
      {
        // After the groups, the page header is searched before the report header.
        line = findLine( engine.getArea( "PH" ), minX, true );
      }
      if( line == null )
      {
        line = findLine( engine.getArea( "RH" ), minX, true );
      }
    }
    catch( ReportException e )
    {
      // An error while looking up groups or areas is only logged; the line found so far, possibly
      // null, is returned.
      if( BaseUtils.isWarning() )
      {
        BaseUtils.warning( e );
      }
    }
    return line;
  }

  /**
   * Find the right line in the are. The right line is the line with the smalles x coordinate. "Smalles" mean greater
   * or equals to the min parameter.
   * 
   * @param area
   * @param min
   * @param span only {@link #isLineSpanningHeader(AbstractLineElement) spanning line} are used.
   * @return a line or null.
   */
  private Line findLine( Area area, int min, boolean span )
  {
    if( area == null )
    {
      return null;
    }
    List<Line> lines = ReportModelConverter.findElementsInArea( area, Line.class );
    Line line = null;
    // search the nearest line right of min.
    Section section = area.getSection( 0 );
    // The right edge of the first section is the starting limit, so lines at or beyond it are
    // never chosen.
    int limit = section.getX() + section.getWidth();
    for( int i = 0; i < lines.size(); i++ )
    {
      Line l = lines.get( i );
      // we only can work with vertical lines.
      if( l.getX() >= min && l.getX() == l.getX2() &&
          (!span || isLineSpanningHeader( l )) && limit > l.getX() )
      {
        limit = l.getX();
        line = l;
      }
    }
    return line;
  }

  /**
   * If a line spans from a header section to a section that is no header.
   * 
   * @param line the line
   * @return true if it is such a spanning line
   */
  private boolean isLineSpanningHeader( AbstractLineElement line )
  {
    if( line.spansMultipleSections() )
    {
      // see if the line starts in a header and ends outside of a header
      Section topSection = (Section)line.getParent();
      Section bottomSection = line.getEndSection();
      if( topSection == null || bottomSection == null )
      {
        return false;
      }
      // A line counts only if it starts in a header and ends in a section that is not a header.
      return topSection.isHeader() && !bottomSection.isHeader();
    }
    return false;
  }

  /**
   * Create the page layout that can be used for this field layout.
   * @param newFieldElements All formatted field elements
   * @return The page layout template or null
   */
  public PageLayout buildTemplate( List<? extends Element> newFieldElements )
  {
    FieldElement fieldElement = null;
    for (Element e : newFieldElements)
    {
      if (!(e instanceof FieldElement) ||
          ((FieldElement)e).getField() == null ||
          ((FieldElement)e).getField().getType() == -1 )
      {
        continue;
      }
      
      int dataType = ((FieldElement)e).getField().getType();
      // Exactly one field of type 14, 11 or 17 is needed; a second one makes the template null.
      if (dataType == 14 || dataType == 11 || dataType == 17)
      {
        if (fieldElement != null)
        {
          return null;
        }
        
        fieldElement = ((FieldElement)e);
      }
    }
    
    if (fieldElement == null)
      return null;
        
    try
    {
      PageLayout p = null;
      Engine engine = fieldElement.getEngine ();
      ReportProperties props = engine.getReportProperties ();
      int contentWidth = props.getPaperWidth ();
      int left = props.getMarginLeft ();
      int right = props.getMarginRight ();
      int rMarg = 0; 
      Line line = findRightLine (fieldElement);
      if (line != null)
      {
        int lw = line.getLineStyle () == 2 ? line.getLineWidth () * 3 : line.getLineWidth ();
        // rMarg is the distance from the element right edge to the far side of the line, including
        // the line width.
        rMarg = line.getX () + lw - fieldElement.getX ()-fieldElement.getWidth ();
      }
      
      Font f = new Font(fieldElement.getFontName(), fieldElement.getFontStyle(), fieldElement.getFontSizeTwips()); 
      // The font size in twips is the fallback minimum column width when font metrics cannot be
      // loaded.
      int minW = fieldElement.getFontSizeTwips();
      try
      {
        // The width of 'W' is used as the minimum column width.
        minW = Toolkit.getDefaultToolkit().getFontMetrics(f).charWidth( 'W' );
      } catch(Throwable th)
      {
        if (BaseUtils.isDebug()) {
          BaseUtils.debug("AdHoc: Could not load font metrics to determine the minimum column width, falling back to a " +
        		  			"default of " + minW + " twips.");
          BaseUtils.debug(th);
        }
      }
      p = new PageLayout( contentWidth, left, right, fieldElement.getX(), rMarg, minW);
      
      return p;
    }
    catch( ReportException e )
    {
      if( BaseUtils.isWarning() )
      {
        BaseUtils.warning( e );
      }
    }
    return null;    
  }
}
