package com.inet.jnlp;

/**
 * Product of JnlpFactory, designed to create client files.
 *
 */
public class J2seResource implements JnlpElement
{

    private final String version;

    private final String initialHeapSize;

    private final String maxHeapSize;

    private final String vmArgs;

    /**
     * @param version java version
     * @param initialHeapSize initialeHeapSize (e.g. 128M or 1G) or null for java default
     * @param maxHeapSize maximum heap size (e.g. 1G) or null for java default
     * @param vmArgs the passed java vm arguments
     */
    public J2seResource( String version, String initialHeapSize, String maxHeapSize, String vmArgs )
    {
        this.version = version;
        this.initialHeapSize = initialHeapSize;
        this.maxHeapSize = maxHeapSize;
        this.vmArgs = vmArgs;
    }

    /**
     * Null heap sizes and null vmArgs omit their attribute, leaving the launcher default. All
     * values are inserted as given. Example: version "21*" and max "1G" give <j2se version="21*"
     * max-heap-size="1G"/>. sessionSuffix is ignored.
     */
    @Override
    public String toXml( String sessionSuffix )
    {
        String info = "<j2se version=\"" + version + "\"";
        if( initialHeapSize != null )
        {
            info += " initial-heap-size=\"" + initialHeapSize + "\"";
        }
        if( maxHeapSize != null )
        {
            info += " max-heap-size=\"" + maxHeapSize + "\"";
        }
        if( vmArgs != null )
        {
            info += " java-vm-args=\"" + vmArgs + "\"";
        }
        info += "/>"; //$NON-NLS-1$

        return info;
    }

}
