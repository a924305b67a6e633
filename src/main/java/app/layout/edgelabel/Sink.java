/*
 * Contract for receivers of layouter settings and route events.
 */
package app.layout.edgelabel;

public interface Sink {

  public void reset();

  public void accept(LabelLayouter settings);

  public void init(RouteEvent event);

  public void setCount(int count);
}
