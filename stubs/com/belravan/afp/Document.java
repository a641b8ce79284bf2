/* Stand-in for the pen SDK's Document: a printed dot-paper document, known by its GUID (hex, no "0x"). */
package com.belravan.afp;

public class Document {
    private final String guid;

    public Document(String guid) {
        this.guid = guid;
    }

    public String getGUID() { return guid; }
}
