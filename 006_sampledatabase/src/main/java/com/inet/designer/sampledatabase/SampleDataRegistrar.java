/*
 * Builds three predefined ad hoc data view templates over the sample data source and registers
 * each one as a TemplateDataViewDefaults extension. registerSampleViews is the only entry point
 * and calls the three builders. The customer purchase view is assembled as a map of JSON strings:
 * the tables, columns and joins are nested in a serialized DataViewDefinition. The order view is
 * instead a CustomerDataView subclass that answers layout keys on demand in get. The views share
 * only the static access list and the registerDataView helper.
 */
package com.inet.designer.sampledatabase;

import com.inet.config.structure.model.LocalizedKey;
import com.inet.designer.sampledatabase.adhoc.BowlingDataView;
import com.inet.designer.sampledatabase.adhoc.CustomerDataView;
import com.inet.id.GUID;
import com.inet.lib.json.Json;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.report.adhoc.server.api.dataview.DataFilter;
import com.inet.report.adhoc.server.api.dataview.DataViewAccessList;
import com.inet.report.adhoc.server.api.dataview.DataViewDefinition;
import com.inet.report.adhoc.server.api.dataview.PersistenceTemplateDataViewDefaults;
import com.inet.report.adhoc.server.api.dataview.PredefinedTemplateDataViewDefaults;
import com.inet.report.adhoc.server.api.dataview.TemplateDataViewDefaults;
import com.inet.report.adhoc.server.api.renderer.AbstractFormatableColumn;
import com.inet.report.adhoc.server.api.renderer.DataField;
import com.inet.report.adhoc.server.api.renderer.GroupData;
import com.inet.report.adhoc.server.api.renderer.RendererPropertyKey;
import com.inet.report.adhoc.server.api.renderer.SortOrder;
import com.inet.report.adhoc.server.api.renderer.SummaryOperation;
import com.inet.report.adhoc.server.api.renderer.table.TableColumnData;
import com.inet.report.adhoc.server.api.renderer.table.TableSortingData;
import com.inet.usersandgroups.UsersAndGroups;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Registrar for sample data views.
 */
public class SampleDataRegistrar {

    /**
     * Built with an empty first set and only the all-users group in the second; passed only to the
     * customer purchase view at registration.
     */
    @Nonnull private static final DataViewAccessList accessList = new DataViewAccessList(Set.of(), Set.of(UsersAndGroups.GROUPID_ALLUSERS));

    /**
     * Registers sample views.
     */
    public static void registerSampleViews() {
        // Each call registers its view on its own, so the order only decides the order of
        // registration.
        registerCustomerPurchaseView();
        registerBowlingResultsView();
        registerOrderColumnsView();
    }

    /**
     * register a default data view.
     *
     * @param dataView the data view to register
     */
    private static void registerDataView(TemplateDataViewDefaults dataView) {
        // Registering under TemplateDataViewDefaults.class is what lets a lookup of that extension
        // type find these views.
        DynamicExtensionManager.getInstance().register(TemplateDataViewDefaults.class, dataView);
    }

    private static void registerCustomerPurchaseView() {
        // One Json instance turns every structured value (lists, filter, definition) into the
        // strings the property maps hold.
        Json json = new Json();

        // Each key pairs a qualified Table.Column name with its display label, and the later
        // layout settings refer to these same qualified names.
        List<LocalizedKey> columns = new ArrayList<>();
        columns.add(new LocalizedKey("Orders.OrderAmount", "Order Amount"));
        columns.add(new LocalizedKey("Orders.ShipDate", "Ship Date"));
        columns.add(new LocalizedKey("Orders.Shipped", "Shipped"));
        columns.add(new LocalizedKey("Customers.CompanyName", "Company"));
        columns.add(new LocalizedKey("Customers.ContactName", "Name"));
        columns.add(new LocalizedKey("Customers.City", "City"));
        columns.add(new LocalizedKey("Customers.Country", "Country"));
        columns.add(new LocalizedKey("Customers.Email", "Email"));

        List<PersistenceTemplateDataViewDefaults.Join> joins = new ArrayList<>();
        // Links Orders.CustomerID to Customers.CustomerID so order rows carry their customer's
        // fields.
        joins.add(new PersistenceTemplateDataViewDefaults.Join("Orders", "CustomerID", "Customers", "CustomerID"));

        // Start of 1 Jan 2008 in the JVM's default zone, as epoch milliseconds in a string, so the
        // cutoff instant depends on the server zone; in UTC it is 1199145600000.
        String date = Long.toString(LocalDate.of(2008, 1, 1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        // A single entry that keeps rows whose ship date is at or after that cutoff.
        DataFilter filter = new DataFilter(List.of(List.of(new DataFilter.DataFilterEntry("Orders.ShipDate", DataFilter.Operation.greaterthanequals, date, null))));

        Map<String, String> templateSource = new HashMap<>();
        // Both tables are listed with null labels; only the columns carry display names.
        templateSource.put(TemplateDataViewDefaults.TEMPLATESOURCE_TABLES_KEY, json.toJson(List.of(new LocalizedKey("Orders", null), new LocalizedKey("Customers", null))));
        templateSource.put(TemplateDataViewDefaults.TEMPLATESOURCE_DATASOURCE, SampleDatabaseServerPlugin.DATA_SOURCE_NAME);
        templateSource.put(TemplateDataViewDefaults.TEMPLATESOURCE_COLUMNS_KEY, json.toJson(columns));
        templateSource.put(TemplateDataViewDefaults.TEMPLATESOURCE_JOINS_KEY, json.toJson(joins));

        // The source settings are wrapped as a "datasource" definition, which is serialized again
        // as one JSON string under TEMPLATESOURCE_KEY, so it nests JSON inside JSON.
        DataViewDefinition templeSourceDefinition = new DataViewDefinition("datasource", templateSource);

        Map<RendererPropertyKey<?>, String> dataViewProperties = new HashMap<>();
        dataViewProperties.put(TemplateDataViewDefaults.FILTER_DEFINITION, json.toJson(filter));
        dataViewProperties.put(TemplateDataViewDefaults.TEMPLATESOURCE_KEY, json.toJson(templeSourceDefinition));
        // Table layout: company, ship date and amount columns, grouped by country ascending and
        // sorted by city.
        dataViewProperties.put(TemplateDataViewDefaults.TABLE_COLUMNS, json.toJson(List.of(
                new TableColumnData("Customers.CompanyName"),
                new TableColumnData("Orders.ShipDate"),
                new TableColumnData("Orders.OrderAmount")
        )));

        dataViewProperties.put(TemplateDataViewDefaults.TABLE_GROUPS, json.toJson(List.of(new GroupData("Customers.Country", SortOrder.ASCENDING))));
        dataViewProperties.put(TemplateDataViewDefaults.TABLE_SORTING, json.toJson(List.of(new TableSortingData("Customers.City", true))));

        // Crosstab layout: cities as columns, an empty row list, order amount as the data field,
        // grouped by country.
        dataViewProperties.put(TemplateDataViewDefaults.CROSSTAB_COLUMNS, json.toJson(List.of(new GroupData("Customers.City", SortOrder.ASCENDING))));
        dataViewProperties.put(TemplateDataViewDefaults.CROSSTAB_ROWS, json.toJson(List.of()));
        dataViewProperties.put(TemplateDataViewDefaults.CROSSTAB_DATA, json.toJson(List.of(new DataField("Orders.OrderAmount", new SummaryOperation(0, 0, null), AbstractFormatableColumn.ValueFormat.UNFORMATTED))));
        dataViewProperties.put(TemplateDataViewDefaults.CROSSTAB_GROUPS, json.toJson(List.of(new GroupData("Customers.Country", SortOrder.ASCENDING))));

        // Chart layout: one category per country, with a city-based data field formatted as an
        // integer.
        dataViewProperties.put(TemplateDataViewDefaults.CHART_CATEGORY, json.toJson(new GroupData("Customers.Country", SortOrder.ASCENDING)));
        dataViewProperties.put(TemplateDataViewDefaults.CHART_DATA_FIELDS, json.toJson(
                List.of(new DataField("Customers.City", new SummaryOperation(9, 0, null), AbstractFormatableColumn.ValueFormat.NUMBER_FORMAT_INTEGER))));

        String viewName = "Customer Purchase Overview";
        // The id is derived from the view name, so renaming the view also changes its GUID.
        GUID guid = PredefinedTemplateDataViewDefaults.generateIdBasedOnExtensionName(viewName);
        registerDataView(new PersistenceTemplateDataViewDefaults(guid, viewName, "A customer purchase overview from the sample database plugin", accessList, dataViewProperties));
    }

    private static void registerBowlingResultsView() {
        Map<String, List<LocalizedKey>> templateSource = new HashMap<>();
        List<LocalizedKey> tables;
        templateSource.put("bowlingResults", tables = new ArrayList<>());
        tables.add(new LocalizedKey("player", "Player"));
        tables.add(new LocalizedKey("date", "Date"));
        tables.add(new LocalizedKey("s1_1 + s1_2", "frame1_score"));
        registerDataView(new BowlingDataView());
    }

    private static void registerOrderColumnsView() {
        // The map gives each table's columns with optional display labels; the anonymous subclass
        // supplies the layout through get instead of through a property map.
        registerDataView(new CustomerDataView(Map.of(
                "Customers", List.of(
                        new TemplateDataViewDefaults.Column("Customers.CustomerID", null, 11),
                        new TemplateDataViewDefaults.Column("Customers.CompanyName", "Company Name", 11)
                ),
                "Orders", List.of(
                        new TemplateDataViewDefaults.Column("Orders.CustomerID", null, 11),

                        new TemplateDataViewDefaults.Column("Orders.OrderDate", "Order Date", 15),
                        new TemplateDataViewDefaults.Column("Orders.OrderAmount", "Order Amount", 6),
                        new TemplateDataViewDefaults.Column("Orders.OrderId", "Order ID", 6)
                )
        )) {

            // Keys are matched by identity against the inherited constants. Each call builds new
            // values, and key.cast adapts each value to the key's type T.
            @Override
            public <T> @Nullable T get(@Nonnull RendererPropertyKey<T> key) {
                if (key == TABLE_GROUPS || key == CROSSTAB_GROUPS) {
                    // Table and crosstab groups both use company name ascending.
                    return key.cast(new GroupData[]{new GroupData("Customers.CompanyName", SortOrder.ASCENDING)});
                } else if (key == CHART_CATEGORY) {
                    return key.cast(new GroupData("Customers.CompanyName", SortOrder.ASCENDING));
                } else if (key == CHART_DATA_FIELDS) {
                    return key.cast(new DataField[]{new DataField("Orders.OrderId", new SummaryOperation(6, 0, null), AbstractFormatableColumn.ValueFormat.NUMBER_FORMAT_INTEGER)});
                } else if (key == CROSSTAB_COLUMNS) {
                    // Crosstab columns nest order id under company name; the order id group
                    // carries a day time period and integer formatting.
                    return key.cast(new GroupData[]{new GroupData("Customers.CompanyName", SortOrder.ASCENDING), new GroupData("Orders.OrderId", SortOrder.ASCENDING, GroupData.TimePeriod.DAY, AbstractFormatableColumn.ValueFormat.NUMBER_FORMAT_INTEGER)});
                } else if (key == CROSSTAB_ROWS) {
                    // Rows are order dates grouped by day and shown in the medium date format.
                    return key.cast(new GroupData[]{new GroupData("Orders.OrderDate", SortOrder.ASCENDING, GroupData.TimePeriod.DAY, AbstractFormatableColumn.ValueFormat.DATE_FORMAT_MEDIUM)});
                } else if (key == CROSSTAB_DATA) {
                    return key.cast(new DataField[]{new DataField("Orders.OrderAmount", new SummaryOperation(0, 0, null), AbstractFormatableColumn.ValueFormat.UNFORMATTED)});
                } else if (key == FILTER_DEFINITION) {
                    // Computed on every call as the start of 1 Jan 2004 in the default zone
                    // (1072915200000 in UTC), and used as an at-or-after cutoff on order date.
                    String date = Long.toString(LocalDate.of(2004, 1, 1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
                    return key.cast(new DataFilter(List.of(List.of(new DataFilter.DataFilterEntry("Orders.OrderDate", DataFilter.Operation.greaterthanequals, date, null)))));
                } else {
                    // Any other key falls back to the CustomerDataView defaults.
                    return super.get(key);
                }
            }
        });
    }
}
