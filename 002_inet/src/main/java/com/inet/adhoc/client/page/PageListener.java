package com.inet.adhoc.client.page;

import com.inet.adhoc.base.page.PageType;

/**
 * This listener will be informed about changes on the page.
 */
public interface PageListener
{

    /**
     * Called when the values of a page have changed.
     *
     * @param pageType the pageType that has changed its values.
     */
    public void onPageChanged( PageType pageType );
}
