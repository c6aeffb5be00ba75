package com.inet.adhoc.viewer;

import com.inet.viewer.PromptData;

/**
 * Thrown when a report of the ad hoc server needs prompt values before it can be rendered. It carries the prompts to
 * ask for and the error data of the server.
 */
public class PromptException extends Exception {

    private final PromptData[] prompts;

    /**
     * @param prompts the prompts to ask for
     * @param errorData the error data of the server, can be empty
     */
    public PromptException( PromptData[] prompts, String errorData ) {
        super( errorData );
        this.prompts = prompts;
    }

    /**
     * @return the prompts to ask for
     */
    public PromptData[] getPrompts() {
        return prompts;
    }
}
