/*
 * Stand-in for the report engine's interface of the properties of a signature form field.
 */
package com.inet.report;

/**
 * What a signature form field shows.
 */
public interface SignatureProperties
{
    /**
     * Returns the whether the field is divided into the signature and the text.
     * @return the whether the field is divided into the signature and the text
     */
    boolean getDivideField();

    /**
     * Sets the whether the field is divided into the signature and the text.
     * @param divideField the whether the field is divided into the signature and the text
     */
    void setDivideField( boolean divideField );

    /**
     * Returns the whether the name of the subject is shown.
     * @return the whether the name of the subject is shown
     */
    boolean getShowSubjectName();

    /**
     * Sets the whether the name of the subject is shown.
     * @param showSubjectName the whether the name of the subject is shown
     */
    void setShowSubjectName( boolean showSubjectName );

    /**
     * Returns the position of the text.
     * @return the position of the text
     */
    int getTextPosition();

    /**
     * Sets the position of the text.
     * @param textPosition the position of the text
     */
    void setTextPosition( int textPosition );

    /**
     * Returns the whether the date is written.
     * @return the whether the date is written
     */
    boolean getWriteCertificateDate();

    /**
     * Sets the whether the date is written.
     * @param writeCertificateDate the whether the date is written
     */
    void setWriteCertificateDate( boolean writeCertificateDate );

    /**
     * Returns the whether the distinguished name is written.
     * @return the whether the distinguished name is written
     */
    boolean getWriteCertificateDistinguishedName();

    /**
     * Sets the whether the distinguished name is written.
     * @param writeCertificateDistinguishedName the whether the distinguished name is written
     */
    void setWriteCertificateDistinguishedName( boolean writeCertificateDistinguishedName );

    /**
     * Returns the whether labels are written.
     * @return the whether labels are written
     */
    boolean getWriteCertificateLabels();

    /**
     * Sets the whether labels are written.
     * @param writeCertificateLabels the whether labels are written
     */
    void setWriteCertificateLabels( boolean writeCertificateLabels );

    /**
     * Returns the whether the location is written.
     * @return the whether the location is written
     */
    boolean getWriteCertificateLocation();

    /**
     * Sets the whether the location is written.
     * @param writeCertificateLocation the whether the location is written
     */
    void setWriteCertificateLocation( boolean writeCertificateLocation );

    /**
     * Returns the whether the reason is written.
     * @return the whether the reason is written
     */
    boolean getWriteCertificateReason();

    /**
     * Sets the whether the reason is written.
     * @param writeCertificateReason the whether the reason is written
     */
    void setWriteCertificateReason( boolean writeCertificateReason );

    /**
     * Returns the whether the name of the subject is written.
     * @return the whether the name of the subject is written
     */
    boolean getWriteCertificateSubjectName();

    /**
     * Sets the whether the name of the subject is written.
     * @param writeCertificateSubjectName the whether the name of the subject is written
     */
    void setWriteCertificateSubjectName( boolean writeCertificateSubjectName );
}
