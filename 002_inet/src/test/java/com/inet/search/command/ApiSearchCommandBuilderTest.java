/*
 * Checks that an or() with nothing after it is dropped, so the built command holds only the single
 * equals condition.
 */
package com.inet.search.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.inet.search.command.SearchCondition.SearchTermOperator;

/**
 * The builder of the API's search commands.
 */
public class ApiSearchCommandBuilderTest
{
    @Test
    void anOrWithoutSecondPartLeavesThePlainCondition()
    {
        SearchCommand command = new ApiSearchCommandBuilder().equals( "name", "alice" ).or().build();
        assertEquals( List.of( new SearchCondition( "name", SearchTermOperator.Equals, "alice" ) ), command.getSearchExpression() );
    }
}
