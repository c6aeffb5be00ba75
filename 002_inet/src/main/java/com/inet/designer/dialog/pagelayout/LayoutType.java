package com.inet.designer.dialog.pagelayout;

import com.inet.designer.i18n.Messages;

/**
 * The possible layout types
 */
public enum LayoutType {
  /**
   * fromValue maps these numbers back and returns the first match, so each value must stay unique.
   */
  STANDARD("PageLayoutDialog.ButtonLayout_Simple", 1),
  MULTICOLUMN("PageLayoutDialog.Button_Multi-column", 2),
  LABEL("PageLayoutDialog.Labels", 3);

  private String nameKey;
  private final int value;

  private LayoutType(String nameKey, int value) {
    this.nameKey = nameKey;
    this.value = value;
  }

  /**
   * Get the display name.
   *
   * @return the translated display name of the layout type.
   */
  public String getName() {
    return Messages.getMessage(nameKey);
  }

  /**
   * The numeric value of the layout type
   *
   * @return the numeric value of the layout type
   */
  public int getValue() {
    return value;
  }

  /**
   * Get the {@link LayoutType} represented by the given value. Return null if there is no such layout type.
   *
   * @param value The value of the layout type, see {@link #getValue()}
   * @return the {@link LayoutType} of the value, null if unknown
   */
  public static LayoutType fromValue(int value) {
    // Returns null for any number other than 1, 2 or 3, so callers must handle that case.
    for (LayoutType layoutType : values()) {
      if (layoutType.value == value) {
        return layoutType;
      }
    }
    return null;
  }
}
