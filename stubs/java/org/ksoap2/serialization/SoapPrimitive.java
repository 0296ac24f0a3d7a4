/*
 * Replacement for ksoap2's SoapPrimitive (ksoap2 is not served by any registry): a SOAP element
 * that holds text only. toString() is that text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
