/*
 * Checks the tables and joins of a JoinList for two kinds of error and turns the result into
 * localized text. findJoinErrors maps each join to an edge between effective table aliases, tracks
 * aliases that no join mentions, and hands the edges to CycleDetector through an anonymous Graph
 * view to test connectivity and unidirectional cycles. It returns a bit flag, 1 for unconnected
 * tables and 2 for a cycle, which getErrorMessage and getErrorReport turn into messages.
 */
package com.inet.designer.dialog.visualdb2;

import com.inet.adhoc.base.model.JoinList;
import com.inet.adhoc.base.model.TableJoin;
import com.inet.adhoc.base.model.TableSource2;
import com.inet.designer.i18n.Messages;
import com.inet.report.database.fetch.CycleDetector;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class verifies the join structure:
 * <ul>
 * <li>the joins should contain no unidirectional cycles</li>
 * <li>all tables should be connected (e.g. there are no "islands" of single table)</li>
 * </ul>
 * In fact this is partially an specialized wrapper for {@link CycleDetector com.inet.report.database.fetch.CycleDetector} functionality.
 */
public class JoinValidator {

    /**
     * One join between two distinct aliases; the constructor throws IllegalArgumentException for a
     * null alias or for both ends equal, and that exception leaves findJoinErrors uncaught.
     */
    private static class JoinEdge {
        private String node1;
        private String node2;
        private boolean directed;

        JoinEdge( String node1, String node2, boolean directed ) {
            this.directed = directed;
            if( node1 == null || node2 == null ) {
                throw new IllegalArgumentException( "null v1 or v2 arguments" );
            }
            if( node1.equals( node2 ) ) {
                throw new IllegalArgumentException( "The same v1 and v2" );
            }

            this.node1 = node1;
            this.node2 = node2;
        }

        public String toString() {
            return "(" + this.node1 + "," + this.node2 + ")";
        }

    }

    /**
     * Checks the joins of the given join list for errors.
     * 
     * @param joinList the join list to check
     * @return bit flag: 1 for tables without join, 2 for a join cycle
     */
    public static int findJoinErrors( JoinList joinList ) {
        if( joinList == null ) {
            return 0;
        }
        List<TableSource2> tables = joinList.getTableSources();
        List<TableJoin> joins = joinList.getJoins();
        // Zero or one table cannot be unconnected or cyclic, so no error is reported.
        if( tables.size() <= 1 ) {
            return 0;
        }
        if( joins.isEmpty() ) {
            return 1;
        }
        // Each effective alias maps to itself, so a join naming a table that is not in the list
        // looks up null and adds no edge.
        Map<String, String> aliasesMap = new HashMap<String, String>();
        for( TableSource2 table : tables ) {
            aliasesMap.put( table.getEffectiveAlias(), table.getEffectiveAlias() );
        }
        // Starts with every alias and drops each one a join mentions; whatever is left has no join
        // at all.
        final Set<String> islands = new HashSet<String>( aliasesMap.keySet() );
        final List<JoinEdge> edges = new LinkedList<JoinEdge>();

        for( TableJoin join : joins ) {
            // get mapped aliases
            String join1 = aliasesMap.get( join.getFirstTableName() );
            String join2 = aliasesMap.get( join.getSecondTableName() );
            islands.remove( join1 );
            islands.remove( join2 );

            if( join1 != null && join2 != null ) {
                // Join types 1 and 2 become unidirectional edges, and any other type is
                // undirected.
                edges.add( new JoinEdge( join1, join2, join.getType() == 2 || join.getType() == 1 ) );
            }
        }

        // With no edge between known aliases, 0 is returned here without looking at the islands
        // set.
        if( edges.isEmpty() ) {
            // no joins non-null
            return 0;
        }

        CycleDetector.Graph<String, JoinEdge> graph = new CycleDetector.Graph<String, JoinEdge>() {

            @Override
            public boolean isUnidirectional( JoinEdge e ) {
                return e.directed;
            }

            @Override
            public String getTargetNode( JoinEdge edge ) {
                // The edge runs from node2 (source) to node1 (target), so a direction cycle means
                // the second tables of the joins lead back around.
                return edge.node1;
            }

            @Override
            public String getSourceNode( JoinEdge edge ) {
                return edge.node2;
            }

            @Override
            public List<JoinEdge> getAllEdges() {
                return edges;
            }
        };

        int res = 0;
        // Example: tables A, B and C with one join A-B leave C in islands, so bit 1 is set.
        if( islands.size() > 0 || !CycleDetector.isConnected( graph ) ) {
            res |= 1;
        }
        if( CycleDetector.containsUnidirectionalCycle( graph ) ) {
            res |= 2;
        }
        return res;
    }

    /**
     * 
     * @return localized message describing error
     */
    public static String getErrorMessage( int errorCode ) {
        // Code 3 (both bits) yields only the no-join message, and any value outside 1 to 3 gives
        // null.
        switch( errorCode ) {
            case 1:
            case 3:
                return Messages.getMsg( "VisualLinking.tables_with_no_join" );
            case 2:
                return Messages.getMsg( "VisualLinking.joins_contain_cycle" );

            default:
                return null;
        }
    }

    /**
     * Composes the error report message.
     * 
     * @param errorCode
     *            bit flag
     */
    public static String getErrorReport( int errorCode ) {
        // Same 1 to 3 range as findJoinErrors produces; 0 means no error and gives null.
        if( errorCode < 1 || errorCode > 3 ) {
            return null;
        }

        StringBuilder buff = new StringBuilder();
        // Header, then one line per set bit, then the closing question; every part but the last
        // ends with a newline, so code 3 gives four lines.
        buff.append( Messages.getMsg( "VisualLinking.report_contains_errors" ) + "\n" );
        if( errorCode == 1 || errorCode == 3 ) {
            buff.append( Messages.getMsg( "VisualLinking.tables_with_no_join" ) + "\n" );
        }
        if( errorCode == 2 || errorCode == 3 ) {
            buff.append( Messages.getMsg( "VisualLinking.joins_contain_cycle" ) + "\n" );
        }

        buff.append( Messages.getMsg( "VisualLinking.continue_anyway" ) );
        return buff.toString();
    }
}
