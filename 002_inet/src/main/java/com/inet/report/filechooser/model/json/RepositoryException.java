package com.inet.report.filechooser.model.json;

import java.io.IOException;

/**
 * An error that the repository server reported, or an answer that does not come from a supported server.
 */
class RepositoryException extends IOException {

    /**
     * RemoteFolder shows this message to the user unchanged.
     */
    RepositoryException(String message) {
        // The message must be readable by the user, since it is shown unchanged.
        super(message);
    }
}
