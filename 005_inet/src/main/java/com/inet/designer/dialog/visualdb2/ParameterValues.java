package com.inet.designer.dialog.visualdb2;

import com.inet.adhoc.base.model.QueryParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Container class holding the values of an instance of {@link QueryParameter}.
 */
class ParameterValues {

    private String columnName;

    private Object value;

    private int dataType;

    private int columnType;

    /**
     * Keeps only the column name, column type, data type and value. toParameters restores just
     * these four, so other parameter state does not survive the round trip.
     */
    ParameterValues( QueryParameter parameter ) {
        columnName = parameter.getColumnName();
        columnType = parameter.getColumnType();
        dataType = parameter.getDataType();
        value = parameter.getValue();
    }

    /**
     * Creates a new list of {@code ParameterValues} instances from the given list of {@code Parameter} instances.
     * 
     * @param parameters list of parameters to turn into a value container list.
     * @return the value container list
     */
    static List<ParameterValues> fromParameters( List<QueryParameter> parameters ) {
        List<ParameterValues> valueList = new ArrayList<>();
        // A null list throws a NullPointerException. An empty list gives an empty result.
        for( QueryParameter param : parameters ) {
            valueList.add( new ParameterValues( param ) );
        }
        return valueList;
    }

    /**
     * Creates a new list of {@code Parameter} instances from the given list of {@code ParameterValues} instances.
     * 
     * @param paramsValues the list of value containers to turn into a parameter list
     * @return the parameter list
     */
    static List<QueryParameter> toParameters( List<ParameterValues> paramsValues ) {
        List<QueryParameter> parameters = new ArrayList<>();
        for( ParameterValues paramValues : paramsValues ) {
            // Every call builds new Parameter objects, so the returned list never shares Parameter
            // instances with earlier results.
            QueryParameter param = new QueryParameter();
            param.setColumnName( paramValues.columnName );
            param.setColumnType( paramValues.columnType );
            param.setDataType( paramValues.dataType );
            param.setValue( paramValues.value );
            parameters.add( param );
        }
        return parameters;
    }

    /**
     * Returns the column name.
     * 
     * @return the column name
     */
    public String getColumnName() {
        return columnName;
    }

    /**
     * Returns the current value.
     * 
     * @return current value
     */
    public Object getValue() {
        return value;
    }

}
