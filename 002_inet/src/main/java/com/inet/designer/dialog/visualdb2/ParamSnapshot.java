/*
 * Holds copies of the name, column type, data type and value of a QueryParameter, and converts
 * lists both ways. wrap makes one snapshot per parameter in list order, and unwrap builds new
 * QueryParameter objects from them in the same order.
 */
package com.inet.designer.dialog.visualdb2;

import com.inet.adhoc.base.model.QueryParameter;

import java.util.ArrayList;
import java.util.List;

/**
 *  This utility class provides a simplified wrapping for {@link QueryParameter QueryParameter}.
 *  Snapshot is immutable.
 */
class ParamSnapshot  {
    private String name;
    private int type;
    /**
     * Holds the parameter's data type, which unwrap writes back through setDataType.
     */
    private int mode;
    private Object value;

    ParamSnapshot(QueryParameter param)  {
        this.name = param.getColumnName();
        this.type = param.getColumnType();
        this.mode = param.getDataType();
        this.value = param.getValue();

    }

    static List<ParamSnapshot> wrap(List<QueryParameter> params) {
        List<ParamSnapshot> res = new ArrayList<ParamSnapshot>();
        for(QueryParameter p : params) {
            res.add(new ParamSnapshot(p));
        }
        return res;
    }

    /**
     * Each call creates fresh parameters, so changing the returned list leaves the snapshots
     * unchanged, apart from the value object they share.
     */
    static List<QueryParameter> unwrap(List<ParamSnapshot> params) {
        List<QueryParameter> res = new ArrayList<QueryParameter>();
        for(ParamSnapshot snapshot : params) {
            QueryParameter p = new QueryParameter();
            p.setColumnName( snapshot.name );
            p.setColumnType( snapshot.type );
            p.setDataType( snapshot.mode );
            p.setValue( snapshot.value );
            res.add( p );
        }
        return res;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }



}
