/*
 * Supplies fixed placeholder application data: a constant version and name, no trial-license
 * parameters, port 80, and a remote GUI description built from a module priority list plus bundled
 * logo and favicon resources. InetcoreServerPlugin.getApplicationDescription creates a new
 * instance on every call, so each caller gets its own copy of this data.
 */
package com.inet.plugin;

import com.inet.config.ModulePriority;
import com.inet.config.structure.core.CoreSystemStructureProvider;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.shared.utils.Version;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Default implementation for an {@link ApplicationDescription}. The implementation is returning a dummy data and should
 * be implemented by the application.
 */
public class InetApplicationDescription implements ApplicationDescription
{

    /**
     * Built once in the constructor and returned unchanged by getVersion, so every call on one
     * instance yields the same Version object.
     */
    private final Version version;

    /**
     * Create a new instance.
     */
    public InetApplicationDescription()
    {
        this.version = new Version( "23.10.289 (2024-01-10)" ); //$NON-NLS-1$
    }

    @Override
    public Version getVersion()
    {
        return version;
    }

    @Override
    public String getApplicationName()
    {
        return "Acme Server"; //$NON-NLS-1$
    }

    /**
     * Does nothing, so licenseURL is returned to the caller exactly as it was passed in.
     */
    @Override
    public void appendTrialLicenseParameters( @Nonnull StringBuilder licenseURL,
                                              @Nonnull ConfigStructureSettings configuration )
    {
        // implemented by the server application
    }

    @Override
    public String getDefaultSupportAddress()
    {
        return null;
    }

    @Override
    public int getDefaultPort()
    {
        return 80;
    }

    @Override
    public RemoteGuiInformation getRemoteGuiInformation()
    {
        ModulePriority prio = new ModulePriority();
        // The paths are handed to ModulePriority in this insertion order; change the order here if
        // their priority should change.
        List<String> list = new ArrayList<String>();
        list.add( "/licensetool" ); //$NON-NLS-1$
        list.add( "/cowork" ); //$NON-NLS-1$
        list.add( "/testmonitor" ); //$NON-NLS-1$
        list.add( "/repo" ); //$NON-NLS-1$
        list.add( "/store" ); //$NON-NLS-1$
        list.add( "/pluginstoremanagement" ); //$NON-NLS-1$
        prio.setPriorityModules( list );
        // The constructor reads the product title from RemoteGuiInformation.PRODUCT_NAME at this
        // moment, so a later change to that setting is not seen by this object.
        RemoteGuiInformation remoteGuiInformation = new RemoteGuiInformation( prio );
        remoteGuiInformation.setLogoURL( getLogoURL( 96 ) );
        // Class.getResource with a leading slash resolves from the classpath root and gives null
        // if the file is missing.
        remoteGuiInformation.setFaviconURL( CoreSystemStructureProvider.class.getResource( "/com/inet/plugin/image/enterprise.ico" ) ); //$NON-NLS-1$
        return remoteGuiInformation;
    }

    @Override
    public URL getLogoURL( int sizeInPx )
    {
        // Returns the same bundled image whatever size is requested, including the 96 used in
        // getRemoteGuiInformation.
        return CoreSystemStructureProvider.class.getResource( "/com/inet/plugin/image/enterprise_48.png" );//$NON-NLS-1$
    }
}
