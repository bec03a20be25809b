package com.welromex.schema.sdoc;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.schema.AttributeDecl;
import com.welromex.schema.ElementDecl;
import com.welromex.schema.PreparedSchema;
import com.welromex.schema.SchemaComponent;
import com.welromex.schema.SingleNamespaceSchema;

/** The built-in schema of the XML namespace. */
public class XMLNamespaceSchema {
    public static PreparedSchema buildSchema(EnterpriseConfiguration config) {
        return build(config, "http://www.w3.org/XML/1998/namespace", false, "lang", "space", "base", "id");
    }

    /** A schema of the namespace that declares the names given, as elements or attributes. */
    static PreparedSchema build(EnterpriseConfiguration config, String namespace, boolean elements, String... names) {
        SingleNamespaceSchema schema = new SingleNamespaceSchema(config, namespace);
        for (String name : names) {
            SchemaComponent c = elements ? new ElementDecl(config) : new AttributeDecl(config);
            c.setNameCode(config.getNamePool().allocate("", namespace, name));
            schema.add(c);
        }
        return schema;
    }
}
