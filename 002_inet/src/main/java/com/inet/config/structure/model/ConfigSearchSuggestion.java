package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

/**
 * Suggestion to be displayed during a config search.
 */
@JsonData
public class ConfigSearchSuggestion
{

    private String htmlLabel;

    private String path;

    private String appendix;

    private int sortId;

    /**
     * False unless set by the five-argument constructor or setClearPhrase.
     */
    private boolean clearPhrase;

    /**
     * @param htmlLabel shown to the user to describe the path or property name
     * @param path ID of the path to be travelled to
     * @param appendix additional data
     * @param sortId sort id of the suggestion
     */
    public ConfigSearchSuggestion( String htmlLabel, String path, String appendix, int sortId )
    {
        // This constructor leaves clearPhrase false, so the search phrase is kept.
        this.htmlLabel = htmlLabel;
        this.path = path;
        this.appendix = appendix;
        this.sortId = sortId;
    }

    /**
     * @param htmlLabel shown to the user to describe the path or property name
     * @param path ID of the path to be travelled to
     * @param appendix additional data
     * @param sortId sort id of the suggestion
     * @param clearPhrase if true search phrase is removed
     */
    public ConfigSearchSuggestion( String htmlLabel, String path, String appendix, int sortId, boolean clearPhrase )
    {
        this.htmlLabel = htmlLabel;
        this.path = path;
        this.appendix = appendix;
        this.sortId = sortId;
        this.clearPhrase = clearPhrase;
    }

    /**
     * @return the sortId
     */
    public int getSortId()
    {
        return sortId;
    }

    /**
     * @param clearPhrase the clearPhrase to set
     */
    public void setClearPhrase( boolean clearPhrase )
    {
        this.clearPhrase = clearPhrase;
    }
}
