/*
 * Stand-in for the report engine's signature form field of PDF output: keeps what it shows; signs nothing.
 */
package com.inet.report;

/**
 * A signature form field.
 */
public class SignatureForm extends Element implements SignatureProperties
{
    /**
     * Each getter returns what its matching setter last stored, with no check on the value, and
     * until set every flag is false and the text position is 0.
     */
    private boolean divideField;
    private boolean showSubjectName;
    private int textPosition;
    private boolean writeCertificateDate;
    private boolean writeCertificateDistinguishedName;
    private boolean writeCertificateLabels;
    private boolean writeCertificateLocation;
    private boolean writeCertificateReason;
    private boolean writeCertificateSubjectName;

    @Override
    public boolean getDivideField()
    {
        return divideField;
    }

    @Override
    public void setDivideField( boolean divideField )
    {
        this.divideField = divideField;
    }

    @Override
    public boolean getShowSubjectName()
    {
        return showSubjectName;
    }

    @Override
    public void setShowSubjectName( boolean showSubjectName )
    {
        this.showSubjectName = showSubjectName;
    }

    @Override
    public int getTextPosition()
    {
        return textPosition;
    }

    @Override
    public void setTextPosition( int textPosition )
    {
        this.textPosition = textPosition;
    }

    @Override
    public boolean getWriteCertificateDate()
    {
        return writeCertificateDate;
    }

    @Override
    public void setWriteCertificateDate( boolean writeCertificateDate )
    {
        this.writeCertificateDate = writeCertificateDate;
    }

    @Override
    public boolean getWriteCertificateDistinguishedName()
    {
        return writeCertificateDistinguishedName;
    }

    @Override
    public void setWriteCertificateDistinguishedName( boolean writeCertificateDistinguishedName )
    {
        this.writeCertificateDistinguishedName = writeCertificateDistinguishedName;
    }

    @Override
    public boolean getWriteCertificateLabels()
    {
        return writeCertificateLabels;
    }

    @Override
    public void setWriteCertificateLabels( boolean writeCertificateLabels )
    {
        this.writeCertificateLabels = writeCertificateLabels;
    }

    @Override
    public boolean getWriteCertificateLocation()
    {
        return writeCertificateLocation;
    }

    @Override
    public void setWriteCertificateLocation( boolean writeCertificateLocation )
    {
        this.writeCertificateLocation = writeCertificateLocation;
    }

    @Override
    public boolean getWriteCertificateReason()
    {
        return writeCertificateReason;
    }

    @Override
    public void setWriteCertificateReason( boolean writeCertificateReason )
    {
        this.writeCertificateReason = writeCertificateReason;
    }

    @Override
    public boolean getWriteCertificateSubjectName()
    {
        return writeCertificateSubjectName;
    }

    @Override
    public void setWriteCertificateSubjectName( boolean writeCertificateSubjectName )
    {
        this.writeCertificateSubjectName = writeCertificateSubjectName;
    }

    /**
     * Creates a signature form field.
     */
    SignatureForm()
    {
        super( 70 );
    }
}
