package com.welromex.schema;

import com.welromex.config.EnterpriseConfiguration;

import java.util.ArrayList;

public class SingleNamespaceSchema extends PreparedSchema {
    public SingleNamespaceSchema(EnterpriseConfiguration config, String namespace) {
        super(namespace);
    }

    /**
     * Copies every component into target; of two with the same kind and name the higher
     * redefinition level stays, and two different ones at the same level are duplicates.
     */
    public void copyTo(PreparedSchema target, SchemaCompiler compiler) {
        for (SchemaComponent c : new ArrayList<>(getComponents())) {
            SchemaComponent existing = target.get(key(c));
            if (existing == null || existing.getRedefinitionLevel() < c.getRedefinitionLevel()) {
                target.add(c);
            } else if (existing != c && existing.getRedefinitionLevel() == c.getRedefinitionLevel()) {
                compiler.error("Duplicate " + c.getKind() + " " + c.getName(), null);
            }
        }
    }
}
