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
    switch (ElementName.valueOf(name)) {
      case Operation:
      case Number:
        NumberValue value = new NumberValue();
        value.fromElement(xml);
        return value;
      case ReportTypeMap:
        ReportTypeMap map = new ReportTypeMap();
        map.fromElement(xml);
        return map;
      case ReportType:
        ReportEntry entry = new ReportEntry();
        entry.fromElement(xml);
        return entry;
      case Join:
        TableJoin join = new TableJoin();
        join.fromElement(xml);
        return join;
      case Filter:
        FilterSet filter = new FilterSet();
        filter.fromElement(xml);
        return filter;
      case TableSource:
        TableSource2 source = new TableSource2();
        source.fromElement(xml);
        return source;
      case Database:
        Database2 db = new Database2();
        db.fromElement(xml);
        return db;
      case DataView:
        DataView dataView = new DataView();
        dataView.fromElement(xml);
        return dataView;
      case Column:
        ColumnModel column = new ColumnModel();
        column.fromElement(xml);
        return column;
      case VOList:
        ValueObjectList voList = new ValueObjectList();
        voList.fromElement(xml);
        return voList;
      case MailingLabel:
        MailingLabel mailingLabel = new MailingLabel();
        mailingLabel.fromElement(xml);
        return mailingLabel;
      case Expression:
        FilterExpression expression = new FilterExpression();
        expression.fromElement(xml);
        return expression;
      case JoinList:
        JoinList joinList = new JoinList();
        joinList.fromElement(xml);
        return joinList;
      case Parameter:
        QueryParameter param = new QueryParameter();
        param.fromElement(xml);
        return param;
      case Document:
        ReportInfo doc = new ReportInfo();
        doc.fromElement(xml);
        return doc;
      case Sort:
        SortField2 sort = new SortField2();
        sort.fromElement(xml);
        return sort;
      case Chart:
        ChartModel model = new ChartModel();
        model.fromElement(xml);
        return model;
      case CrossTab:
        CrossTab2 crossTab = new CrossTab2();
        crossTab.fromElement(xml);
        return crossTab;
      case Field:
        ReportField field = new ReportField();
        field.fromElement(xml);
        return field;
      case Group:
        GroupingField groupingField = new GroupingField();
        groupingField.fromElement(xml);
        return groupingField;
      case Sum:
        SummaryField2 summaryField = new SummaryField2();
        summaryField.fromElement(xml);
        return summaryField;
      case FormattedField:
        FormattedField formattedField = new FormattedField();
        formattedField.fromElement(xml);
        return formattedField;
      case String:
        TextValue string = new TextValue();
        string.fromElement(xml);
        return string;
      case Datasource:
        DataSource dataSource = new DataSource();
        dataSource.fromElement(xml);
        return dataSource;
      case csvData:
        CsvDataModel csvData = new CsvDataModel();
        csvData.fromElement(xml);
        return csvData;
      case RefreshResult:
        RefreshResult refreshResult = new RefreshResult(null, null, null);
        refreshResult.fromElement(xml);
        return refreshResult;
      case reportData:
        ReportData reportData = new ReportData(null, name);
        reportData.fromElement(xml);
        return reportData;
      case SumsPageData:
        SumsPageData sums = new SumsPageData();
        sums.fromElement(xml);
        return sums;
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
    if (str1 == null || str2 == null) {
      return str1 != null ? 1 : str2 != null ? -1 : 0;
    }
    return str1.compareTo(str2);
  }
}
