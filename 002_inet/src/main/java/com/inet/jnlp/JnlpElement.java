package com.inet.jnlp;

/**
 * Product of JnlpFactory, designed, to create client files.
 *
 */
public interface JnlpElement
{

    /**
     * @param sessionSuffix a suffix for passing a jessionid on urls
     * @return this element as a xml string used in a jnlp file
     */
    public String toXml( String sessionSuffix );

}
