// Stand-in for the report engine's formula debugger: keeps break points and references; evaluates only constants and known field references.
package com.inet.report.formula.debug;

import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.formula.IFormulaData;

/**
 * Receives the events of a formula evaluation in the debugger.
 */
public abstract class DebugExecutionCallback
{
    /**
     * The evaluation of a formula starts.
     * @param formula the formula
     */
    public void onStartEval( IFormulaData formula )
    {
        // nothing to do by default
    }

    /**
     * The evaluation stopped at a debug point; returns when it shall go on.
     * @param stepping the step type that stopped it
     * @param control the debug point
     * @return a value that replaces the result, or null
     */
    public abstract Object stopOnSuspend( DebugPointControl.StepType stepping, DebugPointControl control );

    /**
     * The evaluation failed; returns when it shall go on.
     * @param control the debug point
     * @param error the error
     * @return a value that replaces the result, or null
     */
    public abstract Object onError( DebugPointControl control, Throwable error );

    /**
     * The evaluation is done.
     * @param value the result
     * @return the result to use
     */
    public Object onDone( Object value )
    {
        return value;
    }

    /**
     * Evaluates a formula text. The stand-in evaluates a constant (number, string in quotes, true or
     * false) and a field reference whose value is set in the references of the report; anything
     * else is reported as not evaluated.
     * @param engine the report, may be null
     * @param formula the formula text
     * @return the value
     * @throws ReportException if the text is not evaluated
     */
    protected static Object inlineEvaluate( Engine engine, String formula ) throws ReportException
    {
        String text = formula == null ? "" : formula.trim();
        if( text.endsWith( ";" ) )
        {
            text = text.substring( 0, text.length() - 1 ).trim();
        }
        if( text.matches( "[-+]?\\d+(\\.\\d+)?" ) )
        {
            return Double.valueOf( text );
        }
        if( text.equalsIgnoreCase( "true" ) || text.equalsIgnoreCase( "false" ) )
        {
            return Boolean.valueOf( text );
        }
        if( text.length() >= 2 && ( text.charAt( 0 ) == '\'' || text.charAt( 0 ) == '"' ) && text.endsWith( text.substring( 0, 1 ) ) )
        {
            String quote = text.substring( 0, 1 );
            String inner = text.substring( 1, text.length() - 1 );
            if( !inner.replace( quote + quote, "" ).contains( quote ) )
            {
                return inner.replace( quote + quote, quote );
            }
        }
        if( text.matches( "\\{[^{}]+\\}" ) && engine != null )
        {
            Object references = engine.getMetaProperties().get( "ReferencesTable" );
            if( references instanceof DebugReferences )
            {
                DebugReferences.FormulaReference reference = ( (DebugReferences)references ).getReference( text );
                if( reference != null && reference.getValue() != null )
                {
                    return reference.getValue();
                }
            }
        }
        throw new ReportException( "Not evaluated: only constants and field references with a set value are evaluated here: " + text, 0 );
    }
}
