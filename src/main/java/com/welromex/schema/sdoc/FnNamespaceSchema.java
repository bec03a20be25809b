package com.welromex.schema.sdoc;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.schema.PreparedSchema;

/** The built-in schema of the XPath functions namespace: the elements of its result formats. */
public class FnNamespaceSchema {
    public static PreparedSchema buildSchema(EnterpriseConfiguration config) {
        return XMLNamespaceSchema.build(config, "http://www.w3.org/2005/xpath-functions", true,
                "analyze-string-result", "match", "non-match", "group",
                "map", "array", "string", "number", "boolean", "null");
    }
}
