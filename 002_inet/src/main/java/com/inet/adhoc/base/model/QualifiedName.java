package com.inet.adhoc.base.model;

/**
 * Contains a name and the catalog and the schema the name is from. Implements {@link Comparable}
 * by comparing catalog, schema and name, see {@link #compareWith(QualifiedName)}.
 */
public class QualifiedName implements Comparable {

  private String catalog;

  private String schema;

  private String name;

  
  /**
   * @param catalog can be null if the catalog is not required or does not exists 
   * @param schema can be null if the schema is not required or does not exists
   * @param name the name
   */
  public QualifiedName(String catalog, String schema, String name) {
    super();
    if (name == null) {
      throw new IllegalArgumentException("null argument 'name'");
    }
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getName() {
    return name;
  }

  /**
   * Compares with another QualifiedName. At first catalog, the schema and at last the name is used
   * for the compare.
   * 
   * @param other not null
   * @return the result of the first comparison that is not 0, else 0
   */
  public int compareWith(QualifiedName other) {
    int res = ModelFactory.compareNullable(catalog, other.catalog);
    if (res != 0) {
      return res;
    }
    res = ModelFactory.compareNullable(schema, other.schema);
    if (res != 0) {
      return res;
    }
    return ModelFactory.compareNullable(name, other.name);
  }

  /**
   * @return new instance with the same field contents as the original.
   */
  public QualifiedName copy() {
    return new QualifiedName(catalog, schema, name);
  }
  
  /**
   * Builds the qualified name with catalog, schema and name. If null auf catalog, schema of name is
   * set this value is ignored.
   * 
   * @return the qualified name, always valid.
   */
  public String getQualifiedName() {
    return join(catalog, schema, name);
  }

  /**
   * Builds the qualified name with catalog, schema and name. If null auf catalog, schema of name is
   * set this value is ignored.
   *
   * @param catalog the name of the catalog, the dot separator is append if it not null or empty
   * @param schema the name of the schema, the dot separator is append if it not null or empty
   * @param name the name
   * @return the qualified name, always valid.
   */
  public static String join(String catalog, String schema, String name) {
    StringBuffer qualifiedName = new StringBuffer();
    if (catalog != null) {
      qualifiedName.append(catalog);
    }
    if (schema != null && schema.length() != 0) {
      // The dot is added only after something was written, so an empty catalog string still
      // produces no leading dot, and an empty schema string adds no dot.
      if (qualifiedName.length() != 0) {
        qualifiedName.append('.');
      }
      qualifiedName.append(schema);
    }
    if (name != null) {
      if (qualifiedName.length() != 0) {
        qualifiedName.append('.');
      }
      qualifiedName.append(name);
    }
    return qualifiedName.toString();
  }

  
  @Override
  public int compareTo(Object other) {
    return compareWith((QualifiedName)other);
  }
}
