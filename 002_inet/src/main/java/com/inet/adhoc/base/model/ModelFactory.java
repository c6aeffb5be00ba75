/*
 * Turns an XML element into the matching model object. It maps the element's node name onto an
 * ElementName constant, creates an empty instance of the model class for that constant, and lets
 * that instance fill itself through its fromXml method. Names that are not ElementName constants,
 * and constants without a case, give null, so callers must check the result. A separate helper
 * orders Comparable values and ranks null below any non-null value.
 */
package com.inet.adhoc.base.model;

import org.w3c.dom.Element;

import com.inet.adhoc.base.model.filter.FilterExpression;
import com.inet.adhoc.base.model.filter.FilterSet;
import com.inet.adhoc.base.xml.ElementName;

/**
 * Factory class to create model instances
 */
public class ModelFactory {

  /**
   * create new model instance and initialize it. returns
   * null if the node is not supported
   * 
   * @param xml the xml source
   * @return the new model instance
   */
  public static ModelElement create(Element xml) {
    String name = xml.getNodeName();
    ElementName elementName;
    // ElementName.valueOf throws IllegalArgumentException for a name that matches no constant, and
    // that is mapped to the documented null result instead of being passed on.
    try {
      elementName = ElementName.valueOf(name);
    } catch (IllegalArgumentException e) {
      return null;
    }
    switch (elementName) {
      // Operation and Number both produce a NumberValue, which parses the value attribute as a
      // Double. Since NumberValue.toXml always writes a Number element, an Operation element
      // written back out becomes a Number element.
      case Operation:
      case Number:
        NumberValue value = new NumberValue();
        value.fromXml(xml);
        return value;
      case ReportTypeMap:
        ReportTypeMap map = new ReportTypeMap();
        map.fromXml(xml);
        return map;
      case ReportType:
        ReportEntry entry = new ReportEntry();
        entry.fromXml(xml);
        return entry;
      case Join:
        TableJoin join = new TableJoin();
        join.fromXml(xml);
        return join;
      case Filter:
        FilterSet filter = new FilterSet();
        filter.fromXml(xml);
        return filter;
      case TableSource:
        TableSource2 source = new TableSource2();
        source.fromXml(xml);
        return source;
      case Database:
        Database2 db = new Database2();
        db.fromXml(xml);
        return db;
      case DataView:
        DataView dataView = new DataView();
        dataView.fromXml(xml);
        return dataView;
      case Column:
        ColumnModel column = new ColumnModel();
        column.fromXml(xml);
        return column;
      case VOList:
        ValueObjectList voList = new ValueObjectList();
        voList.fromXml(xml);
        return voList;
      case MailingLabel:
        MailingLabel mailingLabel = new MailingLabel();
        mailingLabel.fromXml(xml);
        return mailingLabel;
      case Expression:
        FilterExpression expression = new FilterExpression();
        expression.fromXml(xml);
        return expression;
      case JoinList:
        JoinList joinList = new JoinList();
        joinList.fromXml(xml);
        return joinList;
      case Parameter:
        QueryParameter param = new QueryParameter();
        param.fromXml(xml);
        return param;
      case Document:
        ReportInfo doc = new ReportInfo();
        doc.fromXml(xml);
        return doc;
      case Sort:
        SortField2 sort = new SortField2();
        sort.fromXml(xml);
        return sort;
      case Chart:
        ChartModel model = new ChartModel();
        model.fromXml(xml);
        return model;
      case CrossTab:
        CrossTab2 crossTab = new CrossTab2();
        crossTab.fromXml(xml);
        return crossTab;
      case Field:
        ReportField field = new ReportField();
        field.fromXml(xml);
        return field;
      case Group:
        GroupingField groupingField = new GroupingField();
        groupingField.fromXml(xml);
        return groupingField;
      case Sum:
        SummaryField2 summaryField = new SummaryField2();
        summaryField.fromXml(xml);
        return summaryField;
      case FormattedField:
        FormattedField formattedField = new FormattedField();
        formattedField.fromXml(xml);
        return formattedField;
      case String:
        TextValue string = new TextValue();
        string.fromXml(xml);
        return string;
      case Datasource:
        DataSource dataSource = new DataSource();
        dataSource.fromXml(xml);
        return dataSource;
      case csvData:
        CsvDataModel csvData = new CsvDataModel();
        csvData.fromXml(xml);
        return csvData;
      case RefreshResult:
        // The constructor gets null for all three arguments, and the element's content is applied
        // by the fromXml call that follows.
        RefreshResult refreshResult = new RefreshResult(null, null, null);
        refreshResult.fromXml(xml);
        return refreshResult;
      case reportData:
        // Here name is always "reportData", because only that node name selects this case.
        ReportData reportData = new ReportData(null, name);
        reportData.fromXml(xml);
        return reportData;
      case SumsPageData:
        SumsPageData sums = new SumsPageData();
        sums.fromXml(xml);
        return sums;
      // Constants with no case leave the switch and reach the same null return as unknown names.
      default:
    }
    return null;
  }

  /**
   * compares the given values null safe.
   * 
   * @param str1 first value
   * @param str2 second value
   * @return sorting result <=> 0
   */
  public static int compareNullable(Comparable str1, Comparable str2) {
    // Null ranks lowest. For example, (null, "a") gives -1, ("a", null) gives 1 and (null, null)
    // gives 0, so nulls come first in an ascending sort.
    if (str1 == null || str2 == null) {
      return str1 != null ? 1 : str2 != null ? -1 : 0;
    }
    // Both values are non-null here. The raw Comparable type lets values of unrelated classes
    // reach compareTo, which can then throw ClassCastException.
    return str1.compareTo(str2);
  }
}
