/*
 * Replacement for ksoap2's SoapObject (ksoap2 is not served by any registry): a SOAP element
 * holding named properties in document order, each a nested SoapObject or a SoapPrimitive.
 * Only the members that the app calls.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final ArrayList<String> nombres = new ArrayList<>();
    private final ArrayList<Object> valores = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        nombres.add(name);
        valores.add(value);
        return this;
    }

    /**
     * The first property with that name; throws when there is none.
     */
    public Object getProperty(String name) {
        int indice = nombres.indexOf(name);
        if (indice < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return valores.get(indice);
    }

    public Object getProperty(int index) {
        return valores.get(index);
    }

    public int getPropertyCount() {
        return valores.size();
    }

    @Override
    public String toString() {
        return (namespace == null ? "" : "{" + namespace + "}") + name + valores;
    }
}
