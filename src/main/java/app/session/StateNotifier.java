package app.session;

public class StateNotifier
{
    public void setState( int state ) { }
    public void show( int state ) { setState( state ); }
}
