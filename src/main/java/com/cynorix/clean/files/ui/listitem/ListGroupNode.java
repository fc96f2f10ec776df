/*
 * Lets list nodes report their parent group and recompute their selection state.
 */
package com.cynorix.clean.files.ui.listitem;

public interface ListGroupNode {
    ListGroupNode getParentNode();

    void refreshSelectState();
}
