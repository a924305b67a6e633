/*
 * Turns check results into BuildIssue records and gathers the edges, labels, counts and levels
 * that go with them. Each issue factory takes a node's id, kind, full and display names and
 * pattern, then sets a measure, a newness value and a hierarchy mode read from the node's context
 * by applyHierarchy. Tangle and dependency issues share a map of node pairs: findEdges, reached
 * through createTangleIssue, records resolved pairs in it, and createDependencyIssue gives measure
 * 0 to a pair already present. Dependency issues therefore only skip pairs when the tangle issues
 * sharing that map were built first. The layout helpers read a CellContainer's levels and cells
 * without changing them.
 */
package com.brivimex.api.data;

import com.miretra.foundation.HiViewResolver;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.graph.factory.GraphFactory;
import com.miretra.foundation.graph.tangle.TangleEdgeFinder;
import com.miretra.foundation.graph.walk.NodeLister;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewFilter;
import com.miretra.foundation.hiView.VirtualNode;
import com.miretra.foundation.hiView.json.Dependency;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.NodePair;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.violation.DependencyViolation;
import com.miretra.foundation.hiView.violation.NodeViolation;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.runtime.CellLevel;
import com.miretra.foundation.layering.runtime.LayoutCell;
import com.miretra.foundation.layering.runtime.CellContainer;
import com.miretra.foundation.layering.runtime.GraphCellContainer;
import com.miretra.foundation.metrics.MetricsManager;
import com.miretra.foundation.modules.MSModule;
import com.miretra.util.pattern.ParsedLine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViolationIssues {

    /**
     * Uses the node's type id as the issue type and vi.value as both the measure and the count in
     * the description, so a value of 7 reads "<short name> contains 7 violations".
     */
    public static BuildIssue createViolationIssue( NodeViolation vi, String source ) {
        HiViewObject hvo = vi.node;
        int type = vi.node.getTypeId();
        String issueType = hvo.getKind();

        String shortName = MSModule.formatForDisplay( hvo.getFullName( true ), vi.node.getContext().settings.getDisplayMode() );
        String pattern = hvo.getPattern( true );
        BuildIssue issue = new BuildIssue( hvo.getId(), type, hvo.getFullName( true ), shortName, pattern, issueType, source );
        issue.setSingleNode( hvo.toNodeJson() );
        issue.setMeasure( vi.value );
        issue.setNewness( hvo.getNewness( 3, true ) );

        issue.setDescription( shortName + " contains " + vi.value + " violations" );
        applyHierarchy( vi.node.getContext(), issue );

        return issue;
    }

    /**
     * Node 0 of the pair is the source and node 1 the target. The issue type is fixed at 2, the
     * pattern slot receives the source's short name, and newness is 3 for a new violation and 0
     * otherwise. The measure is wva.count.
     */
    public static BuildIssue createDetailedViolationIssue( NodePair.DetailedViolation wva, String diagramName, String source ) {

        String issueType = wva.getNode( (byte) 0 ).getKind();
        String toShortName = MSModule.formatForDisplay( wva.getNode( (byte) 1 ).getFullName( true ), wva.getNode( (byte) 1 ).getContext().settings.getDisplayMode() );
        String shortName = MSModule.formatForDisplay( wva.getNode( (byte) 0 ).getFullName( true ), wva.getNode( (byte) 0 ).getContext().settings.getDisplayMode() );
        BuildIssue issue = new BuildIssue( wva.getNode( (byte) 0 ).getId(), 2, wva.getNode( (byte) 0 ).getFullName( true ), shortName, shortName, issueType, source );
        issue.setDiagramName( diagramName );
        issue.setSingleNode( wva.getNode( (byte) 0 ).toNodeJson() );
        issue.setSingleDependency( new Dependency( wva.getNode( (byte) 0 ).toNodeJson(), shortName, wva.getNode( (byte) 1 ).toNodeJson(), toShortName ) );
        issue.setDescription( shortName + " is a detailed violation from " + shortName + " to " + toShortName );
        applyHierarchy( wva.getNode( (byte) 0 ).getContext(), issue );
        issue.setNewness( wva.isNew ? 3 : 0 );
        issue.setMeasure( wva.count );
        return issue;
    }

    /**
     * Reads "organiseHierarchyBeyondMetas" from the context: true gives "package", false gives
     * "class", and an absent value falls back to "package". A value of any other type fails the
     * Boolean cast with ClassCastException.
     */
    public static void applyHierarchy( HiViewContext context, BuildIssue bi ) {
        Boolean bool = (Boolean) context.getProperty( (Object) "organiseHierarchyBeyondMetas" );
        if ( bool != null )
            bi.setHierarchy( bool ? "package" : "class" );
        else
            bi.setHierarchy( "package" ); // default
    }

    /**
     * Issues from here are tagged "Nd". The map is only read, never written, so a pair only gets
     * measure 0 if another call, such as findEdges through createTangleIssue, has already recorded
     * it.
     */
    public static BuildIssue createDependencyIssue( DependencyViolation nvi, Map<NodePair, NodePair> thePassGeneratedVisited ) {
        int type = nvi.node.getTypeId();
        String issueType = nvi.node.getKind();
        String shortName = MSModule.formatForDisplay( nvi.node.getFullName( true ), nvi.node.getContext().settings.getDisplayMode() );
        String pattern = nvi.node.getPattern( true );
        BuildIssue issue = new BuildIssue( nvi.node.getId(), type, nvi.node.getFullName( true ), shortName, pattern, issueType, "Nd" );
        issue.setNewness( nvi.node.getNewness( 3, true ) );
        issue.setSingleNode( nvi.node.toNodeJson() );

        // The dependency must be a NodePair, or the cast throws. The description prints both of
        // its nodes through their toString.
        NodePair wObj = (NodePair) nvi.dependency;
        issue.setDescription( wObj.getNode( (byte) 0 ) + " now uses " + wObj.getNode( (byte) 1 ) );

        /* Set the issue Measure to the number of violating dependencies */
        if ( thePassGeneratedVisited.get( wObj ) == null ) issue.setMeasure( nvi.count );  // if not already counted, just use the supplied count
        else issue.setMeasure( 0 );  // already counted

        applyHierarchy( nvi.node.getContext(), issue );

        return issue;
    }



    /**
     * The second constructor argument is vi.value rather than a type id. The measure is the node's
     * "Fat" metric value truncated to int by intValue, and no description is set.
     */
    public static BuildIssue createFatIssue( NodeViolation vi, MetricsManager metricsManager ) {
        HiViewObject hvo = vi.node;
        int value = vi.value;
        String issueType = hvo.getKind();
        String shortName = MSModule.formatForDisplay( hvo.getFullName( true ), hvo.getContext().settings.getDisplayMode() );
        String pattern = hvo.getPattern( true );
        BuildIssue issue = new BuildIssue( hvo.getId(), value, hvo.getFullName( true ), shortName, pattern, issueType, "Fat" );
        issue.setSingleNode( hvo.toNodeJson() );
        issue.setMeasure( hvo.getMetricValue( metricsManager.getMetric( "Fat" ) ).getValue().intValue() );
        issue.setNewness( hvo.getNewness( 3, true ) );

        applyHierarchy( vi.node.getContext(), issue );

        return issue;
    }

    /**
     * Runs a fresh check that honours the exempt lines and discards the text it writes to the
     * buffer. It returns the node of each entry in violations, in result order, and keeps
     * duplicates.
     */
    public static List<HiViewObject> findNodes( MetricsManager metricsManager, HiViewContext context, List<ParsedLine> exemptLines ) {
        List<HiViewObject> nodes = new ArrayList<>();

        for( NodeViolation vi : metricsManager.createCheck( true, exemptLines ).run( context, new StringBuffer(), true ).violations )
            nodes.add( vi.node );

        return nodes;
    }


    @Deprecated
    private final static GraphFactory legacyFactory = new GraphFactory();

    /**
     * Collects the edges found in the graphs of the given node and its children.
     *
     * @return List of edges found under the given node.
     */
    public static List<Edge> collectEdges( HiViewObject aNode ) {
        return collectEdgesOf( aNode );
    }

    /**
     * Recurses only while a node is a container that has a graph, so a leaf, or a container
     * without a graph, returns an empty list and stops the descent even if its children have
     * graphs. Each level builds its own pair map and drops it, so the pairs findEdges records here
     * are lost. An edge found at several levels appears once per level.
     */
    private static List<Edge> collectEdgesOf( HiViewObject aNode ) {
        List<Edge> edges = new ArrayList<Edge>();

        if ( aNode.isContainer() ) {
            if ( aNode.hasGraph( false ) ) {
                HashMap<NodePair, NodePair> passGenerated = new HashMap<NodePair, NodePair>();
                CollabGraph graph = aNode.getGraph();

                edges.addAll( findEdges( graph, passGenerated ) );

                // for each child node
                for( HiViewObject hvo : aNode.getChildren() ) {
                    edges.addAll( collectEdgesOf( hvo ) );
                }
            }
        }
        return edges;
    }

    /**
     * The measure is the summed weight of the tangle edges in the node's graph. Computing it also
     * records every fully resolved node pair in thePassGeneratedVisited, which later
     * createDependencyIssue calls sharing the same map consult.
     */
    public static BuildIssue createTangleIssue( NodeViolation vi, Map<NodePair, NodePair> thePassGeneratedVisited ) {
        HiViewObject hvo = vi.node;
        int value = vi.value;
        String issueType = hvo.getKind();
        String shortName = MSModule.formatForDisplay( hvo.getFullName( true ), hvo.getContext().settings.getDisplayMode() );
        String pattern = hvo.getPattern( true );
        BuildIssue issue = new BuildIssue( hvo.getId(), value, hvo.getFullName( true ), shortName, pattern, issueType, "Tangle" );
        issue.setSingleNode( hvo.toNodeJson() );
        issue.setMeasure( countTangleWeight( hvo.getGraph(), thePassGeneratedVisited ) );
        issue.setNewness( hvo.getNewness( 3, true ) );

        applyHierarchy( vi.node.getContext(), issue );

        return issue;
    }

    /**
     * Counts the dependencies leaving the entities of the given items (model nodes; other items
     * add nothing) toward nodes of their view. Each pair of nodes is counted once across the calls
     * that share the couplings map, where the counted pairs are recorded.
     */
    public static int countDependencies( Collection<?> items, Map<NodePair, NodePair> couplings ) {
        int count = 0;
        for( Object item : items ) {
            // Items that are not HiViewObjects, or that have no context, contribute nothing.
            if ( !( item instanceof HiViewObject ) || ( (HiViewObject) item ).getContext() == null )
                continue;
            HiViewContext view = ( (HiViewObject) item ).getContext();
            for( EntityNode entity : ( (HiViewObject) item ).getEntities() ) {
                NodeKey key = entity.getNodeKey();
                if ( key == null )
                    continue;
                for( Edge edge : key.edgeList( (byte) 0 ) ) {
                    // Only edge ends that the item's own view can find are counted; any other edge
                    // is skipped.
                    HiViewObject used = view.find( edge.getEndKey( (byte) 1 ) );
                    if ( used == null )
                        continue;
                    // The map serves as a set keyed by NodePair equality. Two edges from the same
                    // entity to the same node add 1, and a pair already recorded by an earlier
                    // call, or by findEdges when the same map is passed, adds 0.
                    NodePair pair = new NodePair( new HiViewObject[] { entity, used } );
                    if ( !couplings.containsKey( pair ) ) {
                        couplings.put( pair, pair );
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Sums the weights of the edges found by {@link #findEdges(CollabGraph, Map)}.
     */
    public static int countTangleWeight( CollabGraph graph, Map<NodePair, NodePair> passGeneratedVisited ) {
        // Adds the weights of the edges findEdges returns, so edges weighing 2 and 3 give 5 and an
        // empty graph gives 0. The call fills passGeneratedVisited as a side effect.
        int weight = 0;
        for( Edge edge : findEdges( graph, passGeneratedVisited ) ) {
            weight += edge.getWeight();
        }
        return weight;
    }

    /**
     * Finds the edges of the graph that have an end resolving to a displayable node,
     * recording each fully resolved pair of nodes in the given map.
     *
     * @return List of edges with at least one resolved end.
     */
    public static List<Edge> findEdges( CollabGraph graph, Map<NodePair, NodePair> passGeneratedVisited ) {
        List<Edge> edges = new ArrayList<Edge>();
        // The finder may return null, and then an empty list comes back and nothing is recorded.
        Edge[] foundEdges = TangleEdgeFinder.getInstance().findEdges( graph );
        if ( foundEdges != null ) {
            for( Edge edge : foundEdges ) {
                HiViewObject[] resolvedVertices = new HiViewObject[ 2 ];
                // Tries the from end first, then the to end. The break after the first acceptable
                // end means each edge is added at most once.
                for( int i = 0; i < 2; i++ ) {
                    NodeKey nodeKey = i == 0 ? edge.from : edge.to;
                    HiViewObject vertex = HiViewResolver.resolve( nodeKey );
                    // An end qualifies when it resolves to a leaf, a VirtualNode or a container.
                    if ( vertex != null &&
                            ( vertex.isLeaf()
                                    || vertex instanceof VirtualNode
                                    || vertex.isContainer() ) ) {
                        resolvedVertices[ i ] = vertex;
                        // Once one end qualifies, the other end is resolved without the kind test,
                        // so it may be any node or null.
                        if ( i == 0 )
                            resolvedVertices[ 1 ] = HiViewResolver.resolve( edge.to );
                        else
                            resolvedVertices[ 0 ] = HiViewResolver.resolve( edge.from );
                        edges.add( edge );
                        break;
                    }
                }
                // The pair is recorded only when both ends resolved. An edge whose second end
                // resolved to null is still returned but leaves no pair in the map.
                if ( resolvedVertices[ 0 ] != null && resolvedVertices[ 1 ] != null ) {
                    NodePair wObj = new NodePair( resolvedVertices );
                    passGeneratedVisited.put( wObj, wObj );
                }
            }
        }
        return edges;
    }

    /**
     * This is used when there might be a non-graph panel up front
     */
    public static Set<Edge> collectViolatingEdges( CellContainer layout, HiViewContext context ) {
        // The LinkedHashSet drops edges that repeat across nested container cells and keeps the
        // order in which they were first found. A null context gives an empty set.
        Set<Edge> edges = new LinkedHashSet<Edge>();
        // The per-cell walk applies only to a GraphCellContainer that has levels. Any other
        // layout, including an empty graph layout, falls back to the edges under the context root.
        if ( context != null && layout instanceof GraphCellContainer && layout.getLevelCount() != 0 ) {
            // graph panel, collect for each node cell
            for( int i = 0; i < layout.getLevelCount(); i++ ) {
                for( Cell nodeCell : layout.getLevel( i ).getCells( true ) ) {
                    // Excluded and collapsed cells add no edges.
                    if ( nodeCell.isExcluded() || nodeCell.isCollapsed() )
                        continue;
                    // A cell whose reference holds no live node is looked up in the context by its
                    // key; if that lookup also fails, the cell is skipped.
                    HiViewObject hvo = nodeCell.getNodeRef().getNode();
                    if ( hvo == null ) {
                        NodeKey nodekey = nodeCell.getNodeRef().getKey();
                        hvo = context.findNode( nodekey );
                    }
                    if ( hvo != null && hvo.isContainer() )
                        edges.addAll( collectEdges( hvo ) );
                }
            }
        } else if ( context != null ) {
            // non-graph panel, collect for the whole thing
            edges.addAll( collectEdges( context.root ) );
        }
        return edges;
    }

    public static List<String> listLabels( CellContainer layout, HiViewContext context ) {
        List<String> labels = new ArrayList<String>();
        // Every cell must be a LayoutCell, or the cast throws. The labels of all cells are
        // flattened in cell order through toString.
        for( Cell cell : layout.getAllCells() ) {
            LayoutCell lc = (LayoutCell) cell;
            for( Object label : lc.getLabels() ) {
                labels.add( label.toString() );
            }
        }
        return labels;
    }

    public static int countItems( CellContainer layout, HiViewContext context ) {
        return layout.getItemCount();
    }

    /**
     * Gathers the CellLevel entries of every top layout level, sorts their level numbers and
     * returns the largest. For levels 0, 2 and 1 the result is 2. A null layout or context, or no
     * entries, gives 0.
     */
    public static int maxLevel( CellContainer layout, HiViewContext context ) {
        //  find out what the deepest level is
        List<CellLevel> maxLevels = new ArrayList<CellLevel>();
        List<Integer> sLevels = new ArrayList<Integer>();
        if ( context != null && layout != null ) {
            for( int topLayoutLevel = 0; topLayoutLevel < layout.getLevelCount(); topLayoutLevel++ ) {
                // A fresh map per top level, keyed by NodeKey, keeps one entry per key within that
                // level; entries from different top levels are all kept.
                Map<NodeKey, CellLevel> mLevels = new HashMap<NodeKey, CellLevel>();
                layout.getLevel( topLayoutLevel ).collectLevels( context, null, null, mLevels );
                maxLevels.addAll( mLevels.values() );
            }
        }
        for( CellLevel l : maxLevels ) {
            sLevels.add( l.level );   // grab level values into sortable list
        }
        int level = 0;
        Collections.sort( sLevels );
        if ( !sLevels.isEmpty() ) level = sLevels.get( sLevels.size() - 1 );
        return level;
    }

    public static List<NodeKey> computeGraphNodes( HiViewFilter filter, HiViewContext context ) {
        // Applies the filter to the context root and lists the node keys of the result.
        return new NodeLister( filter.apply( context.root ) ).getNodes();
    }

    /**
     * Returns the measure of level 0 as a double. A null layout or one without levels leaves the
     * array's default of 0.0.
     */
    public static double firstMeasure( CellContainer layout ) {
        double[] measures = new double[ 1 ];
        if ( layout != null && layout.getLevelCount() > 0 )
            measures[ 0 ] = layout.getLevel( 0 ).getMeasure().doubleValue();
        return measures[ 0 ];
    }

    public static int countRemaining( CellContainer layout ) {
        // Total count minus item count, so 10 total and 7 items give 3.
        return layout.getTotalCount() - layout.getItemCount();
    }

    /**
     * Unlike findNodes, reads allResults. It returns an array whose index 0 holds packages, 1
     * classes and 2 methods; other kinds are dropped, and a null context yields three empty lists.
     * Names are display-formatted when shortNamesWanted is set, otherwise full names.
     */
    public static List<String>[] groupByKind( MetricsManager metricsManager, HiViewContext context, boolean shortNamesWanted, List<ParsedLine> exemptLines ) {
        List<String> packages = new ArrayList<String>();
        List<String> classes = new ArrayList<String>();
        List<String> methods = new ArrayList<String>();

        if ( context != null ) {
            for ( NodeViolation violation : metricsManager.createCheck( true, exemptLines ).run( context, new StringBuffer(), true ).allResults ) {
                switch( violation.node.getKind() ) {
                    case "package":
                        packages.add( shortNamesWanted ? MSModule.formatForDisplay( violation.node.getFullName( true ), violation.node.getContext().settings.getDisplayMode() ) : violation.node.getFullName( true ) );
                        break;
                    case "class":
                        classes.add( shortNamesWanted ? MSModule.formatForDisplay( violation.node.getFullName( true ), violation.node.getContext().settings.getDisplayMode() ) : violation.node.getFullName( true ) );
                        break;
                    case "method":
                        methods.add( shortNamesWanted ? MSModule.formatForDisplay( violation.node.getFullName( true ), violation.node.getContext().settings.getDisplayMode() ) : violation.node.getFullName( true ) );
                        break;
                }
            }
        }

        // Creating a generic array needs the raw List type, which makes this an unchecked
        // conversion.
        return new List[] { packages, classes, methods };
    }
}
