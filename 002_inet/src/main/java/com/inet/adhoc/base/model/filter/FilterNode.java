package com.inet.adhoc.base.model.filter;

import java.io.Serializable;

/**
 * Common interface for AST nodes {@link FilterExpression} and {@link FilterOperator}.
 */
public interface FilterNode extends Serializable
{

}
