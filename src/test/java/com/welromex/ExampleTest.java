/*
 * Checks the listing for one top-level restriction of xs:string: level 0, derivation code 1, no
 * final bits and base string.
 */
package com.welromex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExampleTest extends ExampleTestBase {
    @Test
    public void listsTopLevelSimpleType() throws Exception {
        schema("a.xsd", "urn:a", "<xs:simpleType name='T'><xs:restriction base='xs:string'/></xs:simpleType>");
        assertEquals("namespace \"urn:a\"\n  simpleType T level=0 derivation=1 final=0 base=string\n", run("a.xsd"));
    }
}
