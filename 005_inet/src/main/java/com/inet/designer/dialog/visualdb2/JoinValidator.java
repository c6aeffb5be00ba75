package com.inet.designer.dialog.visualdb2;

import com.inet.adhoc.base.model.JoinListVO;
import com.inet.adhoc.base.model.JoinVO;
import com.inet.adhoc.base.model.TableSourceVO;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.report.database.fetch.CycleDetector;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides methods to validate joins.
 */
public class JoinValidator {

    /*
     * An edge between two table aliases. Joins of type 1 and 2 are handled as directed edges.
     */
    private static class JoinEdge {

        private String firstName;

        private String secondName;

        private boolean directed;

        /**
         * Rejects null and self-joins. For a directed edge, the order of v1 and v2 sets its
         * direction.
         */
        JoinEdge( String v1, String v2, boolean directed ) {
            this.directed = directed;
            if( v1 == null || v2 == null ) {
                throw new IllegalArgumentException( "null v1 or v2 arguments" );
            }
            if( v1.equals( v2 ) ) {
                throw new IllegalArgumentException( "The same v1 and v2" );
            }

            this.firstName = v1;
            this.secondName = v2;
        }

        @Override
        public String toString() {
            return "(" + firstName + "," + secondName + ")";
        }
    }

    /**
     * Validates joins in a SQL query.
     * <p>
     * This method checks whether the tables or views in a SQL query are joined properly. The resulting value is a
     * combination of the following flags:
     * <ul>
     * <li>0 - no problems were found or the joins cannot be validated
     * <li>1 - there are tables that haven't join to any other table
     * <li>2 - the joins contain cycles
     * </ul>
     * 
     * @param joinList the joins to validate
     * @return flags denoting errors in the given table join as described above
     */
    public static int validateJoins( JoinListVO joinList ) {
        if( joinList == null ) {
            return 0;
        }

        List<TableSourceVO> tableSourceList = joinList.getTableSourceList();
        List<JoinVO> joins = joinList.getJoinList();

        // With one table there is nothing to join. With several tables and no joins, every table
        // is unjoined, so only flag 1 is set.
        if( tableSourceList.size() <= 1 ) {
            return 0;
        } else if( joins.isEmpty() ) {
            return 1;
        }
        // maps each alias to itself; the map also removes duplicate table sources
        Map<String, String> map = new HashMap<>();
        for( TableSourceVO info : tableSourceList ) {
            map.put( info.getAlias(), info.getAlias() );
        }
        // Starts with every distinct alias. Each alias named in a join is removed, so what is left
        // are aliases that no join mentions.
        Set<String> aliases = new HashSet<>( map.keySet() ); // map is used for deleting duplicates only
        List<JoinEdge> edges = new LinkedList<>();
        for( JoinVO ji : joins ) {
            // Names that match no table source map to null. Such a join removes nothing and adds
            // no edge.
            String v1 = map.get( ji.getFirstTSName() );
            String v2 = map.get( ji.getSecondTSName() );
            aliases.remove( v1 );
            aliases.remove( v2 );
            if( v1 != null && v2 != null ) {
                // join types 1 and 2 are directed
                edges.add( new JoinEdge( v1, v2, ji.getJoinType() == 2 || ji.getJoinType() == 1 ) );
            }
        }
        // No join links two known aliases, so nothing is checked and 0 is returned.
        if( edges.isEmpty() ) {
            return 0;
        }
        CycleDetector.Graph<String, JoinEdge> grChecker = new CycleDetector.Graph<String, JoinEdge>() {

            public boolean isUnidirectional( JoinEdge e ) {
                return e.directed;
            }

            // The edge runs from the second name (source) to the first name (target).
            public String getTargetNode( JoinEdge e ) {
                return e.firstName;
            }

            public String getSourceNode( JoinEdge e ) {
                return e.secondName;
            }

            public List<JoinEdge> getAllEdges() {
                return edges;
            }

        };
        // Flags are OR-ed, so both problems together give 3.
        int result = 0;
        // Flag 1 is set when an alias is in no join or when the joined aliases fall into more than
        // one connected group.
        if( aliases.size() > 0 || !CycleDetector.isConnected( grChecker ) ) {
            result |= 1;
        }
        if( CycleDetector.containsUnidirectionalCycle( grChecker ) ) {
            result |= 2;
        }
        return result;
    }

    /**
     * Converts an error code retrieved while executing the method {@link #validateJoins(JoinListVO)} to a string.
     * 
     * @param errorCode the error code to convert
     * @return a user-readable string describing the error if the code is valid; {@code null} otherwise
     */
    public static String getErrorMessage( int errorCode ) {
        // Code 3 yields only the unjoined-tables message. buildErrorReport lists both problems.
        switch( errorCode ) {
            case 1:
            case 3:
                return LanguageMessages.getMessage( "VisualLinking.tables_with_no_join" );
            case 2:
                return LanguageMessages.getMessage( "VisualLinking.joins_contain_cycle" );
            default:
                return null;
        }
    }

    /**
     * Generates a useful error report to a given error code.
     * 
     * @param errorCode the error code about which to generate a report; retrieved while executing the method
     *            {@link #validateJoins(JoinListVO)}
     * @return an error report or {@code null} if {@code errorCode} is not valid
     */
    public static String buildErrorReport( int errorCode ) {
        // Only the codes 1 to 3 that validateJoins can return with an error are reported.
        if( errorCode < 1 || errorCode > 3 ) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        builder.append( LanguageMessages.getMessage( "VisualLinking.report_contains_errors" ) + "\n" );

        if( errorCode == 1 || errorCode == 3 ) {
            builder.append( LanguageMessages.getMessage( "VisualLinking.tables_with_no_join" ) + "\n" );
        }

        if( errorCode == 2 || errorCode == 3 ) {
            builder.append( LanguageMessages.getMessage( "VisualLinking.joins_contain_cycle" ) + "\n" );
        }

        builder.append( LanguageMessages.getMessage( "VisualLinking.continue_anyway" ) );
        return builder.toString();
    }

}
