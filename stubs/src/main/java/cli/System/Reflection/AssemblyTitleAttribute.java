// Stand-in for the .NET attribute type cli.System.Reflection.AssemblyTitleAttribute as the Java to
// .NET compiler presents it: a class whose nested annotation carries the attribute's value on Java
// code.
package cli.System.Reflection;

/**
 * The .NET attribute AssemblyTitleAttribute.
 */
public final class AssemblyTitleAttribute
{
    private AssemblyTitleAttribute()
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
         * @return the assembly title
         */
        String value();
    }
}
