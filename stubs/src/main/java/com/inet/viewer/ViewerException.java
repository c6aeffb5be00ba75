/*
 * Stand-in for the viewer's exception: a problem of the rendering, which can carry a request for prompt values.
 */
package com.inet.viewer;

/**
 * A problem while the viewer asks its {@link RenderData}; unchecked, as the callers throw it from methods that do not
 * declare it. If the cause offers prompts (a method getPrompts()
 * returning {@link PromptData}[]), the exception asks for prompt values.
 */
public class ViewerException extends RuntimeException
{
    private PromptData[] prompts;

    /**
     * Creates the exception.
     * @param message the message
     * @param cause the cause
     */
    public ViewerException( String message, Throwable cause )
    {
        super( message, cause );
    }

    /**
     * Returns a viewer exception for a throwable: the throwable itself if it is one, else a wrapping exception.
     * @param th the throwable
     * @return the viewer exception
     */
    public static ViewerException createViewerException( Throwable th )
    {
        if( th instanceof ViewerException )
        {
            return (ViewerException)th;
        }
        ViewerException exception = new ViewerException( th.getMessage(), th );
        try
        {
            Object value = th.getClass().getMethod( "getPrompts" ).invoke( th );
            if( value instanceof PromptData[] )
            {
                exception.prompts = (PromptData[])value;
            }
        }
        catch( ReflectiveOperationException e )
        {
            // the cause carries no prompts
        }
        return exception;
    }

    /**
     * Returns whether the report needs prompt values before it can be rendered.
     * @return true if prompts are needed
     */
    public boolean isNeedPrompts()
    {
        return prompts != null;
    }
}
