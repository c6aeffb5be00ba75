/*
 * A combo box of five shared line-style entries, each a display name paired with an integer style
 * code. An item listener turns selection changes into "lineStyle" property change events with the
 * old and new code, and keeps the new one in selectedStyle. selectStyle maps a code back to a list
 * index. The renderer draws each entry as a sample line with a stroke chosen per style, or as
 * centered text for "none". The "double" entry can be left out at construction, and the "none"
 * entry can be removed or put back at the top.
 */
package com.inet.designer.swing;

import com.inet.designer.editor.OutlineStroke;
import com.inet.designer.i18n.Messages;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import com.inet.lib.swing.widgets.TristateComboBox;

/**
 * A combobox with line style entries.
 */
public class LineStyleBox extends TristateComboBox {

    /**
     * Represents a line style entry.
     */
    static class LineStyleItem {

        /**
         * Returned by toString, which is what the combo box shows when the custom renderer is not
         * used.
         */
        String name;

        /**
         * One of the STYLE_ codes below; selectStyle matches on it and the renderer switches on
         * it.
         */
        int style;

        /**
         * Create a new item.
         */
        LineStyleItem(String name, int style) {
            this.name = name;
            this.style = style;
        }

        /**
         * {@inheritDoc}
         */
        public String toString() {
            return name;
        }

        /**
         * 
         * @return style
         */
        public int getStyle() {
            return style;
        }
    }

    /**
     * Codes run from 0 to 4; -1 stands for no selection, both in selectedStyle and in the
     * renderer.
     */
    private static final int STYLE_NONE = 0;

    private static final int STYLE_SINGLE = 1;

    private static final int STYLE_DOUBLE = 2;

    private static final int STYLE_DASHED = 3;

    private static final int STYLE_DOTTED = 4;

    /**
     * The items are static, so all boxes share the same instances and the message lookups happen
     * once, when the class loads.
     */
    private static final LineStyleItem NONE = new LineStyleItem(Messages.getString("Nonee"), STYLE_NONE);

    private static final LineStyleItem SINGLE = new LineStyleItem(Messages.getString("LineStyleBox.Single"), STYLE_SINGLE);

    private static final LineStyleItem DOUBLE = new LineStyleItem(Messages.getString("LineStyleBox.Double"), STYLE_DOUBLE);

    private static final LineStyleItem DASHED = new LineStyleItem(Messages.getString("LineStyleBox.Dashed"), STYLE_DASHED);

    private static final LineStyleItem DOTTED = new LineStyleItem(Messages.getString("LineStyleBox.Dotted"), STYLE_DOTTED);

    /**
     * The list order; NONE comes first, which is also where setNoneAllowed puts it back.
     */
    private static final LineStyleItem[] ITEMS = new LineStyleItem[] {NONE, SINGLE, DOUBLE, DASHED, DOTTED};

    /**
     * The code last sent in a "lineStyle" event, -1 when nothing is selected; it is 0 until the
     * first item event.
     */
    private int selectedStyle;

    /**
     * Creates a new instance where double selection is possible.
     */
    public LineStyleBox() {
        this(true);
    }

    /**
     * Creates a new instance. If <code>allowDouble</code> is false, then the "double"-item is removed from the box.
     * 
     * @param allowDouble
     */
    public LineStyleBox(boolean allowDouble) {

        super(ITEMS);

        if (!allowDouble) {
            // Without DOUBLE, selectStyle(STYLE_DOUBLE) finds no match and selects the first entry
            // instead.
            removeItem(DOUBLE);
        }

        super.addItemListener(new ItemListener() {
            /**
             * {@inheritDoc}
             */
            public void itemStateChanged(ItemEvent e) {
                // On DESELECTED the current selection is used, which may already be the new item
                // or null. The int firePropertyChange skips equal values, so a change from single
                // to dashed is reported once, as 1 to 3, and a repeat 3 to 3 is dropped.
                LineStyleItem item = (LineStyleItem)(e.getStateChange() == ItemEvent.SELECTED ? e.getItem()
                                : LineStyleBox.this.getSelectedItem());
                // The old value is read before the assignment in the second argument updates the
                // field, so the event carries both codes.
                LineStyleBox.this.firePropertyChange("lineStyle", selectedStyle,
                                                     selectedStyle = (item == null ? -1 : item.getStyle()));
            }
        });

        setRenderer(new LineStyleRenderer());
    }

    /**
     * Selects the combobox entry of the indicated style.
     * 
     * @param style
     */
    public void selectStyle(int style) {
        // Any negative style clears the selection, which reports -1 through the item listener.
        if (style < 0) {
            setSelectedIndex(-1);
        } else {
            ComboBoxModel model = this.getModel();
            for (int i = 0; i < model.getSize(); i++) {
                // The first entry whose code matches wins.
                if (style == ((LineStyleItem)model.getElementAt(i)).getStyle()) {
                    setSelectedIndex(i);
                    return;
                }
            }
            // if we can't find the style, we select the first entry
            setSelectedIndex(0);
        }
    }

    /**
     * Set true, if the selection "none" should be available.
     * 
     * @param noneAllowed as boolean
     */
    public void setNoneAllowed(boolean noneAllowed) {
        // Assumes the model is a DefaultComboBoxModel, the type that offers getIndexOf and
        // insertElementAt.
        DefaultComboBoxModel model = (DefaultComboBoxModel)getModel();
        if (noneAllowed) {
            // The check keeps NONE from being inserted twice.
            if (model.getIndexOf(NONE) == -1) {
                model.insertElementAt(NONE, 0);
            }
        } else {
            model.removeElement(NONE);
        }
    }

    /**
     * @return the currently selected style
     */
    public int getSelectedStyle() {
        return selectedStyle;
    }

    /**
     * Renders a line style entry.
     */
    class LineStyleRenderer extends JPanel implements ListCellRenderer {

        /**
         * Set by each getListCellRendererComponent call before painting; -1 for a null value,
         * which paints only background and border.
         */
        private int styleValue = STYLE_NONE;

        /**
         * Fixed at 1, so dashes are 5 on and 5 off, and dots 1 on and 1 off.
         */
        private int lineWidth = 1;

        /**
         * Creates the renderer.
         */
        public LineStyleRenderer() {
            setOpaque(true);
            setPreferredSize(new Dimension(60, 21));
        }

        /**
         * {@inheritDoc}
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                      boolean cellHasFocus) {

            Color bg = (isSelected ? list.getSelectionBackground() : list.getBackground());
            if (bg == null) {
                bg = (isSelected ? Color.LIGHT_GRAY : Color.WHITE);
            }
            // Rebuilding from RGB gives an opaque plain Color, dropping any alpha of the list
            // colors.
            setBackground(new Color(bg.getRed(), bg.getGreen(), bg.getBlue()));

            Color fg = (isSelected ? list.getSelectionForeground() : list.getForeground());
            if (fg == null) {
                fg = Color.BLACK;
            }
            setForeground(new Color(fg.getRed(), fg.getGreen(), fg.getBlue()));

            LineStyleItem item = (LineStyleItem)value;
            if (item != null) {
                styleValue = item.getStyle();
            } else {
                styleValue = -1;
            }

            setEnabled(list.isEnabled());
            setFont(list.getFont());

            // A focused cell uses the selected-focus border when the look and feel has one, else
            // the general focus border; other cells get a 1-pixel empty border.
            Border border = null;
            if (cellHasFocus) {
                if (isSelected) {
                    border = UIManager.getBorder("List.focusSelectedCellHighlightBorder");
                }
                if (border == null) {
                    border = UIManager.getBorder("List.focusCellHighlightBorder");
                }
            } else {
                border = new EmptyBorder(1, 1, 1, 1);
            }
            setBorder(border);

            return this;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);

            Graphics2D g2 = ((Graphics2D)g);
            // An opaque copy of the foreground set by the renderer is used for both the line and
            // the text.
            g2.setColor(new Color(getForeground().getRed(), getForeground().getGreen(), getForeground().getBlue()));

            Stroke stroke;
            switch (styleValue) {
                case STYLE_SINGLE:
                    stroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
                    break;
                case STYLE_DASHED:
                    float[] dash = new float[2];
                    dash[0] = 5 * lineWidth;
                    dash[1] = 5 * lineWidth;
                    // Miter limit 10 with a phase of 0, so the pattern starts with a dash at the
                    // left end.
                    stroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);
                    break;
                case STYLE_DOTTED:
                    float[] dot = new float[1];
                    // A one-element dash array makes the on and off lengths equal.
                    dot[0] = (1 * lineWidth);
                    stroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dot, 0.0f);
                    break;
                case STYLE_DOUBLE:
                    stroke = new OutlineStroke(lineWidth);
                    break;
                case STYLE_NONE:
                    // draw 'None' text
                    Font font = g2.getFont();
                    String noneStr = Messages.getString("Nonee");
                    FontMetrics fm = getFontMetrics(font);
                    Rectangle2D bounds = fm.getStringBounds(noneStr, g2);
                    // The text is centered: x = (w - textWidth) / 2 and baseline = h - (h -
                    // textHeight) / 2 - 1, e.g. h = 21 and textHeight = 15 give 17.
                    g2.drawString(noneStr, (int)((getWidth() - bounds.getWidth()) / 2.0f),
                                  (int)(getHeight() - (getHeight() - bounds.getHeight()) / 2.0f) - 1);
                    // Returns so that no line is drawn for the none entry.
                    return;
                default:
                    // The -1 code and unknown codes leave only the background and border.
                    return;
            }

            g2.setStroke(stroke);

            // Draw Line
            int cy = getHeight() / 2;
            // A horizontal line inset 5 pixels at each end, at the vertical center, e.g. width 60
            // and height 21 give a line from (5, 10) to (55, 10).
            g2.draw(new Line2D.Double(5, cy, getWidth() - 5, cy));
        }

    }

}
