package app.session;

import com.belravan.paperreplay.PaperReplay;

public class StateNotifier
{
    public StateNotifier( PaperReplay replay ) { }
    public void setState( int state ) { }
    public void show( int state ) { setState( state ); }
}
