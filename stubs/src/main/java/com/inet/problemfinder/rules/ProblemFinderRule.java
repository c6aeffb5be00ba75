// Stand-in for the report engine's problem finder rules: names the rules of the engine; checks nothing.
package com.inet.problemfinder.rules;

/**
 * A rule of the problem finder.
 */
public abstract class ProblemFinderRule
{
    private final String ruleLabel;

    /**
     * Creates a rule.
     * @param ruleLabel the name of the rule shown to the user
     */
    protected ProblemFinderRule( String ruleLabel )
    {
        this.ruleLabel = ruleLabel;
    }

    /**
     * Returns the name of the rule shown to the user.
     * @return the name
     */
    public String getRuleLabel()
    {
        return ruleLabel;
    }
}
