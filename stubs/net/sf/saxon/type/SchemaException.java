// Stand-in for the net.sf.saxon class of this name; getException() gives the cause.
package net.sf.saxon.type;

import javax.xml.transform.TransformerConfigurationException;

public class SchemaException extends TransformerConfigurationException {
    public SchemaException(String message) {
        super(message);
    }

    public SchemaException(Throwable cause) {
        super(cause);
    }
}
