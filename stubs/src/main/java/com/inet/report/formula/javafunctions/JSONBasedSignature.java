// Stand-in for the report engine's Java functions for formulas: keeps the method providers set for reports.
package com.inet.report.formula.javafunctions;

/**
 * A signature in a form that is written as JSON.
 */
public class JSONBasedSignature
{
    private final String   name;

    private final String   returnType;

    private final String[] parameterTypes;

    private final boolean  deprecated;

    /**
     * Copies a signature.
     * @param signature the signature
     */
    public JSONBasedSignature( Signature signature )
    {
        this.name = signature.getName();
        this.returnType = signature.getReturnClass().getName();
        this.parameterTypes = signature.getParameterTypes();
        this.deprecated = signature.isDeprecated();
    }
}
