// Stand-in for the report engine's formula debugger: keeps break points and references; evaluates only constants and known field references.
package com.inet.report.formula.debug;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.inet.report.Engine;
import com.inet.report.ReportException;

/**
 * The field references of the formula being debugged, with values the user may set.
 */
public class DebugReferences
{
    /**
     * The kind of a referenced field.
     */
    public enum REFERENCE_TYPE
    {
        /** A database field. */
        databaseField,
        /** A formula field. */
        formula,
        /** A prompt. */
        prompt,
        /** A group name. */
        group,
        /** An SQL expression. */
        sqlField,
        /** A summary. */
        summary,
        /** A special field. */
        special,
        /** A variable. */
        variable
    }

    /**
     * Gets told about changed references.
     */
    public interface ReferencesChangeListener
    {
        /**
         * A value of a reference changed.
         */
        void valueChanged();

        /**
         * References were added or removed.
         */
        void structureChanged();
    }

    /**
     * A reference of the formula and the value set for it.
     */
    public class FormulaReference implements Comparable<FormulaReference>
    {
        private final String         name;

        private final REFERENCE_TYPE refType;

        private Object               value;

        private boolean              used;

        private FormulaReference( String name, REFERENCE_TYPE refType )
        {
            this.name = name;
            this.refType = refType;
        }

        /**
         * Returns the name as written in the formula.
         * @return the name
         */
        public String getName()
        {
            return name;
        }

        /**
         * Returns the kind of the referenced field.
         * @return the kind
         */
        public REFERENCE_TYPE getRefType()
        {
            return refType;
        }

        /**
         * Returns the value set for the reference.
         * @return the value or null
         */
        public Object getValue()
        {
            return value;
        }

        /**
         * Returns the value type of the set value.
         * @return the value type code, 0 if no value is set
         */
        public int getValueType()
        {
            if( value instanceof Boolean )
            {
                return 8;
            }
            if( value instanceof Number )
            {
                return 6;
            }
            if( value instanceof String )
            {
                return 11;
            }
            return 0;
        }

        /**
         * Returns the name of the value type.
         * @return the name
         */
        public String getValueTypeString()
        {
            return DebugReferences.getValueTypeString( getValueType() );
        }

        /**
         * Returns whether the formula being debugged uses this reference.
         * @return true if used
         */
        public boolean isUsed()
        {
            return used;
        }

        /**
         * Sets the value from a formula text, e.g. a number or a string in quotes.
         * @param text the text
         * @throws ReportException if the text is not evaluated
         */
        public void parseValue( String text ) throws ReportException
        {
            value = DebugExecutionCallback.inlineEvaluate( engine, text );
            for( ReferencesChangeListener listener : listeners )
            {
                listener.valueChanged();
            }
        }

        /**
         * Sets the value of the reference.
         * @param value the value
         */
        public void setValue( Object value )
        {
            this.value = value;
            for( ReferencesChangeListener listener : listeners )
            {
                listener.valueChanged();
            }
        }

        @Override
        public int compareTo( FormulaReference other )
        {
            return name.compareToIgnoreCase( other.name );
        }
    }

    private static final Pattern                 REFERENCE = Pattern.compile( "\\{[^{}]+\\}" );

    private final Engine                         engine;

    private final List<FormulaReference>         references = new ArrayList<>();

    private final List<ReferencesChangeListener> listeners  = new CopyOnWriteArrayList<>();

    /**
     * Creates the references of a report.
     * @param engine the report
     */
    public DebugReferences( Engine engine )
    {
        this.engine = engine;
    }

    /**
     * Returns the name of a value type.
     * @param valueType the value type code, with 256 for arrays and 128 for ranges
     * @return the name
     */
    public static String getValueTypeString( int valueType )
    {
        String name;
        switch( valueType & 127 )
        {
            case 6:
                name = "Number";
                break;
            case 7:
                name = "Currency";
                break;
            case 8:
                name = "Boolean";
                break;
            case 9:
                name = "Date";
                break;
            case 10:
                name = "Time";
                break;
            case 11:
                name = "String";
                break;
            case 14:
                name = "Binary";
                break;
            case 15:
                name = "DateTime";
                break;
            default:
                name = "Unknown";
        }
        if( ( valueType & 128 ) != 0 )
        {
            name += " Range";
        }
        if( ( valueType & 256 ) != 0 )
        {
            name += " Array";
        }
        return name;
    }

    /**
     * Returns the live list of references.
     * @return the references
     */
    public List<FormulaReference> getReferences()
    {
        return references;
    }

    /**
     * Returns the reference with a name.
     * @param name the name as written in the formula, e.g. {Table.Column}
     * @return the reference or null
     */
    public FormulaReference getReference( String name )
    {
        for( FormulaReference reference : references )
        {
            if( reference.getName().equalsIgnoreCase( name ) )
            {
                return reference;
            }
        }
        return null;
    }

    /**
     * Reads the references of the formula of a context; references of earlier formulas keep their values.
     * @param context the context, null for none
     */
    public void update( FormulaContext context )
    {
        for( FormulaReference reference : references )
        {
            reference.used = false;
        }
        String text = context == null || context.getFormula() == null ? null : context.getFormula().getFormula();
        if( text != null )
        {
            Matcher matcher = REFERENCE.matcher( text );
            while( matcher.find() )
            {
                String name = matcher.group();
                FormulaReference reference = getReference( name );
                if( reference == null )
                {
                    reference = new FormulaReference( name, typeOf( name ) );
                    references.add( reference );
                }
                reference.used = true;
            }
        }
        for( ReferencesChangeListener listener : listeners )
        {
            listener.structureChanged();
        }
    }

    /**
     * Returns the kind of a reference from its prefix.
     * @param name the reference, e.g. {@formula}
     * @return the kind
     */
    private static REFERENCE_TYPE typeOf( String name )
    {
        switch( name.length() > 1 ? name.charAt( 1 ) : ' ' )
        {
            case '@':
                return REFERENCE_TYPE.formula;
            case '?':
                return REFERENCE_TYPE.prompt;
            case '%':
                return REFERENCE_TYPE.sqlField;
            case '#':
                return REFERENCE_TYPE.summary;
            default:
                return REFERENCE_TYPE.databaseField;
        }
    }

    /**
     * Adds a listener.
     * @param listener the listener
     */
    public void addChangeListener( ReferencesChangeListener listener )
    {
        listeners.add( listener );
    }

    /**
     * Removes a listener.
     * @param listener the listener
     */
    public void removeChangeListener( ReferencesChangeListener listener )
    {
        listeners.remove( listener );
    }
}
