// Stand-in for the net.sf.saxon interface of this name.
package net.sf.saxon.tree.iter;

import net.sf.saxon.om.NodeInfo;

public interface AxisIterator {
    /** The next node, or null at the end. */
    NodeInfo next();
}
