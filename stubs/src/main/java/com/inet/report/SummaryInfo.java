/*
 * Stand-in for the report engine's summary information of a report (title, author, ...).
 */
package com.inet.report;

import java.awt.Image;
import java.io.Serializable;
import java.util.Date;

/**
 * The summary information of a report.
 */
public class SummaryInfo implements Serializable
{
    private String reportTitle;
    private String author;
    private String comments;
    private String keywords;
    private String subject;
    private String template;
    private Date lastSaved;

    /**
     * Returns the title of the report.
     * @return the title of the report
     */
    public String getReportTitle()
    {
        return reportTitle;
    }

    /**
     * Sets the title of the report.
     * @param reportTitle the title of the report
     */
    public void setReportTitle( String reportTitle )
    {
        this.reportTitle = reportTitle;
    }

    /**
     * Returns the author.
     * @return the author
     */
    public String getAuthor()
    {
        return author;
    }

    /**
     * Sets the author.
     * @param author the author
     */
    public void setAuthor( String author )
    {
        this.author = author;
    }

    /**
     * Returns the comments.
     * @return the comments
     */
    public String getComments()
    {
        return comments;
    }

    /**
     * Sets the comments.
     * @param comments the comments
     */
    public void setComments( String comments )
    {
        this.comments = comments;
    }

    /**
     * Returns the keywords.
     * @return the keywords
     */
    public String getKeywords()
    {
        return keywords;
    }

    /**
     * Sets the keywords.
     * @param keywords the keywords
     */
    public void setKeywords( String keywords )
    {
        this.keywords = keywords;
    }

    /**
     * Returns the subject.
     * @return the subject
     */
    public String getSubject()
    {
        return subject;
    }

    /**
     * Sets the subject.
     * @param subject the subject
     */
    public void setSubject( String subject )
    {
        this.subject = subject;
    }

    /**
     * Returns the template the report was made from.
     * @return the template the report was made from
     */
    public String getTemplate()
    {
        return template;
    }

    /**
     * Sets the template the report was made from.
     * @param template the template the report was made from
     */
    public void setTemplate( String template )
    {
        this.template = template;
    }

    /**
     * Returns the time the report was last saved.
     * @return the time the report was last saved
     */
    public Date getLastSaved()
    {
        return lastSaved;
    }

    /**
     * Sets the time the report was last saved.
     * @param lastSaved the time the report was last saved
     */
    public void setLastSaved( Date lastSaved )
    {
        this.lastSaved = lastSaved;
    }

    private final Date created = new Date();

    private transient Image thumbnail;

    /**
     * Returns the time the report was created.
     * @return the time
     */
    public Date getCreated()
    {
        return created;
    }

    /**
     * Returns the preview image of the report.
     * @return the image or null
     */
    public Image getThumbnail()
    {
        return thumbnail;
    }

    /**
     * Sets the preview image of the report; it is not saved with the report.
     * @param thumbnail the image
     */
    public void setThumbnail( Image thumbnail )
    {
        this.thumbnail = thumbnail;
    }
}
