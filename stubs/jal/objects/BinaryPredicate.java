/*
 * Stand-in for the JAL generic algorithms library (not on any registry): only the binary
 * predicate that collections/kd/KdTree passes to Sorting.nth_element.
 */
package jal.objects;

public interface BinaryPredicate {
  boolean apply(Object x, Object y);
}
