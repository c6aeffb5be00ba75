/*
 * Shows a report field element in the designer by painting a transparent, disabled JTextPane
 * straight into the element's graphics. loadFontStyle puts the field's display text into the pane
 * and copies the element's font settings into the pane's document through applyAttributes.
 * paintContent lays the pane out for text rotation, zoom and vertical alignment before painting
 * it. collectAttributes reads back the attributes shared by the whole text, and afterCommit writes
 * them to the element, using the leftAligned flag set by loadFontStyle and cleared by
 * applyAttributes. The context menu gets items by field type, and actionPerformed opens the
 * matching dialog.
 */
package com.inet.designer.editor;

import com.inet.designer.ActiveViews;
import com.inet.designer.Editable;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerMessages;
import com.inet.designer.editor.properties.PropertiesEditorInit;
import com.inet.designer.reportbrowser.ReportBrowser;
import com.inet.designer.util.AttributeSetUtil;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerUtils;
import com.inet.designer.util.ReportUtils;
import com.inet.lib.util.ColorUtils;
import com.inet.report.DatabaseField;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FieldElement;
import com.inet.report.FontProperties;
import com.inet.report.FormulaField;
import com.inet.report.GeneralProperties;
import com.inet.report.PromptField;
import com.inet.report.ReportException;
import com.inet.report.SQLField;
import com.inet.report.SummaryField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Is a TextEditor to display fields.
 */
public class FieldTextEditor extends DesignElement implements Editable {

    /** The editor for the text. */
    private final JTextPane textPane;

    /** Whether the horizontal alignment 0 has to be written back to the element when the properties are applied. */
    private boolean leftAligned;

    /**
     * Create a new FieldTextEditor
     * 
     * @param band band of element
     * @param element the element
     * @param view the DesignView where the element lies
     */
    public FieldTextEditor(Band band, Element element, DesignView view) {
        super(band, element, view);
        // The pane must exist before loadFontStyle runs at the end of the constructor, and that
        // call casts the element to FieldElement, so only field elements can be passed in.
        this.textPane = new JTextPane();
        this.textPane.setOpaque(false);
        this.textPane.setBackground(new Color(0, 0, 0, 0));
        // Keeps the pane from taking input; paintContent re-enables it just for painting.
        this.textPane.setEnabled(false);
        this.textPane.setBorder(null);
        loadFontStyle();
    }

    /**
     * Display the given text in this editor. For database fields the column label or the short name is shown instead.
     * 
     * @param val the text to display
     */
    void setDisplayText(String val) {
        // The tooltip always carries the full value, even when a shorter column label or short
        // name is shown.
        setToolTipText(val);
        Field field = getField();
        // Null or empty text, a missing field, and every field type except 14 are shown as given;
        // type 14 fields are cast to DatabaseField below.
        if (val == null || val.length() == 0 || field == null || field.getType() != 14) {
            textPane.setText(val);
        } else {
            DatabaseField dbf = (DatabaseField)field;
            if (dbf.hasColumnLabel()) {
                textPane.setText(dbf.getColumnLabel());
            } else {
                textPane.setText(dbf.getShortName());
            }
        }
    }

    /**
     * Insert the visual elements of this label.
     * 
     */
    @Override
    public void rebuildControls() {
        super.rebuildControls();
        // Rebuilding the controls must be followed by reloading text and font, because the pane is
        // not refreshed by the super call.
        loadFontStyle();
    }

    /**
     * Returns the field of the element.
     * 
     * @return the field or <code>null</code> if there is no element
     */
    protected Field getField() {
        Element element = getElement();
        // Null when no element is attached, so callers such as setDisplayText must handle a null
        // field.
        return element != null ? element.getField() : null;
    }

    /**
     * Refresh the displayed text from the field.
     */
    public void refreshText() {
        setDisplayText(DesignerUtils.getFieldDisplayName(getField()));
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("deprecation")
    @Override
    public void loadFontStyle() {
        FieldElement element = (FieldElement)getElement();

        // The text must be set before the attributes are built, because applyAttributes styles
        // only the current document length; setting text later would lose the styling.
        refreshText();
        SimpleAttributeSet leftHandService = new SimpleAttributeSet();
        StyleConstants.setBold(leftHandService, element.isBold());
        StyleConstants.setItalic(leftHandService, element.isItalic());
        StyleConstants.setUnderline(leftHandService, element.isUnderline());
        StyleConstants.setStrikeThrough(leftHandService, element.isStrikeout());
        StyleConstants.setAlignment(leftHandService, convertHorAlign(element.getHorAlign()));
        StyleConstants.setFontFamily(leftHandService, element.getFontName());
        Color color = ColorUtils.toJavaColor(element.getFontColor());
        // Without a converted font color the foreground attribute is left unset, so the pane's own
        // default color is used.
        if (color == null) {
            leftHandService.removeAttribute(StyleConstants.Foreground);
        } else {
            StyleConstants.setForeground(leftHandService, color);
        }
        // The raw twips value travels with the set so applyAttributes can recompute the point
        // size, for example 150 twips becomes 150 / 15 = 10.
        leftHandService.addAttribute("FontStyleTwips", new Integer(element.getFontSizeTwips()));
        StyleConstants.setFontSize(leftHandService, element.getFontSizeTwips() / 15);
        applyAttributes(leftHandService);
        // Only a selected element pushes its new attributes into the editor's text attribute
        // controls.
        if (isSelected()) {
            getEditor().updateTextAttributes();
        }
        // Must run after applyAttributes, which resets leftAligned to false; a horizontal
        // alignment of 0 is resolved to a concrete Swing alignment in the pane, so it is
        // remembered here.
        leftAligned = element.getHorAlign() == 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void afterCommit() {
        try {
            FieldElement element = (FieldElement)this.getElement();
            // Null starts the intersection from the attributes at position 0, so only values
            // shared by the whole text are written back.
            SimpleAttributeSet attributes = collectAttributes(null);

            AttributeSetUtil.applyFontAttributes((FontProperties)element, (AttributeSet)attributes);
            AttributeSetUtil.applyAttributes((GeneralProperties)element, (AttributeSet)attributes);
            // When no attributes were applied since the last load, the element's alignment is set
            // back to 0 instead of keeping the resolved left or right value read from the pane.
            if (leftAligned) {
                element.setHorAlign(0);
            }
        } catch (ReportException e) {
            DesignerMessages.showError(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void paintContent(Graphics2D g) {
        final Insets insets = getInsets();
        final int x = insets.left;
        final int y = insets.top;
        final int width = getWidth() - insets.right - x;
        final int height = getHeight() - insets.bottom - y;
        // The copy is clipped to the inner area and its origin moved past the insets; it is
        // disposed at the end so the caller's graphics stay unchanged.
        Graphics2D g2 = (Graphics2D)g.create(x, y, width, height);

        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        FieldElement fieldElement = (FieldElement)getElement();
        int textRotation = fieldElement.getTextRotation();
        int drawWidth = width;
        int drawHeight = height;
        switch (textRotation) {
            case 0:
                // No action to do
                break;
            // Rotates counterclockwise and shifts by the height so text reads bottom to top inside
            // the box; width and height swap, so a 100 by 20 box gives a 20 wide, 100 tall drawing
            // area.
            case 90:
                g2.rotate(-Math.PI / 2);
                g2.translate(-height, 0);
                int intermediate = drawWidth;
                drawWidth = drawHeight;
                drawHeight = intermediate;
                break;
            // Upside down in the same box: a user point (x, y) lands at (width - x, height - y),
            // so the sizes are not swapped.
            case 180:
                g2.rotate(-Math.PI);
                g2.translate(-width, -height);
                break;
            // Rotates clockwise and shifts by the width so text reads top to bottom; the drawing
            // sizes swap as in the 90 case.
            case 270:
                g2.rotate(-3 * Math.PI / 2);
                g2.translate(0, -width);
                intermediate = drawWidth;
                drawWidth = drawHeight;
                drawHeight = intermediate;
                break;
            // Any other angle is only logged and the text is painted unrotated with the unswapped
            // sizes.
            default:
                // Only rotations in 90-degrees steps are supported
                DesignerLog.logWarn("Rotation by " + textRotation + " degrees not supported.");
        }
        double zoom = getEditor().getZoomFactor();
        g2.scale(zoom, zoom);

        // The graphics are scaled up, so the pane is laid out in unzoomed units: at zoom 2 a 200
        // pixel wide area gives a 100 wide pane that paints 200 pixels wide.
        drawWidth = (int)(drawWidth / zoom);
        drawHeight = (int)(drawHeight / zoom);

        // With less than two lines of height the preferred size of the text pane is used.
        int pHeight = textPane.getFontMetrics(textPane.getFont()).getHeight();
        // For example a line height of 15 and a drawing height of 20 is under 30, so the pane gets
        // its preferred height, possibly taller than the area and then cut off by the clip, while
        // its width is at least the drawing width.
        if (drawHeight < pHeight * 2) {
            Dimension pSize = textPane.getPreferredSize();
            if (pSize.width < drawWidth) {
                pSize.width = drawWidth;
            }
            textPane.setBounds(0, 0, pSize.width, pSize.height);
        } else {
            textPane.setBounds(0, 0, drawWidth, drawHeight);
        }
        // Layout must be redone after the bounds change so the preferred size read below and the
        // painted text match the new width.
        textPane.validate();

        int vA = fieldElement.getVerAlign();
        // A vertical alignment of 1 never shifts; 2 and 3 shift only when the text is shorter than
        // the area, for example a height of 100 and a preferred height of 40 shift by 30 or by 60,
        // and other values do not shift.
        if (vA != 1) {
            int diffHeight = drawHeight - textPane.getPreferredSize().height;
            if (diffHeight > 0) {
                switch (vA) {
                    case 2 -> g2.translate(0, diffHeight / 2);
                    case 3 -> g2.translate(0, diffHeight);
                }
            }
        }

        boolean tpEnabled = textPane.isEnabled();
        // A disabled pane would paint in its disabled text color, so it is enabled only while
        // painting and then put back.
        textPane.setEnabled(true);
        textPane.paint(g2);
        textPane.setEnabled(tpEnabled);
        g2.dispose();
    }

    /**
     * Get the attributes that have the same value at all positions of the range.
     * 
     * @param pos the start position
     * @param len the length
     * @param attr the attributes to start with, or <code>null</code> to start with the attributes at the start position
     * @return the set of attributes
     */
    public SimpleAttributeSet getAttributesInRange(int pos, int len, SimpleAttributeSet attr) {

        SimpleAttributeSet attributes;
        StyledDocument document = textPane.getStyledDocument();
        if (attr == null) {
            attributes = new SimpleAttributeSet();
            // Paragraph attributes are added after character attributes, so on a shared key the
            // paragraph value wins.
            attributes.addAttributes(document.getCharacterElement(pos).getAttributes());
            attributes.addAttributes(document.getParagraphElement(pos).getAttributes());
        } else {
            // A given set is changed in place and returned, not copied.
            attributes = attr;
        }
        // With a length of 0 the loop does not run and the starting set is returned unchanged.
        int max = pos + len;
        for (int i = pos; i < max; i++) {
            SimpleAttributeSet set = new SimpleAttributeSet();
            set.addAttributes(document.getCharacterElement(i).getAttributes());
            set.addAttributes(document.getParagraphElement(i).getAttributes());
            // Names are gathered first and removed after the enumeration, so the set is not
            // changed while its names are being enumerated.
            Collection<Object> removeAttrs = new ArrayList<Object>();
            Enumeration<?> are = attributes.getAttributeNames();
            while (are.hasMoreElements()) {
                Object attrName = are.nextElement();
                // Only a value that differs at some position drops the attribute; an attribute not
                // defined at a position is kept. For example bold at positions 0 to 2 but not bold
                // at 3 removes bold from the result.
                if (set.isDefined(attrName) && !attributes.getAttribute(attrName).equals(set.getAttribute(attrName))) {
                    removeAttrs.add(attrName);
                }
            }
            for (Iterator<Object> rI = removeAttrs.iterator(); rI.hasNext();) {
                attributes.removeAttribute(rI.next());
            }
        }
        return attributes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SimpleAttributeSet collectAttributes(SimpleAttributeSet attr) {
        return getAttributesInRange(0, textPane.getDocument().getLength(), attr);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    void populateMenu() {
        try {
            // These two items are added for every field element, including those in a cross tab.
            getPopupMenu().add(EditorPopupMenu.propertiesItem);
            getPopupMenu().add(EditorPopupMenu.formatItem);
            // The finally block still calls the super method on this early return, so cross tab
            // elements get no alignment menu and no type-specific item.
            if (getElement().isInCrossTab()) {
                return;
            }
            getPopupMenu().add(EditorPopupMenu.alignMenu);
            // Exactly one type-specific item is added for types 11, 12, 13, 16 and 17, matching
            // the dialogs opened in actionPerformed.
            switch (getField().getType()) {
                case 12:
                    getPopupMenu().add(EditorPopupMenu.groupPropertiesItem);
                    break;
                case 11:
                    getPopupMenu().add(EditorPopupMenu.changeSumItem);
                    break;
                case 13:
                    getPopupMenu().add(EditorPopupMenu.changeFormulaItem);
                    break;
                case 17:
                    getPopupMenu().add(EditorPopupMenu.changeSqlItem);
                    break;
                case 16:
                    getPopupMenu().add(EditorPopupMenu.changeParameterItem);
                    break;
                default:
                    break;
            }
        } finally {
            super.populateMenu();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == EditorPopupMenu.propertiesItem) {
            // Properties and format apply to all elements selected in the host, not only to this
            // one.
            DesignerApp.applyToElements(getEditor().getEditorView().getHost().getSelectedElements(), PropertiesEditorInit.generalPanel);
        } else if (e.getSource() == EditorPopupMenu.formatItem) {
            DesignerApp.applyToElements(getEditor().getEditorView().getHost().getSelectedElements(), PropertiesEditorInit.textFormatPanel);
        } else if (e.getSource() == EditorPopupMenu.changeSumItem || e.getSource() == EditorPopupMenu.changeSumItem) {
            SummaryField field = (SummaryField)getField();
            DesignerApp.dataModel.openSumDialog(field);
        } else if (e.getSource() == EditorPopupMenu.changeFormulaItem) {
            FormulaField field = (FormulaField)getField();
            DesignerApp.dataModel.openUserFormulaDialog(field);
            // After the formula dialog the report browser is reloaded with the active tab's
            // engine, when there is one.
            EditorComponent viewCPanel = ActiveViews.getActiveTab(false);
            if (viewCPanel != null) {
                Engine engine = viewCPanel.getSelectedEngine();
                if (engine != null) {
                    ReportBrowser.getInstance().setReport(engine);
                }
            }

        } else if (e.getSource() == EditorPopupMenu.groupPropertiesItem) {
            DesignerApp.dataModel.openGroupDialog(getField().getGroup());
        } else if (e.getSource() == EditorPopupMenu.changeSqlItem) {
            SQLField field = (SQLField)getField();
            DesignerApp.dataModel.openSQLDialog(field);
        } else if (e.getSource() == EditorPopupMenu.changeParameterItem) {
            PromptField field = (PromptField)getField();
            DesignerApp.dataModel.openParameterDialog(field);
        } else {
            if (e.getSource() == EditorPopupMenu.editTextItem) {
                // The text is refreshed from the field before the super handling of the edit
                // action.
                refreshText();
            }
            super.actionPerformed(e);
        }
    }

    @Override
    public void applyAttributes(SimpleAttributeSet attr) {
        StyledDocument document = textPane.getStyledDocument();
        // Works on a copy so the caller's set keeps its values.
        SimpleAttributeSet sas = new SimpleAttributeSet();
        sas.addAttributes(attr);
        if (sas.isDefined("FontStyleTwips")) {
            // Integer division drops the remainder: 200 twips gives a font size of 13.
            StyleConstants.setFontSize(sas, ((Integer)sas.getAttribute("FontStyleTwips")).intValue() / 15);
        }

        // Replace is false, so these attributes are merged into the existing paragraph and
        // character attributes over the whole text.
        document.setParagraphAttributes(0, document.getLength(), sas, false);
        document.setCharacterAttributes(0, document.getLength(), sas, false);
        // Any applied attributes now define the alignment, so afterCommit stops forcing 0 back.
        leftAligned = false;
    }

    /**
     * Convert the enum horalign to swing setAlignment.
     * 
     * @param horAlign the horizontal alignment of the element
     * @return the swing align
     */
    final int convertHorAlign(int horAlign) {
        switch (horAlign) {
            case 1:
                return StyleConstants.ALIGN_LEFT;
            case 2:
                return StyleConstants.ALIGN_CENTER;
            case 3:
                return StyleConstants.ALIGN_RIGHT;
            case 0:
                // A horizontal alignment of 0 follows the field: value types 6 and 7 go right
                // unless the field type is 12; everything else, including a null field, goes left.
                int valueType = ReportUtils.getValueType(getField());
                if (getField() != null && (valueType == 6 || valueType == 7)
                    && getField().getType() != 12) {
                    // show numbers right aligned
                    return StyleConstants.ALIGN_RIGHT;
                }
                // otherwise left aligned
                return StyleConstants.ALIGN_LEFT;
            case 4:
                return StyleConstants.ALIGN_JUSTIFIED;
            // Unknown alignment values fall through to the left alignment after the switch.
            default:
        }
        return StyleConstants.ALIGN_LEFT;
    }
}
