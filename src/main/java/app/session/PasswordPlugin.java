package app.session;

import com.belravan.penlet.PenletPlugin;

/**
 * A plugin that asks for the password and then tells whether the entry was right
 */
public abstract class PasswordPlugin extends PenletPlugin
{
    public abstract boolean isPasswordAccepted();
}
