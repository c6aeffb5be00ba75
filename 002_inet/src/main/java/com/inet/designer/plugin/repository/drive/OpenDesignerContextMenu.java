/*
 * Adds an item to the Drive web GUI's context menu that opens report files in the remote Designer.
 * A single entry gets the item as its default action only when several conditions hold: the user
 * may use the remote designer and has the needed drive permission on it, and the entry has content
 * and is named like a report. For a multi selection, only the access check applies.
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
 * A {@link ContextMenuExtension} which opens a report file in the designer.
 *
 */
public class OpenDesignerContextMenu extends AbstractContextMenuExtension {

    /**
     * Create messages with provider.
     */
    public static final I18nMessages messages = new I18nMessages( "com.inet.report.i18n.LanguageResources", ReportingServerPlugin.class );

    /**
     * The constructor.
     */
    public OpenDesignerContextMenu() {
        super( "designer.open", "designer.open", 310 );
    }

    @Override
    public AddType addForEntry( DriveEntry entry ) {
        if (!canAccess(entry)) {
            return AddType.none;
        }
        if (!entry.hasFeature( Content.class )) {
            return AddType.none;
        }
        // Lower-cased first, so "Sales.RPT" matches.
        String fileName = entry.getName().toLowerCase();
        if(fileName.endsWith( ".rpt" ) || fileName.endsWith( ".dataview" )) {
            return AddType.defaultAction;
        }
        return AddType.none;
    }

    @Override
    public boolean addForMultiSelection( DriveEntry selection ) {
        return canAccess( selection );
    }
    
    private boolean canAccess(DriveEntry de) {
        // Without the remote designer system permission the item is never shown.
        if(!SystemPermissionChecker.checkAccess( DesignerServerPlugin.PERMISSION_REMOTEDESIGNER )) {
            return false;
        }
        // A null entry passes once the system permission holds.
        if(de == null) {
            return true;
        }
        String[] permissions;
        // Users allowed to execute all reports are checked for EDITOR alone; others are checked
        // with both EDITOR and execute in the list given to the drive permission checker.
        if(SystemPermissionChecker.checkAccess( PermissionChecker.PERMISSION_EXECUTE_ALL_REPORTS )) {
            permissions = new String[]{"EDITOR"};
        } else {
            permissions = new String[]{"EDITOR", "execute"};
        }
        return Drive.getInstance().getPermissionChecker().hasPermission( de.getID(), false, permissions );
        
    }

}
