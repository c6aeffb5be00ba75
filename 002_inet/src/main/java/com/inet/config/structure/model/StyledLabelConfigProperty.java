package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * A label with styles, for example a warning.
 */
@JsonData
public class StyledLabelConfigProperty extends ConfigProperty
{
    /**
     * The styles of the label.
     */
    public enum Style
    {
        /** shown as danger, in red */
        danger,
        /** shown in bold */
        bold
    }

    /**
     * Several styles may apply at once, for example danger and bold.
     */
    private final Set<Style> styles;

    /**
     * @param styles the styles
     * @param sortid sort number
     * @param name internal name of the property
     * @param label visible text
     * @param tooltip tooltip text
     */
    public StyledLabelConfigProperty( Set<Style> styles, int sortid, @Nonnull String name, String label, String tooltip )
    {
        // A styled label has no value and no placeholder, and its type is always "StyledLabel".
        super( sortid, name, "StyledLabel", label, null, tooltip, null );
        this.styles = styles;
    }
}
