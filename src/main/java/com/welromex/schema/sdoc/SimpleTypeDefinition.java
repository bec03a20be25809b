/*
 * Holds what an xs:simpleType element declares: its source locator, final prohibitions, a
 * derivation method code and a reference to its base type, which handlers such as XSDRestriction
 * fill in after construction. The base reference becomes a fingerprint only when one is asked for.
 */
package com.welromex.schema.sdoc;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.schema.TypeReference;
import com.welromex.schema.UserSimpleType;

import javax.xml.transform.SourceLocator;

/** A simple type as its xs:simpleType element defines it. */
public class SimpleTypeDefinition extends UserSimpleType {
    private SourceLocator locator;
    /**
     * Codes combine as bits, so in the tests final='list union' reads back as 8 + 4 = 12.
     */
    private int finalProhibitions;
    private int derivationMethod;
    private TypeReference baseTypeReference;

    public SimpleTypeDefinition(EnterpriseConfiguration config) {
        super(config);
    }

    public void setLocator(SourceLocator locator) {
        this.locator = locator;
    }

    public int getFinalProhibitions() {
        return finalProhibitions;
    }

    public void setFinalProhibitions(int finalProhibitions) {
        this.finalProhibitions = finalProhibitions;
    }

    /** Restriction 1, union 4 or list 8. */
    public int getDerivationMethod() {
        return derivationMethod;
    }

    public void setDerivationMethod(int method) {
        derivationMethod = method;
    }

    public void setBaseTypeReference(TypeReference reference) {
        baseTypeReference = reference;
    }

    public int getBaseTypeFingerprint() {
        // Gives -1 when no xs:restriction with @base has set a reference.
        return baseTypeReference == null ? -1 : baseTypeReference.getFingerprint();
    }

    public String getDescription() {
        return getName();
    }
}
