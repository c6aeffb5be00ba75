// Stand-in for the .NET attribute type
// cli.System.Runtime.CompilerServices.InternalsVisibleToAttribute as the Java to .NET compiler
// presents it: a class whose nested annotation carries the attribute's value on Java code.
package cli.System.Runtime.CompilerServices;

/**
 * The .NET attribute InternalsVisibleToAttribute.
 */
public final class InternalsVisibleToAttribute
{
    private InternalsVisibleToAttribute()
    {
    }

    /**
     * The attribute written as a Java annotation.
     */
    public @interface Annotation
    {
        /**
         * The attribute's value.
         *
         * @return the assembly (name and public key) that may see internal members
         */
        String value();
    }
}
