/*
 * Mutable holder of four public int fields, with no behavior.
 */
package unnamed;

public final class IntQuad {
  public int first;
  public int second;
  public int third;
  public int fourth;
}
