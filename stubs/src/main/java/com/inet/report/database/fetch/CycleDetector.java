/*
 * Stand-in for the report engine's check of the join graph of a report before it fetches data:
 * finds whether the tables are connected and whether the joins form a cycle.
 */
package com.inet.report.database.fetch;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checks a graph of nodes and edges, of which some are directed (unidirectional) and the others
 * can be walked both ways.
 */
public class CycleDetector
{
    /**
     * A graph given by its edges; the nodes are the ends of the edges.
     * @param <N> the type of the nodes
     * @param <E> the type of the edges
     */
    public interface Graph<N, E>
    {
        /**
         * Whether the edge can be walked only from its source to its target.
         * @param edge the edge
         * @return true if directed
         */
        boolean isUnidirectional( E edge );

        /**
         * Returns the node at which the edge ends.
         * @param edge the edge
         * @return the target node
         */
        N getTargetNode( E edge );

        /**
         * Returns the node at which the edge starts.
         * @param edge the edge
         * @return the source node
         */
        N getSourceNode( E edge );

        /**
         * Returns all edges of the graph.
         * @return the edges
         */
        List<E> getAllEdges();
    }

    /**
     * No instances.
     */
    private CycleDetector()
    {
    }

    /**
     * Whether all nodes of the graph are connected, ignoring the direction of the edges.
     * @param graph the graph
     * @param <N> the type of the nodes
     * @param <E> the type of the edges
     * @return true if every node can be reached from every other node; true for a graph without edges
     */
    public static <N, E> boolean isConnected( Graph<N, E> graph )
    {
        Map<N, Set<N>> neighbours = new HashMap<>();
        for( E edge : graph.getAllEdges() )
        {
            N source = graph.getSourceNode( edge );
            N target = graph.getTargetNode( edge );
            neighbours.computeIfAbsent( source, n -> new HashSet<>() ).add( target );
            neighbours.computeIfAbsent( target, n -> new HashSet<>() ).add( source );
        }
        if( neighbours.isEmpty() )
        {
            return true;
        }
        Set<N> reached = new HashSet<>();
        Deque<N> open = new ArrayDeque<>();
        N first = neighbours.keySet().iterator().next();
        reached.add( first );
        open.add( first );
        while( !open.isEmpty() )
        {
            for( N next : neighbours.get( open.poll() ) )
            {
                if( reached.add( next ) )
                {
                    open.add( next );
                }
            }
        }
        return reached.size() == neighbours.size();
    }

    /**
     * Whether the edges form a cycle that can be walked in one direction: directed edges only from
     * their source to their target, the other edges either way, and no edge twice.
     * @param graph the graph
     * @param <N> the type of the nodes
     * @param <E> the type of the edges
     * @return true if there is such a cycle
     */
    public static <N, E> boolean containsUnidirectionalCycle( Graph<N, E> graph )
    {
        List<E> edges = graph.getAllEdges();
        for( E edge : edges )
        {
            N source = graph.getSourceNode( edge );
            N target = graph.getTargetNode( edge );
            // a cycle through this edge is the edge plus a way back that does not use it
            if( hasPath( graph, edge, target, source ) )
            {
                return true;
            }
            if( !graph.isUnidirectional( edge ) && hasPath( graph, edge, source, target ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether there is a way from one node to another over the edges other than the excluded one.
     * @param graph the graph
     * @param excluded the edge that may not be used
     * @param from the node to start at
     * @param to the node to reach
     * @param <N> the type of the nodes
     * @param <E> the type of the edges
     * @return true if the node can be reached
     */
    private static <N, E> boolean hasPath( Graph<N, E> graph, E excluded, N from, N to )
    {
        Set<N> reached = new HashSet<>();
        Deque<N> open = new ArrayDeque<>();
        reached.add( from );
        open.add( from );
        while( !open.isEmpty() )
        {
            N node = open.poll();
            if( node.equals( to ) )
            {
                return true;
            }
            for( E edge : graph.getAllEdges() )
            {
                if( edge == excluded )
                {
                    continue;
                }
                N source = graph.getSourceNode( edge );
                N target = graph.getTargetNode( edge );
                N next = null;
                if( node.equals( source ) )
                {
                    next = target;
                }
                else if( node.equals( target ) && !graph.isUnidirectional( edge ) )
                {
                    next = source;
                }
                if( next != null && reached.add( next ) )
                {
                    open.add( next );
                }
            }
        }
        return false;
    }
}
