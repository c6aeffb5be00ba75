package com.inet.adhoc.server.database;

import com.inet.adhoc.base.model.QueryParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Exception thrown if errors occur during the validation of a model.
 *
 */
public class ModelValidationException extends RuntimeException
{

  private List<QueryParameter> errors = new ArrayList<>();

  /**
   * @param errors the parameters with errors, null is treated as an empty list
   */
  public ModelValidationException(List<QueryParameter> errors)
  {
    if( errors != null )
    {
      // The given list is kept as is, not copied, so later changes by the caller show up in
      // getErrors.
      this.errors = errors;
    }
  }

  /**
   * Return the list of parameters that have an error.
   *
   * @return not null, but maybe empty
   */
  public List<QueryParameter> getErrors()
  {
    return errors;
  }

}
