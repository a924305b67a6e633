package app.layout.routing;

/**
 * Declares one abstract method, so a lambda can implement it.
 */
public interface EdgeMapper {
	/**
	 * Provides a mapping for an edge.
	 * @param e the edge to be mapped
	 * @return the edge <code>e</code>'s mapped equivalent
	 */
	public y.d.h mapEdge(y.d.h e);
}
