package com.inet.adhoc.base.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.model.diff.FieldMatcher;
import com.inet.adhoc.base.model.diff.FieldRemover;
import com.inet.adhoc.base.xml.AttributeName;
import com.inet.adhoc.base.xml.ElementName;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Grouping field.
 */
public class GroupingField extends ModelElement implements FieldRemover, FieldMatcher {

  private ReportField field;

  private SortOrder sortOrder = SortOrder.Ascending;

  /**
   * Sort order.
   */
  public enum SortOrder {
    /**
     * The sort order is ascending (e.g. 1, 2, 3, 4)
     */
    Ascending,
    /**
     * The sort order is descending (e.g. 5, 4, 3, 2, 1)
     */
    Descending,
    /**
     * The sort order is original order (e.g. 2, 7, 3, 1, 5)
     */
    Original;

    /**
     * @return the string key for UI
     */
    public String getKey() {
      return "SortOrder." + name();
    }
  }

  private TimePeriod timePeriod = TimePeriod.Day;

  /**
   * Time period.
   */
  public enum TimePeriod {
    /**
     * Day period
     */
    Day,
    /**
     * Week period
     */
    Week,
    /**
     * Two week period
     */
    TwoWeeks,
    /**
     * Half a month period
     */
    HalfMonth,
    /**
     * Month period
     */
    Month,
    /**
     * Quarter period
     */
    Quarter,
    /**
     * Half a year period
     */
    HalfYear,
    /**
     * year period
     */
    Year,
    /**
     * Second period
     */
    Second,
    /**
     * Minute period
     */
    Minute,
    /**
     * Hour period
     */
    Hour,
    /**
     * am/pm period
     */
    AmPm;

    /**
     * @return the string key for UI
     */
    public String getKey() {
      return "TimePeriod." + name();
    }
  }

  private IntervalType intervalType = IntervalType.Continuous;

  /**
   * Interval type.
   */
  public enum IntervalType {
    /**
     * Continuous interval type
     */
    Continuous,
    /**
     * Periodic interval type
     */
    Periodic;

    /**
     * @return the string key for UI
     */
    public String getKey() {
      return "IntervalType." + name();
    }
  }

  /**
   * Creates a new grouping field.
   * 
   * @param field This field value must be non null.
   */
  public GroupingField(ReportField field) {
    // Goes through setField so a null field is rejected and the time period is adjusted for value
    // type 10.
    setField(field);
  }

  /**
   * Use in loading process.
   */
  GroupingField() {
    super();
  }

  /**
   * Gets the grouping field.
   * 
   * @return The field is returned.
   */
  public ReportField getField() {
    return field;
  }

  /**
   * Sets the grouping field.
   * 
   * @param field This field value must be non null.
   */
  public void setField(ReportField field) {
    if (field == null) {
      throw new IllegalArgumentException("Parameter 'field' is null.");
    }
    this.field = field;
    // value type 10 only allows periods from Second on
    if (field.getValueType() == 10
        && timePeriod.ordinal() < TimePeriod.Second.ordinal()) {
      timePeriod = TimePeriod.Hour;
    }
  }

  /**
   * Gets the sorting order.
   * 
   * @return The sorting order is returned.
   */
  public SortOrder getSortOrder() {
    return sortOrder;
  }

  /**
   * Sets the sorting order.
   * 
   * @param sortingOrder The Parameter 'sortOrder' must be non null.
   */
  public void setSortOrder(SortOrder sortingOrder) {
    if (sortingOrder == null) {
      throw new IllegalArgumentException("Parameter 'sortOrder' is null");
    }
    this.sortOrder = sortingOrder;
  }

  /**
   * Gets the group by time period.
   * 
   * @return The group by time period is returned.
   */
  public TimePeriod getTimePeriod() {
    return timePeriod;
  }

  /**
   * Sets the group by time period.
   * 
   * @param groupingByTimePeriod This parameter must be non null.
   */
  public void setTimePeriod(TimePeriod groupingByTimePeriod) {
    if (groupingByTimePeriod == null) {
      throw new IllegalArgumentException("Parameter 'groupingByTimePeriod' is null");
    }
    // Same rule as in setField: a date-range period given for value type 10 is silently replaced
    // by Hour, not rejected.
    if (field.getValueType() == 10
        && groupingByTimePeriod.ordinal() < TimePeriod.Second.ordinal()) {
      timePeriod = TimePeriod.Hour;
    } else {
      timePeriod = groupingByTimePeriod;
    }
  }

  /**
   * Gets the interval type.
   * 
   * @return The interval type is returned.
   */
  public IntervalType getIntervalType() {
    return intervalType;
  }

  /**
   * Sets the interval type.
   * 
   * @param intervalType This parameter must be non null.
   */
  public void setIntervalType(IntervalType intervalType) {
    if (intervalType == null) {
      // The exception is created but not thrown, so null is stored.
      new IllegalArgumentException("Parameter 'intervalType' is null");
    }
    this.intervalType = intervalType;
  }

  /**
   * @return isDateField
   */
  public boolean isDateField() {
    return FormattedField.isDateType(field.getValueType());
  }

  /**
   * @return a copy of this grouping field
   */
  public GroupingField copy() {
    GroupingField copy = new GroupingField(field.copy());
    // The fields are assigned directly, after the constructor has already applied the type-10
    // adjustment, so the source period is kept as-is.
    copy.timePeriod = timePeriod;
    copy.sortOrder = sortOrder;
    copy.intervalType = intervalType;
    return copy;
  }

  @Override
  public Element toXml(Document document, Locale locale) {
    final Element element = document.createElement(ElementName.Group.name());
    AttributeName.setAttributeValue(element, AttributeName.sortOrder, sortOrder.name());
    AttributeName.setAttributeValue(element, AttributeName.groupingByTime, timePeriod.name());
    AttributeName.setAttributeValue(element, AttributeName.intervalType, intervalType.name());
    element.appendChild(field.toXml(document, locale));
    return element;
  }

  @Override
  public void fromXml(Element element) {
    // valueOf throws if an attribute is missing or unknown; the type-10 period rule is not applied
    // while loading.
    sortOrder = SortOrder.valueOf(AttributeName.getAttributeValue(element, AttributeName.sortOrder));
    timePeriod = TimePeriod.valueOf(AttributeName.getAttributeValue(element, AttributeName.groupingByTime));
    intervalType = IntervalType.valueOf(AttributeName.getAttributeValue(element, AttributeName.intervalType));
    field = new ReportField();
    // Only the first child element is read; whitespace text in front of it is skipped.
    field.fromXml(XmlUtil.firstElement(element));
  }

  /**
   * Compares objects of this class.
   * 
   * @param objectToCompare The grouping field to compare with this object.
   * @return If the two objects are similar the value is true.
   */
  @Override
  public boolean equals(Object objectToCompare) {
    if (!(objectToCompare instanceof GroupingField)) {
      return false;
    }
    GroupingField groupingField = (GroupingField)objectToCompare;
    return (field.equals(groupingField.field)
        && sortOrder == groupingField.sortOrder
        && timePeriod == groupingField.timePeriod
        && intervalType == groupingField.intervalType);
  }

  @Override
  public List<ModelElement> getChildren() {
    List<ModelElement> result = new ArrayList<ModelElement>();
    result.add(field);
    return result;
  }

  @Override
  public boolean matches(ModelElement other) {
    if (!(other instanceof GroupingField)) {
      return false;
    }
    GroupingField cField = (GroupingField)other;
    // Only the underlying fields are compared, so groups that differ in sort order, period or
    // interval type still match.
    return field.matches(cField.field);
  }

  @Override
  public List<ModelElement> removeFields(List<? extends ModelElement> missingFields) {
    for (ModelElement missingField : missingFields) {
      // Returns a list holding only this group when its field is among the missing ones; null
      // means nothing is removed.
      if (field.matches(missingField)) {
        List<ModelElement> result = new ArrayList<ModelElement>();
        result.add(this);
        return result;
      }
    }
    return null;
  }

  @Override
  public boolean isEmpty2() {
    return field == null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ModelElement copyModel() {
    return copy();
  }
}
