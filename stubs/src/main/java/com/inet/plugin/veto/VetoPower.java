// Stand-in for the server platform's veto power: an extension that can hold back the server (for
// example while a search index starts) until its semaphore completes.
package com.inet.plugin.veto;

/**
 * An extension that can veto until its work is done.
 */
public interface VetoPower
{
    /**
     * Returns the type of the veto.
     *
     * @return the type
     */
    VetoType getType();

    /**
     * Starts the check and returns the semaphore that completes when the veto ends.
     *
     * @return the semaphore, or null if there is no veto
     */
    VetoSemaphore checkForVeto();
}
