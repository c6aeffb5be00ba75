package com.inet.font;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nonnull;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.inet.annotations.InternalApi;

/**
 * Provides the fonts that a user can choose and tells listeners when they change.
 */
@InternalApi
public abstract class AbstractFontProvider {

    /**
     * The logical fonts of Java, which exist everywhere.
     */
    public static final List<FontFamily> JAVA_FONTS = Collections.unmodifiableList( Arrays.asList( new FontFamily( "Dialog", "Dialog" ),
                                                                                                  new FontFamily( "DialogInput", "DialogInput" ),
                                                                                                  new FontFamily( "Monospaced", "Monospaced" ),
                                                                                                  new FontFamily( "SansSerif", "SansSerif" ),
                                                                                                  new FontFamily( "Serif", "Serif" ) ) );

    /**
     * Copy-on-write lets listeners be added or removed, also from other threads, while
     * fireChangeEvent iterates. The loop sees the list as it was when the loop began.
     */
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Returns the fonts to choose from.
     *
     * @return the fonts
     */
    @Nonnull
    public abstract List<FontFamily> getAvailableFonts();

    /**
     * Returns the name of the font that is used if none is chosen.
     *
     * @return the name
     */
    @Nonnull
    public abstract String getDefaultFont();

    /**
     * Whether the font comes with the fonts of this provider, so that documents can embed it.
     *
     * @param font the font
     * @return true if embedded
     */
    public abstract boolean isEmbeddedFont( FontFamily font );

    /**
     * Whether the font is a logical font of Java.
     *
     * @param font the font
     * @return true for a Java font
     */
    public boolean isJavaFont( FontFamily font ) {
        // contains uses FontFamily.equals, so any family named "serif" in any case matches.
        return JAVA_FONTS.contains( font );
    }

    /**
     * Adds a listener that is told when the fonts change.
     *
     * @param listener the listener
     */
    public void addChangeListener( ChangeListener listener ) {
        // Duplicates are allowed: a listener added twice is told twice, and remove takes out one
        // entry.
        listeners.add( listener );
    }

    /**
     * Removes a listener.
     *
     * @param listener the listener
     */
    public void removeChangeListener( ChangeListener listener ) {
        listeners.remove( listener );
    }

    /**
     * Tells the listeners that the fonts changed.
     */
    protected void fireChangeEvent() {
        // All listeners get the same event. An exception from one listener stops the rest.
        ChangeEvent event = new ChangeEvent( this );
        for( ChangeListener listener : listeners ) {
            listener.stateChanged( event );
        }
    }
}
