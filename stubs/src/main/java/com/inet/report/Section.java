/*
 * Stand-in for the report engine's section of a report area: keeps its elements and properties; renders nothing.
 */
package com.inet.report;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import com.inet.report.chart.plot.ChartStyle;

/**
 * A section of an area of a report. Its type is the type of its area.
 */
public class Section extends ReportComponent implements Region, SimpleElementContainer
{
    /** The elements of this section, from back to front. */
    final List<Element> elements = new ArrayList<>();

    private boolean suppress;

    private boolean suppressIfBlank;

    private boolean underlayFollow;

    private boolean newPageAfter;

    private int backColor = -1;

    /**
     * Creates a section.
     * @param type the type of its area
     */
    Section( int type )
    {
        super( type );
    }

    @Override
    public String getTypeAsString()
    {
        return "Section";
    }

    /**
     * Returns the name of this section: the short name of the area and the letter of the section.
     * @return the name
     * @throws ReportException never in the stand-in
     */
    public String getName() throws ReportException
    {
        String[] areas = { "RH", "PH", "D", "RF", "PF", "GH", "GF" };
        String area = getType() >= 0 && getType() < areas.length ? areas[getType()] : "";
        if( parent instanceof Area && ( (Area)parent ).getParent() instanceof Group )
        {
            area += ( (Group)( (Area)parent ).getParent() ).indexOf();
        }
        return area + getSectionNameByNumber( indexOf() );
    }

    /**
     * Returns the letter of the section at a position: a, b, ..., z, aa, ab, ...
     * @param number the position
     * @return the letters
     * @throws ReportException never in the stand-in
     */
    public String getSectionNameByNumber( int number ) throws ReportException
    {
        String name = "";
        int n = number;
        do
        {
            name = (char)( 'a' + n % 26 ) + name;
            n = n / 26 - 1;
        }
        while( n >= 0 );
        return name;
    }

    /**
     * Whether this section belongs to a header area.
     * @return true for report, page and group headers
     */
    public boolean isHeader()
    {
        return getType() == 0 || getType() == 1 || getType() == 5;
    }

    /**
     * Returns the x position; the sections of areas start at the left margin.
     * @return the x position in twips
     */
    @Override
    public int getX()
    {
        return parent instanceof Area ? 0 : super.getX();
    }

    /**
     * Returns the width; that of the sections of areas is the width of the paper without the margins.
     * @return the width in twips
     */
    @Override
    public int getWidth()
    {
        if( !( parent instanceof Area ) || engine == null )
        {
            return super.getWidth();
        }
        ReportProperties props = engine.reportProperties;
        return props.getPaperWidth() - props.getMarginLeft() - props.getMarginRight();
    }

    @Override
    public List<Element> getSubComponents()
    {
        return elements;
    }

    // ---- properties

    /**
     * Whether the section is suppressed.
     * @return true if suppressed
     */
    public boolean isSuppress()
    {
        return suppress;
    }

    /**
     * Sets whether the section is suppressed.
     * @param suppress true to suppress
     */
    public void setSuppress( boolean suppress )
    {
        this.suppress = suppress;
    }

    /**
     * Returns the formula that suppresses the section.
     * @return the formula or null
     */
    public FormulaField getSuppressFormula()
    {
        return formula( "suppress" );
    }

    /**
     * Whether the section is suppressed when it shows nothing.
     * @return true if suppressed when blank
     */
    public boolean getSuppressIfBlank()
    {
        return suppressIfBlank;
    }

    /**
     * Sets whether the following sections are printed over this one.
     * @param underlayFollow true to underlay the following sections
     */
    public void setUnderlayFollow( boolean underlayFollow )
    {
        this.underlayFollow = underlayFollow;
    }

    /**
     * Sets whether a new page starts after this section.
     * @param newPageAfter true for a new page
     */
    public void setNewPageAfter( boolean newPageAfter )
    {
        this.newPageAfter = newPageAfter;
    }

    /**
     * Returns the background color.
     * @return the color, -1 for none
     */
    public int getBackColor()
    {
        return backColor;
    }

    /**
     * Sets the background color.
     * @param backColor the color, -1 for none
     */
    public void setBackColor( int backColor )
    {
        this.backColor = backColor;
    }

    /**
     * Sets the formula of the background color.
     * @param formula the formula or null
     */
    public void setBackColorFormula( FormulaField formula )
    {
        setFormula( "background color", formula );
    }

    /**
     * Takes over the properties of another section.
     * @param other the other section
     */
    public void copyProperties( Section other )
    {
        setHeight( other.getHeight() );
        suppress = other.suppress;
        suppressIfBlank = other.suppressIfBlank;
        underlayFollow = other.underlayFollow;
        newPageAfter = other.newPageAfter;
        backColor = other.backColor;
        for( FormulaField formula : other.getPropertyFormulas() )
        {
            for( String property : new String[] { "suppress", "background color" } )
            {
                if( other.formula( property ) == formula )
                {
                    setFormula( property, formula );
                }
            }
        }
    }

    /**
     * Takes over the properties and copies of the elements of another section.
     * @param other the other section
     */
    public void copyContent( Section other )
    {
        copyProperties( other );
        for( Element element : other.elements )
        {
            paste( element );
        }
    }

    // ---- elements

    /**
     * Returns the elements from back to front.
     * @return the elements
     */
    public Element[] getElements()
    {
        return elements.toArray( new Element[elements.size()] );
    }

    /**
     * Returns the elements from back to front.
     * @return the elements
     */
    public Vector<Element> getElementsV()
    {
        return new Vector<>( elements );
    }

    /**
     * Returns the count of elements.
     * @return the count
     */
    public int getReportElementsCount()
    {
        return elements.size();
    }

    /**
     * Returns an element.
     * @param index the position
     * @return the element
     */
    public Element getReportElement( int index )
    {
        return elements.get( index );
    }

    /**
     * Adds an element of this section at the front.
     * @param element the element
     * @param x the x position in twips
     * @param y the y position in twips
     * @param width the width in twips
     * @param height the height in twips
     * @param <E> the kind of element
     * @return the element
     */
    <E extends Element> E add( E element, int x, int y, int width, int height )
    {
        element.setX( x );
        element.setY( y );
        element.setWidth( width );
        element.setHeight( height );
        element.attach( this, engine );
        elements.add( element );
        return element;
    }

    /**
     * Removes an element and tells its listeners.
     * @param element the element
     */
    public void remove( Element element )
    {
        if( elements.remove( element ) )
        {
            element.setField( null );
            if( element instanceof Subreport && engine != null )
            {
                // the links of a removed subreport go with it
                Fields fields = engine.fields;
                List<Field> linkable = new ArrayList<>();
                for( int i = 0; i < fields.getDatabaseFieldsCount(); i++ )
                {
                    linkable.add( fields.getDatabaseField( i ) );
                }
                for( int i = 0; i < fields.getFormulaFieldsCount(); i++ )
                {
                    linkable.add( fields.getFormulaField( i ) );
                }
                for( int i = 0; i < fields.getPromptFieldsCount(); i++ )
                {
                    linkable.add( fields.getPromptField( i ) );
                }
                for( Field field : linkable )
                {
                    for( ReferenceHolder holder : field.getReferenceHolders() )
                    {
                        if( holder instanceof SubreportLink && ( (SubreportLink)holder ).getSubEngine() == element.getEngine() )
                        {
                            field.removeReferenceHolder( holder );
                        }
                    }
                }
            }
            element.parent = null;
            element.fireRemoved();
        }
    }

    /**
     * Moves an element into another section.
     * @param element the element
     * @param target the other section
     * @throws ReportException never in the stand-in
     */
    public void moveElement( Element element, Section target ) throws ReportException
    {
        if( elements.remove( element ) )
        {
            element.attach( target, target.engine );
            target.elements.add( element );
        }
    }

    /**
     * Adds a copy of an element that {@link Element#copy()} made; fields of another report are replaced by the
     * fields of this report with the same reference name.
     * @param data the copy of an element
     * @return the pasted element
     * @throws ReportException if the data is no element
     */
    public Element pasteElement( Object data ) throws ReportException
    {
        if( !( data instanceof Element ) )
        {
            throw new ReportException( "Only report elements can be pasted.", 0 );
        }
        return paste( (Element)data );
    }

    /**
     * Adds a copy of an element; fields of another report are replaced by the fields of this report with the same
     * reference name.
     * @param data the element
     * @return the added copy
     */
    private Element paste( Element data )
    {
        Element element = data.duplicate();
        Field field = element.getField();
        if( field != null && field.engine != engine && engine != null )
        {
            element.setField( engine.fields.findByRefName( field.getRefName() ) );
        }
        return add( element, element.getX(), element.getY(), element.getWidth(), element.getHeight() );
    }

    @Override
    public Text addText( int x, int y, int width, int height )
    {
        return add( new Text(), x, y, width, height );
    }

    @Override
    public FieldElement addFieldElement( Field field, int x, int y, int width, int height )
    {
        FieldElement element = add( new FieldElement(), x, y, width, height );
        element.setField( field );
        return element;
    }

    @Override
    public Box addBox( int x, int y, int width, int height )
    {
        return add( new Box(), x, y, width, height );
    }

    /**
     * Adds a box that reaches into a following section.
     * @param x the x position in twips
     * @param y the y position in twips
     * @param width the width in twips
     * @param height the height in this section in twips
     * @param endY the y position of the bottom in the end section in twips
     * @param endSection the section where the box ends
     * @return the box
     */
    public Box addBox( int x, int y, int width, int height, int endY, Section endSection )
    {
        Box box = add( new Box(), x, y, width, height );
        box.setY2( endY );
        box.setEndSection( endSection );
        return box;
    }

    @Override
    public Line addHorizontalLine( int x, int y, int width )
    {
        Line line = add( new Line(), x, y, width, 0 );
        line.setX2( x + width );
        line.setY2( y );
        return line;
    }

    @Override
    public Line addVerticalLine( int x, int y, int height )
    {
        Line line = add( new Line(), x, y, 0, height );
        line.setX2( x );
        line.setY2( y + height );
        return line;
    }

    /**
     * Adds a vertical line that reaches into a following section.
     * @param x the x position in twips
     * @param y the y position in twips
     * @param endY the y position of the end in the end section in twips
     * @param endSection the section where the line ends
     * @return the line
     */
    public Line addVerticalLine( int x, int y, int endY, Section endSection )
    {
        Line line = add( new Line(), x, y, 0, 0 );
        line.setX2( x );
        line.setY2( endY );
        line.setEndSection( endSection );
        return line;
    }

    @Override
    public Picture addPicture( int x, int y, int width, int height, String path ) throws ReportException
    {
        return addPicture( x, y, width, height, Picture.read( path ) );
    }

    /**
     * Adds a picture from a file.
     * @param x the x position in twips
     * @param y the y position in twips
     * @param width the width in twips, -1 for the width of the image
     * @param height the height in twips, -1 for the height of the image
     * @param file the image file
     * @return the picture
     * @throws ReportException if the image can not be read
     */
    public Picture addPicture( int x, int y, int width, int height, File file ) throws ReportException
    {
        return addPicture( x, y, width, height, Picture.read( file.toURI().toString() ) );
    }

    /**
     * Adds a picture from the data of an image.
     * @param x the x position in twips
     * @param y the y position in twips
     * @param width the width in twips, -1 for the width of the image
     * @param height the height in twips, -1 for the height of the image
     * @param data the data of the image
     * @return the picture
     * @throws ReportException if the picture can not be added
     */
    public Picture addPicture( int x, int y, int width, int height, byte[] data ) throws ReportException
    {
        Picture picture = new Picture( data );
        add( picture, x, y, width, height );
        if( width < 0 || height < 0 )
        {
            picture.sizeToImage();
        }
        return picture;
    }

    /**
     * Adds a picture whose image comes from a field.
     * @param field the field of the image
     * @param x the x position in twips
     * @param y the y position in twips
     * @param width the width in twips
     * @param height the height in twips
     * @return the picture
     */
    public DatabasePicture addDatabasePicture( Field field, int x, int y, int width, int height )
    {
        DatabasePicture picture = add( new DatabasePicture(), x, y, width, height );
        picture.setField( field );
        return picture;
    }

    /**
     * Adds a subreport with an empty report.
     * @param x the x position in twips
     * @param y the y position in twips
     * @param width the width in twips
     * @param height the height in twips
     * @return the subreport
     */
    public Subreport addSubreport( int x, int y, int width, int height )
    {
        return add( new Subreport( RDC.createEmptyEngine( engine == null ? null : engine.exportFormat ) ), x, y, width, height );
    }

    /**
     * Adds a subreport with the report of a file.
     * @param x the x position in twips
     * @param y the y position in twips
     * @param width the width in twips
     * @param height the height in twips
     * @param location the path or URL of the report file
     * @return the subreport
     * @throws ReportException if the report can not be loaded
     */
    public Subreport addSubreport( int x, int y, int width, int height, String location ) throws ReportException
    {
        boolean isUrl = location.matches( "[a-zA-Z][a-zA-Z0-9+.-]+:.*" ) && !new File( location ).isAbsolute();
        Engine sub;
        try( InputStream in = isUrl ? new URL( location ).openStream() : Files.newInputStream( new File( location ).toPath() ) )
        {
            sub = RDC.loadEngine( isUrl ? new URL( location ) : new File( location ).toURI().toURL(), in, engine == null ? null : engine.exportFormat, null );
        }
        catch( IOException e )
        {
            throw ReportExceptionFactory.createReportExceptionWithCause( e );
        }
        return add( new Subreport( sub ), x, y, width, height );
    }

    /**
     * Adds a chart.
     * @param style the style of the chart
     * @param x the x position in twips
     * @param y the y position in twips
     * @param width the width in twips
     * @param height the height in twips
     * @return the chart
     */
    public Chart2 addChart2( ChartStyle style, int x, int y, int width, int height )
    {
        return add( new Chart2( style ), x, y, width, height );
    }

    /**
     * Adds a cross table.
     * @param x the x position in twips
     * @param y the y position in twips
     * @param summary the first summary of the body or null
     * @return the cross table
     */
    public CrossTab addCrossTab( int x, int y, SummaryField summary )
    {
        CrossTab crossTab = add( new CrossTab(), x, y, 0, 0 );
        if( summary != null )
        {
            crossTab.getBody().addSummaryField( summary );
        }
        crossTab.layout();
        return crossTab;
    }

    /**
     * Adds a form field.
     * @param x the x position in twips
     * @param y the y position in twips
     * @param width the width in twips
     * @param height the height in twips
     * @return the form field
     */
    public FormFieldElement addFormField( int x, int y, int width, int height )
    {
        return add( new FormFieldElement(), x, y, width, height );
    }

    /**
     * Adds a signature form field.
     * @param x the x position in twips
     * @param y the y position in twips
     * @param width the width in twips
     * @param height the height in twips
     * @return the signature field
     */
    public SignatureForm addSignatureForm( int x, int y, int width, int height )
    {
        return add( new SignatureForm(), x, y, width, height );
    }

    /**
     * Adds an interactive sorting element.
     * @param field the field to sort by or null
     * @param x the x position in twips
     * @param y the y position in twips
     * @param width the width in twips
     * @param height the height in twips
     * @return the element
     */
    public InteractiveSorting addInteractiveSorting( Field field, int x, int y, int width, int height )
    {
        InteractiveSorting sorting = add( new InteractiveSorting(), x, y, width, height );
        sorting.setField( field );
        return sorting;
    }

    @Override
    public JavaBean addJavaBean( String className, int x, int y, int width, int height )
    {
        return add( new JavaBean( className ), x, y, width, height );
    }
}
