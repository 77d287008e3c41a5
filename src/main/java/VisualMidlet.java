/*
 * Does nothing: each MIDlet lifecycle method here is empty.
 */
import javax.microedition.midlet.MIDlet;

public class VisualMidlet extends MIDlet
{
	public void startApp(){}
	public void pauseApp(){}
	public void destroyApp(boolean b){}
}
