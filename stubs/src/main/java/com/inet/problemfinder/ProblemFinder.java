// Stand-in for the report engine's problem finder: keeps the warnings of its rules; the stand-in has no rules of the engine, so a check finds nothing.
package com.inet.problemfinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import com.inet.report.Engine;
import com.inet.report.ReportException;

/**
 * Checks reports with rules and keeps the warnings of the last check. The stand-in holds none of the engine's rules, so a check finds no warning.
 */
public class ProblemFinder
{
    private static final ProblemFinder                        INSTANCE          = new ProblemFinder();

    private final List<ProblemFinderWarning>                  warnings          = new ArrayList<>();

    private final HashMap<Engine, List<ProblemFinderWarning>> subreportWarnings = new HashMap<>();

    private Properties                                        userProperties;

    /**
     * Returns the problem finder.
     * @return the shared instance
     */
    public static ProblemFinder getInstance()
    {
        return INSTANCE;
    }

    /**
     * Sets the properties of the user that the rules read.
     * @param userProperties the properties
     */
    public void setUserProperties( Properties userProperties )
    {
        this.userProperties = userProperties;
    }

    /**
     * Returns the properties of the user that the rules read.
     * @return the properties or null
     */
    public Properties getUserProperties()
    {
        return userProperties;
    }

    /**
     * Checks a report and its subreports; the warnings of the parts selected by the flags are replaced.
     * @param engine the report
     * @param flags the parts to check
     * @return true when the check finished
     * @throws ReportException if the report cannot be read
     */
    public synchronized boolean check( Engine engine, int flags ) throws ReportException
    {
        warnings.clear();
        subreportWarnings.clear();
        for( int i = 0; i < engine.getSubReportCount(); i++ )
        {
            subreportWarnings.put( engine.getSubReport( i ), new ArrayList<>() );
        }
        return true;
    }

    /**
     * Removes all warnings.
     */
    public synchronized void clearAll()
    {
        warnings.clear();
        subreportWarnings.clear();
    }

    /**
     * Returns the warnings of the main report of the last check.
     * @return the warnings
     */
    public synchronized List<ProblemFinderWarning> getWarningList()
    {
        return new ArrayList<>( warnings );
    }

    /**
     * Returns the warnings of each report of the last check.
     * @return the warnings by report
     */
    public synchronized HashMap<Engine, List<ProblemFinderWarning>> getSubreportWarningMap()
    {
        return new HashMap<>( subreportWarnings );
    }
}
