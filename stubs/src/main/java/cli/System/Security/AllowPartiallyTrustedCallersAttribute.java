// Stand-in for the .NET attribute type cli.System.Security.AllowPartiallyTrustedCallersAttribute as
// the Java to .NET compiler presents it: a class whose nested marker annotation sets the attribute.
package cli.System.Security;

/**
 * The .NET attribute AllowPartiallyTrustedCallersAttribute.
 */
public final class AllowPartiallyTrustedCallersAttribute
{
    private AllowPartiallyTrustedCallersAttribute()
    {
    }

    /**
     * The attribute written as a Java annotation; it has no value.
     */
    public @interface Annotation
    {
    }
}
