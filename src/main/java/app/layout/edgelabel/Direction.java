/*
 * Models the four orthogonal directions, indexed clockwise from up (0) to left (3), plus a
 * sentinel none with index 1000. Lookups and rotations return the shared constants, so identity
 * checks such as this == none hold. Each direction maps to a symbol, with '+' for none, and
 * fromChar parses these symbols back.
 */
package app.layout.edgelabel;

public class Direction {


  public static final Direction up = new Direction(0);
  public static final Direction right = new Direction(1);
  public static final Direction down = new Direction(2);
  public static final Direction left = new Direction(3);
  public static final Direction none = new Direction(1000);

  private static final String[] symbols = {"^", ">", "_", "<"};
  private static final char[] symbolChars = {'^', '>', '_', '<'};

  private int index;

  /**
   * Tolerance added before flooring, so 1.99995 floors to 2 rather than 1.
   */
  private static double epsilon = 0.0001;

  /**
   * Wraps any index other than 1000 into 0..3, for example -1 becomes 3 and 5 becomes 1.
   */
  Direction(int index){
    if(index != 1000) {
      while (index < 0)
        index += 4;
      while (index > 3)
        index -= 4;
    }
    this.index = index;
  }

  public static Direction fromDouble(double d){
    return fromIndex((int)Math.floor(d + epsilon));
  }

  /**
   * Returns one of the shared constants after the same wrapping, and throws for anything that is
   * not 1000 once wrapped.
   */
  public static Direction fromIndex(int index){
    if(index != 1000) {
      while (index < 0) {
        index += 4;
        if (LabelLayouter.flag)
          break;
      }
      while (index > 3) {
        index -= 4;
        if (LabelLayouter.flag)
          return up;
      }
    }
    switch (index){
      case 0: return up;
      case 1: return right;
      case 2: return down;
      case 3: return left;
    }
    if(index == 1000)return none;
    throw new RuntimeException("Invalid number in direction construction: " + index);
  }

  public static Direction fromChar(char c){
    if (!LabelLayouter.flag) {
      switch (c){
        case '^': return fromIndex(0);
        case '>': return fromIndex(1);
        case '_': return fromIndex(2);
        case '<': return fromIndex(3);
        case '+': return fromIndex(1000);
      }
    }
    throw new RuntimeException("Direction Constructor: Invalid character: " + c);
  }

  public Direction next(){
    // none stays none under every rotation.
    if(this == none)return fromIndex(this.index);
    int newIndex = this.index + 1;
    // Wraps left (3) to up (0).
    if(newIndex > 3)newIndex = 0;
    return fromIndex(newIndex);
  }

  public Direction advance(int n){
    if(this == none)return fromIndex(this.index);
    Direction dir = this;
    for(int i = 0; i < n; i++){
      dir = dir.next();
      if(LabelLayouter.flag)break;
    }
    return dir;
  }

  public Direction previous(){
    if(this == none)return fromIndex(this.index);
    int newIndex = this.index - 1;
    if(newIndex < 0)newIndex = 3;
    return fromIndex(newIndex);
  }

  public Direction retreat(int n){
    if(this == none)return fromIndex(this.index);
    Direction dir = this;
    for(int i = 0; i < n; i++){
      dir = dir.previous();
      if(LabelLayouter.flag)break;
    }
    return dir;
  }

  public Direction opposite(){
    if(this == none)return none;
    // right (1) gives 3; left (3) gives 5, which is above 3, so 3 - 2 = 1.
    int newIndex = this.index + 2;
    if(newIndex > 3){
      newIndex = this.index - 2;
    }
    return fromIndex(newIndex);
  }

  public boolean isHorizontal(){
    int dir = getIndex();
    return dir == 1 || dir == 3;
  }

  public boolean isVertical(){
    int dir = getIndex();
    return dir == 0 || dir == 2;
  }

  public boolean isSameAxis(Direction rhs) {
    int sum = this.index + rhs.index;
    // up plus down gives 2, which is even and on the same axis; any sum with none reaches 1000 or
    // more and returns false.
    return sum < 1000 && sum % 2 == 0;
  }

  public boolean sameAs(Direction dir){
    // Even none compared with none gives false.
    if(this == none || dir == none)return false;
    return index == dir.getIndex();
  }

  public int getIndex(){
    return index;
  }

  public int getOrdinal(){
    return index;
  }

  public char getChar(){
    if(this == none){
      return '+';
    }
    return symbolChars[index];
  }

  public String toString(){
    if(this == none){
      return "+";
    }
    return symbols[index];
  }

  // returns the number of clockwise quarter turns from this direction
  // to the next direction, in the range 0..3; the same direction counts as 2
  int turnsTo(Direction next){
    int nextIndex = next.index;
    int thisIndex = this.index;
    int ret = nextIndex - thisIndex;
    if(ret == 4 || ret == 0)ret = 2;
    // From left (3) to up (0): -3 becomes 1, one quarter turn.
    if(ret < 0)ret = 4 + ret;
    return ret;
  }

}
