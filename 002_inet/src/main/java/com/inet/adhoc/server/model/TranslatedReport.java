/*
 * Report info whose title and comment (the subtitle) are resolved through LocalizedText for the
 * requested locale, falling back to the stored base values. A null locale or a missing translation
 * always yields the base value. copy carries the translations and lock flags over to the new
 * instance, and it uses the plain superclass copy when both flags are set.
 */
package com.inet.adhoc.server.model;

import com.inet.adhoc.base.model.ReportInfo;
import com.inet.report.translation.Translations;

import java.util.Locale;

/**
 * An extension of {@link ReportInfo} that is able to return translated values.
 */
public class TranslatedReport extends ReportInfo
{

    /**
     * When null, getReportTitle returns the base title untranslated.
     */
    private LocalizedText titleTranslation;

    private LocalizedText subtitleTranslation;

    private boolean titleLocked = false;

    private boolean subtitleLocked = false;

    /**
     * Add a translation for the title.
     * 
     * @param title default title.
     * @param translations the translations.
     */
    public void setTitleTranslation( String title, Translations translations )
    {
        // Unlike the subtitle setter, this stores no base title and ignores no null translations;
        // LocalizedText calls getAvailableLocales on them directly.
        titleTranslation = new LocalizedText( title, translations );
    }

    /**
     * Add a translation for the subtitle.
     * 
     * @param subtitle default subtitle.
     * @param translations the translations.
     */
    public void setSubtitleTranslation( String subtitle, Translations translations )
    {
        // Null translations clear any earlier subtitle translation, and the base comment becomes
        // the subtitle or "" for null.
        if( translations != null )
        {
            subtitleTranslation = new LocalizedText( subtitle, translations );
        }
        else
        {
            subtitleTranslation = null;
        }
        super.setComment( subtitle != null ? subtitle : "" );
    }

    @Override
    public ReportInfo copy()
    {
        // With both flags locked, the result comes from the superclass copy, and the translation
        // fields are not set on it here.
        if( titleLocked && subtitleLocked )
        {
            return super.copy();
        }

        // The copy shares the same LocalizedText instances rather than building new ones.
        TranslatedReport result = new TranslatedReport();
        result.titleTranslation = titleTranslation;
        result.titleLocked = titleLocked;
        result.subtitleTranslation = subtitleTranslation;
        result.subtitleLocked = subtitleLocked;

        // A null locale bypasses translation in these overrides, so the copy stores the
        // untranslated title and comment.
        result.setReportTitle( super.getReportTitle( null ) );
        result.setComment( super.getComment( null ) );
        result.setAuthor( super.getAuthor() );
        // Each display flag is copied only when the source holds that property, so unset flags
        // stay unset in the copy.
        if( super.hasProperty( "KEY_DATE" ) )
        {
            result.setShowExecutionDate( isShowExecutionDate() );
        }
        if( super.hasProperty( "KEY_PAGE_NUMBER" ) )
        {
            result.setShowPageNumber( isShowPageNumber() );
        }
        if( super.hasProperty( "KEY_RECORD_NUMBER" ) )
        {
            result.setShowRecordNumber( isShowRecordNumber() );
        }
        if( super.hasProperty( "KEY_TIME" ) )
        {
            result.setShowExecutionTime( isShowExecutionTime() );
        }
        return result;
    }

    @Override
    public String getReportTitle( Locale locale )
    {
        if( titleTranslation == null || locale == null )
        {
            return super.getReportTitle( locale );
        }
        // translate matches on the language only, then falls back to its stored default, then to
        // the base title.
        return titleTranslation.translate( locale, super.getReportTitle( locale ) );
    }

    @Override
    public String getComment( Locale locale )
    {
        if( subtitleTranslation == null || locale == null )
        {
            return super.getComment( locale );
        }
        return subtitleTranslation.translate( locale, super.getComment( locale ) );
    }

    @Override
    public com.inet.adhoc.base.model.ModelElement copyModel()
    {
        return copy();
    }

}
