package com.melsato.ui;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class TreeTools {

  public static void expandAll(JTree tree) {
    expandCollapseAll(tree, new TreePath(tree.getModel().getRoot()), true);
  }

  public static void collapseAll(JTree tree) {
    expandCollapseAll(tree, new TreePath(tree.getModel().getRoot()), false);
  }

  /**
   * Works depth-first from path. Leaves are skipped, since they cannot expand. A parent is
   * expanded before its children and collapsed after them, since collapsing a child path expands
   * its parents again.
   */
  public static void expandCollapseAll(JTree tree, TreePath path,
      boolean expand) {
    Object node = path.getLastPathComponent();
    TreeModel model = tree.getModel();

    if (model.isLeaf(node)) return;

    if (expand)
      tree.expandPath(path);

    int num = model.getChildCount(node);
    for (int i = 0; i < num; i++) {
      expandCollapseAll(tree, path.pathByAddingChild(model.getChild(node, i)),
          expand);
    }
    if (!expand)
      tree.collapsePath(path);
  }

}
