/*
 * Stand-in for the report engine's element that shows a picture: keeps its cropping and scaling.
 */
package com.inet.report;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import com.inet.report.encode.PictureMetaData;

/**
 * An element that shows a picture.
 */
public abstract class AbstractPictureElement extends Element implements PictureProperties
{
    private int leftCropping;

    private int rightCropping;

    private int topCropping;

    private int bottomCropping;

    private int scalingOption;

    private double widthRenderingFactor = 1;

    private double heightRenderingFactor = 1;

    /**
     * Creates the element.
     * @param type the type code
     */
    AbstractPictureElement( int type )
    {
        super( type );
    }

    /**
     * Returns the suffixes of the image files that can be read.
     * @return the suffixes
     */
    public static List<String> getSupportedImageSuffixes()
    {
        return new ArrayList<>( new TreeSet<>( Arrays.asList( ImageIO.getReaderFileSuffixes() ) ) );
    }

    /**
     * Returns the suffixes of the document files that can be placed; the stand-in reads the page size of PDF
     * documents and draws no pages.
     * @return the suffixes
     */
    public static List<String> getSupportedDocumentSuffixes()
    {
        return new ArrayList<>( Arrays.asList( "pdf" ) );
    }

    /**
     * Returns the data of the image.
     * @return the data or null if the image is not known before the report runs
     */
    abstract byte[] getImageData();

    /**
     * Returns the size and page count of the image.
     * @return the metadata or null if the image is not known before the report runs
     */
    public PictureMetaData createPictureMetaData()
    {
        byte[] data = getImageData();
        return data == null ? null : new PictureMetaData( data, scalingOption == 6 );
    }

    /**
     * Creates the image for the preview of the designer; the image is loaded when it is handed back.
     * @param metaData the metadata of the image
     * @return the image or null
     */
    public Image createPreviewImage( PictureMetaData metaData )
    {
        byte[] data = getImageData();
        return data == null ? null : new ImageIcon( data ).getImage();
    }

    /**
     * Returns the cropping at the left.
     * @return the cropping in twips
     */
    public int getLeftCropping()
    {
        return leftCropping;
    }

    /**
     * Returns the cropping at the right.
     * @return the cropping in twips
     */
    public int getRightCropping()
    {
        return rightCropping;
    }

    /**
     * Returns the cropping at the top.
     * @return the cropping in twips
     */
    public int getTopCropping()
    {
        return topCropping;
    }

    /**
     * Returns the cropping at the bottom.
     * @return the cropping in twips
     */
    public int getBottomCropping()
    {
        return bottomCropping;
    }

    /**
     * Returns how the image is scaled into the element.
     * @return the scaling option
     */
    public int getScalingOption()
    {
        return scalingOption;
    }

    /**
     * Sets how the image is scaled into the element.
     * @param scalingOption the scaling option
     */
    public void setScalingOption( int scalingOption )
    {
        this.scalingOption = scalingOption;
    }

    /**
     * Returns the factor by which the width of the image is scaled.
     * @return the factor
     */
    public double getWidthRenderingFactor()
    {
        return widthRenderingFactor;
    }

    /**
     * Returns the factor by which the height of the image is scaled.
     * @return the factor
     */
    public double getHeightRenderingFactor()
    {
        return heightRenderingFactor;
    }
}
