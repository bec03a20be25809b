package com.welromex.schema;

import com.welromex.config.EnterpriseConfiguration;

import net.sf.saxon.om.NamePool;

/** A named top-level component of a schema, with the level of redefinition that made it. */
public abstract class SchemaComponent {
    private final EnterpriseConfiguration config;
    private final String kind;
    private int nameCode = -1;
    private int redefinitionLevel;

    protected SchemaComponent(EnterpriseConfiguration config, String kind) {
        this.config = config;
        this.kind = kind;
    }

    public EnterpriseConfiguration getConfiguration() {
        return config;
    }

    /** The element name that declares it, e.g. "simpleType". */
    public String getKind() {
        return kind;
    }

    public int getNameCode() {
        return nameCode;
    }

    public void setNameCode(int nameCode) {
        this.nameCode = nameCode;
    }

    public int getFingerprint() {
        return nameCode == -1 ? -1 : nameCode & NamePool.FP_MASK;
    }

    public String getName() {
        return config.getNamePool().getLocalName(nameCode);
    }

    public int getRedefinitionLevel() {
        return redefinitionLevel;
    }

    public void setRedefinitionLevel(int level) {
        redefinitionLevel = level;
    }
}
