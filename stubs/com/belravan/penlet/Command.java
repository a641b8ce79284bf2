/* Stand-in for the pen SDK's Command: a desktop request with an op and named parameters. */
package com.belravan.penlet;

import java.util.Hashtable;

public class Command {
    private final String op;
    private final Hashtable params = new Hashtable();

    public Command(String op) {
        this.op = op;
    }

    public void setParam(String name, String value) { params.put(name, value); }

    public String getOp() { return op; }

    public String getParamValue(String name) { return (String) params.get(name); }

    public String toString() { return op + params; }
}
