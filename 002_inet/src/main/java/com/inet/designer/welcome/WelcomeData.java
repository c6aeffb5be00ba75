package com.inet.designer.welcome;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * Holds four sections of links. Each entry of a section has a name, a file name and a URL.
 */
public class WelcomeData
{
  /**
   * The getters return these lists themselves, so callers fill a section by adding to the returned
   * list.
   */
  private ArrayList<DataItem> sectionOne;

  private ArrayList<DataItem> sectionTwo;

  private ArrayList<DataItem> sectionThree;

  private ArrayList<DataItem> sectionFour;

  /**
   * Create a new instance of WelcomeData
   */
  public WelcomeData()
  {
    sectionOne = new ArrayList<>();
    sectionTwo = new ArrayList<>();
    sectionThree = new ArrayList<>();
    sectionFour = new ArrayList<>();
  }

  /**
   * @return the sectionOne
   */
  public ArrayList<DataItem> getSectionOne()
  {
    return sectionOne;
  }

  /**
   * @return the sectionTwo
   */
  public ArrayList<DataItem> getSectionTwo()
  {
    return sectionTwo;
  }

  /**
   * @return the sectionThree
   */
  public ArrayList<DataItem> getSectionThree()
  {
    return sectionThree;
  }

  /**
   * @return the sectionFour
   */
  public ArrayList<DataItem> getSectionFour()
  {
    return sectionFour;
  }

  /**
   * Contains name, filename and url
   * 
   */
  public class DataItem
  {
    private String name;

    private String fileName;

    private String url;

    /**
     * Create a new instance of DataItem
     * 
     * @param name
     * @param fileName
     * @param url
     */
    public DataItem( String name, String fileName, String url )
    {
      super();
      this.url = url;
      this.fileName = fileName;
      this.name = name;
    }

    public String getName()
    {
      return name;
    }

    public String getFileName()
    {
      return fileName;
    }

    public String getUrl()
    {
      return url;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public @Nonnull String toString()
    {
      // Three lines, each ending with a newline. Null fields appear as "null".
      StringBuilder builder = new StringBuilder();
      builder.append( "name: " );
      builder.append( name );
      builder.append( "\n" );
      builder.append( "filename: " );
      builder.append( fileName );
      builder.append( "\n" );
      builder.append( "url: " );
      builder.append( url );
      builder.append( "\n" );
      return builder.toString();
    }
  }

}
