/*
 * Describes the remote Designer as a module of the remote GUI. Its localized name and description
 * come from the module's language resources, and it is served under the /remotedesigner path with
 * an Angular content type. It is only offered to users holding the remote designer permission
 * defined by the server plugin. No small icon or direct content is supplied, and the big icon is
 * picked from three bundled sizes.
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
 * {@link IModule} implementation for the remote Designer.
 */
public class DesignerModule implements IModule {

    /**
     * Create messages with provider.
     */
    public static final I18nMessages messages = new I18nMessages( "com.inet.designer.plugin.module.i18n.LanguageResources",
                                                                  DesignerModule.class );

    /**
     * Constructor.
     */
    public DesignerModule() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return messages.getMsg( "module.remotedesigner.name" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPath() {
        return "/remotedesigner";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        return messages.getMsg( "module.remotedesigner.description" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getIconUrl() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URL getBigIconUrl( int preferredSize ) {
        // Picks the smallest bundled image that is at least as large as requested, with 128 as the
        // cap: 20 or 32 gives the 32 pixel image, 40 gives the 48 pixel one, and 64 or anything
        // larger gives the 128 pixel one. Resources are looked up relative to this class's
        // package.
        if (preferredSize <= 32) {
            return getClass().getResource( "images/designer_32.png" );
        } else if (preferredSize <= 48) {
            return getClass().getResource( "images/designer_48.png" );
        }
        return getClass().getResource( "images/designer_128.png" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isInternal() {
        // The result depends on the current license key: it is true whenever that license is not a
        // plus license.
        return !LicenseKeyInfo.getCurrent().isPlus();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Permission getRequiredPermission() {
        return DesignerServerPlugin.PERMISSION_REMOTEDESIGNER;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getContent( ModuleManager moduleManager ) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TYPE getType() {
        return TYPE.ANGULAR;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getColor() {
        return "#8D74D3";
    }

}
