package com.inet.adhoc.server.io;

import com.inet.adhoc.base.i18n.ErrorKey;
import com.inet.adhoc.base.model.CsvDataModel;
import com.inet.adhoc.base.model.DataColumn;
import com.inet.adhoc.base.model.DataView;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageEnums;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLString;
import com.inet.adhoc.base.xml.XMLValue;
import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.DefaultResponse;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;
import com.inet.adhoc.server.RenderData2;
import com.inet.adhoc.server.cache.AdHocCache;
import com.inet.adhoc.server.cache.impl.upload.UploadPayload;
import com.inet.adhoc.server.cache.impl.userstore.UserStoreException;
import com.inet.adhoc.server.io.transfer.PageTransferDispatcher;
import com.inet.adhoc.server.io.transfer.TransferContext;
import com.inet.adhoc.server.io.transfer.TransferException;
import com.inet.report.ReportException;
import com.inet.report.database.csvdata.Analyser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Handles the uploading of CSV datasource data for either preview or report usage.
 */
public class CsvUploadHandler implements RequestHandler {

    private final AdHocCache.UserSession cacheStore;

    private final PageTransferDispatcher transferManager;

    private final TransferContext transferOptions;

    private final RenderData2 context;

    /**
     * Create a new upload handler for the AdHoc client.
     *
     * @param cacheStore
     *            the cache to store uploaded data
     * @param context
     *            the client context
     * @param transferManager
     *            the manager used for transferring page data elements
     * @param transferOptions
     *            parameters used by the page transfer manager
     */
    public CsvUploadHandler(AdHocCache.UserSession cacheStore, RenderData2 context,
                            PageTransferDispatcher transferManager, TransferContext transferOptions) {
        this.cacheStore = cacheStore;
        this.context = context;
        this.transferManager = transferManager;
        this.transferOptions = transferOptions;
    }

    @Override
    public Response handle(AdHocRequest request) throws ResponseException {
        Page page = request.getPage();
        // Any page other than CSVData yields a null response.
        if (page != null && page.getType() == PageType.CSVData) {
            if (page.getUserChoices() instanceof CsvDataModel) {
                CsvDataModel csvDataModel = (CsvDataModel) page.getUserChoices();
                UploadPayload uploadPayload = null;
                byte[] csvData;
                boolean requestRefresh = false;
                boolean fullRefresh = false;
                if (request.getProperties() != null) {
                    // In requests, KEY_UPLOAD_LIMIT carries a RefreshStatus name. Any other value,
                    // or a non-string value, leaves both flags false.
                    XMLValue limit = request.getProperties().get("KEY_UPLOAD_LIMIT");
                    if (limit instanceof XMLString) {
                        requestRefresh = PageEnums.RefreshStatus.REQUEST_REFRESH
                                .name().equals(((XMLString) limit).getValue());
                        fullRefresh = PageEnums.RefreshStatus.COMPLETE.name()
                                .equals(((XMLString) limit).getValue());
                    }
                }
                // Data sent by the client wins. Without it, the raw bytes kept by an earlier
                // confirm step are read back from the cache, and that payload is reused.
                if (fullRefresh && csvDataModel.getData() != null) {
                    csvData = csvDataModel.getData();
                } else if (csvDataModel.getData() != null) {
                    csvData = csvDataModel.getData();
                } else {
                    // The cache must already hold an upload when the client sends no data.
                    uploadPayload = cacheStore.getUpload();
                    csvData = uploadPayload.getBytes();
                }
                // An empty upload is answered with errorUserUploadFailed and nothing is stored.
                if (csvData.length == 0) {
                    // Empty data can't be used for anything
                    return new ErrorResponse(request, null, ErrorKey.errorUserUploadFailed, this.context.getLocale());
                }

                PageEnums.RefreshStatus refresh;
                // The full import runs on a COMPLETE request, or on cached data without
                // REQUEST_REFRESH. New data from the client, or REQUEST_REFRESH, is only analysed
                // and sent back for confirmation.
                if (fullRefresh
                        || (csvDataModel.getData() == null && !requestRefresh)) {
                    // create the payload with the analysed rows and without the raw csv
                    uploadPayload = createUploadFromCsv(csvDataModel, csvData,
                            uploadPayload, true);
                    // we now add the column model to the upload data and ask the designer to use it as the data model
                    uploadPayload.setFormat(createCsvDataView(uploadPayload.getColumnNames(),
                            uploadPayload.getColumnTypes(), uploadPayload.getName()));
                    try {
                        // The upload is stored before the DataView page is touched, so a failing
                        // store leaves that page unchanged.
                        cacheStore.storeUpload(uploadPayload);

                        Page dataViewPage = context.getPage(PageType.DataView);
                        if (dataViewPage != null) {
                            // Page data is cleared so the datasource is rebuilt from the new
                            // upload. The steps must run in this order: init, validate, apply the
                            // model, then set the user choices.
                            dataViewPage.setPageData(null);
                            try {
                                this.transferManager.initDatasource(dataViewPage, this.transferOptions,
                                                                    request.isDesigner());
                                this.transferManager.validateDatasource(dataViewPage, this.transferOptions,
                                                                        request.isDesigner());

                                this.transferManager.applyModel(dataViewPage, uploadPayload.getFormat(),
                                                                this.transferOptions);
                                dataViewPage.setUserChoices(uploadPayload.getFormat());
                            } catch (TransferException e) {
                                // A TransferException carries its own message key. A
                                // ReportException is reported by its cause, or by itself without one.
                                return new ErrorResponse(request, e.getCause(), e.getMessageKey(),
                                                         this.context.getLocale());
                            } catch (ReportException ex) {
                                return new ErrorResponse(request, ex.getCause() != null ? ex.getCause() : ex);
                            }
                        }
                    } catch (UserStoreException ex) {
                        return new ErrorResponse(request, ex.getCause(), ex.getMessageKey(), this.context.getLocale(),
                                                 ex.getMessageArgs());
                    }
                    // Also reported when the full import ran on cached data without a COMPLETE
                    // request.
                    refresh = PageEnums.RefreshStatus.COMPLETE;
                } else {
                    // keep the raw csv in the store and pass the detected format to the designer for confirmation
                    try {
                        uploadPayload = createUploadFromCsv(csvDataModel, csvData,
                                uploadPayload, false);
                        cacheStore.storeUpload(uploadPayload);
                    } catch (UserStoreException ex) {
                        return new ErrorResponse(request, ex.getCause(), ex.getMessageKey(), this.context.getLocale(),
                                                 ex.getMessageArgs());
                    }
                    refresh = PageEnums.RefreshStatus.PLEASE_CONFIRM;
                }

                // A full refresh answers with the active page list and the DataView page, not with
                // the CSV page.
                if (fullRefresh) {
                    return new DefaultResponse(this.context.getActivePageTypes(), this.context.getPage(PageType.DataView),
                                               this.context.getLeadingPageTypes(), new HashMap<String, XMLValue>());
                } else {
                    // Pass format information back to
                    // the client for presentation in the GUI widget
                    csvDataModel.setEncoding(uploadPayload.getEncoding());
                    // The detected encoding, delimiter and columns are echoed so the client can
                    // show them for confirmation.
                    csvDataModel.setDelimiter(uploadPayload.getSeparator());
                    csvDataModel.setColumns(Arrays.asList(uploadPayload.getColumns()));
                    HashMap<String, XMLValue> responseProperties = new HashMap<String, XMLValue>();
                    // transfer the refresh status back to the client
                    responseProperties.put("KEY_UPLOAD_LIMIT",
                                           new XMLString(refresh.name()));
                    // Reset data to null for smaller response data
                    csvDataModel.setData((byte[]) null);
                    // Copied after the data was cleared, so the raw CSV is not sent back.
                    return new DefaultResponse(null, page.copy(), null, responseProperties);
                }
            } else {
                // Any other model resets the upload. Store errors are ignored, and the client is
                // always told COMPLETE.
                try {
                    // Reset the upload to never transfer old data when resetting the Layout
                    cacheStore.storeUpload(null);
                } catch (UserStoreException ex) {
                    // errors of the user store are ignored here
                }
                HashMap<String, XMLValue> responseProperties = new HashMap<String, XMLValue>();
                responseProperties.put("KEY_UPLOAD_LIMIT",
                                       new XMLString(PageEnums.RefreshStatus.COMPLETE.name()));
                return new DefaultResponse(null, page.copy(), null, responseProperties);
            }
        }
        return null;
    }

    private UploadPayload createUploadFromCsv(CsvDataModel csvDataModel, byte[] csvData, UploadPayload uploadPayload,
                                              boolean fullData) {
        // UTF-8 is used when the client names no encoding.
        String encoding = csvDataModel.getEncoding() != null ? csvDataModel.getEncoding() : "UTF-8";
        Analyser analyser = analyseCsv(csvData, encoding, csvDataModel.getDelimiter(), csvDataModel.getHeaders());
        if (uploadPayload == null) {
            uploadPayload = new UploadPayload();
        }
        uploadPayload.setEncoding(encoding);
        uploadPayload.setSeparator(analyser.getDelimiter());

        String[] columnNames = analyser.getHeaders();
        int[] columnTypes = analyser.getColumnTypes();
        List<DataColumn> columns = new ArrayList<DataColumn>();

        List<DataColumn> csvColumns = csvDataModel.getColumns();
        for (int i = 0; i < columnNames.length; i++) {
            DataColumn col = new DataColumn();
            // Client column names are kept by position, while types always come from the analysis.
            // With stored columns A and B and three analysed columns, the names are A, B and the
            // third analysed header.
            if (csvColumns != null && csvColumns.size() > i) {
                // copy the stored column name into the newly generated one for the analyzed type
                col.setName(csvColumns.get(i).getName());
            } else {
                col.setName(columnNames[i]);
            }
            col.setType(columnTypes[i]);
            columns.add(col);
        }
        uploadPayload.setColumns(columns.toArray(new DataColumn[columns.size()]));
        if (csvDataModel.getName() != null) {
            uploadPayload.setName(csvDataModel.getName());
        }
        if (!fullData) {
            // keep the raw csv for the later complete upload
            uploadPayload.setBytes(csvData);
        } else {
            // drop the raw csv to reduce data size
            uploadPayload.setBytes(null);
            if (analyser.getRows() != null) {
                // Only the full import stores the analysed rows, as Object[][].
                uploadPayload.setValues(analyser.getRows().toArray(new Object[0][0]));
            }
        }
        return uploadPayload;
    }

    private Analyser analyseCsv(byte[] csvData, String encoding, char delimiter, String[] headers) {
        // the headers are not passed to the analyser
        return new Analyser(csvData, this.context.getLocale(), encoding, delimiter);
    }

    /**
     * Create a dataview based on the given column and type information. The old columns and type arrays are replaced by
     * a new DataView object that can be given to an Engine.
     *
     * @param columnNames
     *            the current column identifiers
     * @param columnTypes
     *            the current column types
     * @param tableAlias
     *            the new alias of the table (csvdata)
     * @return the dataview
     */
    public DataView createCsvDataView(String[] columnNames, int[] columnTypes, String tableAlias) {
        if( columnNames == null ) {
            throw new IllegalArgumentException( "Parameter 'columns' is null." );
        }
        if( columnTypes == null ) {
            throw new IllegalArgumentException( "Parameter 'fieldTypes' is null." );
        }
        if( columnNames.length != columnTypes.length ) {
            throw new IllegalArgumentException( "The count of column names is not equal to the count of column" +
                " value types" );
        }
        String tableName = null;
        // A null or blank alias falls back to "UserDataViewName".
        DataView view =
                new DataView( tableAlias != null && tableAlias.trim().length() > 0 ? tableAlias : "UserDataViewName",
                                                          "UserDataViewDescription" );
        List<ReportField> list = new ArrayList<ReportField>( columnNames.length );
        for( int i = 0; i < columnNames.length; i++ ) {
            // Every field is bound to the table "csv", in column order.
            list.add( new ReportField( columnNames[i], "csv", columnTypes[i] ) );
        }
        view.setFields( list );
        return view;
    }
}
