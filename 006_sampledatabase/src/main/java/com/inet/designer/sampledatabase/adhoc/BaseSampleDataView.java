package com.inet.designer.sampledatabase.adhoc;

import com.inet.lib.util.StringFunctions;
import com.inet.report.adhoc.server.api.dataview.DataViewAccessList;
import com.inet.report.adhoc.server.api.dataview.PredefinedTemplateDataViewDefaults;
import com.inet.report.adhoc.server.api.dataview.TemplateDataViewDefaults;
import com.inet.report.adhoc.server.api.renderer.RendererPropertyKey;
import com.inet.usersandgroups.UsersAndGroups;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A simple DataView.
 */
public abstract class BaseSampleDataView extends PredefinedTemplateDataViewDefaults {

  /**
   * Restricts access to the predefined dataviews to the given users and groups.
   * In this example, all users have access.
   */
  private static final DataViewAccessList accessList =
          new DataViewAccessList(Set.of(),
                  Set.of(UsersAndGroups.GROUPID_ALLUSERS));

  /**
   * Columns used in the sample.
   * Each dataview implementation will expose those columns.
   */
  protected Map<String, List<TemplateDataViewDefaults.Column>> columns;

  /**
   * Constructor.
   *
   * @param columns the available columns
   */
  public BaseSampleDataView(Map<String, List<TemplateDataViewDefaults.Column>> columns) {
    // The map is stored as given, so later changes to it are seen by getAvailableColumns and by
    // the subclasses' createDataView.
    this.columns = columns;
  }

  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("unchecked")
  @Override
  public <T> @Nullable T get(@Nonnull RendererPropertyKey<T> valueType) {
    // Returning null for every key means no preset; subclasses answer the keys they support and
    // defer the rest here.
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Nonnull
  @Override
  public List<Column> getAvailableColumns() {
    // Null entries and columns with an empty display name are dropped, so such columns can still
    // be created as tables but never appear in the view.
    return columns.values()
                  .stream()
                  .flatMap(Collection::stream)
                  .filter(Objects::nonNull)
                  .filter(d -> !StringFunctions.isEmpty(d.getDisplayName()))
                  .collect(Collectors.toList());
  }

  /**
   * {@inheritDoc}
   */
  @Nonnull
  @Override
  public DataViewAccessList getAccessList() {
    // One shared list is returned for every view, with no single users named and only the
    // all-users group.
    return accessList;
  }
}
