// Stand-in for the operating system checks of the maker's core library (com.inet.lib.core):
// each answer is read from the system property os.name.
package com.inet.lib.core;

import java.util.Locale;

/**
 * Tells on which operating system the program runs.
 */
public final class OS
{
    private static final String NAME = System.getProperty( "os.name", "" ).toLowerCase( Locale.ROOT );

    private OS()
    {
        // static only
    }

    /**
     * @return true on Windows
     */
    public static boolean isWindows()
    {
        return NAME.startsWith( "windows" );
    }

    /**
     * @return true on macOS (and the classic Mac OS)
     */
    public static boolean isMac()
    {
        return NAME.startsWith( "mac" ) || NAME.startsWith( "darwin" );
    }

    /**
     * @return true on macOS
     */
    public static boolean isMacOSX()
    {
        return isMac() && !NAME.equals( "mac os" );
    }

    /**
     * @return true on Linux
     */
    public static boolean isLinux()
    {
        return NAME.startsWith( "linux" );
    }

    /**
     * @return true on Solaris and SunOS
     */
    public static boolean isSolaris()
    {
        return NAME.startsWith( "sunos" ) || NAME.startsWith( "solaris" );
    }

    /**
     * @return true on the Unix like systems other than macOS: Linux, Solaris, AIX, HP-UX and the BSDs
     */
    public static boolean isUnix()
    {
        return isLinux() || isSolaris() || NAME.startsWith( "aix" ) || NAME.startsWith( "hp-ux" ) || NAME.contains( "bsd" )
                        || NAME.contains( "nix" ) || NAME.contains( "nux" );
    }
}
