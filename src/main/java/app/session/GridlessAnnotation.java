package app.session;

public class GridlessAnnotation
{
    public void setStartTime( long time ) { }
    public void setFirstStrokeTime( long time ) { }
    public void setEndTime( long time ) { }
}
