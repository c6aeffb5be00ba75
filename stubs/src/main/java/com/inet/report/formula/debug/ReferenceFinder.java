// Stand-in for the report engine's formula debugger: keeps break points and references; evaluates only constants and known field references.
package com.inet.report.formula.debug;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.inet.report.Engine;
import com.inet.report.Fields;
import com.inet.report.FormulaField;
import com.inet.report.ReportException;

/**
 * Finds the variables that formulas declare and the formulas that use them.
 */
public class ReferenceFinder
{
    /**
     * The scope of a variable.
     */
    public enum SCOPE
    {
        /** Known in one formula. */
        local,
        /** Known in all formulas of a report. */
        global,
        /** Known in the report and its subreports. */
        shared
    }

    /**
     * A variable declared in a formula.
     */
    public static class VariableReference
    {
        private final String name;

        private final SCOPE  scope;

        private VariableReference( String name, SCOPE scope )
        {
            this.name = name;
            this.scope = scope;
        }

        /**
         * Returns the name.
         * @return the name
         */
        public String getName()
        {
            return name;
        }

        /**
         * Returns the scope.
         * @return the scope
         */
        public SCOPE getScope()
        {
            return scope;
        }
    }

    private static final Pattern DECLARATION = Pattern.compile( "(?i)\\b(?:(local|global|shared)\\s+)?(?:number|string|boolean|currency|date|time|datetime)var\\s+(?:array\\s+)?(\\w+)" );

    private final Engine         engine;

    /**
     * Creates a finder for a report.
     * @param engine the report
     */
    public ReferenceFinder( Engine engine )
    {
        this.engine = engine;
    }

    /**
     * Returns the variables that a formula declares; a declaration without scope is global.
     * @param field the formula, null for none
     * @return the variables in the order of the text
     */
    public List<VariableReference> getVariables( FormulaField field )
    {
        List<VariableReference> result = new ArrayList<>();
        if( field != null && field.getFormula() != null )
        {
            Matcher matcher = DECLARATION.matcher( field.getFormula() );
            while( matcher.find() )
            {
                SCOPE scope = matcher.group( 1 ) == null ? SCOPE.global : SCOPE.valueOf( matcher.group( 1 ).toLowerCase( Locale.ROOT ) );
                result.add( new VariableReference( matcher.group( 2 ), scope ) );
            }
        }
        return result;
    }

    /**
     * Returns the formula fields of the report whose text uses a variable.
     * @param name the name of the variable
     * @param scope the scope of the variable, null if unknown; the formula fields of the report are searched for each scope
     * @return the formula fields
     * @throws ReportException if the fields of the report can not be read
     */
    public Set<FormulaField> getReferences( String name, SCOPE scope ) throws ReportException
    {
        Set<FormulaField> result = new LinkedHashSet<>();
        Pattern word = Pattern.compile( "(?i)\\b" + Pattern.quote( name ) + "\\b" );
        Fields fields = engine.getFields();
        for( int i = 0; i < fields.getFormulaFieldsCount(); i++ )
        {
            FormulaField field = fields.getFormulaField( i );
            if( field.getFormula() != null && word.matcher( field.getFormula() ).find() )
            {
                result.add( field );
            }
        }
        return result;
    }
}
