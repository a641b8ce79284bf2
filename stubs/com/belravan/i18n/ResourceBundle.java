/* Stand-in for the pen SDK's ResourceBundle: the penlet's strings by number, read from a properties file on the class path. */
package com.belravan.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ResourceBundle {
    private final Properties strings = new Properties();

    public ResourceBundle(String resource) {
        InputStream in = ResourceBundle.class.getResourceAsStream(resource);
        if (in != null) {
            try {
                strings.load(in);
                in.close();
            } catch (IOException e) {
            }
        }
    }

    public TextResource getTextResource(int id) {
        return new TextResource(strings.getProperty(String.valueOf(id), "#" + id));
    }
}
