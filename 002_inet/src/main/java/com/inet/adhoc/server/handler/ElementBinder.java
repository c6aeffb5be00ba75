package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.FormattedField;
import com.inet.report.AbstractLineElement;
import com.inet.report.Area;
import com.inet.report.BaseUtils;
import com.inet.report.DatabaseField;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FieldElement;
import com.inet.report.ReportException;
import com.inet.report.Section;
import com.inet.report.Text;
import com.inet.report.TextPart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Class that can fill fieldElements with the required structure for a given {@link FormattedField} list.
 * If fewer {@link FieldElement}s than {@link FormattedField}s exist, the sections of the detail area
 * are duplicated until enough {@link FieldElement}s exist.
 * The end sections of the {@link AbstractLineElement}s are relinked to the copied sections.
 */
public class ElementBinder
{
    /**
     * Maps a layout database field name to the element whose format is applied to fields of that
     * name; never null after construction.
     */
    private HashMap<String, Element> formatProperties;

    /**
     * Creates a new instance.
     *
     * @param formatProperties
     *            hash map with key: layout database field name; value: {@link Element}
     */
    public ElementBinder( HashMap<String, Element> formatProperties )
    {
        if( formatProperties == null )
        {
            throw new IllegalArgumentException( "Parameter 'formatProperties' is null." );
        }
        this.formatProperties = formatProperties;
    }

    /**
     * Fills the given elements as specified by the given {@link FormattedField} list.
     *
     * @param fields
     *            The {@link FormattedField} list. used to fill the elements.
     * @param elements
     *            The {@link FieldElement}s. These elements will be filled with the data of the {@link FormattedField}
     *            list
     */
    public void fillElements( List<FormattedField> fields, List<? extends Element> elements )
    {
        // At least two elements are required, and the first supplies the engine. An empty field
        // list is allowed and removes every element.
        if( elements.size() < 2 )
        {
            throw new IllegalArgumentException( "The list of elements contains less than two elements" );
        }
        try
        {
            Engine report = elements.get( 0 ).getEngine();
            Area d = report.getArea( "D" );
            // The detail area only grows when there are more fields than elements. Otherwise the
            // existing elements are used in list order.
            if( fields.size() > elements.size() )
            {
                // duplicate the new sections until there are enough fields
                // first remember the current sections
                final List<Section> sourceSections = new ArrayList<Section>();
                // Taken before any copying, so each round duplicates only the original sections
                // and never earlier copies.
                for( int i = 0; i < d.getSectionCount(); i++ )
                {
                    sourceSections.add( d.getSection( i ) );
                }
                // the elements read anew are kept only with the field types of the given elements
                final List<Integer> fieldTypes = new ArrayList<Integer>();
                // Every given element must have a non-null field here. Only re-read elements whose
                // field type occurs in this list are kept.
                for( Element element : elements )
                {
                    fieldTypes.add( element.getField().getType() );
                }
                // Each round appends one copy of every source section. The copies must hold at
                // least one field element of a kept type, or the count never grows.
                while( fields.size() > elements.size() )
                {
                    duplicateSections( d, sourceSections );

                    // we have created new sections: reinitialize the list
                    elements = ReportModelConverter.findElementsInArea( report.getArea( "D" ), FieldElement.class );
                    elements.removeIf( element -> element.getField() == null || !fieldTypes.contains( element.getField().getType() ) );
                }

                // when there are source sections with lines that end here, we have
                // to connect the end of the copied lines to the target section
                List<Element> sectionLines = ReportModelConverter.findElements( report, AbstractLineElement.class );
                for( int srcIndex = 0; srcIndex < sourceSections.size(); srcIndex++ )
                {
                    Section source = sourceSections.get( srcIndex );
                    // Pairs each source section with its counterpart in the last block of copies.
                    // With 3 source sections and 9 sections in all, sources 0, 1 and 2 map to
                    // sections 6, 7 and 8.
                    int tgtIndex = sourceSections.size() - 1 - srcIndex;
                    Section target = d.getSection( d.getSectionCount() - 1 - tgtIndex );
                    relinkLineEndSections( sectionLines, source, target );
                }
            }

            // There may be more FieldElements than required; the excess ones are removed below.
            int idx = 0;
            for( int pieceField = 0; pieceField < fields.size(); pieceField++ )
            {
                FormattedField field = fields.get( pieceField );
                // The growing above guarantees at least as many elements as fields.
                Element fieldElement = elements.get( idx++ );
                Field targetField = ReportModelConverter.findField( report, field.getField() );
                // A field with no matching report field still consumes its element, which then
                // keeps its old field and is not removed.
                if( targetField != null )
                {
                    // Captured before setField so the label of the old field can still be found
                    // below.
                    Field sourceFld = fieldElement.getField();
                    if( field.getField().getValueType() == 14 )
                    {
                        // image from database field
                        Section sect = (Section) fieldElement.getParent();
                        sect.addDatabasePicture( targetField, fieldElement.getX(), fieldElement.getY(), fieldElement.getWidth(), fieldElement.getWidth() );
                        // The element stays in the list; idx has already moved past it, so it is
                        // not removed twice.
                        sect.remove( fieldElement ); // remove the replaced field element
                    }
                    else
                    {
                        fieldElement.setField( targetField );
                        FieldUtils.applyFormat( fieldElement, field.getFormat(), formatProperties.get( targetField.getName() ) );
                    }
                    TextPart tp = FieldUtils.findFieldTextPart( report, sourceFld );
                    if( tp != null )
                    {
                        String fieldLabel = FieldUtils.getFieldName( targetField );
                        // use the optional user-defined label of DatabaseFields
                        if( targetField.getType() == 14 )
                        {
                            DatabaseField dbField = (DatabaseField)targetField;
                            String userDefinedLabel = ReportModelConverter.getNonBlankLabel( dbField );
                            if( userDefinedLabel != null )
                            {
                                fieldLabel = userDefinedLabel;
                            }
                        }
                        tp.setText( fieldLabel ); // guess a nice source label

                        int valueType = field.getField().getValueType();
                        Text text = tp.getParentParagraph().getText();
                        // Only alignment 0 is replaced; an explicitly set label alignment is kept.
                        if( text.getHorAlign() == 0 )
                        {
                            // the label still has the default alignment: align it like the new field
                            text.setHorAlign( FieldUtils.mapFormatType( fieldElement.getHorAlign(), valueType ) );
                        }
                    }
                }
            }

            // there are fewer adhoc fields than report field elements: remove the rest
            for( int i = idx; i < elements.size(); i++ )
            {
                Element excessElement = elements.get( i );
                // Elements without a field are removed without a label lookup.
                if( excessElement.getField() != null )
                {
                    // also remove the corresponding label, if it is a text
                    TextPart tp = FieldUtils.findFieldTextPart( report, excessElement.getField() );
                    if( tp != null )
                    {
                        Text text = tp.getParentParagraph().getText();
                        ((Section) text.getParent()).remove( text );
                    }
                }
                ((Section) excessElement.getParent()).remove( excessElement );
            }
        }
        catch( ReportException e )
        {
            // A ReportException stops the remaining steps. Changes already made stay, and it is
            // logged only when warnings are enabled.
            if( BaseUtils.isWarning() )
            {
                BaseUtils.warning( e );
            }
        }
    }

    /**
     * Appends one copy of each source section to the end of the area, in source order; the
     * relinking in fillElements relies on that order.
     */
    private void duplicateSections( Area d, List<Section> sourceSections )
    {
        for( int i = 0; i < sourceSections.size(); i++ )
        {
            Section section = sourceSections.get( i );
            Section ts = d.addSection();
            ts.copyContent( section );
            // remove all AbstractLineElements that span multiple sections - they would add more lines than requested
            for( Element element : ts.getElements() )
            {
                // Lines spanning sections are dropped from the copies. Lines ending in a source
                // section are relinked to a copy instead.
                if( element instanceof AbstractLineElement && ((AbstractLineElement)element).spansMultipleSections() )
                {
                    ts.remove( element );
                }
            }
        }

    }

    /**
     * After sections and their content were copied from source to target, this has to happen:
     * <ol>
     * <li>When a line is supposed to end in the source section, it now has to end in the target section. This method
     * relinks endSections matching the source section to target section.</li>
     * </ol>
     */
    private void relinkLineEndSections( List<Element> sectionLines, Section source, Section target )
    {
        for( Element line : sectionLines )
        {
            // Every element in the list must be an AbstractLineElement.
            AbstractLineElement lElem = (AbstractLineElement)line;
            // Compared by identity; only lines ending in exactly this section are moved.
            if( lElem.getEndSection() == source )
            {
                lElem.setEndSection( target );
            }
        }
    }
}
