/*
 * Holds a connection between a source and a target node, with the port number at each end and a
 * Direction. Values are set only in the constructor and have no setters. The kind constants label
 * none, source and target as 0, 1 and 2.
 */
package app.layout.edgelabel;

import y.d.y_2;

public class PortInfo{

  public static final int kindNone = 0;
  public static final int kindSource = 1;
  public static final int kindTarget = 2;

  private y_2 source;
  private y_2 target;
  private int sourcePort;
  private int targetPort;
  private Direction direction;

  public PortInfo(y_2 source, y_2 target, int sourcePort, int targetPort, Direction direction){
    this.source = source;
    this.target = target;
    this.sourcePort = sourcePort;
    this.targetPort = targetPort;
    this.direction = direction;
  }
  public y_2 getSource(){
    return source;
  }

  public y_2 getTarget(){
    return target;
  }

  public int getSourcePort() {
    return sourcePort;
  }

  public int getTargetPort() {
    return targetPort;
  }

  public Direction getDirection() {
    return direction;
  }
}
