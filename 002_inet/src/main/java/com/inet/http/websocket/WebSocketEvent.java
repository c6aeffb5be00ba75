package com.inet.http.websocket;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javax.annotation.Nonnull;

/**
 * Extension that handles an event that the clients send. The data of the event is read as JSON into the type of the
 * type parameter.
 *
 * @param <T> the type of the data of the event
 */
public abstract class WebSocketEvent<T>
{
    /**
     * @return the name of the event
     */
    @Nonnull
    public abstract String getEventName();

    /**
     * Handle the event.
     *
     * @param handler the handler of the events
     * @param connection the connection of the client
     * @param payload the data of the event
     * @throws IOException if the answer can not be sent
     */
    public abstract void handle( WebSocketEventHandler handler, WebsocketConnection connection, T payload ) throws IOException;

    /**
     * Get the type of the data, which is the type argument of this class.
     *
     * @return the type
     */
    @Nonnull
    public Type getPayloadType()
    {
        // Walks up from the runtime class to the class that extends WebSocketEvent directly, e.g.
        // class E extends WebSocketEvent<Map<String, String>> gives Map<String, String>. If that
        // argument is itself a type variable, the variable is returned.
        for( Class<?> clazz = getClass(); clazz != WebSocketEvent.class; clazz = clazz.getSuperclass() )
        {
            Type superType = clazz.getGenericSuperclass();
            if( superType instanceof ParameterizedType && ((ParameterizedType)superType).getRawType() == WebSocketEvent.class )
            {
                return ((ParameterizedType)superType).getActualTypeArguments()[0];
            }
        }
        // Reached when WebSocketEvent is extended as a raw type.
        return Object.class;
    }

    /**
     * Convert the received data, which is already read with {@link #getPayloadType()}, to the type of the data.
     *
     * @param rawData the received data
     * @return the data
     */
    @SuppressWarnings( "unchecked" )
    public T getPayload( Object rawData )
    {
        // Not checked at runtime; a wrong type fails with ClassCastException where the value is
        // used.
        return (T)rawData;
    }
}
