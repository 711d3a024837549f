/*
 * Tests the list helpers (zip and unzip, choosing a selection after a removal, and finding tandem
 * repeats) and the kd-tree. The range search is checked against a brute-force scan of the same
 * random points. A separate test cancels a search before anything has been read from it. The list
 * helpers share one ListUtilsImpl field.
 */
package com.melsato.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.melsato.Pair;
import com.melsato.PairImpl;
import com.melsato.collections.kd.KdIterator;
import com.melsato.collections.kd.KdTree;
import com.melsato.collections.kd.Node2D;
import com.melsato.collections.kd.Node2DComparator;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.Test;

/** List helpers and the kd-tree range search. */
public class CollectionsTest {
    /**
     * JUnit builds a new test instance for each method, so this helper is never shared between
     * tests.
     */
    private final ListUtils utils = new ListUtilsImpl();

    @Test
    public void zipSelectionAndTandemRepeats() {
        // Zipping stops at the shorter list: three names and two numbers make two pairs, and "c"
        // is dropped.
        List<Pair<String, Integer>> zipped = utils.zip(Arrays.asList("a", "b", "c"), Arrays.asList(1, 2));
        assertEquals(Arrays.<Pair<String, Integer>>asList(new PairImpl<String, Integer>("a", 1),
                new PairImpl<String, Integer>("b", 2)), zipped);
        assertEquals(Arrays.asList("a", "b"), utils.unzip(zipped).getFirst());

        List<String> items = Arrays.asList("x", "y", "z");
        // Removing "y" selects the element after it, "z". Removing the last element, "z", falls
        // back to the one before it, "y".
        assertEquals("z", utils.selectionAfterRemove("y", items));
        assertEquals("y", utils.selectionAfterRemove("z", items));

        // "a, b" occurs three times in a row, so its repetition count is 2, one for each extra
        // occurrence. The lone "c" follows with a count of 0.
        List<TandemRepeat<String>> repeats = utils.collectTandemRepeats(Arrays.asList("a", "b", "a", "b", "a", "b", "c"));
        assertEquals(Arrays.asList("a", "b"), repeats.get(0).getSequence());
        assertEquals(2, repeats.get(0).getRepetitionCount());
        assertEquals(Arrays.asList("c"), repeats.get(1).getSequence());
        assertEquals(0, repeats.get(1).getRepetitionCount());
    }

    @Test
    public void kdTreeRangeSearchMatchesBruteForce() {
        // The fixed seed 7 makes the 500 points the same on every run.
        Random random = new Random(7);
        List<Node2D> nodes = new ArrayList<Node2D>();
        for (int i = 0; i < 500; i++) {
            nodes.add(new Node2D(new short[] { (short) random.nextInt(1000), (short) random.nextInt(1000) }));
        }
        KdTree<Node2D> tree = new KdTree<Node2D>(new Node2DComparator<Node2D>());
        tree.build(nodes);
        // Rectangle.contains is half-open, so the range covers x 200..449 and y 300..449, and the
        // brute-force scan below uses the same rule.
        Rectangle range = new Rectangle(200, 300, 250, 150);
        Set<Node2D> expected = new HashSet<Node2D>();
        for (Node2D node : nodes) {
            if (range.contains(node.coord[0], node.coord[1])) {
                expected.add(node);
            }
        }
        Set<Node2D> found = new HashSet<Node2D>();
        for (Node2D node : tree.search(range)) {
            found.add(node);
        }
        // Comparing sets makes the order in which the search yields nodes irrelevant.
        assertEquals(expected, found);
        // The tree counts all 500 inputs.
        assertEquals(500, tree.getSizeElements());
    }

    /**
     * The timeout stops the test if the cancelled search blocks.
     */
    @Test(timeout = 10000)
    public void kdSearchCancelledBeforeItsFirstElementEnds() throws Exception {
        KdTree<Node2D> tree = new KdTree<Node2D>(new Node2DComparator<Node2D>());
        tree.build(Arrays.asList(new Node2D(new short[] { 1, 1 }), new Node2D(new short[] { 2, 2 })));
        // The cast to KdIterator exposes cancelSearch.
        KdIterator<Node2D> search = (KdIterator<Node2D>) tree.search(new Rectangle(0, 0, 10, 10)).iterator();
        search.cancelSearch();
        // The pause gives the cancellation time to take effect. After it, hasNext must be false
        // even though both points lie in the range.
        Thread.sleep(300);
        assertFalse(search.hasNext());
    }
}
