/*
 * Names the XML element tags. Writers create elements with name() and readers compare node names
 * against it, as Page does, so renaming a constant changes both the tag that is written and the
 * tag that is recognized when reading.
 */
package com.inet.adhoc.base.xml;

/**
 * Enumeration of element tag names. Be aware, do NOT use "-" in elementnames!!!
 * 
 */
public enum ElementName {

    Request,
    Response,
    Command,
    Page,
    Properties,

    EnabledPageType,
    AvailablePageType,

    PageType,
    PageData,
    PageAvailable,

    UserChoices,

    ValueObject,
    Category,
    Series,
    SortField,
    ColumnGroup,
    RowGroup,
    SuppressIfEmpty,
    SuppressTotals,
    TotalsInHeader,
    FilterExpression,
    FirstField,
    Key,
    SecondField,
    
    //element names for PageData/UserChoices serialization:
    Chart,
    Column,
    CrossTab,
    Datasource,
    DataView,
    Document,
    MailingLabel,
    Field,
    Filter,
    Expression,
    Operation,
    ExpressionValue,
    FormattedField, 
    Layout,
    Group,
    Join,
    JoinList,
    Link,
    Number,
    ReportTypeMap,
    ReportType,
    Sort,
    Sum,
    TableSource,
    Database,
    Columns,
    Rows,
    Sums,
    SumsPageData,
    VOList,
    
    StringValue,
    BooleanValue,
    IntegerValue,
    LongValue,
    ByteArrayValue,
    PropertiesValue,
    Null,
    Entry,
    /**
     * csvData and reportData appear in the XML with this lowercase spelling, since name() returns
     * the identifier unchanged.
     */
    Value, csvData, reportData,
    String, Parameter,
    
    RefreshResult;
}
