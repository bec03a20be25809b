// Stand-in for the net.sf.saxon interface of this name: an element node of a tree.
package net.sf.saxon.om;

import net.sf.saxon.tree.iter.AxisIterator;

public interface NodeInfo {
    int getFingerprint();

    String getAttributeValue(int fingerprint);

    String getSystemId();

    NodeInfo getParent();

    /** Axis 3 gives the child elements. */
    AxisIterator iterateAxis(byte axis);
}
