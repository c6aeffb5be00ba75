package com.inet.adhoc.server.model;

import com.inet.adhoc.base.model.ReportEntry;

import java.net.URL;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A standard report type.
 *
 */
public class ReportTypeModel extends ReportEntry
{

    private LocalizedText nameTranslation;

    private String key;

    private boolean enabled = true;

    private long lastModified;

    /**
     * This counter is shared across all instances and yields keys such as "ReportType0" and
     * "ReportType1".
     */
    private final static AtomicInteger instanceCounter = new AtomicInteger();

    /**
     * Create a new instance.
     *
     * @param iconId the id of the icon.
     * @param helperUrl the helper URL.
     * @param reportFileName the file name of the report
     * @param lastModified the last modified time.
     */
    public ReportTypeModel( int iconId, URL helperUrl, String reportFileName, long lastModified )
    {
        super( iconId, helperUrl, reportFileName );
        this.lastModified = lastModified;
        key = "ReportType" + Integer.toString( instanceCounter.getAndIncrement() );
    }

    /**
     * Set a translation for the name.
     *
     * @param translation {@link LocalizedText} with the translations for each language.
     */
    public void setNameTranslation( LocalizedText translation )
    {
        nameTranslation = translation;
    }

    @Override
    public String getDisplayName( Locale locale )
    {
        // Without a name translation, the untranslated name is returned for every locale.
        return nameTranslation != null ? nameTranslation.translate( locale, getName() ) : getName();
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
    }

    public long getLastModified()
    {
        return lastModified;
    }

}
