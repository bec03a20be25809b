/*
 * Stores the top-level components of one target namespace in a single map keyed by symbol space
 * plus fingerprint. add and addType both go through key, and each typed getter builds the same key
 * from a kind string and a fingerprint, so a lookup finds only a component stored under that exact
 * kind. Simple and complex types share the "type" prefix, so getSchemaType can return either,
 * while getSimpleType filters out complex ones.
 */
package com.welromex.schema;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;

/** The components of one target namespace, by kind and fingerprint. */
public class PreparedSchema {
    private final String targetNamespace;
    /**
     * LinkedHashMap keeps first-insertion order; replacing a value under an existing key keeps its
     * original position.
     */
    private final Map<String, SchemaComponent> components = new LinkedHashMap<>();

    public PreparedSchema(String targetNamespace) {
        this.targetNamespace = targetNamespace;
    }

    public String getTargetNamespace() {
        return targetNamespace;
    }

    /** Simple and complex types share one symbol space. */
    static String key(SchemaComponent c) {
        // For example, an ElementDecl with fingerprint 1025 gets "element1025", and any SchemaType
        // with that fingerprint, simple or complex, gets "type1025".
        return (c instanceof SchemaType ? "type" : c.getKind()) + c.getFingerprint();
    }

    /** Adds a component of any kind, replacing one of the same kind and name. */
    public void add(SchemaComponent component) {
        // A later component with the same key silently replaces the earlier one;
        // SingleNamespaceSchema.copyTo checks redefinition levels before it calls this.
        components.put(key(component), component);
    }

    public void addType(SchemaComponent type) {
        add(type);
    }

    public Collection<SchemaComponent> getComponents() {
        return components.values();
    }

    /**
     * Package-private raw lookup by a key from key(), used to find the component a copy would
     * replace.
     */
    SchemaComponent get(String key) {
        return components.get(key);
    }

    public SchemaType getSchemaType(int fp) {
        return (SchemaType) components.get("type" + fp);
    }

    public SchemaType getType(int fp) {
        return getSchemaType(fp);
    }

    public SimpleType getSimpleType(int fp) {
        SchemaType type = getSchemaType(fp);
        // Null both when no type has that fingerprint and when the type found is complex.
        return type instanceof SimpleType ? (SimpleType) type : null;
    }

    public ElementDecl getElementDecl(int fp) {
        // Returns null when nothing is stored under that kind and fingerprint.
        return (ElementDecl) components.get("element" + fp);
    }

    public AttributeDecl getAttributeDecl(int fp) {
        return (AttributeDecl) components.get("attribute" + fp);
    }

    public AttributeGroupDecl getAttributeGroup(int fp) {
        return (AttributeGroupDecl) components.get("attributeGroup" + fp);
    }

    public ModelGroupDefinition getGroup(int fp) {
        return (ModelGroupDefinition) components.get("group" + fp);
    }

    public Notation getNotation(int fp) {
        return (Notation) components.get("notation" + fp);
    }
}
