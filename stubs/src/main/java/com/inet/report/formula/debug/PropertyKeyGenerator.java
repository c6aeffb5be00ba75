// Stand-in for the report engine's formula debugger: keeps break points and references; evaluates only constants and known field references.
package com.inet.report.formula.debug;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.inet.report.Area;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Fields;
import com.inet.report.FormulaField;
import com.inet.report.ReportException;
import com.inet.report.Section;

/**
 * Names the formulas of a report with keys that stay the same in a copy of the report: the formula fields and the property formulas of areas, sections and elements.
 */
public class PropertyKeyGenerator
{
    /**
     * One step of the path to a property formula, e.g. "Section 2".
     */
    public static class BreadCrumb
    {
        private final String label;

        private BreadCrumb( Object component, int index )
        {
            this.label = component.getClass().getSimpleName() + " " + ( index + 1 );
        }

        @Override
        public String toString()
        {
            return label;
        }
    }

    private final Map<String, FormulaField>       fields    = new LinkedHashMap<>();

    private final Map<FormulaField, Object>       referrers = new LinkedHashMap<>();

    private final Map<FormulaField, BreadCrumb[]> crumbs    = new LinkedHashMap<>();

    /**
     * Reads the formulas of a report.
     * @param engine the report
     */
    public PropertyKeyGenerator( Engine engine )
    {
        try
        {
            Fields reportFields = engine.getFields();
            for( int i = 0; i < reportFields.getFormulaFieldsCount(); i++ )
            {
                FormulaField field = reportFields.getFormulaField( i );
                fields.put( "formula:" + field.getName(), field );
            }
            for( int a = 0; a < engine.getAreaCount(); a++ )
            {
                Area area = engine.getArea( a );
                BreadCrumb areaCrumb = new BreadCrumb( area, a );
                add( "property:" + a, area.getPropertyFormulas(), area, areaCrumb );
                for( int s = 0; s < area.getSectionCount(); s++ )
                {
                    Section section = area.getSection( s );
                    BreadCrumb sectionCrumb = new BreadCrumb( section, s );
                    add( "property:" + a + "/" + s, section.getPropertyFormulas(), section, areaCrumb, sectionCrumb );
                    Element[] elements = section.getElements();
                    for( int e = 0; e < elements.length; e++ )
                    {
                        add( "property:" + a + "/" + s + "/" + e, elements[e].getPropertyFormulas(), elements[e], areaCrumb, sectionCrumb,
                             new BreadCrumb( elements[e], e ) );
                    }
                }
            }
        }
        catch( ReportException e )
        {
            throw new IllegalStateException( e );
        }
    }

    private void add( String key, List<FormulaField> formulas, Object referrer, BreadCrumb... path )
    {
        for( int i = 0; i < formulas.size(); i++ )
        {
            FormulaField field = formulas.get( i );
            fields.put( key + "/" + i, field );
            referrers.put( field, referrer );
            crumbs.put( field, path );
        }
    }

    /**
     * Returns all formulas of the report.
     * @return the formula fields and property formulas
     */
    public Set<FormulaField> getAllFields()
    {
        return new LinkedHashSet<>( fields.values() );
    }

    /**
     * Returns the key of a formula.
     * @param field the formula
     * @return the key, null if the formula is not in the report
     */
    public String getKeyForField( FormulaField field )
    {
        for( Map.Entry<String, FormulaField> entry : fields.entrySet() )
        {
            if( entry.getValue() == field )
            {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Returns the formula with a key.
     * @param key the key
     * @return the formula or null
     */
    public FormulaField getFieldForKey( String key )
    {
        return fields.get( key );
    }

    /**
     * Returns the area, section or element that holds a property formula.
     * @param field the formula
     * @return the holder, null for a formula field of the report
     */
    public Object getReferrerForField( FormulaField field )
    {
        return referrers.get( field );
    }

    /**
     * Returns the path to a property formula.
     * @param field the formula
     * @return the path, null for a formula field of the report
     */
    public BreadCrumb[] getBreadCrumbsForField( FormulaField field )
    {
        return crumbs.get( field );
    }
}
