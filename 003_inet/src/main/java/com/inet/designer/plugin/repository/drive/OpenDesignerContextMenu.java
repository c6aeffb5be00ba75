/*
 * Adds an "open in designer" action to the drive context menu. addForEntry offers it as the
 * default action only for content entries whose lowercased name ends in ".rpt" or ".dataview", and
 * only to users who pass hasAccess. Multi-selection depends on hasAccess alone.
 */
package com.inet.designer.plugin.repository.drive;

import com.inet.classloader.I18nMessages;
import com.inet.designer.plugin.DesignerServerPlugin;
import com.inet.drive.api.Drive;
import com.inet.drive.api.DriveEntry;
import com.inet.drive.api.feature.Content;
import com.inet.drive.webgui.pluginapi.AbstractContextMenuExtension;
import com.inet.drive.webgui.pluginapi.ContextMenuExtension;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.report.permissions.PermissionChecker;
import com.inet.report.plugins.ReportingServerPlugin;

/**
 * Adds a new entry in the context menu for Reports to open them in the Designer
 */
public class OpenDesignerContextMenu extends AbstractContextMenuExtension {

    /**
     * The language resources for this plugin
     */
    public static final I18nMessages messages =
        new I18nMessages( "com.inet.report.i18n.LanguageResources", ReportingServerPlugin.class );

    /**
     * Create a new context menu extension
     */
    public OpenDesignerContextMenu() {
        super( "designer.open", "designer.open", 310, new String[0] );
    }

    @Override
    public ContextMenuExtension.AddType addForEntry( DriveEntry driveEntry ) {
        if( !hasAccess( driveEntry ) ) {
            return ContextMenuExtension.AddType.none;
        }
        if( !driveEntry.hasFeature( Content.class ) ) {
            return ContextMenuExtension.AddType.none;
        }
        // Lowercasing first lets names such as "Sales.RPT" match as well.
        String name = driveEntry.getName().toLowerCase();
        if( name.endsWith( ".rpt" ) || name.endsWith( ".dataview" ) ) {
            return ContextMenuExtension.AddType.defaultAction;
        }
        return ContextMenuExtension.AddType.none;
    }

    @Override
    public boolean addForMultiSelection( DriveEntry driveEntry ) {
        return hasAccess( driveEntry );
    }

    /**
     * The remote designer permission is required in every case, and after it a null entry counts
     * as allowed. With the execute-all-reports permission, only EDITOR is passed to the drive's
     * permission checker for the entry. Otherwise EDITOR and "execute" are passed together.
     */
    private boolean hasAccess( DriveEntry driveEntry ) {
        if( !SystemPermissionChecker.checkAccess( DesignerServerPlugin.PERMISSION_REMOTEDESIGNER ) ) {
            return false;
        }
        if( driveEntry == null ) {
            return true;
        }

        String[] permission;
        if( SystemPermissionChecker.checkAccess( PermissionChecker.PERMISSION_EXECUTE_ALL_REPORTS ) ) {
            permission = new String[]{ "EDITOR" };
        } else {
            permission = new String[]{ "EDITOR", "execute" };
        }
        return Drive.getInstance().getPermissionChecker().hasPermission( driveEntry.getID(), false, permission );
    }
}
