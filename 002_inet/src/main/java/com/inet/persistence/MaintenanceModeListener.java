package com.inet.persistence;

/**
 * Listener for the steps of the maintenance mode. Listeners are called in the ascending order of
 * {@link #order()}.
 */
public interface MaintenanceModeListener extends Comparable<MaintenanceModeListener>
{
    /**
     * Called when the maintenance is prepared.
     */
    default void prepare()
    {
        // nothing by default
    }

    /**
     * Called when the services must stop using the persistence.
     */
    default void shutdown()
    {
        // nothing by default
    }

    /**
     * Called when the maintenance has finished.
     */
    default void finish()
    {
        // nothing by default
    }

    /**
     * Returns the order of this listener; lower values are called first.
     *
     * @return the order
     */
    int order();

    /**
     * Compares by {@link #order()}.
     *
     * @param other the other listener
     * @return the comparison of the orders
     */
    @Override
    default int compareTo( MaintenanceModeListener other )
    {
        // Integer.compare cannot overflow the way subtracting the orders can. Listeners with equal
        // orders compare as 0, so this method does not fix which of them is called first.
        return Integer.compare( order(), other.order() );
    }
}
