package com.inet.designer.welcome;

import java.util.ArrayList;

/**
 * Builds a html list
 * 
 */
public class LinkList
{
  /**
   * Rendered as list entries in the order they were added.
   */
  private ArrayList<LinkList.Item> items;
  private String cssClass;

  /**
   * Create a new instance of LinkList.
   */
  public LinkList()
  {
    items = new ArrayList<>();
  }

  /**
   * Create a new instance of LinkList.
   *
   * @param cssClass CSS Class for this list
   */
  public LinkList( String cssClass )
  {
    items = new ArrayList<>();
    this.cssClass = cssClass;
  }

  /**
   * Add a new Item to the list
   * 
   * @param name item name
   * @param href href
   * @param title title
   * @param icon icon url
   */
  public void addItem( String name, String href, String title, String icon )
  {
    items.add( new LinkList.Item( name, href, title, icon ) );
  }

  /**
   * Generate the list as html string.
   * 
   * @return html string
   */
  public String toHtml()
  {
    StringBuilder b = new StringBuilder();
    // A null or empty class gives a plain <ul>.
    if( cssClass != null && cssClass.length() > 0 )
    {
      b.append( "<ul class=\"" + cssClass + "\">\n" );
    }
    else
    {
      b.append( "<ul>\n" );
    }
    for( int i = 0; i < items.size(); i++ )
    {
      LinkList.Item item = items.get( i );
      b.append( "<li" );
      // Only null is checked, so an empty icon string still adds the list-style-image style.
      if( items.get( i ).getIcon() != null )
      {
        b.append( " style=\" list-style-image: url(" + items.get( i ).getIcon() + "); \"" );
      }
      b.append( ">\n" );

      // Without an href the name is written as plain text, and the title is not used.
      if( item.getHref() != null && item.getHref().length() > 0 )
      {
        b.append( "<a href=\"" + item.getHref() + "\"" );

        if( item.getTitle() != null && item.getTitle().length() > 0 )
        {
          b.append( " title=\"" + item.getTitle() + "\"" );
        }

        b.append( ">" );
      }
      // A null name is appended as the text "null".
      b.append( items.get( i ).getName() );
      if( item.getHref() != null && item.getHref().length() > 0 )
      {
        b.append( "</a>\n" );
      }
      b.append( "</li>\n" );
    }
    b.append( "</ul>\n" );
    return b.toString();
  }

  /**
   * Item for LinkList
   * 
   */
  class Item
  {
    private String name;

    private String href;

    private String title;

    private String icon;

    /**
     * Create new instance of Item
     * 
     * @param name
     * @param href
     * @param title
     * @param icon
     */
    public Item( String name, String href, String title, String icon )
    {
      this.name = name;
      this.href = href;
      this.title = title;
      this.icon = icon;
    }

    public String getName()
    {
      return name;
    }

    public String getHref()
    {
      return href;
    }

    public String getTitle()
    {
      return title;
    }

    public String getIcon()
    {
      return icon;
    }
  }
}
