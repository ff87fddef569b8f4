/*
 * Per-part state for a BossSixMonster: start coordinates copied from the owner's partX/partY at
 * the given index, plus two 33-entry short tables.
 */
package unnamed;

final class BossPart {
  
  int baseA;
  
  int baseB;
  
  boolean done;
  
  byte bitLength;
  
  byte index;
  
  int count;
  
  short[] tableLow;
  
  short[] tableHigh;
  
  final BossSixMonster owner;
  public BossPart(BossSixMonster mr, byte _index) {
    this.owner = mr;
    done = false;
    bitLength = 3;
    tableLow = new short[33];
    tableHigh = new short[33];
    index = _index;
    baseA = mr.partX[_index];
    baseB = mr.partY[_index];
  }
}
