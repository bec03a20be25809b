/*
 * A simple type component of kind "simpleType", stored under the shared "type" key. It reports
 * itself simple and not built-in, and it records the URI of its schema document, which is null
 * until set.
 */
package com.welromex.schema;

import com.welromex.config.EnterpriseConfiguration;

import net.sf.saxon.type.SimpleType;

/** A simple type defined in a schema document. */
public class UserSimpleType extends SchemaComponent implements SimpleType {
    private String schemaDocumentURI;

    public UserSimpleType(EnterpriseConfiguration config) {
        super(config, "simpleType");
    }

    @Override
    public boolean isSimpleType() {
        return true;
    }

    @Override
    public boolean isBuiltInType() {
        return false;
    }

    public String getSchemaDocumentURI() {
        return schemaDocumentURI;
    }

    public void setSchemaDocumentURI(String uri) {
        schemaDocumentURI = uri;
    }
}
