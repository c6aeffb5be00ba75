// Stand-in for the tutorial library's store that holds a tutorial given as a string.
package de.anormalmedia.sbstutorial.store;

/**
 * A tutorial held in a string.
 */
public class StringStore
{
    private final String content;

    /**
     * Creates the store.
     *
     * @param content the tutorial
     */
    public StringStore( String content )
    {
        this.content = content;
    }

    /**
     * Returns the tutorial.
     *
     * @return the tutorial as given
     */
    public String getContent()
    {
        return content;
    }
}
