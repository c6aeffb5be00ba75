package com.inet.cache;

/**
 * How the values of a store map are kept in memory and written out.
 */
public enum CacheStrategy {

    /**
     * Values that change often: they stay in memory and are dropped only if the memory runs out.
     */
    FrequentlyChanged,

    /**
     * Values that are written out in the background and kept in memory until memory is needed.
     */
    Normal,

    /**
     * Values that are seldom read: they are written out and removed from memory first.
     */
    RarelyUsed
}
