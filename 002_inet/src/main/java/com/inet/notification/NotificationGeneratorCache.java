package com.inet.notification;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import com.inet.id.GUID;

/**
 * Remembers for which users the generators were evaluated, per kind of dispatcher, so that
 * generators registered again do not notify the same users twice.
 */
public class NotificationGeneratorCache {

    /**
     * The kinds of dispatchers.
     */
    public enum DispatcherType {
        /** Dispatchers outside the web interface, like mail. */
        external,
        /** The web interface. */
        web
    }

    /**
     * Generator id to dispatcher kind to user ids. Every level is concurrent, so records from
     * several threads for the same generator do not lose users.
     */
    private final Map<GUID, Map<DispatcherType, Set<GUID>>> evaluated = new ConcurrentHashMap<>();

    /**
     * Checks whether a generator was evaluated for a user.
     *
     * @param generator the generator
     * @param userId the id of the user
     * @param type the kind of dispatcher
     * @return true if evaluated
     */
    public boolean isEvaluated( @Nonnull NotificationGenerator generator, @Nonnull GUID userId, @Nonnull DispatcherType type ) {
        Map<DispatcherType, Set<GUID>> byType = evaluated.get( generator.getId() );
        Set<GUID> users = byType == null ? null : byType.get( type );
        // A missing generator or a missing dispatcher kind both count as not evaluated.
        return users != null && users.contains( userId );
    }

    /**
     * Records that a generator was evaluated for users.
     *
     * @param generatorId the id of the generator
     * @param userIds the ids of the users
     * @param type the kind of dispatcher
     */
    public void setGeneratorEvaluated( @Nonnull GUID generatorId, @Nonnull Set<GUID> userIds, @Nonnull DispatcherType type ) {
        // Both computeIfAbsent calls are atomic on ConcurrentHashMap. addAll adds to the users
        // already recorded and ignores duplicates, so repeated calls accumulate.
        evaluated.computeIfAbsent( generatorId, id -> new ConcurrentHashMap<>() ).computeIfAbsent( type, t -> ConcurrentHashMap.newKeySet() ).addAll( userIds );
    }

    /**
     * Forgets the evaluations of a generator.
     *
     * @param generatorId the id of the generator
     */
    public void clearGeneratorCache( @Nonnull GUID generatorId ) {
        // Removes all dispatcher kinds at once, so the next registration of the generator notifies
        // every user again.
        evaluated.remove( generatorId );
    }
}
