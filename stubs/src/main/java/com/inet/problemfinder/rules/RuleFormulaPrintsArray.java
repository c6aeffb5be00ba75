// Stand-in for the report engine's problem finder rules: names the rules of the engine; checks nothing.
package com.inet.problemfinder.rules;

/**
 * The rule about formulas whose array result is printed.
 */
public class RuleFormulaPrintsArray extends ProblemFinderRule
{
    /**
     * Creates the rule.
     */
    public RuleFormulaPrintsArray()
    {
        super( "Formula prints an array" );
    }
}
