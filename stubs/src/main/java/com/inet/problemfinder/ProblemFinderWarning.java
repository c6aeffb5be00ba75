// Stand-in for the report engine's problem finder: keeps the warnings of its rules; the stand-in has no rules of the engine, so a check finds nothing.
package com.inet.problemfinder;

import java.util.List;
import javax.swing.Action;

import com.inet.problemfinder.rules.ProblemFinderRule;

/**
 * A problem that a rule found in a report.
 */
public class ProblemFinderWarning implements Comparable<ProblemFinderWarning>
{
    /**
     * The weight of a warning.
     */
    public enum Type
    {
        /** An error. */
        ERROR,
        /** A warning. */
        WARNING,
        /** An information. */
        INFO
    }

    /**
     * The parts of the report that cause a warning when no element or field does.
     */
    public enum Sources
    {
        /** The data source. */
        DATABASE,
        /** A table of the data source. */
        DATATABLE,
        /** The electronic invoice settings. */
        FACTURX
    }

    private final ProblemFinderRule triggeringRule;

    private final Type              warningType;

    private final Object            source;

    private final String            message;

    private final String            sourceMessage;

    private final List<Action>      autoFixActions;

    /**
     * Creates a warning.
     * @param triggeringRule the rule that found the problem
     * @param warningType the weight
     * @param source the element, field, section or {@link Sources} that causes the problem
     * @param message the description of the problem
     * @param sourceMessage the description of the source
     * @param autoFixActions the actions that fix the problem, empty for none
     */
    public ProblemFinderWarning( ProblemFinderRule triggeringRule, Type warningType, Object source, String message, String sourceMessage,
                                 List<Action> autoFixActions )
    {
        this.triggeringRule = triggeringRule;
        this.warningType = warningType;
        this.source = source;
        this.message = message;
        this.sourceMessage = sourceMessage;
        this.autoFixActions = autoFixActions;
    }

    /**
     * Returns the rule that found the problem.
     * @return the rule
     */
    public ProblemFinderRule getTriggeringRule()
    {
        return triggeringRule;
    }

    /**
     * Returns the weight.
     * @return the weight
     */
    public Type getWarningType()
    {
        return warningType;
    }

    /**
     * Returns what causes the problem.
     * @return the source
     */
    public Object getSource()
    {
        return source;
    }

    /**
     * Returns the description of the problem.
     * @return the message
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * Returns the description of the source.
     * @return the text
     */
    public String getSourceMessage()
    {
        return sourceMessage;
    }

    /**
     * Returns whether the problem can be fixed automatically.
     * @return true if there are fixes
     */
    public boolean canAutoFix()
    {
        return !autoFixActions.isEmpty();
    }

    /**
     * Returns the actions that fix the problem.
     * @return the actions
     */
    public List<Action> getAutoFixActions()
    {
        return autoFixActions;
    }

    /**
     * Orders by weight, then by rule, then by message.
     */
    @Override
    public int compareTo( ProblemFinderWarning other )
    {
        int result = warningType.compareTo( other.warningType );
        if( result == 0 )
        {
            result = triggeringRule.getRuleLabel().compareTo( other.triggeringRule.getRuleLabel() );
        }
        return result != 0 ? result : message.compareTo( other.message );
    }

    @Override
    public String toString()
    {
        return message;
    }
}
