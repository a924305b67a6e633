package app.flow.model;

/**
 * Data node factory interface for tree creation purposes.
 * The {@link #create()} method provides the data elements
 * that will be associated with tree nodes.
 */
public interface DataFactory {
   
    /**
     * Creates a new data element.
     * @return the created data element.
     */
    public Object create();
}
