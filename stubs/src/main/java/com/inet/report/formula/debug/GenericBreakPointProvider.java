// Stand-in for the report engine's formula debugger: keeps break points and references; evaluates only constants and known field references.
package com.inet.report.formula.debug;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import com.inet.report.Engine;
import com.inet.report.FormulaField;
import com.inet.report.formula.IFormulaData;
import com.inet.report.formula.userfunctions.UserFunction;

/**
 * The break points of the formulas of one report, kept in a map.
 */
public class GenericBreakPointProvider implements BreakPointProvider
{
    private final Map<IFormulaData, TreeSet<Integer>> breakPoints = new LinkedHashMap<>();

    private final List<ChangeListener>                listeners   = new CopyOnWriteArrayList<>();

    private boolean                                   breakOnException;

    /**
     * Creates an empty provider for a report.
     * @param engine the report
     */
    public GenericBreakPointProvider( Engine engine )
    {
    }

    @Override
    public synchronized void toggleBreakPoint( IFormulaData formula, int line, boolean set )
    {
        if( formula == null )
        {
            return;
        }
        TreeSet<Integer> lines = breakPoints.computeIfAbsent( formula, key -> new TreeSet<>() );
        boolean changed = set ? lines.add( line ) : lines.remove( line );
        if( lines.isEmpty() )
        {
            breakPoints.remove( formula );
        }
        if( changed )
        {
            for( ChangeListener listener : listeners )
            {
                listener.breakPointChanged( formula, line, set );
            }
        }
    }

    @Override
    public synchronized boolean isBreakPoint( IFormulaData formula, int line )
    {
        TreeSet<Integer> lines = breakPoints.get( formula );
        return lines != null && lines.contains( line );
    }

    @Override
    public synchronized boolean hasBreakPoint( IFormulaData formula )
    {
        return breakPoints.containsKey( formula );
    }

    @Override
    public synchronized List<Integer> getBreakPoints( IFormulaData formula )
    {
        TreeSet<Integer> lines = breakPoints.get( formula );
        return lines == null ? new ArrayList<>() : new ArrayList<>( lines );
    }

    @Override
    public synchronized List<FormulaField> getFormulasWithBreakPoints()
    {
        List<FormulaField> result = new ArrayList<>();
        for( IFormulaData formula : breakPoints.keySet() )
        {
            if( formula instanceof FormulaField )
            {
                result.add( (FormulaField)formula );
            }
        }
        return result;
    }

    @Override
    public synchronized List<UserFunction> getFunctionsWithBreakPoints()
    {
        List<UserFunction> result = new ArrayList<>();
        for( IFormulaData formula : breakPoints.keySet() )
        {
            if( formula instanceof UserFunction )
            {
                result.add( (UserFunction)formula );
            }
        }
        return result;
    }

    @Override
    public boolean isBreakOnException()
    {
        return breakOnException;
    }

    @Override
    public void setBreakOnException( boolean breakOnException )
    {
        if( this.breakOnException != breakOnException )
        {
            this.breakOnException = breakOnException;
            for( ChangeListener listener : listeners )
            {
                listener.exceptionBreakChanged( breakOnException );
            }
        }
    }

    @Override
    public synchronized boolean isActive()
    {
        return breakOnException || !breakPoints.isEmpty();
    }

    @Override
    public void addChangeListener( ChangeListener listener )
    {
        listeners.add( listener );
    }

    @Override
    public void removeChangeListener( ChangeListener listener )
    {
        listeners.remove( listener );
    }
}
