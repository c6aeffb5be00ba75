package com.inet.process;

import sun.misc.Signal;

/**
 * Handles SIGTERM in a server process that the {@link ProcessStarter} started: the process ends with the restart
 * exit code, so the starter starts it again.
 */
class SignalHandler {

    /**
     * Registers the handler for SIGTERM.
     * @throws IllegalArgumentException if the platform has no SIGTERM
     */
    static void registerHandler() {
        // The property must hold an integer. A missing or non-numeric value throws
        // NumberFormatException before any handler is registered.
        int restartCode = Integer.parseInt( System.getProperty( ProcessStarter.RESTART_EXITCODE ) );
        // The exit code is read once, at registration, not when the signal arrives.
        Signal.handle( new Signal( "TERM" ), signal -> System.exit( restartCode ) );
    }
}
