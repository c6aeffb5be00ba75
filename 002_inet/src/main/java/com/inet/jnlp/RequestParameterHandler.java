package com.inet.jnlp;

/**
 * Handles the service specific parameters of the request for a JNLP file.
 */
@FunctionalInterface
public interface RequestParameterHandler
{

    /**
     * Handle a parameter of the query of the request.
     *
     * @param key the decoded name of the parameter
     * @param value the decoded value, empty if the parameter has no value
     * @return true if the parameter was consumed and is not passed on as an application argument
     */
    public boolean handleRequestParameter( String key, String value );

}
