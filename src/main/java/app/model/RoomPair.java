/*
 * Holds one or two rooms. kind is single when built without a second room and becomes two after
 * pairWith.
 */
package app.model;

public class RoomPair {

  public Room first, second;
  public PairKind kind;

  /**
   * kind is set here only when second is null. Passing a second room leaves kind unset until
   * pairWith runs.
   */
  public RoomPair(Room first, Room second) {
    this.first = first;
    this.second = second;
    if (this.second == null) {
      this.kind = PairKind.single;
    }
  }

  public void pairWith(Room second) {
    this.second = second;
    kind = PairKind.two;
  }

  public enum PairKind {
    two, single;
  }
}
