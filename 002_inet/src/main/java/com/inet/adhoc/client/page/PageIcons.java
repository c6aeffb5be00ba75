package com.inet.adhoc.client.page;

import com.inet.adhoc.client.ClientIcons;

import javax.swing.ImageIcon;

/**
 * Icons for a page
 */
public interface PageIcons {
  /**
   * The icon for a table.
   */
  public static final ImageIcon tableIcon = ClientIcons.loadIcon("table_16.png");

  /**
   * The icon for a view.
   */
  public static final ImageIcon viewIcon = ClientIcons.loadIcon("view_16.png");

  /**
   * The icon for a stored procedure.
   */
  public static final ImageIcon storedProcIcon = ClientIcons.loadIcon("sp_16.png");

  /**
   * The icon for a sql statement.
   */
  public static final ImageIcon sqlIcon = ClientIcons.loadIcon("sql_16.png");

  /**
   * The field icon loaded from f_n_16.png.
   */
  public static final ImageIcon numberFieldIcon = ClientIcons.loadIcon("f_n_16.png");

  /**
   * The icon for a string field.
   */
  public static final ImageIcon stringFieldIcon = ClientIcons.loadIcon("f_s_16.png");

  /**
   * The icon for a date field.
   */
  public static final ImageIcon dateFieldIcon = ClientIcons.loadIcon("f_d_16.png");

  /**
   * The icon for a time field.
   */
  public static final ImageIcon timeFieldIcon = ClientIcons.loadIcon("f_t_16.png");

  /**
   * The icon for a date time field.
   */
  public static final ImageIcon dateTimeFieldIcon = ClientIcons.loadIcon("f_dt_16.png");

  /**
   * The field icon loaded from f_cur_16.png.
   */
  public static final ImageIcon currencyFieldIcon = ClientIcons.loadIcon("f_cur_16.png");

  /**
   * The icon for a boolean field.
   */
  public static final ImageIcon booleanFieldIcon = ClientIcons.loadIcon("f_b_16.png");

  /**
   * The icon for a binary field.
   */
  public static final ImageIcon binaryFieldIcon = ClientIcons.loadIcon("f_bin_16.png");

  /**
   * The icon for a field with unknown data type.
   */
  public static final ImageIcon unknownFieldIcon = ClientIcons.loadIcon("f_unknown_16.png");

  /**
   * The icon for a trash icon.
   */
  public static final ImageIcon trashIcon = ClientIcons.loadIcon("Trash.png");

  /**
   * The icon for a interval icon.
   */
  public static final ImageIcon intervalIcon = ClientIcons.loadIcon("Interval.png");

  /**
   * The icon for a sort original icon.
   */
  public static final ImageIcon sortOriginalIcon = ClientIcons.loadIcon("SortOriginal.png");

  /**
   * The icon for a sort up icon.
   */
  public static final ImageIcon sortUpIcon = ClientIcons.loadIcon("SortUp.png");

  /**
   * The icon for a sort down icon.
   */
  public static final ImageIcon sortDownIcon = ClientIcons.loadIcon("SortDown.png");

  /**
   * The icon for a sum.
   */
  public static final ImageIcon sumIcon = ClientIcons.loadIcon("Sum.png");
}
