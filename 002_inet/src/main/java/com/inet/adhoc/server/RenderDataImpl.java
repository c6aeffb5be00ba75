/*
 * Keeps the RenderData2 state in memory: pages, format, locale, properties, a counter and up to
 * five history entries. get and put use the properties, while convert and store use a name map. In
 * a copy, that name map is the source object itself, so names stored through a copy land in the
 * source. copy builds a derived instance with copied pages, the source's properties put into a new
 * Properties, and the same history entry objects.
 */
package com.inet.adhoc.server;

import com.inet.adhoc.base.model.NumberValue;
import com.inet.adhoc.base.model.ValueAccessor;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class RenderDataImpl implements RenderData2 {

  private int paperFormat;

  private List<Page> pages = new ArrayList<>();

  private Locale locale = Locale.getDefault();

  private Properties properties = new Properties();

  private boolean derived;

  /**
   * Reverse name lookup; a copy delegates to its source instead of owning a map.
   */
  private final ValueAccessor objectNames;

  private int counter;

  private LinkedList<HistoryEntry> history = new LinkedList<>();

  public RenderDataImpl() {
    this.paperFormat = 0;
    objectNames = new ObjectNameMap();
  }

  public RenderDataImpl(ValueAccessor objectNames) {
    if (objectNames != null) {
      this.objectNames = objectNames;
    } else {
      this.objectNames = new ObjectNameMap();
    }
    this.paperFormat = 0;
  }

  /**
   * Pages are copied one by one, while properties and history entries are added to this object's
   * own collections; the result is marked derived.
   */
  public RenderDataImpl(RenderData2 source) {
    this.paperFormat = source.getPageFormat();
    this.locale = source.getLocale();
    this.properties.putAll(source.getProperties());
    for (Page p : source.getPages()) {
      pages.add(p.copy());
    }
    this.objectNames = source;
    this.history.addAll(source.getHistory());
    this.derived = true;
  }

  @Override
  public List<PageType> getActivePageTypes() {
    List<PageType> result = new ArrayList<>();
    for (Page page : getPages()) {
      if (page.isAvailable()) {
        result.add(page.getType());
      }
    }
    return result;
  }

  @Override
  public int getPageFormat() {
    return paperFormat;
  }

  @Override
  public Properties getProperties() {
    return properties;
  }

  /**
   * Collects available page types in order, up to and including the first Report, VisualLinking,
   * Datasource or DataView page without user choices. For pages Datasource with choices, Column,
   * Report without choices, Chart: the types up to Report are taken, where available, and Chart is
   * never reached.
   */
  @Override
  public List<PageType> getLeadingPageTypes() {
    List<PageType> result = new ArrayList<>();
    for (Iterator<Page> itPage = getPages().iterator(); itPage.hasNext();) {
      Page tmp = itPage.next();
      if (tmp.isAvailable()) {
        result.add(tmp.getType());
      }
      // stop at the first data or report page without user choices
      if ((tmp.getUserChoices() == null) && ((tmp.getType() == PageType.Report) || (tmp.getType() == PageType.VisualLinking)
          || (tmp.getType() == PageType.Datasource) || (tmp.getType() == PageType.DataView))) {
        break;
      }
    }
    return result;
  }

  @Override
  public Page getPage(PageType pt) {
    for (Page p : getPages()) {
      if (p.getType() == pt) {
        return p;
      }
    }
    return null;
  }

  @Override
  public List<Page> getPages() {
    return pages;
  }

  @Override
  public Locale getLocale() {
    return locale;
  }

  @Override
  public void setPageFormat(int pageFormat) {
    this.paperFormat = pageFormat;
  }

  @Override
  public void setLocale(Locale locale) {
    this.locale = locale;
  }

  @Override
  public boolean isDerived() {
    return derived;
  }

  @Override
  public void setPages(List<Page> pages) {
    if (pages == null) {
      throw new IllegalArgumentException("Parameter 'pages' is null.");
    }
    this.pages = pages;
  }

  @Override
  public int nextCounter(boolean increment) {
    if (increment) {
      counter++;
    }
    return counter;
  }

  @Override
  public Object get(String key) {
    return properties.get(key);
  }

  @Override
  public void put(String key, Object value) {
    properties.put(key, value);
  }

  @Override
  public String convert(Object key) {
    return objectNames.convert(key);
  }

  @Override
  public void store(String name, Object value) {
    objectNames.store(name, value);
  }

  /**
   * store records value to name, and convert returns the name last stored for a value, or null.
   */
  private static class ObjectNameMap implements ValueAccessor, Serializable {

    private HashMap<Object, String> names = new HashMap<>();

    @Override
    public String convert(Object value) {
      return names.get(value);
    }

    @Override
    public void store(String name, Object value) {
      names.put(value, name);
    }
  }

  @Override
  public RenderData2 copy() {
    return new RenderDataImpl(this);
  }

  @Override
  public void saveSnapshot(String name) {
    // Every page is copied; the Report page copy drops its page data and takes the page format as
    // its user choices.
    List<Page> copy = new ArrayList<Page>();
    for (Page page : pages) {
      Page pageCopy = page.copy();
      if (pageCopy.getType() == PageType.Report) {
        pageCopy.setPageData(null);
        pageCopy.setUserChoices(new NumberValue(getPageFormat()));
      }
      copy.add(pageCopy);
    }
    // peekLast reads the newest entry, so a snapshot equal to the latest one is
    // skipped.
    if ((history.size() > 0) && (history.peekLast().getPages().equals(copy))) {
      return;
    }
    // The display name is the given name followed by the current short time in parentheses, or
    // only the time when name is null.
    StringBuilder hName = new StringBuilder();
    hName.append(" (").append(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date())).append(')');
    if (name == null) {
      name = hName.toString();
    } else {
      name += hName.toString();
    }
    // offer appends at the tail and poll removes the head, so a sixth snapshot evicts the oldest.
    history.offer(new HistoryEntry(name, copy));
    // keep at most five snapshots
    if (history.size() > 5) {
      history.poll();
    }
  }

  @Override
  public List<HistoryEntry> getHistory() {
    return history;
  }

}
