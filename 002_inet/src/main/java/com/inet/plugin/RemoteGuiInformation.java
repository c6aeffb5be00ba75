package com.inet.plugin;

import com.inet.annotations.InternalApi;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigurationManager;
import com.inet.config.ModulePriority;
import com.inet.config.RecoveryConfigValue;
import com.inet.lib.util.StringFunctions;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.awt.Font;
import java.net.URL;

/**
 * This is a container for information used by the remote GUI. This infos are optional.
 */
@InternalApi
public class RemoteGuiInformation
{
    /**
     * The product title. If it is set to an empty value, the application name is used.
     */
    public static final RecoveryConfigValue<String> PRODUCT_NAME = new RecoveryConfigValue<String>( ConfigKey.PRODUCT_NAME )
    {
        @Override
        protected void setValue( String val ) throws IllegalArgumentException
        {
            // An empty title falls back to the application name, so the stored product name is
            // never empty.
            if( StringFunctions.isEmpty( val ) )
            {
                val = ApplicationDescription.get().getApplicationName();
            }
            super.setValue( val );
        }
    };

    private ModulePriority modulePriority;

    private String productTitle;

    /**
     * Default main color used until setMainColor is called.
     */
    private String mainColor = "#406BBC";

    private URL logoURL;

    private URL authenticationIconURL;

    private URL faviconURL;

    private URL favIcnsURL;

    private Font defaultHtmlEditorFont;

    /**
     * Creates a new container for the RemoteGuiInformation's.
     * 
     * @param modulePriority the modulePriority to use
     */
    public RemoteGuiInformation( ModulePriority modulePriority )
    {
        this.modulePriority = modulePriority;
        // The title is read once at construction; later changes to PRODUCT_NAME do not reach this
        // object.
        this.productTitle = PRODUCT_NAME.get();
    }

    /**
     * @return the modulePriority
     */
    public ModulePriority getModulePriority()
    {
        return modulePriority;
    }

    /**
     * The window title for the web site. In recovery mode the product name is prefixed with the display name of the
     * current user if logged in.
     * @return the title to us
     */
    public String getTitle()
    {
        if( ConfigurationManager.isRecoveryMode() )
        {
            UserAccount userAccount = UserManager.getInstance().getCurrentUserAccount();
            if( userAccount != null )
            {
                // Non-breaking spaces keep the user name and the separator together on one line.
                return userAccount.getDisplayName() + "\u00a0 - \u00a0" + productTitle;
            }
        }
        return productTitle;
    }

    /**
     * The product title.
     * 
     * @return the product title
     */
    public String getProductTitle()
    {
        return productTitle;
    }

    /**
     * @param logoURL the logo url
     */
    public void setLogoURL( URL logoURL )
    {
        this.logoURL = logoURL;
    }

    /**
     * @return the logo url or null
     */
    public URL getLogoURL()
    {
        return this.logoURL;
    }

    /**
     * @param faviconURL the favicon url
     */
    public void setFaviconURL( URL faviconURL )
    {
        this.faviconURL = faviconURL;
    }
    
    /**
     * @param favIcnsURL can be <code>null</code>, if there is no source for macOS.
     */
    public void setFavIcnsURL( URL favIcnsURL )
    {
        this.favIcnsURL = favIcnsURL;
    }

    /**
     * @return The favicon on normal environments
     */
    public URL getFaviconURL()
    {
        return getFaviconURL(false);
    }
    
    /**
     * @param as_favIcns the boolean, if MacOS favicon should be returned or not
     *            
     * @return The MacOS favicon if requested and set, otherwise the normal favicon
     */
    public URL getFaviconURL( boolean as_favIcns )
    {
        // Falls back to the normal favicon when the macOS icon is asked for but not set.
        if ( as_favIcns && favIcnsURL != null)
            return favIcnsURL;
        
        return faviconURL;
    }

    /**
     * @param authenticationIconURL the image URL for the authentication screen
     */
    public void setAuthenticationIconURL( URL authenticationIconURL )
    {
        this.authenticationIconURL = authenticationIconURL;
    }

    /**
     * @return The image URL for the authentication screen
     */
    public URL getAuthenticationIconURL()
    {
        return authenticationIconURL;
    }

    /**
     * @param defaultHtmlEditorFont the defaultHtmlEditorFont to set
     */
    public void setDefaultHtmlEditorFont( Font defaultHtmlEditorFont )
    {
        this.defaultHtmlEditorFont = defaultHtmlEditorFont;
    }

    /**
     * @return the defaultHtmlEditorFont, maybe <code>null</code>
     */
    public Font getDefaultHtmlEditorFont()
    {
        return defaultHtmlEditorFont;
    }

    /**
     * Sets the main color attribute value.
     * 
     * @param mainColor The main color as a hex string.
     */
    public void setMainColor( String mainColor )
    {
        this.mainColor = mainColor;
    }

    /**
     * Retrieves the main color attribute value.
     * 
     * @return The main color as a hex string.
     */
    public String getMainColor()
    {
        return mainColor;
    }
}
