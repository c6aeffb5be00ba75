package com.inet.search.veto;

import com.inet.annotations.InternalApi;
import com.inet.plugin.veto.VetoPower;
import com.inet.plugin.veto.VetoSemaphore;
import com.inet.plugin.veto.VetoType;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * This class represents a VetoPower that maps to the SearchIndexVeto. Thus as long as the index is not initialized no
 * objects should be modified.
 */
@InternalApi
public class UserSearchIndexVetoPower implements VetoPower {

    /**
     * The veto type reserved for the search index initialization
     */
    public static final VetoType TYPE = new VetoType("searchindex", 400);

    private final SearchIndexVeto veto;
    private final AtomicBoolean started = new AtomicBoolean(false);
    private Runnable indexingStarter;

    /**
     * The constructor for the class
     *
     * @param veto the SearchIndexVeto to map.
     * @param indexingStarter a runnable which start the initialization of the index represented by the SearchIndexVeto.
     */
    public UserSearchIndexVetoPower(SearchIndexVeto veto, Runnable indexingStarter) {
        if (veto == null) {
            throw new IllegalArgumentException("veto must not be null");
        }
        if (indexingStarter == null) {
            throw new IllegalArgumentException("indexingStarter must not be null");
        }
        this.veto = veto;
        this.indexingStarter = indexingStarter;
    }

    @Override
    @Nonnull
    public VetoType getType() {
        return TYPE;
    }

    @Override
    public VetoSemaphore checkForVeto() {
        if (!started.getAndSet(true)) {
            new Thread(indexingStarter).start();
        }
        return veto.getVetoSemaphore();
    }

}
