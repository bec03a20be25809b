package com.welromex.schema.sdoc;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.schema.PreparedSchema;

/** The built-in schema of the XML Schema instance namespace. */
public class XSINamespaceSchema {
    public static PreparedSchema buildSchema(EnterpriseConfiguration config) {
        return XMLNamespaceSchema.build(config, "http://www.w3.org/2001/XMLSchema-instance", false,
                "type", "nil", "schemaLocation", "noNamespaceSchemaLocation");
    }
}
