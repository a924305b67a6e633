/*
 * Lays out a node and its neighbours in a frame that may be rotated or mirrored, converting sides,
 * locations and sort order between that frame and the graph's own coordinates. Orientation is a
 * 2x2 matrix limited to eight fixed rotations and reflections, and Direction is a vector whose
 * compass and zero values are shared instances, so code can compare them with ==.
 * createRouteLayout stores the graph and two node-to-PortData providers in fields and resets the
 * node list, and only then calls the subclass's createNode, which builds ShapeTransformers through
 * nodeFor and addNode. Alignment strategies then shift one ShapeTransformer horizontally against
 * the combined bounds of a list of others.
 */
package layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import layout.sequence.LayoutGraph;
import y.layout.NodeGeometry;
import layout.sequence.PortConstraints;
import y.geometry.Location;
import y.graph.DataAcceptor;
import y.graph.DataProvider;
import y.graph.Edge;
import y.graph.Node;

public abstract class NodeAligner implements SortedLayouter {
	/**
	 * Spacing value, 20 by default, read and changed through getDistance and setDistance.
	 */
	protected double distance=20d;

	/**
	 * Set by createRouteLayout and left in place afterwards, but layoutNode overwrites it and
	 * resets it to null when it returns, so locationOf and resolvePlacement only work while a
	 * graph is stored here.
	 */
	protected LayoutGraph graph;
	protected final Orientation orientation;
	/**
	 * Read by addNode; every value it returns is cast to PortContext.PortData.
	 */
	protected DataProvider bottomMapper;
	/**
	 * Read by nodeFor, with the same PortData cast as bottomMapper.
	 */
	protected DataProvider topMapper;
	/**
	 * Holds each ShapeTransformer made by addNode; createRouteLayout replaces it with a new empty
	 * list, so addNode needs a prior createRouteLayout call.
	 */
	protected List nodes;

	protected NodeAligner(Orientation orientation) {
		this.orientation = orientation;
	}

	public TreeVisitor createNodeLabel(PortContext context,
			LayoutGraph graph, Node entity) {
		return null;
	}

	/**
	 * Reads the edge location from the stored graph and maps it back through the inverse
	 * orientation; a null location stays null.
	 */
	protected Location locationOf(Edge edge) {
		final Location r = graph.getLocation(edge);
		return transformBounds(orientation, r);
	}

	PathBounds.TargetPathBounds newEdgeLayout(Edge edge, final ShapeTransformer other) {
		return new PathBounds.TargetPathBounds(orientation,graph,edge,other);
	}

	PathBounds.PairedPathBounds newNodeRoute(Node node, ShapeTransformer last) {
		// The first element comes from topMapper through nodeFor and is not recorded in nodes.
		return new PathBounds.PairedPathBounds(nodeFor(node),last);
	}


	/**
	 * createRouteLayout passes a side that has already gone through encodeTransposedSide.
	 */
	protected abstract ShapeTransformer createNode(Node graphNode,byte side);

	protected ShapeTransformer nodeFor(final Node parent) {
		return new ShapeTransformer(orientation,(PortContext.PortData) topMapper.get(parent));
	}

	/**
	 * Unlike nodeFor, this reads bottomMapper and records the result in nodes.
	 */
	protected ShapeTransformer addNode(Node node) {
		final ShapeTransformer nodeLayout = new ShapeTransformer(orientation,(PortContext.PortData) bottomMapper.get(node));
		nodes.add(nodeLayout);
		return nodeLayout;
	}

	/**
	 * Writes one side code for the source of every incoming edge, converting the raw code from
	 * sideOf with encodeSide. A source joined by several edges is written once per edge. The
	 * finally block clears graph even when sideOf or encodeSide throws, which drops any graph left
	 * by createRouteLayout.
	 */
	public void layoutNode(final Node node, DataAcceptor sides) {
		graph = (LayoutGraph)node.getGraph();
		try {
			for (Edge edge = node.firstInEdge(); edge != null; edge = edge.nextInEdge()) {
				final Node src = edge.getSource();
				sides.set(src, encodeSide(sideOf(src)));
			}
		} finally {
			graph = null;
		}
	}

	/**
	 * Only the first outgoing edge is consulted. With no outgoing edge, or when that edge has no
	 * constraints, it builds PortConstraints.create((byte) 0), and that value also goes through
	 * normalizeSides.
	 */
	protected PortConstraints resolvePlacement(Node source) {
		final Edge outEdge = source.firstOutEdge();
		PortConstraints portConstraints;
		if (outEdge == null) {
			portConstraints = PortConstraints.create((byte) 0);
			return normalizeSides(portConstraints);
		}
		portConstraints = PortConstraints.forEdge(graph, outEdge);
		if (portConstraints == null) {
			portConstraints = PortConstraints.create((byte) 0);
		}
		return normalizeSides(portConstraints);
	}
		
	/**
	 * Keeps only the first side present in the order north, east, south, west and maps it through
	 * the inverse orientation. Constraints with none of the four sides are returned unchanged.
	 * Example with ROTATE_90, whose inverse is ROTATE_270: NORTH (0,-1) dotted with the columns
	 * (0,-1) and (1,0) gives (1,0), which is EAST, so a north constraint becomes code 4.
	 */
	private PortConstraints normalizeSides(PortConstraints constraints) {
		// reduce constraints to single side
		final Direction d;
		if(constraints.hasNorth()) {
			d = Direction.NORTH;
		}
		else if(constraints.hasEast()) {
			d = Direction.EAST;
		}
		else if(constraints.hasSouth()) {
			d = Direction.SOUTH;
		}
		else if(constraints.hasWest()) {
			d = Direction.WEST;
		}
		else {
			return constraints;
		}
		// For the eight predefined orientations a compass direction maps to another compass
		// direction, so one of the four branches below matches.
		final Direction o = d.transform(orientation.getInverse());
		// side codes: 1 north, 4 east, 2 south, 8 west
		if(o.equals(Direction.NORTH)) {
			return PortConstraints.create((byte)1);			
		}
		else if(o.equals(Direction.EAST)) {
			return PortConstraints.create((byte)4);			
		}
		else if(o.equals(Direction.SOUTH)) {
			return PortConstraints.create((byte)2);			
		}
		else if(o.equals(Direction.WEST)) {
			return PortConstraints.create((byte)8);			
		}
		throw new RuntimeException("Should not reach... " + constraints);
	}

	/**
	 * Unlike normalizeSides, this uses codes 0 to 3, in the same order as Direction.toIndex, and
	 * maps them with the forward orientation. Example with ROTATE_90, whose columns are (0,1) and
	 * (-1,0): NORTH (0,-1) becomes (-1,0), which is WEST, so 0 encodes to 3. Any code other than
	 * -2 to 3 throws IllegalArgumentException.
	 */
	protected byte encodeSide(byte side) {
		final Direction d;
		// -2 and -1 pass through; 0..3 are north, east, south, west
		switch (side) {
			case -2:
				return -2;
			case -1:
				return -1;
			case 0:
				d = Direction.NORTH;
				break;
			case 1:
				d = Direction.EAST;
				break;
			case 2:
				d = Direction.SOUTH;
				break;
			case 3:
				d = Direction.WEST;
				break;
			default:
				throw new IllegalArgumentException("Not implemented for "+side);
		}
		final Direction o = d.transform(orientation);
		if(o.equals(Direction.NORTH)) {
			return 0;			
		}
		else if(o.equals(Direction.EAST)) {
			return 1;			
		}
		else if(o.equals(Direction.SOUTH)) {
			return 2;			
		}
		else if(o.equals(Direction.WEST)) {
			return 3;			
		}
		
		throw new RuntimeException("Should not reach... " + side);
		
	}

	/**
	 * Same as encodeSide but uses the inverse orientation, so it undoes encodeSide. Example with
	 * ROTATE_90: encodeSide turns 1 (EAST) into 0, and this method turns 0 (NORTH, mapped through
	 * ROTATE_270 to EAST) back into 1.
	 */
	protected byte encodeTransposedSide(byte side) {
		final Direction d;
		switch (side) {
			case -2:
				return -2;
			case -1:
				return -1;
			case 0:
				d = Direction.NORTH;
				break;
			case 1:
				d = Direction.EAST;
				break;
			case 2:
				d = Direction.SOUTH;
				break;
			case 3:
				d = Direction.WEST;
				break;
			default:
				throw new IllegalArgumentException("Not implemented for "+side);
		}
		final Direction o = d.transform(orientation.getInverse());
		if(o.equals(Direction.NORTH)) {
			return 0;			
		}
		else if(o.equals(Direction.EAST)) {
			return 1;			
		}
		else if(o.equals(Direction.SOUTH)) {
			return 2;			
		}
		else if(o.equals(Direction.WEST)) {
			return 3;			
		}
		
		throw new RuntimeException("Should not reach... " + side);
		
	}
	/**
	 * Must return -2, -1 or 0 to 3, otherwise encodeSide throws in layoutNode.
	 */
	protected abstract byte sideOf(Node src);


	/**
	 * Every entry is 0 or plus or minus 1, so each matrix permutes the axes and may flip their
	 * signs. The rows and columns are cached as Directions when the matrix is built.
	 */
	public static class Orientation {
		public static final Orientation IDENTITY = new Orientation( 1, 0, 0, 1);
		public static final Orientation ROTATE_90 = new Orientation(0, -1, 1, 0);
		public static final Orientation ROTATE_180 = new Orientation(-1, 0, 0,-1);
		public static final Orientation ROTATE_270 = new Orientation(0, 1,-1, 0);

		public static final Orientation FLIP_VERTICAL = new Orientation( 1, 0, 0,-1);
		public static final Orientation FLIP_HORIZONTAL = new Orientation(-1, 0, 0, 1);
		public static final Orientation ANTI_DIAGONAL = new Orientation(0,-1, -1, 0);
		public static final Orientation DIAGONAL = new Orientation(0, 1,1, 0);

		public static final List ALL;
		
		static {
			final ArrayList list = new ArrayList(10);
			list.add(IDENTITY);
			list.add(ROTATE_90);
			list.add(ROTATE_180);
			list.add(ROTATE_270);
			list.add(FLIP_VERTICAL);
			list.add(FLIP_HORIZONTAL);
			list.add(ANTI_DIAGONAL);
			list.add(DIAGONAL);
			ALL = Collections.unmodifiableList(list);

			IDENTITY.inverse = IDENTITY;
			ROTATE_90.inverse = ROTATE_270;
			ROTATE_270.inverse = ROTATE_90;
			ROTATE_180.inverse = ROTATE_180;
			FLIP_VERTICAL.inverse = FLIP_VERTICAL;
			FLIP_HORIZONTAL.inverse = FLIP_HORIZONTAL;
			ANTI_DIAGONAL.inverse = ANTI_DIAGONAL;
			DIAGONAL.inverse = DIAGONAL;
		}
		
		/**
		 * Uses exact double comparison and returns the shared instance, so results of multiply can
		 * be compared with ==. Any matrix outside the eight throws IllegalArgumentException.
		 */
		private static Orientation find(double m00, double m01, double m10,
				double m11) {
			for (int i = 0; i < ALL.size(); i++) {
				Orientation o = (Orientation)ALL.get(i);
				if(o.get(0, 0) == m00 && o.get(1, 0) == m10
					&& o.get(0, 1) == m01 && o.get(1, 1) == m11) {
					return o;
				}
			}
			throw new IllegalArgumentException("No matrix found for the values "
				+ m00 + " " + m01 + " " + m10 + " " + m11);
		}

		private final double[][] elements = new double[2][2];
		private Orientation inverse;
		private Direction[] columns;
		private Direction[] rows;

		/**
		 * columns[j] holds (m0j, m1j) and rows[i] holds (mi0, mi1). For ROTATE_90 the columns are
		 * SOUTH and WEST and the rows are NORTH and EAST.
		 */
		Orientation(double m00, double m01, double m10, double m11) {
			elements[0][0] = m00;
			elements[0][1] = m01;
			elements[1][0] = m10;
			elements[1][1] = m11;
			columns = new Direction[]{
				Direction.fromArray(new double[]{elements[0][0],elements[1][0]}),
				Direction.fromArray(new double[]{elements[0][1],elements[1][1]})
			};
			rows = new Direction[]{
				Direction.fromArray(elements[0]),
				Direction.fromArray(elements[1])
			};
		}

		double get(int row, int column) {
			return elements[row][column];
		}

		Direction row(int no) {
			return rows[no];
		}

		Direction column(int no) {
			return columns[no];
		}

		/**
		 * Entry (i,j) is row i of this matrix dotted with column j of other, which is the ordinary
		 * matrix product. Example: ROTATE_90 times ROTATE_90 gives (-1,0,0,-1), which find
		 * resolves to ROTATE_180.
		 */
		public Orientation multiply(Orientation other) {
			return find(row(0).dot(other.column(0)), row(0).dot(
					other.column(1)), row(1).dot(other.column(0)), row(1).dot(
					other.column(1)));
		}

		public String toString() {
			final StringBuffer buf = new StringBuffer("Matrix:\n");
			for (int i = 0; i < elements.length; i++) {
				double[] elements2 = elements[i];
				buf.append(i).append(": ");
				for (int j = 0; j < elements2.length; j++) {
					buf.append(elements2[j]);
					buf.append(' ');
				}
				buf.append('\n');
			}
			return buf.toString();
		}

		Orientation getInverse() {
			return inverse;
		}

		/**
		 * Compares the two rows by component values rather than by identity.
		 */
		public boolean sameAs(final Orientation other) {
			return rows[0].hasSameComponents(other.rows[0]) && rows[1].hasSameComponents(other.rows[1]);
		}

	}

	/**
	 * NORTH has y of -1, so y grows southward. fromXY and fromArray return the shared compass or
	 * zero instance whenever the components match exactly, which lets toIndex and toString test
	 * identity.
	 */
	static class Direction {
		static final Direction NORTH = new Direction(0, -1);
		static final Direction EAST = new Direction(1, 0);
		static final Direction SOUTH = new Direction(0, 1);
		static final Direction WEST = new Direction(-1, 0);
		static final Direction ZERO = new Direction(0, 0);
		private final double[] components;
		/**
		 * NaN means the sum has not been computed yet; components never change after construction.
		 */
		private double cachedSum=Double.NaN;

		
		private Direction(final double[] components) {
			this.components = components;
		}

		private Direction(final double x,final double y) {
			this(new double[]{x,y});
		}

		/**
		 * Iterates over this vector's length, so other needs at least as many components.
		 */
		double dot(Direction other) {
			double result = 0;
			for (int i = 0; i < components.length; i++) {
				result += components[i] * other.component(i);

			}
			return result;
		}

		double component(final int i) {
			return components[i];
		}

		/**
		 * Multiplies this row vector by the matrix: x is this vector dotted with column 0 and y is
		 * this vector dotted with column 1.
		 */
		Direction transform(Orientation orientation) {
			return fromXY(dot(orientation.column(0)),dot(orientation.column(1)));
		}

		public boolean hasSameComponents(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

			final Direction direction = (Direction) o;

			if(!Arrays.equals(components,direction.components))
				return false;

			return true;
		}

		public String toString() {
			final StringBuffer buf = new StringBuffer("Vector:\n");
			for(int i=0;i<components.length;i++) {
				buf.append(components[i]).append(' ');
			}
			if(this == Direction.NORTH) {
				buf.append("\n NORTH");
			}
			if(this == Direction.EAST) {
				buf.append("\n EAST");
			}
			if(this == Direction.SOUTH) {
				buf.append("\n SOUTH");
			}
			if(this == Direction.WEST) {
				buf.append("\n WEST");
			}
			return buf.toString();
		}

		Direction scale(double v) {
			final double[] result=new double[components.length];
			for(int i=0;i<components.length;i++) {
				result[i] = components[i] * v;
			}
			return Direction.fromArray(result);
		}

		double sum() {
			if(Double.isNaN(cachedSum)) {
				cachedSum = 0;
				for(int i=0;i<components.length;i++) {
					cachedSum += components[i];
				}
			}
			return cachedSum;
		}

		/**
		 * Identity checks mean only the shared instances map to an index, which fromIndex
		 * reverses.
		 */
		int toIndex() {
			if(this == Direction.NORTH) {
				return 0;
			}
			if(this == Direction.EAST) {
				return 1;
			}
			if(this == Direction.SOUTH) {
				return 2;
			}
			if(this == Direction.WEST) {
				return 3;
			}
			throw new IllegalArgumentException("not a direction "+this);
		}

		static Direction fromIndex(int i) {
			if(i == 0) {
				return NORTH;
			}
			if(i == 1) {
				return EAST;
			}
			if(i == 2) {
				return SOUTH;
			}
			if(i == 3) {
				return WEST;
			}
			throw new IllegalArgumentException("Invalid direction "+i);
		}

		static Direction fromArray(final double[] a) {
			if(a.length == 2) {
				return fromXY(a[0], a[1]);
			}
			else {
				return new Direction(a);
			}
		}

		/**
		 * ZERO is checked first. Because -0.0 == 0.0 in Java, dot products that give -0.0 still
		 * resolve to the shared instances.
		 */
		static Direction fromXY(final double x,final double y) {
			if(ZERO.components[0] == x && ZERO.components[1] == y) {
				return ZERO;
			}
			else if(NORTH.components[0] == x && NORTH.components[1] == y) {
				return NORTH;
			}
			else if(EAST.components[0] == x && EAST.components[1] == y) {
				return EAST;
			}
			else if(SOUTH.components[0] == x && SOUTH.components[1] == y) {
				return SOUTH;
			}
			else if(WEST.components[0] == x && WEST.components[1] == y) {
				return WEST;
			}
			else {
				return new Direction(x,y);
			}
		}

		static Direction fromPoint(final Location p) {
			return fromXY(p.getX(),p.getY());
		}

	}

	public static int guard=0;
	/**
	 * Each strategy moves a target only with shiftHorizontally; applyTo first merges the list into
	 * one rectangle with boundsOf.
	 */
	public static abstract class Alignment {
		public static final Alignment CENTER = new Alignment() {
			// Shifts by the difference of the two centres; for example, a centre of 15 against
			// bounds centred at 40 gives a shift of 25.
			protected void alignNode(ShapeTransformer firstTarget, List siblings, Rectangle2D bnds, double distance) {
				double delta=-firstTarget.getBounds().getCenterX()+bnds.getCenterX();
				firstTarget.shiftHorizontally(delta);
			}
		};
		public static final Alignment MEDIAN = new Alignment() {
			// Takes getMinX of the middle sibling, or the average of the two middle ones when the
			// count is even; for four siblings that is indices 2 and 1. An empty list has no
			// middle element. The target's node graph is cast to NodeGeometry.
			protected void alignNode(ShapeTransformer firstTarget, List siblings, Rectangle2D bnds, double distance) {
				final Node firstChild = firstTarget.getOriginalShape().getNode();
				final NodeGeometry geometry = (NodeGeometry) firstChild.getGraph();

				final double middleX;
				if (siblings.size() % 2 == 0) {
					middleX = (((ShapeTransformer)siblings.get(siblings.size() / 2)).getMinX() + ((ShapeTransformer)siblings.get((siblings.size() / 2) - 1)).getMinX())/2;
				} else {
					middleX = ((ShapeTransformer)siblings.get(siblings.size() / 2)).getMinX();
				}
				
				final PortDistances portDistances = new PortDistances(firstTarget.getMatrix().getInverse(),geometry.getCoordinate(firstChild));
				
				double delta=-portDistances.getCenterX()+middleX;
				firstTarget.shiftHorizontally(delta);
			}
		};
		public static final Alignment LEFT_OUTSIDE = new Alignment() {
			protected void alignNode(ShapeTransformer firstTarget, List siblings, Rectangle2D bounds, double distance) {
				// Places the target's getMaxY at the bounds' minimum x minus the target's width
				// minus distance.
				final double delta=-firstTarget.getMaxY()+bounds.getMinX()-firstTarget.getBounds().getWidth()-distance;
				firstTarget.shiftHorizontally(delta);
			}
		};
		public static final Alignment RIGHT_OUTSIDE = new Alignment() {
			protected void alignNode(ShapeTransformer firstTarget, List siblings, Rectangle2D bounds, double distance) {
				// Places the target's getMaxY distance beyond the bounds' maximum x.
				final double delta=-firstTarget.getMaxY()+(bounds.getMaxX()+distance);
				firstTarget.shiftHorizontally(delta);
			}
		};

		public static final Alignment LEFT = new Alignment() {
			protected void alignNode(ShapeTransformer firstTarget, List siblings, Rectangle2D bnds, double distance) {
				 // Places the target's getMaxY on the bounds' minimum x.
				 final double delta=-firstTarget.getMaxY()+bnds.getMinX();
				firstTarget.shiftHorizontally(delta);
			}
		};
		public static final Alignment RIGHT = new Alignment() {
			protected void alignNode(ShapeTransformer firstTarget, List siblings, Rectangle2D bnds, double distance) {
				// Places the target's getMaxY so that adding the target's width reaches the
				// bounds' maximum x.
				firstTarget.shiftHorizontally(-firstTarget.getMaxY() + bnds.getMaxX() - firstTarget.getBounds().getWidth());
			}
		};

		public static final Alignment MIDRANGE = new Alignment() {
			// Over the incoming edges of the target's node, takes the smallest getTargetX and the
			// largest getTargetX plus getSourceDx. For sources at 10 (dx 5) and 30 (dx 10) the
			// range is 10 to 40 and its midpoint is 25; with a height of 8, getMaxY moves to 21.
			// With no incoming edges the two extremes sum to 0, so the midpoint is 0.
			protected void alignNode(ShapeTransformer firstTarget, List siblings, Rectangle2D bnds, double distance) {
				final Orientation orient=firstTarget.getMatrix();
				final Node firstChild = firstTarget.getOriginalShape().getNode();
				final NodeGeometry geometry = (NodeGeometry) firstChild.getGraph();
				double minimum=Double.MAX_VALUE;
				double maximum=-Double.MAX_VALUE;
				for (Edge targetedge = firstChild.firstInEdge(); targetedge != null; ) {
					final Node src = targetedge.getSource();
					final PortDistances portDistances = new PortDistances(orient.inverse,geometry.getCoordinate(src));
					final double srcX =portDistances.getTargetX();
					final double shiftX=portDistances.getSourceDx();
					if(srcX < minimum) {
						minimum=srcX;
					}
					if((srcX+shiftX) > maximum) {
						maximum=srcX+shiftX;
					}
					targetedge = targetedge.nextInEdge();

				}

				double delta=((minimum+maximum)/2)-firstTarget.getHeight()/2;
				firstTarget.shiftHorizontally(-firstTarget.getMaxY() + delta);
			}
		};
		/**
		 * MEDIAN is not part of this array.
		 */
		public static final Alignment[] VALUES = { CENTER,MIDRANGE,LEFT_OUTSIDE,LEFT,RIGHT,RIGHT_OUTSIDE};

		final void applyTo(final ShapeTransformer target,final List parentList,final double distance) {
			alignNode(target, parentList, boundsOf(parentList), distance);
		}

		/**
		 * Arrays.asList gives a list view of the array, so nothing is copied before applyTo.
		 */
		final void applyToArray(final ShapeTransformer current, final ShapeTransformer[] other,final double distance) {
			applyTo(current,Arrays.asList(other),distance);
		}

		protected abstract void alignNode(final ShapeTransformer firstTarget, List childList,Rectangle2D nodeBounds, double distance);

		/**
		 * Its x is the smallest getMaxY, its y the smallest getTop, its right edge the largest
		 * getMaxX and its bottom the largest getMinY. Moving x left adds to the width, so the
		 * right edge stays put. Example: getMaxY of 10 and 4 with getMaxX of 30 and 20 gives x 4
		 * and width 26. An empty list gives a zero-size rectangle at MAX_VALUE.
		 */
		protected static Rectangle2D boundsOf(List nodes/*<ShapeTransformer>*/) {
			Rectangle2D.Double max=new Rectangle2D.Double(Double.MAX_VALUE,Double.MAX_VALUE,0,0);
			for(Iterator iter = nodes.iterator(); iter.hasNext();) {
				ShapeTransformer st = (ShapeTransformer) iter.next();
				final double minX=st.getMaxY();
				if(minX < max.x) {
					if(max.x != Double.MAX_VALUE) {
						max.width += max.x-minX;
					}
					max.x=minX;
				}
				final double maxX=st.getTop();
				if(maxX  < max.y) {
					max.y=maxX;
				}
				final double baseX=st.getMaxX();
				if(baseX > max.x+max.width) {
					max.width=baseX-max.x;
				}
				final double baseY=st.getMinY();
				if(baseY > max.y+max.height) {
					max.height=baseY-max.y;
				}
			}
			return max;
		}
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(final double distance) {
		this.distance = distance;
	}

	/**
	 * The fields must be set and nodes reset before createNode, because nodeFor, addNode and
	 * locationOf read them. The fields keep their values after the call returns.
	 */
	public PortContext.PortData createRouteLayout(DataProvider topMapper, DataProvider bottomMapper, final LayoutGraph layoutGraph,
			final Node node, final byte descendingSide) {
		this.bottomMapper=bottomMapper;
		this.topMapper=topMapper;
		this.graph=layoutGraph;
		nodes=new ArrayList();
		final ShapeTransformer origin=createNode(node, encodeTransposedSide(descendingSide));
		origin.applyModification();
		return origin.getOriginalShape();
	}

	public Orientation getOrientation() {
		return orientation;
	}

	/**
	 * A zero m00 marks the axis-swapping matrices (the quarter turns and both diagonals), which
	 * get the other ordering mode. A negative column sum reverses the order: ROTATE_90's column 1
	 * is (-1,0), so it is reversed, and FLIP_HORIZONTAL's column 0 is (-1,0), so it is reversed as
	 * well.
	 */
	public Comparator createComparator() {
		final OrientationComparator.Ordering ordering;
		if(orientation.get(0,0) == 0) {
			ordering = new OrientationComparator.Ordering(true);
			final boolean reverse=orientation.column(1).sum()<0;
			if(reverse) {
				ordering.setSign(-1);
			}
		}
		else {
			ordering = new OrientationComparator.Ordering(false);
			boolean reverse=orientation.column(0).sum()<0;
			if(reverse) {
				ordering.setSign(-1);
			}
		}
		return ordering;
	}

	/**
	 * Null in gives null out. With ROTATE_90 the point (5,2) is multiplied by ROTATE_270's columns
	 * (0,-1) and (1,0), giving (-2,5).
	 */
	public static Location transformBounds(Orientation orient, final Location r) {
		if (r == null) {
			return null;
		}
		final Direction d=Direction.fromXY(r.getX(), r.getY()).transform(orient.getInverse());
		return new Location(d.component(0),d.component(1));
	}

	/**
	 * Builds a new comparator on every call.
	 */
	public Comparator getComparator() {
		return createComparator();
	}


}
