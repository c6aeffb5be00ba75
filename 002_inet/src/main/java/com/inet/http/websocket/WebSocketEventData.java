package com.inet.http.websocket;

/**
 * An event between client and server: the name of the event and its data, transferred as JSON.
 */
public class WebSocketEventData
{
    /**
     * Not final, so the JSON deserialization can fill the fields after the no-argument
     * constructor.
     */
    private String event;

    private Object data;

    /**
     * @param event the name of the event
     * @param data the data of the event, can be null
     */
    public WebSocketEventData( String event, Object data )
    {
        this.event = event;
        this.data = data;
    }

    /**
     * For the JSON deserialization.
     */
    WebSocketEventData()
    {
    }

    /**
     * @return the name of the event
     */
    public String getEvent()
    {
        return event;
    }

    /**
     * @return the data of the event, can be null
     */
    public Object getData()
    {
        return data;
    }
}
