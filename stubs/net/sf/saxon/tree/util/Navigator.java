// Stand-in for the net.sf.saxon class of this name.
package net.sf.saxon.tree.util;

import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.tree.iter.AxisIterator;

public class Navigator {
    /** The node's 1-based position among its siblings of the same name. */
    public static int getNumberSimple(NodeInfo node, Object context) {
        int number = 1;
        AxisIterator siblings = node.getParent().iterateAxis((byte) 3);
        for (NodeInfo s = siblings.next(); s != node; s = siblings.next()) {
            if (s.getFingerprint() == node.getFingerprint()) {
                number++;
            }
        }
        return number;
    }
}
