/*
 * Turns the QName in @base into a fingerprint reference on the enclosing simple type definition,
 * resolving its prefix against the namespaces in scope. It does nothing when @base is absent or
 * the parent is not xs:simpleType.
 */
package com.welromex.schema.sdoc;

import com.welromex.schema.TypeReference;

import net.sf.saxon.om.NamePool;
import net.sf.saxon.type.SchemaException;

/** Handler for xs:restriction: gives a containing xs:simpleType the base named by @base. */
public class XSDRestriction extends SchemaElement {
    @Override
    public void prepareAttributes() throws SchemaException {
        String base = getAttributeList().getValue("", "base");
        if (base == null || !(getParent() instanceof XSDSimpleType)) {
            return;
        }
        // With no colon, -1 makes the prefix "" and substring(0) keeps the whole name. 'xs:string'
        // gives prefix xs and local name string.
        int colon = base.indexOf(':');
        String prefix = colon < 0 ? "" : base.substring(0, colon);
        String uri = getURIForPrefix(prefix);
        if (uri == null) {
            error("Undeclared namespace prefix in @base: " + base);
            return;
        }
        int nameCode = getNamePool().allocate(prefix, uri, base.substring(colon + 1));
        ((XSDSimpleType) getParent()).getSimpleTypeDefinition().setBaseTypeReference(
                new TypeReference(nameCode & NamePool.FP_MASK, getConfiguration(), this));
    }
}
