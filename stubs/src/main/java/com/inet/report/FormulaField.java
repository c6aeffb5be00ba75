/*
 * Stand-in for the report engine's formula field: keeps its formula text, syntax and kind and finds the fields
 * its formula refers to; evaluates nothing.
 */
package com.inet.report;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.inet.report.database.sql.SqlSyntax;
import com.inet.report.formula.IFormulaData;
import com.inet.report.formula.ToSQLResult;

/**
 * A formula field. The formula type tells its kind: 0 a formula of the user, 1 the record selection formula,
 * 2 the group selection formula, 3 a property formula of a report component. The syntax is 1001 or 1002.
 */
public class FormulaField extends Field implements ReferenceHolder, IFormulaData
{
    private static final Pattern REFERENCE = Pattern.compile( "\\{([^{}]+)\\}" );

    private String formula;

    private int formulaType;

    private int syntax = 1001;

    private int nullBehavior;

    private int evaluateTime;

    /** The report component of a property formula. */
    ReportComponent owner;

    private Field currentField;

    private List<Field> references = new ArrayList<>();

    /**
     * Creates a formula field.
     * @param name the name
     * @param formula the formula text
     * @param formulaType the kind of formula
     */
    FormulaField( String name, String formula, int formulaType )
    {
        super( 13, name, 11 );
        this.formula = formula;
        this.formulaType = formulaType;
    }

    @Override
    public String getRefName()
    {
        return "@" + getName();
    }

    /**
     * Returns the formula text.
     * @return the formula
     */
    public String getFormula()
    {
        return formula;
    }

    /**
     * Sets the formula text and finds the fields it refers to.
     * @param formula the formula
     */
    public void setFormula( String formula )
    {
        this.formula = formula;
        if( engine != null )
        {
            setReferences();
        }
    }

    /**
     * Returns the kind of formula: 0 user formula, 1 record selection, 2 group selection, 3 property formula.
     * @return the formula type
     */
    public int getFormulaType()
    {
        return formulaType;
    }

    /**
     * Sets the kind of formula; a formula that is no longer a formula of the user leaves the list of formula fields.
     * @param formulaType 0 user formula, 1 record selection, 2 group selection, 3 property formula
     */
    public void setFormulaType( int formulaType )
    {
        if( this.formulaType == 0 && formulaType != 0 && engine != null )
        {
            engine.fields.removeField( this );
        }
        this.formulaType = formulaType;
    }

    /**
     * Returns the syntax of the formula.
     * @return 1001 or 1002
     */
    public int getSyntax()
    {
        return syntax;
    }

    /**
     * Sets the syntax of the formula.
     * @param syntax 1001 or 1002
     */
    public void setSyntax( int syntax )
    {
        this.syntax = syntax;
    }

    /**
     * Returns how null values are treated.
     * @return the null behavior
     */
    public int getNullBehavior()
    {
        return nullBehavior;
    }

    /**
     * Sets how null values are treated.
     * @param nullBehavior the null behavior
     */
    public void setNullBehavior( int nullBehavior )
    {
        this.nullBehavior = nullBehavior;
    }

    /**
     * Returns when the formula is evaluated.
     * @return the evaluate time
     * @throws ReportException never in the stand-in
     */
    public int getEvaluateTime() throws ReportException
    {
        return evaluateTime;
    }

    /**
     * Returns the report component whose property this formula sets.
     * @return the component or null
     */
    public ReportComponent getElementOfPropertyFormula()
    {
        return owner;
    }

    /**
     * Sets the field that a property formula of a field element works on.
     * @param currentField the field
     */
    public void setCurrentField( Field currentField )
    {
        this.currentField = currentField;
    }

    /**
     * Whether the formula holds nothing but white space and comments.
     * @return true if empty
     */
    public boolean isEmpty()
    {
        return blank( formula, syntax == 1002 );
    }

    /**
     * Whether a formula holds nothing but white space and comments.
     * @param formula the formula text
     * @param basicSyntax true for syntax 1002, in which a quote starts a comment
     * @param engine the engine of the formula
     * @return true if empty
     * @throws ReportException never in the stand-in
     */
    public static boolean isEmpty( String formula, boolean basicSyntax, Engine engine ) throws ReportException
    {
        return blank( formula, basicSyntax );
    }

    private static boolean blank( String formula, boolean basicSyntax )
    {
        if( formula == null )
        {
            return true;
        }
        for( String line : formula.split( "\r?\n|\r" ) )
        {
            String code = line;
            int comment = code.indexOf( "//" );
            if( comment >= 0 )
            {
                code = code.substring( 0, comment );
            }
            if( basicSyntax && code.indexOf( '\'' ) >= 0 )
            {
                code = code.substring( 0, code.indexOf( '\'' ) );
            }
            if( !code.trim().isEmpty() )
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks a formula for this field: reads it and finds the value type of its result, see {@link FormulaChecker}.
     * @param formula the formula text
     * @param basicSyntax true for syntax 1002
     * @param nullBehavior how null values are treated
     * @return the value type; the value type of the field for a formula that holds nothing but white space and
     *         comments
     * @throws ReportException at a syntax or type error, or with a negative error code if the type is not known
     */
    public int checkFormula( String formula, boolean basicSyntax, int nullBehavior ) throws ReportException
    {
        int type = FormulaChecker.check( formula, basicSyntax, engine == null ? null : engine.fields, getName() );
        return type < 0 ? getValueType() : type;
    }

    /**
     * Checks a property formula. The stand-in evaluates no formulas: it hands back the value type of the default
     * value of the property.
     * @param formula the formula text
     * @param basicSyntax true for syntax 1002
     * @param engine the engine
     * @param field the field of the element or null
     * @param defaultValue the default value of the property
     * @param evaluateTime when the formula is evaluated
     * @param nullBehavior how null values are treated
     * @return the value type
     */
    public static int checkFormula( String formula, boolean basicSyntax, Engine engine, Field field, Object defaultValue, int evaluateTime, int nullBehavior )
    {
        return PropertyConstants.valueTypeOf( defaultValue );
    }

    /**
     * Translates the formula into SQL. The stand-in translates nothing.
     * @param syntax the SQL syntax of the database
     * @param params the values of prompts or null
     * @param quote whether identifiers are quoted
     * @return null
     */
    public ToSQLResult toSql( SqlSyntax syntax, Object params, boolean quote )
    {
        return null;
    }

    /**
     * Finds the fields that the formula refers to by their reference names in braces and registers this formula
     * as their holder.
     */
    public void setReferences()
    {
        resetReferences();
        if( engine == null || formula == null )
        {
            return;
        }
        Matcher matcher = REFERENCE.matcher( formula );
        while( matcher.find() )
        {
            Field field = engine.fields.findByRefName( matcher.group( 1 ).trim() );
            if( field != null && field != this && !references.contains( field ) )
            {
                references.add( field );
                field.addReferenceHolder( this );
            }
        }
    }

    /**
     * Forgets the fields that the formula refers to.
     */
    public void resetReferences()
    {
        for( Field field : references )
        {
            field.removeReferenceHolder( this );
        }
        references.clear();
    }

    @Override
    public ReferencedObject[] getReferencedObjects()
    {
        return references.toArray( new ReferencedObject[references.size()] );
    }

    @Override
    Field copy()
    {
        FormulaField copy = (FormulaField)super.copy();
        copy.references = new ArrayList<>();
        return copy;
    }

    /**
     * The stand-in evaluates no formulas, so the validity of the formula is not known.
     * @return a validity of state UNKNOWN
     */
    @Override
    public Validity validate()
    {
        return new Validity( Validity.States.UNKNOWN, null );
    }

    /**
     * Returns a description of this formula for logs.
     * @return the description
     */
    public String paramString()
    {
        return "FormulaField[name=" + getName() + ",type=" + formulaType + ",formula=" + formula + "]";
    }
}
