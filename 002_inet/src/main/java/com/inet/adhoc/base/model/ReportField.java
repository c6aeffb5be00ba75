package com.inet.adhoc.base.model;

import java.util.Locale;

import com.inet.adhoc.base.model.diff.FieldMatcher;
import com.inet.adhoc.base.xml.AttributeName;
import com.inet.adhoc.base.xml.ElementName;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Represents a field in the report. It has a name and a value type.
 */
public class ReportField extends ModelElement implements FieldMatcher {

  /**
   * The field belongs to a Table source or is an expression entered by the user.
   */
  public enum FieldType {
    /**
     * Other passes validate without a table source name and is qualified by its bare name.
     */
    DatabaseField, FormulaField, SQLField, Other
  }

  /**
   * -1 is one of the values validate accepts, so an unset type is still valid.
   */
  private int valueType = -1;

  private String name;

  private String tableSourceName;

  private ReportField.FieldType fieldType;

  private String alias;

  /**
   * Creates a ReportField that is a Database Field from a table source in the XML document.
   * 
   * @param name the field name, must not be null or empty string.
   * @param tableSourceName the table source name, must not be null or empty string.
   * @param valueType a field value type.
   */
  public ReportField(String name, String tableSourceName, int valueType) {
    this.name = name;
    this.tableSourceName = tableSourceName;
    this.valueType = valueType;
    this.fieldType = FieldType.DatabaseField;
    validate();
  }

  /**
   * Creates a ReportField that can be a FormulaField (from the XML document) or a SQLField.
   * 
   * @param name the field name, must not be null or empty string.
   * @param fieldType must be SQLField or FormulaField.
   * @param valueType a field value type.
   */
  public ReportField(String name, FieldType fieldType, int valueType) {
    this.name = name;
    this.fieldType = fieldType;
    this.valueType = valueType;
    validate();
  }

  /**
   * Creates a ReportField that is not valid until the fromXML is called.
   */
  ReportField() {
    super();
  }

  /**
   * Rejects any value type outside the accepted set, a missing field type, a blank name, and for
   * database fields a blank table source name; each failure is an IllegalArgumentException.
   */
  private void validate() {
    switch (valueType) {
      case -10:
      case -1:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 14:
      case 15:
        break;
      default:
        throw new IllegalArgumentException("illegal argument 'valueType' " + valueType);
    }

    if (fieldType == null) {
      throw new IllegalArgumentException("Parameter 'fieldType' is null");
    }

    if (name == null || name.trim().length() == 0) {
      throw new IllegalArgumentException("Parameter 'name' is null or empty");
    }

    if (isDatabaseField()) {
      if (tableSourceName == null || tableSourceName.trim().length() == 0) {
        throw new IllegalArgumentException("Parameter 'tableSourceName' is null or empty");
      }
    }
  }

  /**
   * Maps the value of the older 'type' attribute to a value type.
   */
  private static int mapLegacyType(int legacy) {
    // Older documents carried a type from 0 to 8; each maps to one of the value types validate
    // accepts, and anything else becomes -1.
    switch (legacy) {
      case 0: return 6;
      case 1: return 11;
      case 2: return 9;
      case 3: return 10;
      case 4: return 15;
      case 5: return 7;
      case 6: return 8;
      case 7: return 14;
      case 8: return -10;
      default: 
        return -1;
    }
  }
  /**
   * @return value type
   */
  public int getValueType() {
    return valueType;
  }

  /**
   * @param valueType value type
   * @return if valueType is the type of this field
   */
  public boolean isValueType(int valueType) {
    return valueType == getValueType();
  }

  /**
   * Returns the name of the field. If this is a database field, this is just the field name.
   * This is not the same as the display name.
   * 
   * @return Name of the report field within the table source.
   */
  public String getName() {
    return this.name;
  }

  /**
   * @return the alias
   */
  public String getAlias() {
    return this.alias;
  }

  /**
   * @param alias the alias to set
   */
  public void setAlias(String alias) {
    // null clears the alias; a blank one is rejected so the display name cannot become empty.
    if (alias != null && alias.trim().length() == 0) {
      throw new IllegalArgumentException("Empty alias is not allowed");
    }
    this.alias = alias;
  }

  /**
   * Initializes all fields of this Object from source. The initialization only serves as a
   * copy mechanism and does not have the value type check.
   * 
   * @param source the field to copy from
   */
  public void copyFrom(ReportField source) {
    // Runs no validation, so the source's state is copied as-is, even if the source came from an
    // invalid or unloaded field.
    this.alias = source.alias;
    this.fieldType = source.fieldType;
    this.name = source.name;
    this.tableSourceName = source.tableSourceName;
    this.valueType = source.valueType;
  }

  /**
   * @return the internal name of the correspondent table source. The user visible name can be
   *         different and should be retrieved from a list of table sources, find the table source
   *         with the given internal name and query the user visible name.
   */
  public String getTableSourceName() {
    return this.tableSourceName;
  }

  /**
   * @return the name that should be displayed to the user. If this is an alias, it is different
   *         than the internal name of the field. If no alias, it is a combination of the internal
   *         name and/or the correspondent table source name.
   */
  public String getDisplayName() {
    // An alias equal to the name counts as no alias, so the qualified or plain name is shown
    // instead.
    if ((alias == null) || alias.equals(name)) {
      return getDefaultName();
    } else {
      return alias;
    }
  }

  private String getDefaultName() {
    // The null check lets a loaded database field without a table source fall back to the bare
    // name instead of "null.name".
    if (isDatabaseField() && tableSourceName != null) {
      return getQualifiedName();
    } else if (isFormulaField()) {
      return name;
    } else if (isSQLField()) {
      return name;
    } else {
      return name;
    }
  }

  /**
   * Returns the qualified name, which identifies this field. If this is a database field, the
   * qualified name is a combination of the correspondent table source and the internal name,
   * separated with a dot ('&#46;').
   * 
   * @return the qualified name, which identifies this field.
   */
  public String getQualifiedName() {
    if (isDatabaseField()) {
      // For table source "Orders" and name "Id" this gives "Orders.Id"; a formula "Sum" gives
      // "@Sum" and an SQL field "X" gives "%X".
      return tableSourceName + "." + name;
    } else if (isFormulaField()) {
      return "@" + name;
    } else if (isSQLField()) {
      return "%" + name;
    } else {
      return name;
    }
  }

  /**
   * Compares objects of this class. The two objects are the same, if the qualifiedName, the
   * field type and the value type are the same.
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof ReportField)) {
      return false;
    }
    ReportField that = (ReportField)obj;

    // The alias is not compared, so fields that differ only by alias are equal and match each
    // other.
    return this.valueType == that.valueType && this.fieldType == that.fieldType
        && getQualifiedName().equals(that.getQualifiedName());
  }

  @Override
  public int hashCode() {
    // Uses the same three parts as equals, so equal fields always have equal hash codes.
    return 961 * fieldType.hashCode() + 31 * getQualifiedName().hashCode() + valueType;
  }

  /**
   * @return a copy of this field
   */
  public ReportField copy() {
    ReportField copy;
    if (isDatabaseField()) {
      // Copies go through the public constructors and are validated again, so copying an invalid
      // field throws.
      copy = new ReportField(name, tableSourceName, valueType);
    } else {
      copy = new ReportField(name, fieldType, valueType);
    }
    copy.setAlias(alias);
    return copy;
  }

  @Override
  public Element toXml(Document document, Locale locale) {
    Element element = document.createElement(ElementName.Field.name());
    element.setAttribute(AttributeName.type2.name(), String.valueOf(valueType));
    element.setAttribute(AttributeName.name.name(), name);
    if (alias != null) {
      element.setAttribute(AttributeName.alias.name(), alias);
    }
    // tablesourceName is written even when null for non-database fields.
    element.setAttribute(AttributeName.tablesourceName.name(), tableSourceName);
    element.setAttribute(AttributeName.fieldType.name(), fieldType.name());

    return element;
  }

  @Override
  public void fromXml(Element element) {
    NamedNodeMap attributes = element.getAttributes();

    if (attributes.getNamedItem(AttributeName.type.name()) != null) {
      // The legacy type is read first so a type2 attribute, when also present, overrides it.
      valueType = mapLegacyType(Integer.parseInt(element.getAttribute(AttributeName.type.name())));
    }

    if (attributes.getNamedItem(AttributeName.type2.name()) != null) {
      valueType = Integer.parseInt(element.getAttribute(AttributeName.type2.name()));
    }

    if (attributes.getNamedItem(AttributeName.fieldType.name()) != null) {
      // valueOf throws for an unknown name, so a document with an unrecognised field type fails to
      // load.
      fieldType = FieldType.valueOf(element.getAttribute(AttributeName.fieldType.name()));
    }

    if (attributes.getNamedItem(AttributeName.name.name()) != null) {
      name = element.getAttribute(AttributeName.name.name());
    }

    if (attributes.getNamedItem(AttributeName.alias.name()) != null) {
      alias = element.getAttribute(AttributeName.alias.name());
    }

    if (attributes.getNamedItem(AttributeName.tablesourceName.name()) != null) {
      tableSourceName = element.getAttribute(AttributeName.tablesourceName.name());
    }
    // Validation runs only after every attribute is read, so the attributes may appear in any
    // order.
    validate();
  }

  @Override
  public boolean matches(ModelElement other) {
    return this.equals(other);
  }

  /**
   * Tests if this field represents a database field
   * 
   * @return true, if it is a database field.
   */
  public boolean isDatabaseField() {
    return fieldType == FieldType.DatabaseField;
  }

  /**
   * Tests if this field represents a formula field
   * 
   * @return true, if it is a formula field.
   */
  public boolean isFormulaField() {
    return fieldType == FieldType.FormulaField;
  }

  /**
   * Tests if this field represents a SQL field
   * 
   * @return true, if it is a SQL field.
   */
  public boolean isSQLField() {
    return fieldType == FieldType.SQLField;
  }

  /**
   * Gets the label to be used in UI for this field. If forceQualified paramter is used, then
   * the name is used even if alias are available
   * 
   * @param forceQualified if qualified portion should be forced
   * @return the label to be used in UI
   */
  public String getLabel(boolean forceQualified) {
    // With forceQualified an alias wins even if it equals the name; otherwise only a differing
    // alias is used.
    if (getAlias() != null && (forceQualified || (!getAlias().equals(getName())))) {
      return getAlias();
    }
    if (!forceQualified) {
      return getDefaultName();
    }
    // Reached only with forceQualified and no alias; returns the bare name without a table source
    // or "@"/"%" prefix.
    return getName();
  }

  @Override
  public boolean isEmpty2() {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ModelElement copyModel() {
    return copy();
  }
}
