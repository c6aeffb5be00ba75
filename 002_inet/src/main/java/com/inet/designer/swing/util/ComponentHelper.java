package com.inet.designer.swing.util;

/**
 * Marks the helper components of the designer's Swing utilities. The text element editor lists this class among the
 * classes of the components that it opens beside the edited text; nothing else of it is used.
 */
public final class ComponentHelper {

    /**
     * No instances.
     */
    private ComponentHelper() {
    }
}
