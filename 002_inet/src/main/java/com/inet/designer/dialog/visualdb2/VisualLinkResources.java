/*
 * Shared constants for the visual linking wizard: localized labels for the kinds of data source,
 * and icons for the database and stored procedures.
 */
package com.inet.designer.dialog.visualdb2;

import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.client.ClientIcons;
import com.inet.designer.DesignerIcons;

import javax.swing.Icon;

/**
 * Labels and icons of the visual linking wizard.
 */
public interface VisualLinkResources
{
    /*
     * fields
     */
    static final String currentLabel = Messages.getMessage( "VisualLink.current" );

    /**
     * Interface fields are implicitly public, static and final. Each message and icon is therefore
     * fetched once, when the interface is initialized, and a later locale change does not update
     * them.
     */
    static final String tableLabel = Messages.getMessage( "VisualLink.table" );

    static final String viewLabel = Messages.getMessage( "VisualLink.view" );

    static final String procedureLabel = Messages.getMessage( "VisualLink.sp" );

    static final String commandLabel = Messages.getMessage( "VisualLink.command" );

    static final Icon dbIcon = ClientIcons.loadIcon( "db_16.png" );

    static final Icon procedureOpenIcon = DesignerIcons.getIcon( "f_sp_o_16.png" );

    static final Icon procedureExecIcon = DesignerIcons.getIcon( "f_sp_e_16.png" );
}
