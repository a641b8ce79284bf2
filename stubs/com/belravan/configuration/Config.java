/* Stand-in for the pen SDK's Config: settings read from a properties file on the class path. */
package com.belravan.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Config {
    private final Properties values = new Properties();

    public Config(String resource) {
        InputStream in = Config.class.getResourceAsStream(resource);
        if (in != null) {
            try {
                values.load(in);
                in.close();
            } catch (IOException e) {
            }
        }
    }

    public String getStringValue(String key) {
        return values.getProperty(key);
    }

    /** @throws NumberFormatException when the key is missing or not a number */
    public long getLongValue(String key) {
        return Long.parseLong(String.valueOf(getStringValue(key)).trim());
    }

    /** @throws NumberFormatException when the key is missing or not a number */
    public double getDoubleValue(String key) {
        return Double.parseDouble(String.valueOf(getStringValue(key)).trim());
    }
}
