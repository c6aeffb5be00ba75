package com.inet.report.filechooser.model.drive;

import java.io.IOException;

/**
 * Indicate old Drive Server version.
 */
class OldServerException extends IOException {

    /**
     * DriveFolder.handleError shows this message to the user unchanged.
     */
    OldServerException(String message) {
        super(message);
    }
}
