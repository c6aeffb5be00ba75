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
  public static final ImageIcon tableIcon = ClientIcons.getIcon("table_16.png");

  /**
   * The icon for a view.
   */
  public static final ImageIcon viewIcon = ClientIcons.getIcon("view_16.png");

  /**
   * The icon for a stored procedure.
   */
  public static final ImageIcon storedProcIcon = ClientIcons.getIcon("sp_16.png");

  /**
   * The icon for a sql statement.
   */
  public static final ImageIcon sqlIcon = ClientIcons.getIcon("sql_16.png");

  /**
   * The field icon loaded from f_n_16.png.
   */
  public static final ImageIcon nullFieldIcon = ClientIcons.getIcon("f_n_16.png");

  /**
   * The icon for a string field.
   */
  public static final ImageIcon stringFieldIcon = ClientIcons.getIcon("f_s_16.png");

  /**
   * The icon for a date field.
   */
  public static final ImageIcon dateFieldIcon = ClientIcons.getIcon("f_d_16.png");

  /**
   * The icon for a time field.
   */
  public static final ImageIcon timeFieldIcon = ClientIcons.getIcon("f_t_16.png");

  /**
   * The icon for a date time field.
   */
  public static final ImageIcon dateTimeFieldIcon = ClientIcons.getIcon("f_dt_16.png");

  /**
   * The field icon loaded from f_cur_16.png.
   */
  public static final ImageIcon cursorFieldIcon = ClientIcons.getIcon("f_cur_16.png");

  /**
   * The icon for a boolean field.
   */
  public static final ImageIcon booleanFieldIcon = ClientIcons.getIcon("f_b_16.png");

  /**
   * The icon for a binary field.
   */
  public static final ImageIcon binaryFieldIcon = ClientIcons.getIcon("f_bin_16.png");

  /**
   * The icon for a field with unknown data type.
   */
  public static final ImageIcon unknownFieldIcon = ClientIcons.getIcon("f_unknown_16.png");

  /**
   * The icon for a trash icon.
   */
  public static final ImageIcon trashIcon = ClientIcons.getIcon("Trash.png");

  /**
   * The icon for a interval icon.
   */
  public static final ImageIcon intervalIcon = ClientIcons.getIcon("Interval.png");

  /**
   * The icon for a sort original icon.
   */
  public static final ImageIcon sortOriginalIcon = ClientIcons.getIcon("SortOriginal.png");

  /**
   * The icon for a sort up icon.
   */
  public static final ImageIcon sortUpIcon = ClientIcons.getIcon("SortUp.png");

  /**
   * The icon for a sort down icon.
   */
  public static final ImageIcon sortDownIcon = ClientIcons.getIcon("SortDown.png");

  /**
   * The icon for a sum.
   */
  public static final ImageIcon sumIcon = ClientIcons.getIcon("Sum.png");
}
