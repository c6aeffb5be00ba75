package com.inet.cache;

/**
 * A value that a cache can write out and read back with its serializer.
 *
 * @param <V> the type of the value
 * @param <S> the type of its serializer
 */
public interface InetSerializable<V extends InetSerializable<V, S>, S extends InetSerializer<V, S>> {

    /**
     * Returns the serializer that writes and reads this value. The serializer class must have a
     * public constructor without parameters, so that stored values can be read back.
     *
     * @return the serializer
     */
    S getSerializer();
}
