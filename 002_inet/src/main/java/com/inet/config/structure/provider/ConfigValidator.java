package com.inet.config.structure.provider;

import com.inet.annotations.InternalApi;
import com.inet.classloader.LoaderUtils;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigurationManager;
import com.inet.config.structure.core.CoreSystemStructureProvider;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.LocaleUtils;
import com.inet.lib.util.StringFunctions;
import com.inet.process.ProcessStarter;
import com.inet.usersandgroups.api.ui.fields.EmailAddressHelper;

import java.io.File;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.SuppressFBWarnings;

/**
 * A config validator. The validator has to add items to the message list.
 */
@InternalApi
public class ConfigValidator {

    /**
     * Validation messages which here created.
     */
    private ArrayList<ConfigValidationMsg> messages;

    /**
     * cached settings
     */
    private ConfigStructureSettings settings;

    /**
     * A NumberFormat for double and number ranges
     */
    private NumberFormat numberFormat = NumberFormat.getNumberInstance();

    /**
     * Create new Config Validator
     *
     * @param messages the is filled with validation messages
     * @param settings the cached settings which can be read in the validators
     */
    public ConfigValidator( @Nonnull ArrayList<ConfigValidationMsg> messages, @Nonnull ConfigStructureSettings settings ) {
        // Min and max in range messages show at most two decimals, for example 0.125 is shown as
        // 0.12 or 0.13 depending on rounding. Only validateUnitNumberRange uses this format.
        numberFormat.setMaximumFractionDigits( 2 );
        this.messages = messages;
        this.settings = settings;
    }

    /**
     * Validation method to check the range of a number string value.
     *
     * @param key where to add error message
     * @param min minimal value allowed
     * @param max maximal value allowed
     */
    public void validateNumberRange( @Nonnull ConfigKey key, long min, long max ) {
        // Reads the current value from the cached settings and delegates to the BigDecimal based
        // check.
        validateNumberRange( key.getKey(), settings.getValue(key), min, max );
    }

    /**
     * Validation method to check the range of a string value with unit.
     *
     * @param key where to add error message
     * @param min minimal value allowed
     * @param max maximal value allowed
     * @param unit the unit of the value
     */
    public void validateUnitNumberRangeWholeNumbers( @Nonnull ConfigKey key, long min, long max, String unit ) {
        // Only whole numbers pass this check; "1.5" and values outside the long range fail to
        // parse and are reported as invalid.
        long parseDouble;
        try {
            // A null setting also ends in NumberFormatException here, so it is reported as invalid
            // rather than thrown.
            parseDouble = Long.parseLong( settings.getValue(key) );
        } catch( NumberFormatException e) {
            this.messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid, StringFunctions.getUserFriendlyErrorMessage( e ), key ) );
            return;
        }
        // Only one of the min or max messages is added, and a value exactly on a bound is
        // accepted.
        if( parseDouble < min ) {
            // The unit label is looked up with the bound as its argument, so the translation can
            // choose singular or plural; for example 1 plus a unit key gives "1 " followed by the
            // translated unit.
            String format = unit == null ? String.valueOf( min ) : min + " " + CoreSystemStructureProvider.INSTANCE.translate( settings, "error.validator.range.units." + unit, min );
            this.messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                         CoreSystemStructureProvider.INSTANCE.translate( settings, "error.validator.range.min", format ), key ) );
        } else if( parseDouble > max ) {
            String format = unit == null ? String.valueOf( max ) : max + " " + CoreSystemStructureProvider.INSTANCE.translate( settings, "error.validator.range.units." + unit, max );
            this.messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                        CoreSystemStructureProvider.INSTANCE.translate( settings, "error.validator.range.max", format ), key ) );
        }
    }

    /**
     * Validation method to check the range of a number string value.
     *
     * @param key where to add error message
     * @param value the value to check
     * @param min minimal value allowed
     * @param max maximal value allowed
     */
    public void validateNumberRange( @Nonnull String key, String value, long min, long max ) {
        // BigDecimal accepts fractions and arbitrarily large values without losing precision, so a
        // value such as "9999999999999999999" is still compared correctly against max.
        BigDecimal parseDouble;
        try {
            parseDouble = new BigDecimal( value );
        } catch( NumberFormatException | NullPointerException e) {
            // A null value throws NullPointerException from the BigDecimal constructor, which this
            // catch reports as invalid.
            this.messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid, StringFunctions.getUserFriendlyErrorMessage( e ), key ) );
            return;
        }
        if( parseDouble.compareTo( new BigDecimal( min ) ) < 0 ) {
            String minStr = String.valueOf( min );
            this.messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                        CoreSystemStructureProvider.INSTANCE.translate( settings, "error.validator.range.min", minStr ), key ) );
        } else if( parseDouble.compareTo( new BigDecimal( max ) ) > 0 ) {
            String maxStr = String.valueOf( max );
            this.messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                        CoreSystemStructureProvider.INSTANCE.translate( settings, "error.validator.range.max", maxStr ), key ) );
        }
    }

    /**
     * Validation method to check the range of a string value with unit.
     *
     * @param key where to add error message
     * @param min minimal value allowed
     * @param max maximal value allowed
     * @param unit the unit of the value
     */
    public void validateUnitNumberRange( @Nonnull ConfigKey key, double min, double max, String unit ) {
        validateUnitNumberRange( key.getKey(), settings.getValue( key ), min, max, unit );
    }

    /**
     * Validation method to check the range of a string value with unit.
     *
     * @param key where to add error message
     * @param value the value to check
     * @param min minimal value allowed
     * @param max maximal value allowed
     * @param unit the unit of the value
     */
    public void validateUnitNumberRange( @Nonnull String key, String value, double min, double max, String unit ) {
        // The unit here is appended verbatim, unlike the whole-number variant, which translates
        // it.
        double parseDouble;
        try {
            // Null is caught together with parse errors, so a missing value is reported as invalid
            // instead of crashing.
            parseDouble = Double.parseDouble( value );
        } catch( NumberFormatException | NullPointerException e) {
            this.messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid, StringFunctions.getUserFriendlyErrorMessage( e ), key ) );
            return;
        }
        if( parseDouble < min ) {
            String format = unit == null ? this.numberFormat.format( min ) : this.numberFormat.format( min ) + " " + unit;
            this.messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                         CoreSystemStructureProvider.INSTANCE.translate( settings, "error.validator.range.min", format ), key ) );
        } else if( parseDouble > max ) {
            String format = unit == null ? this.numberFormat.format( max ) : this.numberFormat.format( max ) + " " + unit;
            this.messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                        CoreSystemStructureProvider.INSTANCE.translate( settings, "error.validator.range.max", format ), key ) );
        }
    }

    /**
     * Check the size of an string
     *
     * @param key the key of the value to check
     * @param minLength the minimal length
     * @param maxLength the maximal length
     */
    public void validateStringLength( @Nonnull ConfigKey key, int minLength, int maxLength ) {
        validateStringLength( key.getKey(), minLength, maxLength );
    }

    /**
     * Check the size of an string
     *
     * @param key the key of the value to check
     * @param minLength the minimal length
     * @param maxLength the maximal length
     */
    public void validateStringLength( @Nonnull String key, int minLength, int maxLength ) {
        String value = settings.getValue( key );
        // A missing value is acceptable only when no minimum length is required; otherwise null
        // counts as too short.
        if( value == null && minLength == 0 ) {
            return;
        }
        if( value == null || value.length() < minLength ) {
            this.messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                        CoreSystemStructureProvider.INSTANCE.translate( settings, "error.validator.stringlength.min", minLength ), key ) );
        } else if( value.length() > maxLength ) {
            this.messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                        CoreSystemStructureProvider.INSTANCE.translate( settings, "error.validator.stringlength.max", maxLength ), key ) );
        }
    }

    /**
     * Method to validate a String value to be a valid file or http url.
     *
     * @param key key for validation message (if there is one)
     */
    public void validateFileOrHttpURL( @Nonnull ConfigKey key ) {
        validateFileOrHttpURL( key.getKey(), null );
    }

    /**
     * Method to validate a String value to be a valid file or http url.
     *
     * @param key key for validation message (if there is one)
     */
    public void validateFileOrHttpURL( @Nonnull String key ) {
        validateFileOrHttpURL( key, null );
    }

    /**
     * Method to validate a String value to be a valid file or http url.
     *
     * @param key key for validation message (if there is one)
     * @param workingDir the working dir
     */
    public void validateFileOrHttpURL( @Nonnull ConfigKey key, Path workingDir ) {
        validateFileOrHttpURL( key.getKey(), workingDir );
    }

    /**
     * Method to validate a String value to be a valid file or http url.
     *
     * @param key key for validation message (if there is one)
     * @param workingDir the working dir
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Caller must check it" )
    public void validateFileOrHttpURL( @Nonnull String key, Path workingDir ) {
        // An empty setting is not validated, so optional fields pass.
        String value = settings.getValue( key );
        if( value == null || value.isEmpty() ) {
            return;
        }
        File file = null;
        try {
            // first check if it is a file url
            URL url = new URL( value );
            String protocol = url.getProtocol();
            // Any protocol starting with "http", including https, is accepted without checking
            // that the target can be reached.
            if( protocol.startsWith( "http" ) ) {
                return;
            }
            if( !protocol.equals( "file" ) ) {
                this.messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                            "Not supported protocol: " + protocol, key ) );
                return;
            }
            // For file URLs, only this path sets file before the existence check at the end of the
            // method.
            file = IOFunctions.getFile( url );
        } catch( MalformedURLException e ) {

            // not a URL, treat it as a path
            try {
                // Relative paths are resolved against workingDir, or against the process directory
                // when workingDir is not given. Absolute paths leave file null here and are
                // handled by the fallback below.
                Path p = Paths.get( value );
                if( !p.isAbsolute() ) {
                    if( workingDir == null ) {
                        workingDir = new File( "." ).toPath();
                    }
                    file = workingDir.resolve( p ).toFile();
                }
            } catch( Exception e1 ) {
            }
            if( file == null || !file.exists() ) {
                // maybe it is a real relative file to the current directory
                File f = new File( value );
                // The resolved file is kept if it exists. The value is used as given only when
                // nothing was resolved, or when the value itself exists.
                if( file == null || f.exists() ) {
                    file = f;
                }
            }
        }
        // When this point is reached, file is non-null on every path, so this dereference cannot
        // fail.
        if( !file.isFile() ) {
            this.messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                         CoreSystemStructureProvider.INSTANCE.translate( settings, "config.error.filenotfound", file.getAbsolutePath() ), key ) );
        }
    }

    /**
     * Method to validate a String value to be a valid http url.
     *
     * @param key key for validation message (if there is one)
     * @return true if URL is valid
     */
    public boolean validateHttpURL( @Nonnull ConfigKey key ) {
        String value = settings.getValue( key );
        if( value == null || value.isEmpty() ) {
            return true;
        }
        try {
            URL url = new URL( value );
            String protocol = url.getProtocol();
            if( protocol.equals( "http" ) || protocol.equals( "https" ) ) {
                return true;
            }
            this.messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                        "Not supported protocol: " + protocol, key ) );
        } catch( MalformedURLException e ) {
            this.messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                        StringFunctions.getUserFriendlyErrorMessage( e ), key ) );
        }
        return false;
    }

    /**
     * Method checks that a value has content which is not null and is not empty.
     *
     * @param key of the value to check
     * @return true if value is ok, false if value should be stopped and no further validation should run
     */
    public boolean checkNotEmpty( @Nonnull ConfigKey key ) {
        return checkNotEmpty( key.getKey() );
    }

    /**
     * Method checks that a value has content which is not null and is not empty.
     *
     * @param key of the value to check
     * @return true if value is ok, false if value should be stopped and no further validation should run
     */
    public boolean checkNotEmpty( @Nonnull String key ) {
        return checkNotEmpty( settings.getValue(key), key );
    }

    /**
     * Method checks that a value has content which is not null and is not empty.
     *
     * @param value to check
     * @param key for the value to add message to
     * @return true if value is ok, false if value should be stopped and no further validation should run
     */
    public boolean checkNotEmpty( @Nonnull String value, String key ) {
        // Whitespace-only values count as empty here, unlike the other checks, which only test
        // isEmpty().
        if( value == null || value.trim().isEmpty() ) {
            this.messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                        CoreSystemStructureProvider.INSTANCE.translate( settings, "error.validator.empty" ), key ) );
            return false;
        }
        return true;
    }

    /**
     * Check that specified field represents an existing file or the field is empty.
     *
     * @param key the fields key to check
     * @return true if no error messages are added by this validation
     */
    public boolean checkFileExists( @Nonnull ConfigKey key ) {
        return checkFileExists( settings.getValue(key), key.getKey() );
    }

    /**
     * Check that specified field represents an existing file or the field is empty.
     *
     * @param filename the filename to check
     * @param key the fields key to check
     * @return true if no error messages are added by this validation
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Caller must check it" )
    public boolean checkFileExists( String filename, String key ) {
        // An empty field is valid, so only supplied names must point to an existing regular file.
        if( filename != null && !filename.isEmpty() ) {
            if( !new File( filename ).isFile() ) {
                this.messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                       CoreSystemStructureProvider.INSTANCE.translate( settings, "config.error.filenotfound", filename ), key ) );
                return false;
            }
        }
        return true;
    }

    /**
     * Check that specified field represents an existing directory or the field is empty.
     *
     * @param key the key of the field to check
     */
    public void checkDirectoryExists( @Nonnull ConfigKey key ) {
        checkDirectoryExists( key, settings.getValue( key ) );
    }

    /**
     * Check that specified field represents an existing directory or the field is empty.
     *
     * @param key the key of the field to check
     * @param directory the directory to check
     */
    public void checkDirectoryExists( @Nonnull ConfigKey key, String directory ) {
        checkDirectoryExists( key.getKey(), directory );
    }

    /**
     * Check that specified field represents an existing directory or the field is empty.
     *
     * @param key the key of the field to check
     * @param directory the directory to check
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Caller must check it" )
    public void checkDirectoryExists( @Nonnull String key, String directory ) {
        // An empty directory field is valid; only a non-empty value has to exist and be a
        // directory.
        if( directory != null && !directory.isEmpty() ) {
            if( !new File( directory ).isDirectory() ) {
                this.messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                            CoreSystemStructureProvider.INSTANCE.translate( settings, "config.error.directorynotfound", directory ), key ) );
            }
        }
    }

    /**
     * Check that the specified file can be written on this system..
     *
     * @param key the key of the field to check
     * @return true if no error messages are added by this validation
     */
    public boolean checkWritableFilePossible( @Nonnull ConfigKey key ) {
        String msg = checkWritableFilePossible( settings.getValue( key ), settings.getLocale() );
        if( msg != null ) {
            this.messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid, msg, key ) );
            return false;
        }
        return true;
    }

    /**
     * Check that the specified file can be written on this system..
     *
     * @param filename the filename to check
     * @param locale the locale for the error message
     * @return the error message or null if no error occurred
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Caller must check it" )
    public static String checkWritableFilePossible( String filename, Locale locale ) {
        // This method is static, so it can be called without a validator. It returns the message
        // instead of recording it, and returns null both for an empty name and for a writable
        // target.
        if( filename == null || filename.isEmpty() ) {
            return null;
        }
        try {
            // Paths.get is used only to detect names the file system rejects; its result is thrown
            // away.
            Paths.get( filename );
        } catch( Throwable t ) {
            return StringFunctions.getUserFriendlyErrorMessage( t );
        }

        File file = new File( filename );
        if( file.isDirectory() ) {
            return CoreSystemStructureProvider.INSTANCE.translate( locale, "config.error.shouldNotBeADirectory" );
        }
        if( file.isFile() ) {
            // For an existing file, only its write permission matters; the checks on parent
            // directories are skipped.
            if( !Files.isWritable( Paths.get( file.toURI() ) ) ) {
                return CoreSystemStructureProvider.INSTANCE.translate( locale, "config.error.fileNotWriteable" );
            }
        } else {
            // check if parent paths exists and are a file, that would result in a path not found on file write
            File parent = file.getParentFile();
            // Every existing ancestor is checked, because a regular file anywhere in the chain
            // makes the path impossible to create. Ancestors that do not exist are allowed, since
            // they can be created.
            while( parent != null ) {
                if( parent.exists() ) {
                    if( parent.isFile() ) {
                        return CoreSystemStructureProvider.INSTANCE.translate( locale, "config.error.notAValidPath", parent.getAbsolutePath() );
                    }
                }
                parent = parent.getParentFile();
            }
        }
        // file can be created
        return null;
    }

    /**
     * Check if a restart is needed
     *
     * @param key the key of the field to check
     */
    public void checkNeedRestart( @Nonnull ConfigKey key ) {
        checkNeedRestart( key, settings.getValue( key ), settings.getOriginalValue( key ) );
    }

    /**
     * Check if a restart is needed
     *
     * @param key the key of the field to check
     * @param currentValue the current value of the property
     * @param originalValue the origin unsaved not edited value
     */
    public void checkNeedRestart( @Nonnull ConfigKey key, String currentValue, String originalValue ) {
        checkNeedRestart( key.getKey(), currentValue, originalValue );
    }

    /**
     * Check if a restart is needed
     *
     * @param key the key of the field to check
     * @param currentValue the current value of the property
     * @param originalValue the origin unsaved not edited value
     */
    public void checkNeedRestart( @Nonnull String key, String currentValue, String originalValue ) {
        // A restart is reported only when the value changed and the edit affects the running
        // configuration, either because it is selected or because the system is in recovery mode.
        if( !Objects.equals( currentValue, originalValue ) && ( settings.isCurrentConfigurationSelected() || ConfigurationManager.isRecoveryMode() ) ) {
            ConfigValidationMsg.Type type;
            String msg;
            // With the process starter running, the user is asked and the message is translated;
            // otherwise a plain, untranslated restart notice is recorded.
            if( ProcessStarter.isProcessStarterRunning() ) {
                type = ConfigValidationMsg.Type.AskRestart;
                msg = CoreSystemStructureProvider.INSTANCE.translate( settings, "restart.needed" );
            } else {
                type = ConfigValidationMsg.Type.Restart;
                msg = "Restart needed";
            }
            this.messages.add( new ConfigValidationMsg( type, msg, key ) );
        }
    }

    /**
     * Validation method to check the class name or a list of class names of a string value.
     *
     * @param key where to add error message
     * @param multiClasses if true then the config value can contain multiple class names.
     */
    public void validateClassName( @Nonnull ConfigKey key, boolean multiClasses ) {
        validateClassName( key, multiClasses, null );
    }

    /**
     * Validation method to check the class name or a list of class names of a string value.
     *
     * @param key where to add error message
     * @param multiClasses if true then the config value can contain multiple class names.
     * @param assignable to check
     */
    public void validateClassName( @Nonnull ConfigKey key, boolean multiClasses, @Nullable Class<?> assignable ) {
        String[][] classes = null;
        if( multiClasses ) {
            // A structured multi-value entry takes precedence; only if none is present is the
            // plain string split.
            classes = settings.getChangedValue( key, String[][].class );
        }
        if( classes == null ) {
            String value = settings.getValue( key );
            if( value == null || value.trim().isEmpty() ) {
                return;
            }
            if( multiClasses ) {
                // Both commas and semicolons separate names; for example "a.B;c.D" becomes two
                // entries.
                String[] tmp = value.split( "[,;]" );
                classes = new String[tmp.length][1];
                for( int i = 0; i < tmp.length; i++ ) {
                    classes[i][0] = tmp[i];
                }
            } else {
                classes = new String[][]{ { value } };
            }
        }

        // An empty structured entry means there is nothing to check.
        if( classes.length == 0 ) {
            return;
        }
        StringBuilder errorClasses = new StringBuilder();
        int errors = 0;

        for( String[] name : classes ) {
            // Only the first column of each row is treated as the class name.
            String className = name[0].trim();
            try {
                // A failed assignability check adds its own message for each class, while load
                // failures are collected into one combined message below.
                Class<?> loadedClass = LoaderUtils.classForName( className, this );
                if( assignable != null && !assignable.isAssignableFrom( loadedClass ) ) {
                    this.messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                                CoreSystemStructureProvider.INSTANCE.translate( settings, "error.validator.class.assignable", className, assignable ), key ) );
                }
            } catch( ClassNotFoundException e ) {
                if( errorClasses.length() > 0 ) {
                    errorClasses.append( ", " );
                }
                errorClasses.append( className );
                errors++;
            } catch( Throwable t ) {
                if( errorClasses.length() > 0 ) {
                    errorClasses.append( ", " );
                }
                errorClasses.append( className + ": " + StringFunctions.getUserFriendlyErrorMessage( t ) );
                errors++;
            }
        }
        if( errors > 0 ) {
            this.messages.add(
                new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                         CoreSystemStructureProvider.INSTANCE.translate( settings,
                                                                                         errors == 1 ? "error.validator.class.notfound"
                                                                                                     : "error.validator.class.notfound.plural", errorClasses ),
                                         key ) );
        }
    }

    /**
     * Method to validate a list of email addresses. Format: email[;email]
     *
     * @param key key for validation message (if there is one)
     */
    public void validateEmails( @Nonnull ConfigKey key ) {
        validateEmails( settings.getValue( key ), key.getKey() );
    }

    /**
     * Method to validate a list of email addresses. Format: email[;email]
     *
     * @param emails to check
     * @param configKey the fields key to check
     */
    public void validateEmails( String emails, String configKey ) {
        // Empty entries between semicolons are skipped by the tokenizer, so "a@b;;c@d" checks two
        // addresses; a null list throws.
        StringTokenizer st = new StringTokenizer( emails, ";" );
        while( st.hasMoreTokens() ) {
            String token = st.nextToken();
            validateEmail( token, configKey );
        }
    }

    /**
     * Method to validate a single email address.
     *
     * @param email to validate
     * @param configKey the fields key to check
     */
    public void validateEmail( String email, String configKey ) {
        try {
            if( email == null || email.length() == 0 ) {
                this.messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                            CoreSystemStructureProvider.INSTANCE.translate( settings, "error.validator.empty" ), configKey ) );
                return;
            }
            EmailAddressHelper.get().validateSingleAddress( email );
        } catch( Exception e ) {
            // Any failure from the helper is reported with the offending address appended.
            this.messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid, e.getMessage() + " in " + email, configKey ) );
        }
    }

    /**
     * Checks that the locale strings are valid
     *
     * @param key key for validation message (if there is one)
     */
    public void validateLocale( @Nonnull ConfigKey key ) {
        String locale = settings.getValue( key );
        String errorMessage = LocaleUtils.checkLocaleString( locale );
        if( errorMessage != null ) {
            this.messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid, errorMessage, key ) );
        }
    }

    /**
     * Method on value of key to check if it is a valid URL.
     *
     * @param key key for validation message (if there is one)
     */
    public void validateURL( @Nonnull ConfigKey key ) {
        String urlStr = settings.getValue( key );
        if( urlStr == null || urlStr.isEmpty() ) {
            return;
        }
        validateURL( urlStr, key );
    }

    /**
     * Method to check if a string is a valid URL.
     *
     * @param urlStr the url string to validate
     * @param key for validation message (if there is one)
     */
    public void validateURL( String urlStr, @Nonnull ConfigKey key ) {
        try {
            // Surrounding whitespace is ignored. Any Throwable, including one caused by a null
            // string, becomes a validation message.
            new URL( urlStr.trim() );
        } catch( Throwable t ) {
            this.messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                        StringFunctions.getUserFriendlyErrorMessage( t ), key ) );
        }
    }

}
