/*
 * Shared labels and icons for the visual database linking classes, kept as interface constants.
 * Message lookups and icon loads run once, when the interface is first initialized.
 */
package com.inet.designer.dialog.visualdb2;

import com.inet.adhoc.base.i18n.Msg;
import com.inet.adhoc.client.AHClientUtils;
import com.inet.designer.DesignerIcons;

import javax.swing.Icon;

/**
 * Collection of static resources, that are used by classes in this package.
 */
public interface VisualDbResources {

    public static final String currentLabel = Msg.getMsg("VisualLink.current");

    public static final String tableLabel = Msg.getMsg("VisualLink.table");

    public static final String viewLabel = Msg.getMsg("VisualLink.view");

    public static final String procedureLabel = Msg.getMsg("VisualLink.sp");

    public static final String commandLabel = Msg.getMsg("VisualLink.command");

    /**
     * Taken from the ad hoc client's images, while the procedure icons come from the designer's
     * icon set.
     */
    public static final Icon dbIcon = AHClientUtils.getImageIcon("db_16.png");

    public static final Icon procedureIcon = DesignerIcons.loadIcon("f_sp_o_16.png");

    /**
     * The error variant of the stored procedure icon.
     */
    public static final Icon procedureErrorIcon = DesignerIcons.loadIcon("f_sp_e_16.png");

}
