/*
 * Describes the remote designer to the module manager: a localized name and description, the
 * "/remotedesigner" path, an Angular module type, a fixed color, icons picked by size, and the
 * permission a user needs in order to see it. It is marked internal unless the current license key
 * is a plus license.
 */
package com.inet.designer.plugin.module;

import com.inet.classloader.I18nMessages;
import com.inet.designer.plugin.DesignerServerPlugin;
import com.inet.permissions.Permission;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.ModuleManager;
import com.inet.report.config.LicenseKeyInfo;

import java.net.URL;

/**
 * Registers the remote designer as a module
 */
public class RemoteDesignerModule implements IModule {

    /**
     * The current i18n instance
     */
    public static final I18nMessages messages =
        new I18nMessages( "com.inet.designer.plugin.module.i18n.LanguageResources", RemoteDesignerModule.class );

    @Override
    public String getName() {
        return messages.getMsg( "module.remotedesigner.name" );
    }

    @Override
    public String getPath() {
        return "/remotedesigner";
    }

    @Override
    public String getDescription() {
        return messages.getMsg( "module.remotedesigner.description" );
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public URL getBigIconUrl(int preferredSize) {
        // Picks the first image at least as large as the requested size. A request for 20 or 32
        // gets the 32 pixel icon, 40 gets 48, and 64 or more gets 128.
        if (preferredSize <= 32) {
            return getClass().getResource("images/designer_32.png");
        } else if (preferredSize <= 48) {
            return getClass().getResource( "images/designer_48.png" );
        }
        return getClass().getResource("images/designer_128.png");
    }

    @Override
    public boolean isInternal() {
        // Reads the current license on every call instead of keeping the answer in a field.
        return !LicenseKeyInfo.getCurrent().isPlus();
    }

    @Override
    public Permission getRequiredPermission() {
        return DesignerServerPlugin.PERMISSION_REMOTEDESIGNER;
    }

    @Override
    public Object getContent(ModuleManager mm) {
        return null;
    }

    @Override
    public TYPE getType() {
        return IModule.TYPE.ANGULAR;
    }

    @Override
    public String getColor() {
        return "#8D74D3";
    }

}
