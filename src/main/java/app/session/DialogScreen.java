package app.session;

public class DialogScreen
{
}
