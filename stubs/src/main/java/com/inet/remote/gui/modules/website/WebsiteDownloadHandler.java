// Stand-in for the remote web interface's service method that reads the download information of a
// product from the vendor website.
package com.inet.remote.gui.modules.website;

import java.io.IOException;

import com.inet.plugin.website.WebsiteDownloadConnector;
import com.inet.plugin.website.data.WebsiteDownloadResponseData;
import com.inet.remote.gui.angular.ServiceMethod;

/**
 * Gives the download information of one product.
 */
public class WebsiteDownloadHandler extends ServiceMethod<Void, WebsiteDownloadResponseData>
{
    private final String product;

    private final String variant;

    /**
     * Creates the method.
     *
     * @param product the product
     * @param variant the variant of the product
     */
    public WebsiteDownloadHandler( String product, String variant )
    {
        this.product = product;
        this.variant = variant;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName()
    {
        return "websitedownload." + product + "-" + variant;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WebsiteDownloadResponseData invoke( Void input ) throws IOException
    {
        return WebsiteDownloadConnector.connectorFor( product, variant, null ).getWebsiteDownloadResponseData();
    }
}
