// Stand-in for the server platform's answer of the vendor website about downloads: the JSON answer
// is read into it; no caller here reads any of its values, so it keeps none.
package com.inet.plugin.website.data;

/**
 * The download information of a product.
 */
public class WebsiteDownloadResponseData
{
}
