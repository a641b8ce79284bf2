package app.session;

import com.belravan.penlet.PenletPlugin;

public abstract class PasswordPlugin extends PenletPlugin
{
    public abstract boolean isPasswordAccepted();
}
