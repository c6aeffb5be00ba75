package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.PageLayout;
import com.inet.adhoc.base.model.ReportField;
import com.inet.report.DatabaseField;
import com.inet.report.Element;
import com.inet.report.Field;
import com.inet.report.Line;
import com.inet.report.Section;
import com.inet.report.Text;
import com.inet.report.TextPart;

import java.util.HashMap;
import java.util.List;

/**
 * Structure with all view options for a single element/field.
 * 
 *
 */
public class FieldColumnLayout
{
  private ReportField fieldModel;
  private int x, leftOffset, rightOffset, width, lineWidth,
      lineGap, columnWidth, horAlign;
  private boolean last = false;
  
  public FieldColumnLayout(ReportField fieldModel, Element element, int leftGap, Line line, int width2)
  {
      if( fieldModel == null )
      {
        throw new IllegalArgumentException ("Parameter 'fieldVO' is null");
      }
      if (element == null)
      {
        throw new IllegalArgumentException ("Parameter 'element' is null");
      }
      
      columnWidth = width2;
      this.width = element.getWidth();
      // The element offset relative to the gap before it, clamped at 0; e.g. x 300 and gap 200
      // give an offset of 100 on each side.
      this.leftOffset = Math.max( element.getX()-leftGap, 0); // x calculate not negative, make the best size.
      this.rightOffset = this.leftOffset;
      this.fieldModel = fieldModel;
      
      if(line != null) {
        // Line style 2 is counted as three times the line width.
        lineWidth = line.getLineStyle() == 2 ? line.getLineWidth() * 3 : line.getLineWidth();
        // Space between the right edge of the element and the line, clamped at 0.
        lineGap = Math.max( line.getX() -this.leftOffset-this.width -leftGap, 0);
      }
      
      // If even the minimum-width column plus both offsets and the line does not fit into the
      // section, the right offset is dropped.
      int calcWidth = Math.min( width, getMinWidth() )+this.leftOffset+this.rightOffset+
                     lineGap+lineWidth;
      
      int max = ((Section)element.getParent()).getWidth();
      if(calcWidth > max) { 
        rightOffset = 0;
      }
      
      horAlign = element.getHorAlign();
  }
  
  /**
   * Constructor for layout from Template
   * @param fieldModel the field of the column
   * @param element the original field element
   * @param line the vertical line right of the element or null
   * @param width2 the column width used for formatting
   * @param template the page layout template
   * @param positions the x positions of the columns
   * @param index the index of this column
   */
  public FieldColumnLayout(ReportField fieldModel, Element element, Line line, int width2, PageLayout template, List<Integer> positions, int index)
  {
    if( fieldModel == null )
    {
      throw new IllegalArgumentException ("Parameter 'fieldVO' is null");
    }
    if (element == null)
    {
      throw new IllegalArgumentException ("Parameter 'element' is null");
    }
    
    columnWidth = width2;
    horAlign = element.getHorAlign();
    leftOffset = template.getGapLeft(); // left gap value from template
    rightOffset = leftOffset; // right gap value
    this.fieldModel = fieldModel;

    if(line != null)
    {
      // set line width from line properties / current line style
      lineWidth = line.getLineStyle() == 2 ? line.getLineWidth() * 3 : line.getLineWidth();
      // set line gap value from template
      lineGap = Math.max( template.getGapRight()-lineWidth, 0);
    }
    
    // position by index in the list from Template
    int curX = positions.get(index);
    // remove offset from left margin
    x = curX - template.getMarginLeft();
    
    int calcWidth;
    // positions has one more entry than there are gaps, so every column but the last is measured
    // to the next position.
    if(index < positions.size()-1) // visible column 
    {
      // width by the distance between columns positions minus first left offset
      // right offset and line gap
      calcWidth = positions.get(index+1)-curX-template.getGapLeft()-template.getGapRight();
    }
    else // last visible column
    {
      //width by paper width minus the column position, 2 offsets and the right margin
      calcWidth = template.getPageWidth()-curX-2*template.getGapLeft() - template.getMarginRight();
    }
    // if calculated width less then minimal -> return minimal width
    width = Math.max(template.getMinWidth(), calcWidth);
    
  }

  /**
   * Return the width of the column.
   *
   * @return positive value
   */
  public int getOuterWidth()
  {
    int ret = this.leftOffset+width; // width = l.o+w
    // Only the last column adds the right offset; all others add the line gap and line, because
    // they are followed by a line.
    if ( this.last ) {
      ret += this.rightOffset;// +r.o
    } else {
      ret += this.lineGap+lineWidth; // or l.g+l.w
    }
    return ret;
  }
  
  /**
   * Return the outer width of the column if the column had the minimum width for its data type.
   *
   * @return positive value
   */
  public int getMaxOuterWidth()
  {
    int ret = this.leftOffset+ getMinWidth();
    if (this.last)
    {
      ret += this.rightOffset;
    } else {
      ret += this.lineGap+lineWidth;
    }
    
    return ret;
  }

  /**
   *Return the minimum column width for the data type
   */
  private int getMinWidth() {
    int type = fieldModel.getValueType();
    
    // Minimum width in twips depends on the value type; all unlisted types get 1550.
    switch(type)
    {
      case 6:
      case 7:
          return 750;
      case 8:
          return 600;
      case 9:
      case 10:
          return 1200;
      default:
        return 1550;
    }
  }
  
  /**
   * Change the width. The minimum width is the width of final report. If the width is shorter then the minimum the width
   * is set to minimum and the method return the size it shrinks less.
   *
   * @param shrinkWidth the size to shrink.
   * @return the size that could not be shrunk, 0 if the full size was shrunk
   */
  public int shrink( int shrinkWidth )
  {
      int newWidth = width - shrinkWidth;
      int minWidth = getMinWidth();
      // A column already at or below its minimum is shrunk by the full amount and may go below the
      // minimum; otherwise it stops at the minimum and returns what is left over.
      if( newWidth < minWidth && width > minWidth )
      {
        int res = minWidth - newWidth;
        width = minWidth;
        return res;
      }
      width = newWidth;
      return 0;
  }

  /**
   * Add the width
   *
   * @param width positive value
   */
  public void grow( int width )
  {
      this.width += width;
  }

  /**
   * @param x2 the x position of the column, not negative
   */
  public void setX( int x2 )
  {
      if( x2 < 0 )
      {
        throw new IllegalArgumentException( "Parameter 'x' is lsee than zero" );
      }
      this.x = x2;
  }
  
  public void applyToElement(Element copy, HashMap<String, Element> fieldFormat) 
  {
    if (copy == null)
    {
        throw new IllegalArgumentException ("Parameter 'copy' is null.");
    }
    
    if (fieldFormat == null)
    {
        throw new IllegalArgumentException ("Parameter 'fieldFormat' is null.");
    }
    
    Field field = ReportModelConverter.findField( copy.getEngine(), fieldModel );
    if (field == null) {
        throw new IllegalArgumentException("The field '"
                + fieldModel.getName() + "' is no longer present in the data source of the report.");
    }
    
    copy.setWidth(width);
    copy.setX(leftOffset+x);
    copy.setField(field);
    
    // The format is looked up by the field reference name; a missing entry passes null to
    // applyFormat.
    FieldUtils.applyFormat(copy, columnWidth, fieldFormat.get( field.getRefName()) );
    
    // The alignment after formatting is stored so that applyToText can align the header label the
    // same way.
    horAlign = copy.getHorAlign();
  }
  
  public void applyToText(Text textCopy) 
  {
    if (textCopy == null)
    {
        throw new IllegalArgumentException ("Parameter 'copy' is null.");
    }
    
    Field field = ReportModelConverter.findField( textCopy.getEngine(), fieldModel );
    
    textCopy.setWidth(width);
    textCopy.setX(leftOffset+x);
    
    TextPart ts = (TextPart) textCopy.getParagraph( 0 ).getPart( 0 );
    String fieldName = FieldUtils.getFieldName( field );
    // For database fields of type 14 a non-blank label replaces the field name in the header text.
    if( field.getType() == 14 )
    {
      String label = ReportModelConverter.getNonBlankLabel( (DatabaseField)field );
      if( label != null )
      {
        fieldName = label;
      }
    }
    ts.setText( fieldName );
    
    int valuetype = fieldModel.getValueType();
    // Only an unset alignment (0) on the label is replaced; an explicit alignment is kept.
    if (textCopy.getHorAlign () == 0) {
        textCopy.setHorAlign( FieldUtils.mapFormatType (horAlign, valuetype) );
    }
  }

  /**
   * @param last true if this is the last column
   */
  public void setLast( boolean last )
  {
    this.last = last;
  }

  public boolean isBinary()
  {
    return fieldModel.getValueType() == 14;
  }
  
  public void applyBinary(Element fieldElement) {
    if (fieldElement == null)
    {
      throw new IllegalArgumentException ("Parameter 'fieldElement' is null.");
    }
    if (fieldModel.getValueType() != 14) {
        throw new IllegalStateException("The field "+fieldModel.getDisplayName ()+" is not binary.");
    }
        
    Section section = (Section) fieldElement.getParent();
    Field field = ReportModelConverter.findField( fieldElement.getEngine(), fieldModel );
    // The picture is square, width by width, at the column position and the y of the original
    // element.
    int op = leftOffset + x;
    section.addDatabasePicture(field,  op, fieldElement.getY(), width, width);
  }
  
  
  public void applyToLine(Line line) 
  {
    if (line == null)
    {
        throw new IllegalArgumentException ("Parameter 'copy' is null.");
    }
    
    // The last column has no line to its right, so the copy is removed from its section; its x is
    // still set afterwards.
    if (last) ((Section)line.getParent()).remove(line);
    
    int consX = x + leftOffset + width + lineGap;
    line.setX(consX);
    line.setX2(consX);
  }
}
