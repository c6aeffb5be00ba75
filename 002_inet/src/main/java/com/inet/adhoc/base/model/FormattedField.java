package com.inet.adhoc.base.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.xml.AttributeName;
import com.inet.adhoc.base.xml.ElementName;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents a field in the report together with a format.
 * <p>
 * The format is a constant represented by integers, -1 is unformatted. For numbers: 0 integer,
 * 1 with decimal places, 2 integer with currency symbol, 3 with decimal places and currency
 * symbol, 4 integer with % symbol, 5 with decimal places and % symbol
 * </p>
 * <p>
 * For dates: 10 long time 11 medium time 12 short time 13 long date 14 medium date 15 short date
 * </p>
 */
public class FormattedField extends ModelElement {

  /**
   * Array of allowed number formats
   */
  public static final int NUMBER_FORMATS[] = {-1, 3, 2, 1, 0, 5, 4 };

  /**
   * Array of allowed date formats
   */
  public static final int DATE_FORMATS[] = {-1, 13, 14, 15, 10, 11, 12 };

  /**
   * Must be set before setFormat runs, because the allowed formats depend on its value type.
   */
  private ReportField field;

  private int format;

  /**
   * Creates a new formatted field with the specified format.
   * 
   * @param field This is the field to be formatted.
   * @param format This is the used format of the field.
   */
  public FormattedField(ReportField field, int format) {
    this.field = field;

    setFormat(format);
  }

  /**
   * Constructor used in fromXML().
   */
  FormattedField() {
  }

  /**
   * Gets the field to be formatted.
   * 
   * @return Returns the field value.
   */
  public ReportField getField() {
    return this.field;
  }

  /**
   * Gets the format of the field.
   * 
   * @return Returns the format.
   */
  public int getFormat() {
    return this.format;
  }

  /**
   * Sets the format. It must be -1 (unformatted), a number format or a date format and must be
   * allowed for the value type of the field.
   * 
   * @param format The format to set.
   */
  public void setFormat(int format) {
    // The first check limits format to -1, 0 to 5 or 10 to 15; the loop then also requires it to
    // fit the field's value type.
    if (format != -1 && !isNumberFormat(format) && !isDateFormat(format)) {
      throw new IllegalArgumentException("Parameter 'format' is out of range.");
    }

    // Any type that is neither numeric nor date allows only -1, so formatting such a field with 0
    // fails here.
    int[] allowedFormats = getAllowedFormats(field.getValueType());
    for (int i = 0; i < allowedFormats.length; i++) {
      if (allowedFormats[i] == format) {
        this.format = format;
        return;
      }
    }

    // On failure the previous format is kept, so a failed call leaves the object unchanged.
    throw new IllegalArgumentException("Format " + format + " not allowed for type "
        + field.getValueType());
  }

  /**
   * Determines whether the specified format is a number format.
   * 
   * @param format the format
   * @return Returns the result.
   */
  public static boolean isNumberFormat(int format) {
    return (format >= 0 && format <= 5);
  }

  /**
   * Determines whether the specified format is a date format.
   * 
   * @param format the format
   * @return Returns the result.
   */
  public static boolean isDateFormat(int format) {
    return (format >= 10 && format <= 15);
  }

  /**
   * @param type the value type
   * @return the allowed formats for the given type.
   */
  public static int[] getAllowedFormats(int type) {
    if (isNumericType(type)) {
      // The shared array is returned, not a copy; changing it changes the allowed formats
      // everywhere.
      return NUMBER_FORMATS;
    } else if (isDateType(type)) {
      return DATE_FORMATS;
    } else {
      return new int[] {-1};
    }
  }

  /**
   * @param type the value type
   * @return true, if a ValueType is some kind of date type
   */
  public static boolean isDateType(int type) {
    switch (type) {
      case 9:
      case 10:
      case 15:
        return true;
      default:
        return false;
    }
  }

  /**
   * @param type the value type
   * @return true, if a ValueType is some kind of number type
   */
  public static boolean isNumericType(int type) {
    switch (type) {
      case 6:
      case 7:
        return true;
      default:
        return false;
    }
  }

  /**
   * @param format the format
   * @param type the value type
   * @return the key of the format name
   */
  public static String getFormatKey(int format, int type) {
    // value type 15 uses the keys for date and time
    boolean longdate = type == 15;
    switch (format) {
      case 0:
        return "Columns.nfInteger";
      case 1:
        return "Columns.nfFractional";
      case 2:
        return "Columns.nfCurInteger";
      case 3:
        return "Columns.nfCurFractional";
      case 4:
        return "Columns.nfPerInteger";
      case 5:
        return "Columns.nfPerFractional";
      case 10:
        // Only value type 15 uses date-and-time keys for formats 10 to 12; for 13 to 15 both
        // branches give the same key.
        return longdate ? "Columns.dtLong" : "Columns.tLong";
      case 11:
        return longdate ? "Columns.dtMedium" : "Columns.tMedium";
      case 12:
        return longdate ? "Columns.dtShort" : "Columns.tShort";
      case 13:
        return longdate ? "Columns.dLong" : "Columns.dLong";
      case 14:
        return longdate ? "Columns.dMedium" : "Columns.dMedium";
      case 15:
        return longdate ? "Columns.dShort" : "Columns.dShort";
      default:
        // -1 and any other unknown format share this key.
        return "Columns.unformatted";
    }
  }

  /**
   * @param format the format
   * @param type the value type
   * @return the name of the format
   */
  public static String getFormatName(int format, int type) {
    return Messages.getMessage(getFormatKey(format, type));
  }

  /**
   * Test if the type has more than one format
   * 
   * @param type the type
   * @return if yes
   */
  public static boolean hasMultipleFormats(int type) {
    return getAllowedFormats(type).length > 1;
  }

  /**
   * @return a copy of this formatted field
   */
  public FormattedField copy() {
    return new FormattedField(field.copy(), format);
  }

  @Override
  public boolean equals(Object objectToCompare) {
    if (!(objectToCompare instanceof FormattedField)) {
      return false;
    }
    return (this.field.equals(((FormattedField)objectToCompare).field) && this.format == ((FormattedField)objectToCompare).format);
  }

  @Override
  public Element toXml(Document document, Locale locale) {
    Element element = document.createElement(ElementName.FormattedField.name());
    element.setAttribute(AttributeName.format.name(), String.valueOf(this.format));
    element.appendChild(field.toXml(document, locale));
    return element;
  }

  @Override
  public void fromXml(Element element) {
    // A missing attribute yields an empty string, so parseInt throws a NumberFormatException.
    String textContent = element.getAttribute(AttributeName.format.name());

    field = new ReportField();
    // The first child element is the field; whitespace text in front of it is skipped.
    field.fromXml(XmlUtil.firstElement(element));

    // The field is read first because setFormat checks the format against its value type.
    setFormat(Integer.parseInt(textContent));
  }

  @Override
  public List<ModelElement> getChildren() {
    List<ModelElement> result = new ArrayList<ModelElement>();
    result.add(field);
    return result;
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
