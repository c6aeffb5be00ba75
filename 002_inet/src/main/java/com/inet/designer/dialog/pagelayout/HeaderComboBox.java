package com.inet.designer.dialog.pagelayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.border.Border;

/**
 * A ComboBox that can have HeaderItems, which means that headers can be added to the Combobox and those headers are not selectable. Might only be
 * useful if you want grouping objects in your list that are not really part of the selection.
 */
public class HeaderComboBox extends JComboBox {

  /**
   * Headers are indented 5 pixels and items 10, so items appear nested under their header.
   */
  private static final Border headerBorder = BorderFactory.createEmptyBorder(3, 5, 1, 0);
  private static final Border itemBorder = BorderFactory.createEmptyBorder(0, 10, 0, 0);

  /**
   * Create a new HeaderComboBox
   */
  public HeaderComboBox() {
    super();
    setModel(new SelectableItemModel());
    setRenderer(new HeaderCellRenderer());
  }

  /**
   * Add a new header to the label combo box
   * 
   * @param manufacturer the header text
   */
  public void addHeader(String manufacturer) {
    addItem(new HeaderItem(manufacturer));
  }

  /**
   * Model that stops selection of HeaderItems.
   */
  protected class SelectableItemModel extends DefaultComboBoxModel {

    @Override
    public void setSelectedItem(Object anObject) {
      // A header is ignored and the previous selection stays. null is not a HeaderItem, so
      // clearing the selection still works.
      if (!(anObject instanceof HeaderItem)) {
        super.setSelectedItem(anObject);
      }
    }
  }

  /**
   * A HeaderItem that cannot be selected. Might be used for grouping items
   */
  protected class HeaderItem {
    private String text;

    /**
     * Create a HeaderItem initialized with the given label
     * 
     * @param text the header text
     */
    public HeaderItem(String text) {
      this.text = text;
    }

    @Override
    public String toString() {
      return text;
    }

  }

  /**
   * A ListCellRenderer that also renders header items
   */
  protected class HeaderCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      // Headers always use the list background and gray text, whatever isSelected says, so they
      // never look highlighted.
      if (value instanceof HeaderItem) {
        setText(value.toString());
        setBorder(headerBorder);
        setFont(getFont().deriveFont(Font.BOLD));
        setBackground(list.getBackground());
        setForeground(Color.GRAY);
        return this;
      } else {
        JLabel component = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Index -1 is the closed combo's own display area, which keeps the default look without
        // the item indent.
        if (index >= 0) {
          // Do not indent if the item is simply part of the combobox and not of the list.
          component.setText(value.toString());
          component.setBorder(itemBorder);
        }
        return component;
      }
    }
  }

}
