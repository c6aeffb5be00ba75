package com.inet.font;

import javax.annotation.Nonnull;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;

/**
 * Access to the font settings of the configuration.
 */
class FontUtils {

    /**
     * One instance for all callers. Its values are read from the configuration on each call.
     */
    private static final Settings SETTINGS = new Settings();

    private FontUtils() {
        // static helpers only
    }

    /**
     * Returns the font settings.
     *
     * @return the settings
     */
    @Nonnull
    static Settings getSettings() {
        return SETTINGS;
    }

    /**
     * The font settings of the current configuration.
     */
    static class Settings {

        private final ConfigValue<Boolean> useNativeFonts = new ConfigValue<>( ConfigKey.USE_NATIVE_FONTS );

        private final ConfigValue<String> fontPath = new ConfigValue<>( ConfigKey.FONT_PATH );

        /**
         * Whether the fonts installed in the operating system are offered.
         *
         * @return true if offered
         */
        boolean isUseNativeFonts() {
            Boolean value = useNativeFonts.get();
            // An unset value counts as true.
            return value == null || value.booleanValue();
        }

        /**
         * Returns the folders of the font pool.
         *
         * @return the folders separated by the path separator or ';', may be empty
         */
        @Nonnull
        String getFontPath() {
            String value = fontPath.get();
            // An unset path gives empty text, so the font pool finds no folders.
            return value == null ? "" : value;
        }
    }
}
