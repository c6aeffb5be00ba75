package com.inet.error;

import com.inet.annotations.InternalApi;

/**
 * A throwable that carries the number of an {@link ErrorCode}.
 */
@InternalApi
public interface HasErrorCode {

    /**
     * Returns the number of the error code.
     *
     * @return the number
     */
    int getErrorCode();
}
