package com.inet.notification.search;

import com.inet.search.SearchTag;

/**
 * Search tag for the external dispatchers in the notification settings
 *
 */
public class SearchTagExternalDispatcher extends SearchTag {

    /**
     * the key
     */
    public static final String KEY = "notificationsettings";

    /**
     * Creates the search tag
     */
    public SearchTagExternalDispatcher() {
        // Indexed under the notification settings key with the given tokenizer; 200 is passed
        // unchanged to SearchTag.
        super(KEY, new ExternalDispatcherTokenizer(), 200);
    }

}
