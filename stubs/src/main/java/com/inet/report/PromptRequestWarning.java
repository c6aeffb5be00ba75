/*
 * Stand-in for the report engine's warning that prompts must be answered before the report runs.
 */
package com.inet.report;

import com.inet.report.prompt.Prompt;

/**
 * Thrown when the report needs values for prompts.
 */
public class PromptRequestWarning extends ReportException
{
    private final Prompt[] prompts;

    /**
     * Creates the warning.
     * @param prompts the prompts that need values
     */
    public PromptRequestWarning( Prompt[] prompts )
    {
        super( "Prompt values are required.", 0 );
        this.prompts = prompts;
    }

    /**
     * Returns the prompts that need values.
     * @return the prompts
     */
    public Prompt[] getPrompts()
    {
        return prompts;
    }
}
