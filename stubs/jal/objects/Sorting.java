/*
 * Stand-in for the JAL generic algorithms library (not on any registry): only the partial sort
 * that collections/kd/KdTree calls.
 */
package jal.objects;

public final class Sorting {
  private Sorting() {
  }

  /**
   * Reorders array[first..last) so that array[nth] holds the element a full sort would put there,
   * no element before it is greater and none after it is less (by the strict order comp).
   */
  public static void nth_element(final Object[] array, int first, final int nth, int last, final BinaryPredicate comp) {
    while (last - first > 1) {
      final Object pivot = array[first + (last - first) / 2];
      int i = first;
      int j = last - 1;
      while (i <= j) {
        while (comp.apply(array[i], pivot)) {
          i++;
        }
        while (comp.apply(pivot, array[j])) {
          j--;
        }
        if (i <= j) {
          final Object t = array[i];
          array[i++] = array[j];
          array[j--] = t;
        }
      }
      if (nth <= j) {
        last = j + 1;
      } else if (nth >= i) {
        first = i;
      } else {
        return;
      }
    }
  }
}
