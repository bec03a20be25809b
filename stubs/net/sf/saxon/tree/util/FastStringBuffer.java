// Stand-in for the net.sf.saxon class of this name.
package net.sf.saxon.tree.util;

public class FastStringBuffer {
    private final StringBuilder buffer;

    public FastStringBuffer(int initialSize) {
        buffer = new StringBuilder(initialSize);
    }

    public void append(String s) {
        buffer.append(s);
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
