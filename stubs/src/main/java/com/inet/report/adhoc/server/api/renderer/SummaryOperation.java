// Stand-in for the ad hoc reporting server's summary of a data field: the operation (as the report
// engine numbers them, for example 0 for the sum) with its parameters.
package com.inet.report.adhoc.server.api.renderer;

/**
 * The summary of a data field.
 */
public class SummaryOperation
{
    private final int    operation;

    private final int    parameter;

    private final String secondField;

    /**
     * Creates the summary.
     *
     * @param operation the operation number of the report engine
     * @param parameter the number parameter of the operation (for example N of the Nth largest)
     * @param secondField the second field of the operation (for example the weight), or null
     */
    public SummaryOperation( int operation, int parameter, String secondField )
    {
        this.operation = operation;
        this.parameter = parameter;
        this.secondField = secondField;
    }

    /**
     * Returns the operation.
     *
     * @return the operation number
     */
    public int getOperation()
    {
        return operation;
    }

    /**
     * Returns the number parameter.
     *
     * @return the parameter
     */
    public int getParameter()
    {
        return parameter;
    }

    /**
     * Returns the second field.
     *
     * @return the field or null
     */
    public String getSecondField()
    {
        return secondField;
    }
}
