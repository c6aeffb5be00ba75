// Stand-in for the report engine's Java functions for formulas: keeps the method providers set for reports.
package com.inet.report.formula.javafunctions;

import java.util.List;
import java.util.Map;

/**
 * Gives the Java methods that formulas can call.
 */
public interface MethodProvider
{
    /**
     * Returns the methods by name.
     * @return the signatures of each method name
     */
    Map<String, List<Signature>> getMethodNames();
}
