package app.flow.solver;

import y.base.EdgeList;

/**
 * The interface for stages that transform the edge
 * structure of an embedding context.
 */
public interface RouterStage 
{
	/**
	 * Sets up this stage based on 
	 * the given context.
	 * 
	 * @param context
	 *            the embedding context
	 */
	public void initialize(EmbeddingContext context);
	
	
	/**
	 * Returns the list of edges resulting from this stage.
	 * 
	 * @return the resulting list of edges
	 */
	public EdgeList getResult();
	
}
