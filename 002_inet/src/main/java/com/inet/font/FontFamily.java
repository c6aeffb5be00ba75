package com.inet.font;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.annotations.InternalApi;

/**
 * A font family: its name, its name in the locale of the user and, for a font of the font pool, the
 * path of its file. Families are equal if their names are equal, ignoring case.
 */
@InternalApi
public class FontFamily {

    @Nonnull
    private final String name;

    @Nonnull
    private final String localizedName;

    @Nullable
    private final String fontPath;

    private final boolean type1;

    private final boolean problematic;

    /**
     * The only mutable field. It is not part of equals or hashCode, so setting it does not disturb
     * sets or maps.
     */
    private boolean installedInSystem;

    /**
     * Creates a family of an installed or logical font.
     *
     * @param localizedName the name in the locale of the user
     * @param name the English name
     */
    public FontFamily( @Nonnull String localizedName, @Nonnull String name ) {
        // Without a font path, isEmbedded returns false.
        this( localizedName, name, null, false, false );
    }

    /**
     * Creates a family of a font file of the font pool.
     *
     * @param localizedName the name in the locale of the user
     * @param name the English name
     * @param fontPath the path of the font file
     * @param type1 true for a Type 1 font
     * @param problematic true if the font can not be used, like a font that fails to load
     */
    FontFamily( @Nonnull String localizedName, @Nonnull String name, @Nullable String fontPath, boolean type1, boolean problematic ) {
        // The localized name comes first and the English name second, opposite to the field order.
        this.localizedName = localizedName;
        this.name = name;
        this.fontPath = fontPath;
        this.type1 = type1;
        this.problematic = problematic;
    }

    /**
     * Returns the English name.
     *
     * @return the name
     */
    @Nonnull
    public String getName() {
        return name;
    }

    /**
     * Returns the name in the locale of the user.
     *
     * @return the name
     */
    @Nonnull
    public String getLocalizedName() {
        return localizedName;
    }

    /**
     * Returns the path of the font file of the font pool.
     *
     * @return the path or null for an installed font
     */
    @Nullable
    public String getFontPath() {
        return fontPath;
    }

    /**
     * Whether the font comes from a font file that can be embedded in documents.
     *
     * @return true for a font of the font pool
     */
    public boolean isEmbedded() {
        return fontPath != null;
    }

    /**
     * Whether the font is a Type 1 font.
     *
     * @return true for Type 1
     */
    public boolean isType1() {
        return type1;
    }

    /**
     * Whether the font can not be used, like a font file that fails to load.
     *
     * @return true if problematic
     */
    public boolean getIsProblematic() {
        return problematic;
    }

    /**
     * Marks the font as installed in the operating system.
     */
    public void setInstalledInSystem() {
        installedInSystem = true;
    }

    /**
     * Whether the font is installed in the operating system.
     *
     * @return true if installed
     */
    public boolean isInstalledInSystem() {
        return installedInSystem;
    }

    @Override
    public boolean equals( Object obj ) {
        // Only the English name counts, ignoring case. A pool font and an installed font with the
        // same name are therefore equal.
        return obj instanceof FontFamily && name.equalsIgnoreCase( ( (FontFamily)obj ).name );
    }

    @Override
    public int hashCode() {
        // Lower-casing with Locale.ROOT keeps the hash independent of the default locale. Names
        // equal ignoring case thus give the same hash.
        return name.toLowerCase( Locale.ROOT ).hashCode();
    }

    @Override
    public String toString() {
        // Lists that render through toString show the localized name.
        return localizedName;
    }
}
