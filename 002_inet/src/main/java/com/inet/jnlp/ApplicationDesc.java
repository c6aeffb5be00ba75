package com.inet.jnlp;

import java.util.ArrayList;
import java.util.List;

/**
 * Product of JnlpFactory, designed to create client files.
 *
 */
public class ApplicationDesc
{

    private final String mainClass;

    private List<String> arguments = new ArrayList<>();


    /**
     * @param mainClass is the start class of the java program.
     */
    public ApplicationDesc( String mainClass )
    {
        this.mainClass = mainClass;
    }

    /**
     * @param argument is inserted as an argument before opening the application.
     */
    public void addArgument( String argument )
    {
        arguments.add( argument );
    }

    public String getMainClass()
    {
        return mainClass;
    }

    /**
     * Returns the live list. JnlpDocument.toXml() clears it after writing, so arguments must be
     * added again before each render.
     */
    public List<String> getArguments()
    {
        return arguments;
    }

}
