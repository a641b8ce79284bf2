/* Stand-in for the pen SDK's ResourceBundle: the penlet's strings by number, read from a properties file on the class path. */
package com.belravan.i18n;

import com.belravan.configuration.Config;

public class ResourceBundle {
    private final Config strings;

    public ResourceBundle(String resource) {
        strings = new Config(resource);
    }

    public TextResource getTextResource(int id) {
        String text = strings.getStringValue(String.valueOf(id));
        return new TextResource(text != null ? text : "#" + id);
    }
}
