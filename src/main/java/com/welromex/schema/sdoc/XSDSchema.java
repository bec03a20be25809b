/*
 * Root handler of a schema document, owning the SingleNamespaceSchema for its target namespace,
 * which is made on first request, and the finalDefault bits. It also keeps an error count and a
 * set of ids, both open to the package.
 */
package com.welromex.schema.sdoc;

import com.welromex.schema.SchemaCompiler;
import com.welromex.schema.SchemaComponent;
import com.welromex.schema.SingleNamespaceSchema;

import java.util.HashSet;
import java.util.Set;

import net.sf.saxon.type.SchemaException;

/** Handler for the xs:schema element: the root of a schema document. */
public class XSDSchema extends SchemaElement {
    private SingleNamespaceSchema schema;
    private int finalDefault;
    int errorCount;
    final Set<String> ids = new HashSet<>();

    @Override
    public void prepareAttributes() throws SchemaException {
        String value = getAttributeList().getValue("", "finalDefault");
        // Stays 0 when the attribute is absent.
        if (value != null) {
            finalDefault = parseFinalOrBlock("finalDefault", value, 15);
        }
    }

    public SchemaCompiler getSchemaCompiler() {
        return getSchemaNodeFactory().getSchemaCompiler();
    }

    public String getTargetNamespace() {
        String uri = getAttributeList().getValue("", "targetNamespace");
        // An absent targetNamespace means the schema is for no namespace, keyed by "".
        return uri == null ? "" : uri;
    }

    @Override
    public SingleNamespaceSchema getSchema() {
        if (schema == null) {
            // Made once, so every component added through later calls lands in the same schema.
            schema = new SingleNamespaceSchema(getConfiguration(), getTargetNamespace());
        }
        return schema;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public int getFinalDefault() {
        return finalDefault;
    }

    /**
     * Runs prepareAttributes on every element in document order, adding each named top-level
     * component, including those of an xs:override that has a replacement schema, to the schema.
     */
    public void processAllAttributes() throws SchemaException {
        // Document order prepares a parent before its children, so an xs:restriction can hand its
        // base to the simple type definition above it.
        for (SchemaElement e : getDescendants()) {
            e.prepareAttributes();
            SchemaComponent c = e.component;
            if (e instanceof XSDSimpleType && e.getAttributeList().getValue("", "name") != null) {
                c = ((XSDSimpleType) e).getSimpleTypeDefinition();
            }
            // Elements without a component are skipped, and so is any element nested deeper than
            // these two cases.
            if (c != null && (e.getParent() == this || e.getParent() instanceof XSDOverride
                    && ((XSDOverride) e.getParent()).getReplacementSchema() != null)) {
                getSchema().add(c);
            }
        }
    }

    /** Runs validate on every element, then postValidate on every element. */
    public void validateSubtree(SchemaCompiler compiler) throws SchemaException {
        for (SchemaElement e : getDescendants()) {
            e.validate(compiler);
        }
        // Every validate call finishes before any postValidate starts.
        for (SchemaElement e : getDescendants()) {
            e.postValidate(compiler);
        }
    }
}
