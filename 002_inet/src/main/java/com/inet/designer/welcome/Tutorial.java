package com.inet.designer.welcome;

import java.net.URL;

/**
 * A tutorial.
 *
 */
public class Tutorial {
    /**
     * A type used to determine in what resource the tutorial lies.
     */
    public enum SourceType {
        /** Indicates that the tutorial lies in a folder hierarchy. */
        folder,
        /** Indicates that the tutorial lies in a JAR hierarchy. */
        jar,
        /** Indicates that the tutorial is delivered over HTTP. */
        http
    };

    /**
     * Both fields are final and set only by the constructor, so a tutorial's location and type
     * never change once created.
     */
    private final URL      location;
    private final SourceType type;

    /**
     * Creates a new tutorial with the given location URL and the given type.
     *
     * @param location The location of that tutorial.
     * @param type The used type for resolving the tutorial.
     */
    public Tutorial( URL location, SourceType type ) {
        // No other setup happens here. The location may be a file:, jar: or http URL, and it is
        // stored exactly as passed, including null.
        super();
        this.location = location;
        this.type = type;
    }

    /**
     * Returns the location of this tutorial.
     *
     * @return Returns the only allowed location.
     */
    public URL getLocation() {
        return location;
    }

    /**
     * Resturns the type of source as a {@link SourceType}
     *
     * @return Returns the type of source.
     */
    public SourceType getType() {
        return type;
    }
}
