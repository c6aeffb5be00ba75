package com.inet.designer.welcome;

import java.net.URL;

/**
 * An entry in the tutorial registry
 */
public class TutorialRef {

    /**
     * The kind of tutorial
     */
    public static enum TutorialKind {
        /** A tutorial located in a folder */
        folder,
        /** A tutorial located in a jar */
        jar,
        /** A tutorial located at a http location */
        http
    }

    /**
     * Both fields are fixed at construction.
     */
    private final URL url;

    /**
     * For http tutorials the welcome page shows the URL as tooltip. For folder and jar tutorials
     * it shows the index path instead.
     */
    private final TutorialKind kind;

    /**
     * @param url
     *            the url of the tutorial archive
     * @param kind
     *            the kind of the archive
     */
    public TutorialRef(URL url, TutorialKind kind) {
        super();
        this.url = url;
        this.kind = kind;
    }

    /**
     * Returns the url of the tutorial. This field is used from the welcome screen.
     * 
     * @return the url
     */
    public URL getUrl() {
        return url;
    }

    /**
     * Returns the kind of the tutorial
     * 
     * @return the kind
     * @see TutorialKind
     */
    public TutorialKind getKind() {
        return kind;
    }

}
