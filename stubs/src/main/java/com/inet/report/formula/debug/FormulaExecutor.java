// Stand-in for the report engine's formula debugger: keeps break points and references; evaluates only constants and known field references.
package com.inet.report.formula.debug;

import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.formula.IFormulaData;

/**
 * Evaluates the formula being debugged on its own thread and reports to a callback; the stand-in stops once over the whole formula text and evaluates only what DebugExecutionCallback.inlineEvaluate evaluates.
 */
public class FormulaExecutor implements Runnable
{
    private final Engine                      engine;

    private final IFormulaData                formula;

    private final DebugExecutionCallback      callback;

    private volatile DebugPointControl.StepType stepping;

    /**
     * Creates an executor.
     * @param context the formula and where it is used
     * @param engine the report
     * @param references the references of the report; they are read from the formula
     * @param formula the formula as edited
     * @param callback the callback
     * @param stepping how the evaluation starts
     * @throws ReportException if there is no formula to evaluate
     */
    public FormulaExecutor( FormulaContext context, Engine engine, DebugReferences references, IFormulaData formula,
                            DebugExecutionCallback callback, DebugPointControl.StepType stepping ) throws ReportException
    {
        if( formula == null )
        {
            throw new ReportException( "No formula to debug.", 0 );
        }
        this.engine = engine;
        this.formula = formula;
        this.callback = callback;
        this.stepping = stepping;
        references.update( context );
    }

    @Override
    public void run()
    {
        String text = formula.getFormula() == null ? "" : formula.getFormula();
        DebugPointControl control = new DebugPointControl()
        {
            @Override
            public void setStepping( StepType next )
            {
                stepping = next;
            }

            @Override
            public Object inspectCurrentTerm() throws ReportException
            {
                return DebugExecutionCallback.inlineEvaluate( engine, text );
            }

            @Override
            public int getStartIndex()
            {
                return 0;
            }

            @Override
            public int getEndIndex()
            {
                return text.length();
            }

            @Override
            public int getLine()
            {
                return 0;
            }

            @Override
            public int getRecordNumber()
            {
                return 0;
            }

            @Override
            public IFormulaData getCurrentField()
            {
                return formula;
            }

            @Override
            public Engine getCurrentEngine()
            {
                return engine;
            }
        };
        callback.onStartEval( formula );
        if( stepping != DebugPointControl.StepType.RUN && stepping != DebugPointControl.StepType.RUN_DESIGN )
        {
            callback.stopOnSuspend( stepping, control );
        }
        Object value = null;
        try
        {
            value = DebugExecutionCallback.inlineEvaluate( engine, text );
        }
        catch( ReportException e )
        {
            callback.onError( control, e );
        }
        callback.onDone( value );
    }
}
