/*
 * Builds the font page of the properties panel: the constructor adds five fields, each pairing a
 * localized label with a property name for the selected elements, and help() returns the key of
 * this page's help topic.
 */
package com.inet.designer.editor.properties;

import com.inet.designer.i18n.Messages;

/**
 * The properties panel for the font of the selected elements.
 */
public class FontPropertiesPanel extends PropertyFieldsPanel
{

    /**
     * Creates the panel.
     */
    public FontPropertiesPanel()
    {
        // The localized title goes to the superclass constructor, which Java requires to run
        // before the fields are added.
        super( Messages.getMsg( "FontProperties.title" ) );
        addField( Messages.getMsg( "FontProperties.name" ), "FontName", String.class );
        addField( Messages.getMsg( "FontProperties.size" ), "FontSizeTwips", 20 );
        addField( Messages.getMsg( "FontProperties.color" ), "FontColor", int.class );
        addField( Messages.getMsg( "FontProperties.underline" ), "Underline", boolean.class );
        addField( Messages.getMsg( "FontProperties.strikeout" ), "Strikeout", boolean.class );
    }

    @Override
    public String help()
    {
        return "P_Font";
    }
}
