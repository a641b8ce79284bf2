/*
 * Reads the audio bitrate and microphone sensitivity from a SystemConfig once, at construction.
 * toString() turns them into a capture locator string.
 */
package app.session;

import com.belravan.configuration.SystemConfig;

/**
 * Class to parse various audio configuration settings
 */
class ConfigDescriber
{
    /**
     * Indexed directly by the sensitivity setting: 0 low, 1 high, 2 auto.
     */
    private static final String[] SENSITIVITY_NAMES =
    {"low", "high", "auto"};

    int bitrate;
    int sensitivity;

    public ConfigDescriber( SystemConfig config )
    {
        bitrate = config.getAudioBitrate();
        sensitivity = config.getMicSensitivity();
        // Fall back to "auto" for unknown values
        if ( sensitivity < 0 || sensitivity >= SENSITIVITY_NAMES.length )
            sensitivity = 2;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer( "capture://audio?" );
        sb.append( "compression_bitrate=" ).append( bitrate ).append( "&" )
                .append( "sensitivity=" ).append( SENSITIVITY_NAMES[sensitivity] );
        return sb.toString();
    }
}
