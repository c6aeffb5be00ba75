// Stand-in for the report engine's problem finder rules: names the rules of the engine; checks nothing.
package com.inet.problemfinder.rules;

/**
 * The rule about the links between a report and its subreports.
 */
public class RuleSubreportLinking extends ProblemFinderRule
{
    /**
     * Creates the rule.
     */
    public RuleSubreportLinking()
    {
        super( "Subreport linking" );
    }
}
