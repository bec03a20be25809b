// Stand-in for the net.sf.saxon class of this name.
package net.sf.saxon.trans;

public class XPathException extends Exception {
    public XPathException(String message) {
        super(message);
    }
}
