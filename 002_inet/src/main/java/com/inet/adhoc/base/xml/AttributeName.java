/*
 * Names the XML attributes used in serialization; the helpers write and read each attribute under
 * the constant's exact spelling, e.g. width becomes the attribute width.
 */
package com.inet.adhoc.base.xml;

import org.w3c.dom.Element;

/**
 * Enumeration of attribute names.
 */
public enum AttributeName {

    datasetState, chartType, row, column, driver, reportTitle,
    showRecordNumber, showPageNumber, showExecutionTime, showExecutionDate,
    comment, author, tablesourceName, operator, expression, format,
    sortOrder, groupingByTime, intervalType, width, height, hgap, vgap, unitType, 
    isRightDown, marginTop, marginBottom, marginRight, marginLeft, 
    value, id, url, order, nth, operation, type, type2, name, displayname,
    horizontal, path, description, fieldType, alias, pageWidth, gapLeft, gapRight, minWidth, 
    
    active,

    remoteDesigner, isOracle, isInit, isJDBC, supportsCommands,
    
    user, encoding, delimiter

    ;

    public static void setAttributeValue(Element dest, AttributeName name, String value) {
        dest.setAttribute(name.name(), value);
    }
    /**
     * The DOM getAttribute returns an empty string, not null, when the attribute is absent.
     */
    public static String getAttributeValue(Element source, AttributeName name) {
        return source.getAttribute(name.name());
    }


}
