/*
 * Contract for the per-session state of the ad hoc wizard: its pages, page format, locale,
 * properties, a counter and a short history of named page snapshots. It also acts as a value
 * accessor and key-value cache and must be serializable.
 */
package com.inet.adhoc.server;

import com.inet.adhoc.base.model.ValueAccessor;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.server.cache.intf.KeyValueCache;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public interface RenderData2 extends ValueAccessor, KeyValueCache, Serializable {
  /**
   * A snapshot of the page list under a display name, as recorded by saveSnapshot.
   */
  public static class HistoryEntry {
    private String name;

    private List<Page> pages;

    public HistoryEntry(String name, List<Page> pages) {
      this.name = name;
      this.pages = pages;
    }

    public List<Page> getPages() {
      return pages;
    }

    public String getName() {
      return name;
    }
  }

  public List<Page> getPages();

  public void setPages(List<Page> pages);

  public Page getPage(PageType pt);

  public int getPageFormat();

  public void setPageFormat(int pageFormat);


  public List<PageType> getActivePageTypes();

  public List<PageType> getLeadingPageTypes();

  public void setLocale(Locale locale);

  public Locale getLocale();

  public Properties getProperties();

  public boolean isDerived();

  RenderData2 copy();

  public int nextCounter(boolean needViewId);

  public void saveSnapshot(String userName);

  public List<HistoryEntry> getHistory();

}
