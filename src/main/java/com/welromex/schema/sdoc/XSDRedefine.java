package com.welromex.schema.sdoc;

import com.welromex.schema.PreparedSchema;
import com.welromex.schema.SchemaCompiler;
import com.welromex.schema.SingleNamespaceSchema;

import javax.xml.transform.Source;

import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.type.SchemaException;

/**
 * Handler for xs:redefine: reads the document of its schemaLocation and copies its components
 * into this document's schema, where the redefinitions among its children then replace them.
 */
public class XSDRedefine extends SchemaElement {
    private SingleNamespaceSchema externalSchema;
    private String externalSchemaDocumentURI;

    @Override
    public void prepareAttributes() throws SchemaException {
        requireAttribute(getAttributeList(), "schemaLocation");
        String location = getAttributeList().getValue("", "schemaLocation");
        SchemaCompiler compiler = getSchemaNodeFactory().getSchemaCompiler();
        PipelineConfiguration pipe = getSchemaNodeFactory().getPipelineConfiguration();
        Source source = SchemaReader.getSource(getBaseURI(), location, pipe, null);
        if (source == null) {
            return;
        }
        try {
            externalSchema = SchemaReader.read(source, compiler, pipe, this).getXSDSchema().getSchema();
        } catch (SchemaException e) {
            error("Cannot read the redefined schema document " + location + ": " + e.getMessage());
            return;
        }
        externalSchemaDocumentURI = source.getSystemId();
        externalSchema.copyTo(getSchema(), compiler);
    }

    public PreparedSchema getExternalSchema() {
        return externalSchema;
    }

    /** The schema that receives the external components and the redefinitions. */
    public PreparedSchema getRedefinedSchema() {
        return externalSchema == null ? null : getSchema();
    }

    public String getExternalSchemaDocumentURI() {
        return externalSchemaDocumentURI;
    }
}
