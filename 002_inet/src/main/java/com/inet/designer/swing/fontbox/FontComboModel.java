package com.inet.designer.swing.fontbox;

import com.inet.font.FontFamily;
import com.inet.swing.widgets.TristateComponent;

import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

/**
 * Model to support font box search, validation and update with embedded, logic and system fonts and tri-state.
 */
public class FontComboModel extends DefaultComboBoxModel implements TristateComponent {

    /**
     * Kept separate from the superclass selection, since the fonts live in this class's own list.
     */
    private Object selectedItem;

    private final List<FontFamily> fonts;

    private final FontFamily defaultFont;

    private boolean          tristate = false;

    /**
     * Create a mutable model for the combo box.
     *
     * @param fonts all possible fonts.
     * @param defaultFont the default font, must be contained in the fonts if not null.
     */
    FontComboModel( List<FontFamily> fonts, FontFamily defaultFont ) {
        // The font list is kept by reference, not copied, and its equals check decides whether the
        // default counts as contained.
        if( defaultFont != null && !fonts.contains( defaultFont ) ) {
            String fontList = Arrays.toString( fonts.toArray() );
            throw new IllegalArgumentException( "default font " + defaultFont.getName() + " not contained in list of fonts: " + fontList );
        }

        this.fonts = fonts;
        this.defaultFont = defaultFont;
    }

    @Override
    public int getSize() {
        return this.fonts.size();
    }

    @Override
    public Object getElementAt( int index ) {
        return this.fonts.get( index );
    }

    @Override
    public void setSelectedItem( Object anItem ) {
        // Unknown names are ignored; known names select the matching list entry.
        if( anItem instanceof String ) {
            if( !containsFont( anItem.toString() ) ) {
                return; // ignore and leave selected item untouched
            }
            selectFont( anItem.toString() );
            return;
        }

        // Events are fired only when the selection actually changes, including a change to null.
        if( selectedItem != null && !selectedItem.equals( anItem ) || selectedItem == null && anItem != null ) {
            selectedItem = anItem;
            // fire a change event iff the selection changed
            fireContentsChanged( this, -1, -1 );
        }
        // Any explicit selection ends the tristate, even when nothing else changed.
        setTristate( false );
    }

    @Override
    public Object getSelectedItem() {
        if( isTristate() ) {
            // The tristate marker takes priority over the real selection, which is kept.
            return "TRISTATE";
        }
        return selectedItem;
    }

    boolean containsFont( String font ) {
        for( FontFamily fontFamily : fonts ) {
            // Exact matches and case-insensitive matches on either name count; the null check in
            // the caller's flow relies on equals returning false.
            if( fontFamily.getName().equals( font ) || fontFamily.getLocalizedName().equals( font ) || fontFamily.getName().equalsIgnoreCase( font )
                || fontFamily.getLocalizedName().equalsIgnoreCase( font ) ) {
                return true;
            }
        }
        return false;
    }

    void selectFont( String font ) {
        for( FontFamily fontFamily : fonts ) {
            if( fontFamily.getName().equals( font ) || fontFamily.getLocalizedName().equals( font ) || fontFamily.getName().equalsIgnoreCase( font )
                || fontFamily.getLocalizedName().equalsIgnoreCase( font ) ) {
                // Every match is selected in turn, so the last matching family wins.
                setSelectedItem( fontFamily );
            }
        }
        setTristate( false );
    }

    @Override
    public boolean isTristate() {
        return tristate;
    }

    @Override
    public void setTristate( boolean tristate ) {
        this.tristate = tristate;
    }
}
