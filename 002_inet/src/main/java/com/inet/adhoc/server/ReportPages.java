/*
 * Builds the wizard pages for a report by asking one handler per page type to create its page from
 * an Engine. A ReportState stage tells the handlers whether they start from an empty, a
 * layout-only or a ready report. Pages can also be taken from an existing list, which is copied.
 * getVisiblePages filters the pages by mode, and findHandler returns a new handler for a page type
 * only when that type is visible in the given mode.
 */
package com.inet.adhoc.server;

import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.server.handler.ChartHandler;
import com.inet.adhoc.server.handler.ColumnHandler;
import com.inet.adhoc.server.handler.CrosstabHandler;
import com.inet.adhoc.server.handler.DataViewHandler;
import com.inet.adhoc.server.handler.DatasourceHandler;
import com.inet.adhoc.server.handler.DocumentPropertiesHandler;
import com.inet.adhoc.server.handler.EmptyReportSizer;
import com.inet.adhoc.server.handler.FilterHandler;
import com.inet.adhoc.server.handler.GroupsHandler;
import com.inet.adhoc.server.handler.LabelFormatHandler;
import com.inet.adhoc.server.handler.MailingLabelHandler;
import com.inet.adhoc.server.handler.ReportState;
import com.inet.adhoc.server.handler.SummaryPageHandler;
import com.inet.adhoc.server.handler.TableSourceHandler;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.ReportException;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReportPages {

  private List<Page> pages;

  /**
   * Each constructor sets the stage before addPages, because the handlers receive it while
   * creating pages.
   */
  private ReportState reportState = new ReportState();

  public ReportPages(boolean landscape) throws ReportException {
    Engine engine = RDC.createEmptyEngine("java");
    reportState.setStage(ReportState.ReportStage.EmptyReport);
    if (landscape) {
      int paperFormat = engine.getReportProperties().getPaperFormat();

      // Runs only when landscape is requested; the paper format read just before is passed back
      // unchanged with the new orientation value.
      engine.getReportProperties().setPaperOrient(2, paperFormat);
    }

    pages = new ArrayList<>();
    addPages(engine);
  }

  /**
   * Each page is copied; the stage is EmptyReport whatever pages are given.
   */
  public ReportPages(List<Page> pagesList) {
    pages = new ArrayList<>();
    for (Page page : pagesList) {
      pages.add(page.copy());
    }
    reportState.setStage(ReportState.ReportStage.EmptyReport);
  }

  /**
   * A null URL gives an empty report; otherwise the report file is loaded and its first datasource
   * decides between LayoutReport and ReadyReport.
   */
  public ReportPages(URL url) throws ReportException {
    Engine engine = null;
    if (url == null) {
      engine = RDC.createEmptyEngine("java");
      reportState.setStage(ReportState.ReportStage.EmptyReport);
    } else {
      engine = new Engine("java");
      engine.setReportFile(url);
      if (DatasourceHandler.isLayoutDatasource(engine.getDatabaseTables().getDatasource(0))) {
        reportState.setStage(ReportState.ReportStage.LayoutReport);
      } else {
        reportState.setStage(ReportState.ReportStage.ReadyReport);
      }
    }

    pages = new ArrayList<>();
    addPages(engine);
  }

  public ReportPages() {
  }

  private void addPages(Engine engine) {

    // PageType is walked in declaration order, so the page list follows that order; a type without
    // a handler, or whose handler returns null, gets no page.
    PageType[] pageTypes = PageType.values();
    for (PageType pageType : pageTypes) {
      LabelFormatHandler handler = createHandler(pageType);
      if (handler != null) {
        Page result = handler.createLabelPage(engine, reportState);
        if (result != null) {
          pages.add(result);
        }
      }
    }
  }

  /**
   * Datasource, VisualLinking and DataView share one case and are told apart inside it; types not
   * listed give null.
   */
  private LabelFormatHandler createHandler(PageType pageType) {
    LabelFormatHandler handler = null;
    switch (pageType) {
      case Report:
        handler = new EmptyReportSizer();
        break;
      case Datasource:
      case VisualLinking:
      case DataView:
        if (pageType == PageType.VisualLinking) {
          handler = new TableSourceHandler();
        } else if (pageType == PageType.Datasource) {
          handler = new DatasourceHandler();
        } else if (pageType == PageType.DataView) {
          handler = new DataViewHandler();
        }
        break;

      case Column:
        handler = new ColumnHandler();
        break;

      case Filter:
        handler = new FilterHandler();
        break;

      case Groups:
        handler = new GroupsHandler();
        break;

      case Summary:
        handler = new SummaryPageHandler();
        break;

      case Chart:
        handler = new ChartHandler();
        break;

      case Crosstab:
        handler = new CrosstabHandler();
        break;

      case MailingLabel:
        handler = new MailingLabelHandler();
        break;

      case Document:
        handler = new DocumentPropertiesHandler();
        break;
      default:
        return null;
    }
    return handler;
  }

  /**
   * In report editor or document properties mode, Datasource and VisualLinking pages are left out;
   * in the other mode DataView is left out. The result holds the pages' copy() results, and the
   * locale is not read.
   */
  public List<Page> getVisiblePages(boolean isReportEditorOrDocumentProperties, Locale locale) {
    List<Page> visiblePages = new ArrayList<>();
    for (Page page : pages) {
      PageType pageType = page.getType();
      if ((isReportEditorOrDocumentProperties
          && (pageType == PageType.Datasource || pageType == PageType.VisualLinking))
          || (!isReportEditorOrDocumentProperties && pageType == PageType.DataView)) {
        // page is hidden in this mode
      } else {
        visiblePages.add(page.copy());
      }
    }
    return visiblePages;
  }

  public ReportState getState() {
    return reportState;
  }

  /**
   * forceVisible serves as the mode flag of getVisiblePages; with true, asking for Datasource
   * yields null because it is hidden in that mode, while DataView yields a new DataViewHandler.
   */
  public LabelFormatHandler findHandler(PageType pageType, boolean forceVisible) {
    Page result = null;
    List<Page> pages = getVisiblePages(forceVisible, null);
    for (int i = 0; i < pages.size(); i++) {
      if (pages.get(i).getType() == pageType) {
        result = pages.get(i);
        break;
      }
    }
    return (result != null) ? createHandler(pageType) : null;
  }
}
