package com.inet.jnlp;

/**
 * Product of JnlpFactory, designed to create client files.
 *
 */
public class JarResource implements JnlpElement
{

    private final String href;

    private final boolean main;

    private final boolean lazy;

    /**
     * @param href the file href
     * @param main true if the file is the main file
     * @param lazy true if lazy loading
     */
    public JarResource( String href, boolean main, boolean lazy )
    {
        this.href = href;
        this.main = main;
        this.lazy = lazy;
    }

    /**
     * Example: ("app.jar", true, false) gives <jar href="app.jar" main="true" download="eager"/>.
     * sessionSuffix is ignored.
     */
    @Override
    public String toXml( String sessionSuffix )
    {
        return "<jar href=\"" + href + "\" main=\"" + String.valueOf( main ) + "\" download=\"" + ( lazy ? "lazy" : "eager" ) + "\"/>";
    }

}
