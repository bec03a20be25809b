package com.welromex.config;

import com.welromex.schema.PreparedSchema;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.sf.saxon.om.NamePool;
import net.sf.saxon.type.SchemaException;

/**
 * Holds the name pool, the configuration properties and the schemas registered per target
 * namespace.
 */
public class EnterpriseConfiguration {
    private final NamePool namePool = new NamePool();
    private final Map<String, Object> properties = new HashMap<>(
            Map.of("http://saxon.sf.net/feature/multipleSchemaImports", Boolean.FALSE));
    private final Map<String, PreparedSchema> schemas = new TreeMap<>();
    private final Set<String> namespacesBeingRead = new HashSet<>();

    public NamePool getNamePool() {
        return namePool;
    }

    public Object getConfigurationProperty(String name) {
        return properties.get(name);
    }

    public void setConfigurationProperty(String name, Object value) {
        properties.put(name, value);
    }

    /** 4: the XML Schema namespace; 2: a document of it is being compiled; 3: registered; else 0. */
    public int getNamespaceStatus(String namespace) {
        if (namespace.equals("http://www.w3.org/2001/XMLSchema")) {
            return 4;
        }
        if (namespacesBeingRead.contains(namespace)) {
            return 2;
        }
        return schemas.containsKey(namespace) ? 3 : 0;
    }

    /** The target namespaces of the documents being compiled now. */
    public Set<String> getNamespacesBeingRead() {
        return namespacesBeingRead;
    }

    public void addSchema(PreparedSchema schema) throws SchemaException {
        schemas.put(schema.getTargetNamespace(), schema);
    }

    public void removeSchema(String namespace) {
        schemas.remove(namespace);
    }

    /** The registered schemas by target namespace, in namespace order. */
    public Map<String, PreparedSchema> getSchemas() {
        return schemas;
    }
}
