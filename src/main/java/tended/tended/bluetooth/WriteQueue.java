/*
 * First-in, first-out list of CharacteristicWrite entries: offer appends, and poll removes and
 * returns the oldest.
 */
package tended.tended.bluetooth;

import java.util.ArrayList;
import java.util.List;

public class WriteQueue {
  private List<CharacteristicWrite> pending = new ArrayList<>();

  /**
   * Returns null when nothing is pending instead of throwing.
   */
  public CharacteristicWrite poll() {
    CharacteristicWrite result = null;
    if (!pending.isEmpty()) {
      result = pending.get(0);
      pending.remove(0);
    }
    return result;
  }

  public void offer(CharacteristicWrite characteristicWrite) {
    pending.add(characteristicWrite);
  }
}
