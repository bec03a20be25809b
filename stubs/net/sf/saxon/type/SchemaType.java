// Stand-in for the net.sf.saxon interface of this name.
package net.sf.saxon.type;

public interface SchemaType {
    boolean isSimpleType();

    int getRedefinitionLevel();

    int getFingerprint();
}
