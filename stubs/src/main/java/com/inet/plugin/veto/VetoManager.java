// Stand-in for the server platform's veto manager: asks the registered veto powers once, keeps
// their semaphores, and tells the plugin manager listeners when all vetoes have ended.
package com.inet.plugin.veto;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.ServerPluginManagerListener;

/**
 * Runs the veto powers of the plugins.
 */
public class VetoManager
{
    private static VetoManager                   instance;

    private final Map<VetoType, List<VetoSemaphore>> semaphores = new LinkedHashMap<>();

    /**
     * Asks the registered veto powers, lowest priority first.
     */
    private VetoManager()
    {
        ServerPluginManager spm = ServerPluginManager.getInstance();
        List<VetoPower> powers = new ArrayList<>( spm.get( VetoPower.class ) );
        powers.sort( Comparator.comparingInt( power -> power.getType().getPriority() ) );
        for( VetoPower power : powers )
        {
            VetoSemaphore semaphore = power.checkForVeto();
            if( semaphore != null )
            {
                semaphores.computeIfAbsent( power.getType(), type -> new ArrayList<>() ).add( semaphore );
            }
        }
        List<VetoSemaphore> all = new ArrayList<>();
        semaphores.values().forEach( all::addAll );
        CompletableFuture.allOf( all.toArray( new CompletableFuture[0] ) ).thenRun( () -> {
            for( ServerPluginManagerListener listener : spm.get( ServerPluginManagerListener.class ) )
            {
                listener.vetoFinished( null );
            }
        } );
    }

    /**
     * Returns the veto manager; the first call asks the veto powers.
     *
     * @return the manager
     */
    public static synchronized VetoManager getInstance()
    {
        if( instance == null )
        {
            instance = new VetoManager();
        }
        return instance;
    }

    /**
     * Whether the veto of a type has ended (or there was none).
     *
     * @param type the type
     * @return true if no veto of this type is running
     */
    public boolean isAlreadyProcessed( VetoType type )
    {
        List<VetoSemaphore> list = semaphores.get( type );
        return list == null || list.stream().allMatch( VetoSemaphore::isDone );
    }

    /**
     * Whether any veto is running.
     *
     * @return true while a veto has not ended
     */
    public boolean isCurrentlyVetoed()
    {
        for( List<VetoSemaphore> list : semaphores.values() )
        {
            for( VetoSemaphore semaphore : list )
            {
                if( !semaphore.isDone() )
                {
                    return true;
                }
            }
        }
        return false;
    }
}
