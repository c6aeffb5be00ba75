/*
 * Pairs a replaceable designer document with an id that never changes; ids come from a static
 * counter that starts at 0, so each new instance gets the next number.
 */
package com.inet.designer.editor;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds a reference to a designer document together with a unique id.
 */
@SuppressWarnings("javadoc")
public class IdentifiedViewRef
{
    private static final AtomicInteger nextId = new AtomicInteger();

    private DesignerDocument view;

    private final int id;

    public IdentifiedViewRef( DesignerDocument view )
    {
        this.view = view;
        // getAndIncrement is atomic, so instances created on different threads still get distinct
        // ids.
        id = nextId.getAndIncrement();
    }

    public void setView( DesignerDocument view )
    {
        this.view = view;
    }

    public DesignerDocument getView()
    {
        return view;
    }

    public int getId()
    {
        return id;
    }

}
