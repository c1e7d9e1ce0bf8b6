/*
 * A tree stored as first-child and next-sibling links, with a parent link on each node. addChild
 * appends at the end of the sibling chain. Both traversals call call() once per node. They wrap a
 * node's children between child(node, true) and child(node, false). In pre-order, the result of
 * child(node, true) decides whether to descend. Post-order ignores every return value.
 */
package com.lorvino.mamnadzor;

public class Tree {
    public static interface Callable {
        boolean call(Tree node);
        boolean child(Tree node, boolean open);
    }
    private Tree mSibling = null;
    private Tree mChild = null;
    private Tree mParent = null;
    public Tree addChild(Tree tree) {
    	// Appending walks the whole sibling chain, so each add costs time in proportion to the
    	// number of children.
    	tree.mParent = this;
        if (mChild != null) {
            Tree p = mChild;
            while (p.mSibling != null) 
                p = p.mSibling;
            p.mSibling = tree;
            return tree;
        } else 
            return mChild = tree;
    }
    /**
     * Only the link is replaced; the new node's parent and the old children's links are left as
     * they were.
     */
    public void setChild(Tree tree) {
    	mChild = tree;
    }
    public Tree getChild() {
        return mChild;
    }
    public void setSibling(Tree tree) {
    	mSibling = tree;
    }
    public Tree getSibling() {
        return mSibling;
    }
    public void setParent(Tree tree) {
    	mParent = tree;
    }
    public Tree getParent() {
        return mParent;
    }

    public void traversePreOrder(Callable callable) {
        callable.call(this); 
        if (getChild() != null) {
            boolean deep = callable.child(this, true);
            if (deep) {
                for (Tree p = getChild(); p != null; p = p.getSibling())
                    p.traversePreOrder(callable);
            }
            // The closing call is made even when the children were skipped, so open and close
            // calls always pair up.
            callable.child(this, false);
        }
    }
    public void traversePostOrder(Callable callable) {
        if (getChild() != null) {
            callable.child(this, true);
            for (Tree p = getChild(); p != null; p = p.getSibling())
                p.traversePostOrder(callable);
            callable.child(this, false);
        }
        callable.call(this); 
    }
}
