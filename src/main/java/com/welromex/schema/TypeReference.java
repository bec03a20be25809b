package com.welromex.schema;

import com.welromex.config.EnterpriseConfiguration;

import javax.xml.transform.SourceLocator;

/** A reference by name to a type that may not be defined yet. */
public class TypeReference {
    private final int fingerprint;

    public TypeReference(int fingerprint, EnterpriseConfiguration config, SourceLocator locator) {
        this.fingerprint = fingerprint;
    }

    public int getFingerprint() {
        return fingerprint;
    }
}
