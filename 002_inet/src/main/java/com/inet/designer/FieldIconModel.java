/*
 * Supplies the icon shown for fields and report elements: a base icon chosen by field value type,
 * element type or directly, plus an optional status overlay. Both type maps are filled once at
 * class load. Each model owns one IconLabel that every call changes and getIcon returns, so a show
 * method must run before setStatus, because show methods clear overlays and setStatus does not.
 */
package com.inet.designer;

import java.util.HashMap;

import javax.swing.Icon;

/**
 * <code>FieldIconModel</code> provides the icon shown for database fields,
 * formula types and other field elements, with an optional status overlay.
 */
public class FieldIconModel {

    /**
     * Status overlays; LOCKED is drawn at a different overlay position than the others.
     */
    public static enum FieldStatus {
        USED,
        ERROR,
        DEPENDING_ERROR,
        WARNING,
        LOCKED,
    }

    /**
     * Overlay icons loaded once for all models when the class is initialized.
     */
    private static Icon okIcon;

    private static Icon errorIcon;

    private static Icon dependingErrorIcon;

    private static Icon warningIcon;

    private static Icon lockedIcon;

    /**
     * Keyed by masked field value type, with -1 for the unknown-type icon.
     */
    private static HashMap<Integer, Icon> fieldTypeIcons = new HashMap<>();
    /**
     * Keyed by element type number, with -1 for the unknown-type icon.
     */
    private static HashMap<Integer, Icon> elementTypeIcons = new HashMap<>();

    static {
        okIcon = DesignerIcons.getIcon("messages/sub_ok_8.png");
        errorIcon = DesignerIcons.getIcon("messages/sub_error_8.png");
        dependingErrorIcon = DesignerIcons.getIcon("messages/sub_depending_error_8.png");
        warningIcon = DesignerIcons.getIcon("messages/sub_warn_8.png");
        lockedIcon = DesignerIcons.getIcon("messages/sub_locked_8.png");

        fieldTypeIcons.put(new Integer(6), DesignerIcons.getIcon("f_n_16.png"));
        fieldTypeIcons.put(new Integer(9), DesignerIcons.getIcon("f_d_16.png"));
        fieldTypeIcons.put(new Integer(15), DesignerIcons.getIcon("f_dt_16.png"));
        fieldTypeIcons.put(new Integer(10), DesignerIcons.getIcon("f_t_16.png"));
        fieldTypeIcons.put(new Integer(11), DesignerIcons.getIcon("f_s_16.png"));
        fieldTypeIcons.put(new Integer(14), DesignerIcons.getIcon("f_bin_16.png"));
        fieldTypeIcons.put(new Integer(8), DesignerIcons.getIcon("f_b_16.png"));
        fieldTypeIcons.put(new Integer(7), DesignerIcons.getIcon("f_cur_16.png"));
        fieldTypeIcons.put(new Integer(-1), DesignerIcons.getIcon("f_unknown_16.png"));

        elementTypeIcons.put(new Integer(14), DesignerIcons.getIcon("f_table_16.png"));
        elementTypeIcons.put(new Integer(13), DesignerIcons.getIcon("f_formula_16.png"));
        elementTypeIcons.put(new Integer(16), DesignerIcons.getIcon("f_prompt_16.png"));
        elementTypeIcons.put(new Integer(12), DesignerIcons.getIcon("f_group_16.png"));
        elementTypeIcons.put(new Integer(17), DesignerIcons.getIcon("f_sql_16.png"));
        elementTypeIcons.put(new Integer(11), DesignerIcons.getIcon("f_sum_16.png"));
        elementTypeIcons.put(new Integer(10), DesignerIcons.getIcon("f_special_16.png"));
        elementTypeIcons.put(new Integer(-1), DesignerIcons.getIcon("f_unknown_16.png"));

    }

    /**
     * Returned by getIcon itself, so an icon handed out earlier changes with every later call on
     * this model.
     */
    private IconLabel iconLabel;

    /**
     * Constructs a new <code>FieldIconModel</code> instance.
     */
    public FieldIconModel() {
        iconLabel = new IconLabel(DesignerIcons.getIcon("f_16.png"));
    }

    /**
     * Returns <code>true</code> if a valid icon was found for the specified
     * field type.
     * 
     * @param nFieldValueType the value type of the field, or -1 for unknown
     */
    public boolean showFieldTypeIcon(int nFieldValueType) {
        // -1 is kept as is so it finds the unknown entry; other values keep only their low seven
        // bits, e.g. 0x86 & 0x7f gives 6.
        if (nFieldValueType != -1) {
            nFieldValueType = nFieldValueType & 0x7f;
        }

        // Remove additional icons
        reset();

        // With no entry the method returns false and the base icon stays, but its overlays have
        // already been cleared.
        Icon icon = fieldTypeIcons.get(new Integer(nFieldValueType));
        if (icon != null) {
            iconLabel.setBaseIcon(icon);
            return true;
        }
        return false;
    }

    /**
     * Shows the icon for the specified element type.
     * 
     * @param nElementType the element type, or -1 for unknown
     */
    public void showElementTypeIcon(int nElementType) {
        // Remove additional icons
        reset();

        // A type without entry passes null as base icon.
        iconLabel.setBaseIcon(elementTypeIcons.get(new Integer(nElementType)));
    }

    /**
     * Shows the specified icon.
     */
    public void setIcon(Icon icon) {
        // Remove additional icons
        reset();

        iconLabel.setBaseIcon(icon);
    }

    /**
     * Returns the icon with its overlays.
     */
    public Icon getIcon() {
        return iconLabel;
    }

    public void reset() {
        iconLabel.clearOverlays();
    }

    public void setStatus(FieldStatus status) {
        // A null status leaves the current overlays unchanged.
        if (status != null) {
            switch (status) {
                case USED:
                    iconLabel.setOverlay(okIcon, 3);
                    return;
                case ERROR:
                    iconLabel.setOverlay(errorIcon, 3);
                    return;
                case DEPENDING_ERROR:
                    iconLabel.setOverlay(dependingErrorIcon, 3);
                    return;
                case WARNING:
                    iconLabel.setOverlay(warningIcon, 3);
                    return;
                case LOCKED:
                    iconLabel.setOverlay(lockedIcon, 1);
                    return;
                default:
                    iconLabel.clearOverlays();
                    return;

            }
        }
    }

}
