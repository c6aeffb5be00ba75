package com.inet.adhoc.server.io;

import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.ReportTypeMap;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLBoolean;
import com.inet.adhoc.base.xml.XMLInteger;
import com.inet.adhoc.base.xml.XMLLong;
import com.inet.adhoc.base.xml.XMLString;
import com.inet.adhoc.base.xml.XMLValue;
import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.DefaultResponse;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.server.RenderData2;
import com.inet.adhoc.server.cache.AdHocCache;
import com.inet.report.BaseUtils;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.i18n.ReportErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Handle the initial request of an AdHoc client. This indicates the server that the client has been started and the
 * server now can assume that the client state is up to date.
 */
public class ClientInitHandler implements RequestHandler {

    /**
     * The response names only the Report page as both active and leading.
     */
    private static final List<PageType> reportPages = new ArrayList<PageType>();
    static {
        reportPages.add( PageType.Report );
    }

    private final HashMap<String, XMLValue> responseData;

    private final RenderData2 context;

    private final AdHocCache.UserSession cacheStore;

    private final boolean wizardAllowed;

    /**
     * Create a new instance of this handler.
     *
     * @param context
     *            the context to render this client view (should be cleared)
     * @param cacheStore
     *            the server cache for reports, etc.
     * @param wizardAllowed
     *            true if the wizard is allowed to create datasources
     */
    public ClientInitHandler(RenderData2 context, AdHocCache.UserSession cacheStore, boolean wizardAllowed) {
        this.context = context;
        this.cacheStore = cacheStore;
        this.wizardAllowed = wizardAllowed;
        // Created once per handler. Each handle call adds its keys to this same map.
        this.responseData = new HashMap<String, XMLValue>();
        this.responseData.put("KEY_RESPONSE",
                              new XMLString("VALUE_RESPONSE_OK"));
    }

    @Override
    public Response handle(AdHocRequest request) {
        // sets the locale to server default if no client locale is selected
        if (context.getLocale() == null) {
            context.setLocale(Locale.getDefault());
        }
        HashMap<String, XMLValue> properties = request.getProperties();

        // set the locale sent by the client
        XMLValue clientLocale = properties.get("KEY_CLIENT_LOCALE");
        if (clientLocale != null) {
            // The value's string form is split on "_". "de" gives a language, "en_US" adds a
            // country and a third part is the variant. Four or more parts leave the locale
            // unchanged.
            String[] clientLocaleParts = clientLocale.toString().split("_");
            if (clientLocaleParts.length == 1) {
                context.setLocale(new Locale(clientLocaleParts[0]));
            } else if (clientLocaleParts.length == 2) {
                context.setLocale(new Locale(clientLocaleParts[0], clientLocaleParts[1]));
            } else if (clientLocaleParts.length == 3) {
                context.setLocale(new Locale(clientLocaleParts[0], clientLocaleParts[1], clientLocaleParts[2]));
            }
        }
        XMLValue authorVal = properties.get("KEY_CLIENT_AUTHOR");
        if (authorVal instanceof XMLString) {
            context.getProperties().setProperty("KEY_CLIENT_AUTHOR",
                                   ((XMLString) authorVal).getValue());
        }

        ReportTypeMap reportTypeMap = new ReportTypeMap();
        reportTypeMap.setReportsByKey(cacheStore.getLayoutTree());

        // if there are no layouts, this request can not be handled
        if (!reportTypeMap.hasLayoutPage() && !request.getProperties().containsKey("KEY_IGNORE_NOLAYOUTS")) {
            ErrorResponse errorResponse = new ErrorResponse(
                    request,
                    Messages.getLocalizedMessage(this.context.getLocale(), "error.noLayouts"),
                    /* isFatal= */true);
            errorResponse.setErrorCode(ReportErrorCode.errorNoLayouts.getErrorCodeNumber());
            return errorResponse;
        }

        // disable the cache if this client is the designer
        this.cacheStore.setEnabled(!request.isDesigner());

        // With data views, init fails when there are none and CSV upload is off. Without data
        // views, it fails when filters are not allowed. It also fails when the wizard is allowed
        // or the client is not the designer, and no datasource is configured.
        if ((this.cacheStore.isDataViewAvailable() && this.cacheStore.getDataViews().size() == 0 && !cacheStore.isFeatureEnabled(AdHocCache.CacheFeature.uploadCSV))
                || (!this.cacheStore.isDataViewAvailable() && (!this.cacheStore.isFilterAllowed() || ((this.wizardAllowed || !request.isDesigner())
                        && DataSourceConfigurationManager.getDataSourceConfigurationNames().length == 0)))) {
            // If there are no datasources available this client can't be used
            String errorMsg;
            if (request.isDesigner()) {
                errorMsg = Messages.getLocalizedMessage(this.context.getLocale(), "error.noDatasourceWizard");
            } else {
                errorMsg = Messages.getLocalizedMessage(this.context.getLocale(), "error.noDatasource");
            }
            ErrorResponse errorResponse = new ErrorResponse(request, errorMsg, /* isFatal= */true);
            errorResponse.setErrorCode(ReportErrorCode.errorDatasourcesForbidden.getErrorCodeNumber());
            return errorResponse;
        }

        // mark the initialization of the client as done
        this.context.getProperties().put("init.done", "init.done");

        this.responseData.put("KEY_LAST_UPDATE",
                              new XMLLong(this.cacheStore.getLastUpdate()));
        this.responseData.put("KEY_STORE_ACTIVE",
                              new XMLBoolean(this.cacheStore.isFeatureEnabled(AdHocCache.CacheFeature.userStore)));
        this.responseData.put("KEY_DOWNLOAD_DUMP_ACTIVE",
                              new XMLBoolean(this.cacheStore.isFeatureEnabled(AdHocCache.CacheFeature.downloadState)));
        this.responseData.put("KEY_DOWNLOAD_RPT_ACTIVE",
                              new XMLBoolean(this.cacheStore.isFeatureEnabled(AdHocCache.CacheFeature.downloadRPT)));
        // send back whether the upload is active and the server configured limit
        boolean uploadEnabled = this.cacheStore.isFeatureEnabled(AdHocCache.CacheFeature.uploadCSV) && !request.isDesigner();
        this.responseData.put("KEY_UPLOAD_ACTIVE",
                              new XMLBoolean(uploadEnabled));
        // Here KEY_UPLOAD_LIMIT carries the store size in KB as an integer, not a refresh status.
        this.responseData.put("KEY_UPLOAD_LIMIT",
                              new XMLInteger(this.cacheStore.getUserStoreSizeKb()));

        // Send Actual server version
        this.responseData.put("KEY_SERVER_VERSION",
                              new XMLString(BaseUtils.getVersion()));

        // All earlier pages are replaced by a single Report page that holds the layout tree.
        Page page = new Page(PageType.Report, null, reportTypeMap);
        List<Page> pages = new ArrayList<Page>();
        pages.add(page);
        this.context.setPages(pages);

        return new DefaultResponse(reportPages, page, reportPages, responseData);
    }
}
