/*
 * Keeps a named color array with custom, predefined and saved flags, and converts the colors to
 * and from a semicolon-separated string of ARGB integers for storage in a Preferences node. Each
 * method that changes the colors clears the saved flag, and save sets it again after writing.
 * Read-only and predefined palettes are anonymous subclasses whose mutators and save do nothing.
 */
package com.inet.designer.chart.color.model;

import java.awt.Color;
import java.util.prefs.Preferences;

/**
 * A color palette is a named list of colors.<br>
 * <br>
 * Use these static access methods to create instances of this class:
 * <ul>
 * <li>{@link #create(java.lang.String, java.awt.Color[], boolean)}</li>
 * <li>{@link #createReadOnly(java.lang.String, java.awt.Color[])}</li>
 * <li>{@link #createPredefined(java.lang.String, java.awt.Color[])}</li>
 * </ul>
 */
public class ColorPalette 
{
    private String name;
    private Color[] colors;
    private boolean custom;
    private boolean saved;
    private boolean predefined;

    /**
     * Rejects a null name; null colors become an empty array, so colors is never null and getSize
     * cannot fail. writeable becomes the custom flag and storedPalette the initial saved flag.
     */
    private ColorPalette(String name, Color[] colors, boolean writeable, boolean storedPalette) {
        if(name == null) {
            throw new NullPointerException("'name' is null!"); //$NON-NLS-1$
        }
        this.name = name;
        this.colors = colors != null ? colors : new Color[0];
        this.custom = writeable;
        this.saved = storedPalette;
    }

    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        if(name == null) {
            throw new NullPointerException("'name' is null!"); //$NON-NLS-1$
        }
        this.name = name;
    }
    
    /**
     * Returns the internal array itself; writing into it changes the palette without clearing the
     * saved flag.
     */
    public Color[] getColors() {
        return colors;
    }


    public boolean isCustom() {
        return custom;
    }
    
    public boolean isPredefined() {
        return predefined;
    }
    
    public boolean isSaved() {
        return saved;
    }
    
    public void setSaved(boolean saved) {
        this.saved = saved;
    }
    
    public int getSize() {
        return colors.length;
    }
    
    public void addColor(Color color) {
        // Grows by copying into an array one slot longer, e.g. three colors become four with the
        // new one at index 3.
        Color[] newColors = new Color[colors.length + 1];
        System.arraycopy(colors, 0, newColors, 0, colors.length);
        newColors[newColors.length - 1] = color;
        colors = newColors;
        setSaved(false);
    }
    
    public void removeLastColor() {
        // Does nothing on an empty palette, so the saved flag is left as is.
        if(colors.length > 0) {
            Color[] newColors = new Color[colors.length - 1];
            System.arraycopy(colors, 0, newColors, 0, newColors.length);
            colors = newColors;
            setSaved(false);
        }
    }

    public void setColor(Color color, int index) {
        // An index outside 0 to length-1 is ignored instead of throwing.
        if(index >= 0 && index < colors.length) {
            colors[index] = color;
            setSaved(false);
        }
    }
    
    /**
     * Stores the color palette using the specified preferences. This method only
     * writes to the specified node, not to any sub node.
     * 
     * @param node
     *            the preferences node
     */
    public void save(Preferences node) {
        String rgbColors = formatColors( getColors() );
        // The palette name is the preference key, so saving another palette with the same name
        // into the same node replaces this entry.
        node.put(getName(), rgbColors);
        setSaved(true);
    }

    /**
     * @return the color palette name
     */
    public String toString() {
        return getName();
    }
    
    // STATIC CREATION //
    
    public static ColorPalette create(String name, Color[] colors, boolean writeable) {
        // Always marks the palette custom; the third argument only sets the initial saved flag.
        return new ColorPalette(name, colors, true, writeable);
    }
    
    public static ColorPalette createReadOnly(String name, Color[] colors) {
        return new ColorPalette(name, colors, false, true) {
            public void setName(String name) {}
            public void setSaved(boolean saved) {}
            public void addColor(Color color) {}
            public void removeLastColor() {}
            public void setColor(Color color, int index) {}
            public void save(Preferences node) {}
        };
    }
    
    public static ColorPalette createPredefined(String name, Color[] colors) {
        ColorPalette colorPalette = createReadOnly(name, colors);
        // Set directly because there is no setter, and the read-only overrides leave this flag
        // alone.
        colorPalette.predefined = true;
        return colorPalette;
    }

    public static Color[] parseColors(String rgbString) {
        Color[] colors = null;
        if (rgbString != null && rgbString.length() > 0) {
            String[] value = rgbString.split(";"); //$NON-NLS-1$
            colors = new Color[value.length];
            for (int i = 0; i < value.length; i++) {
                // The true argument keeps the alpha byte, so "-16777216" yields opaque black; a
                // token that is not an integer throws NumberFormatException.
                colors[i] = new Color(Integer.parseInt(value[i]), true);
            }
        }
        return colors == null ? new Color[0] : colors;
    }

    public static String formatColors(Color[] colors) {
        if (colors == null || colors.length == 0) {
            return ""; //$NON-NLS-1$
        } else {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < colors.length; i++) {
                Color color = colors[i];
                if (i != 0) {
                    sb.append(";"); //$NON-NLS-1$
                }
                // getRGB includes alpha, so the result parses back with parseColors; e.g. opaque
                // black and white give "-16777216;-1".
                sb.append(color.getRGB());
            }
            return sb.toString();
        }
    }
}
