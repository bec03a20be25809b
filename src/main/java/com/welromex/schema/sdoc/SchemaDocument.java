package com.welromex.schema.sdoc;

import net.sf.saxon.om.NodeInfo;

/** A schema document as a tree of handlers, rooted at its xs:schema element. */
public class SchemaDocument {
    private final XSDSchema root;

    public SchemaDocument(XSDSchema root) {
        this.root = root;
    }

    public XSDSchema getXSDSchema() {
        return root;
    }

    public String getTargetNamespace() {
        return root.getTargetNamespace();
    }

    public NodeInfo getDocument() {
        return root;
    }
}
