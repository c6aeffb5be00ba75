// Stand-in for the report engine's Java functions for formulas: keeps the method providers set for reports.
package com.inet.report.formula.javafunctions;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import com.inet.report.Engine;

/**
 * The Java methods that the formulas of each report can call.
 */
public class JavaFunctions
{
    private static final Map<Engine, MethodProvider> PROVIDERS = Collections.synchronizedMap( new WeakHashMap<>() );

    private JavaFunctions()
    {
    }

    /**
     * Returns the method provider of a report.
     * @param engine the report
     * @return the provider set for the report, else the default one
     */
    public static MethodProvider getMethodProvider( Engine engine )
    {
        MethodProvider provider = PROVIDERS.get( engine );
        return provider != null ? provider : createDefaultMethodProvider();
    }

    /**
     * Sets the method provider of a report.
     * @param engine the report
     * @param provider the provider, null for the default one
     */
    public static void setMethodProvider( Engine engine, MethodProvider provider )
    {
        if( provider == null )
        {
            PROVIDERS.remove( engine );
        }
        else
        {
            PROVIDERS.put( engine, provider );
        }
    }

    /**
     * Creates the default provider; no user Java methods are installed with the stand-in, so it has none.
     * @return the provider
     */
    public static MethodProvider createDefaultMethodProvider()
    {
        return Collections::emptyMap;
    }
}
