package com.inet.adhoc.server.model;

import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.ValueAccessor;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A data view with translatable name and description.
 */
public class DataView extends com.inet.adhoc.base.model.DataView
{
    private LocalizedText nameTranslation;

    private LocalizedText descriptionTranslation;

    private String key;

    private boolean enabled = true;

    /**
     * This counter is shared across every instance. It gives each view a key that is unique within
     * the JVM, though the key is not stable across restarts.
     */
    private final static AtomicInteger instanceCounter = new AtomicInteger();

    private final long lastModified;

    private List<String> requirements = new ArrayList<String>();

    /**
     * Create a new instance.
     * 
     * @param name the name.
     * @param description the description.
     * @param url the URL.
     * @param lastModified the last modified date.
     */
    public DataView( String name, String description, URL url, long lastModified )
    {
        super( name, description, url );
        this.lastModified = lastModified;
        // Keys follow the form "DataView0", "DataView1" and so on, in creation order.
        key = "DataView" + Integer.toString( instanceCounter.getAndIncrement() );
    }

    /**
     * Create a new instance.
     * 
     * @param name the name.
     * @param description the description.
     */
    public DataView( String name, String description )
    {
        super( name, description );
        // Zero marks a view that has no source file timestamp.
        lastModified = 0;
        key = "DataView" + Integer.toString( instanceCounter.getAndIncrement() );
    }

    /**
     * Set a translation for the name.
     * 
     * @param localizedName {@link LocalizedText} with the translations for each language.
     */
    public void setNameTranslation( LocalizedText localizedName )
    {
        this.nameTranslation = localizedName;
    }

    /**
     * Set a translation for the description.
     * 
     * @param localizedDescription {@link LocalizedText} with the translations for each language.
     */
    public void setDescriptionTranslation( LocalizedText localizedDescription )
    {
        this.descriptionTranslation = localizedDescription;
    }

    @Override
    public String getDisplayName( Locale locale )
    {
        return nameTranslation != null ? nameTranslation.translate( locale, getName() ) : getName();
    }

    @Override
    public String getDescription( Locale locale )
    {
        // Without a description translation this returns the description held by the superclass.
        return descriptionTranslation != null ? descriptionTranslation.translate( locale,
                                                                                 super.getDescription( locale ) )
            : super.getDescription( locale );
    }

    @Override
    public com.inet.adhoc.base.model.DataView deepCopy()
    {
        // Copies share this instance, so any change made to a "copy" also changes the original.
        return this;
    }

    /**
     * Get the first missing requirement
     * 
     * @param accessor the {@link ValueAccessor} to look for the requirement.
     * @return the missing requirement or {@code null}.
     */
    public String findMissingRequirement( ValueAccessor accessor )
    {
        if( requirements.size() > 0 )
        {
            for( String requirement : requirements )
            {
                // A requirement counts as missing when the accessor resolves it to null. The first
                // missing one in insertion order is returned.
                if( accessor.convert( requirement ) == null )
                {
                    return requirement;
                }
            }
        }
        return null;
    }

    /**
     * Get the number of requirements.
     * 
     * @return the number.
     */
    public int getRequirementCount()
    {
        return requirements.size();
    }

    @Override
    public Object getKey()
    {
        return key;
    }

    /**
     * Get if this data view should be shown to users.
     * 
     * @return {@code true} if it should be enabled.
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Set if this data view should be shown to users.
     * 
     * @param enabled {@code true} if it should be enabled.
     */
    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
    }

    public long getLastModified()
    {
        return lastModified;
    }

    /**
     * Add a new requirement
     * 
     * @param requirement the requirement.
     */
    public void addRequirement( String requirement )
    {
        requirements.add( requirement );
    }

    @Override
    public ModelElement copyModel()
    {
        return deepCopy();
    }

}
