/*
 * Describes the remote designer module to the server GUI. It supplies a localized name and
 * description from the message bundle, the "/remotedesigner" path, the Angular module type, the
 * required permission and a color. It also picks an icon image according to the requested width.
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
 * The module definition for the server
 *
 */
public class DesignerModule implements IModule
{
    /**
     * The corresponding message resources
     */
    public final static I18nMessages messages = new I18nMessages( "com.inet.designer.plugin.module.i18n.LanguageResources", DesignerModule.class );

    @Override
    public String getName()
    {
        return messages.getMsg( "module.remotedesigner.name" );
    }

    @Override
    public String getPath()
    {
        return "/remotedesigner";
    }

    @Override
    public String getDescription()
    {
        return messages.getMsg( "module.remotedesigner.description" );
    }

    @Override
    public String getIconUrl()
    {
        return null;
    }

    @Override
    public URL getBigIconUrl( int preferedWidth )
    {
        // Width 32 or less gives the 32-pixel image, 33 to 48 gives the 48-pixel one, and anything
        // larger (for example 64) gives the 128-pixel one. Paths resolve relative to this class's
        // package.
        if( preferedWidth <= 32 )
        {
            return getClass().getResource( "images/designer_32.png" );
        }
        else if( preferedWidth <= 48 )
        {
            return getClass().getResource( "images/designer_48.png" );
        }
        else
        {
            return getClass().getResource( "images/designer_128.png" );
        }
    }

    @Override
    public boolean isInternal()
    {
        // The module counts as internal whenever the current license key info does not report
        // plus.
        return !LicenseKeyInfo.getCurrent().isPlus();
    }

    @Override
    public Permission getRequiredPermission()
    {
        return DesignerServerPlugin.PERMISSION_REMOTEDESIGNER;
    }

    @Override
    public Object getContent( ModuleManager moduleManager )
    {
        // No content object is returned; the page for this path is delivered by the servlet in
        // this package registered under the same "/remotedesigner" path.
        return null;
    }

    @Override
    public TYPE getType()
    {
        return IModule.TYPE.ANGULAR;
    }

    @Override
    public String getColor()
    {
        return "#8D74D3"; //dark violett
    }

}
