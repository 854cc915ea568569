/*
 * Runs the game as a MIDlet. The first startApp builds the shared GameCanvas, shows it and starts
 * its thread; pausing shows the pause menu, and destruction ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MajaA extends MIDlet {
	
	
    public static GameCanvas mainScreen;
    public static boolean started = false;
   
    public MajaA() {
        super();
    }

    public void startApp() {
    	
    	    	
        // The static flag stops a resume after pauseApp from building a second canvas and thread.
        if (!started) {
            started = true;
            mainScreen = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(mainScreen);
            mainScreen.startGameThread();
        }
    }

    public void pauseApp() {
        mainScreen.showPauseMenu();
    }

    public void destroyApp(boolean unconditional) {
       quit();
    }

    /**
     * Lopettaa sovelluksen
     */
    public void quit() {
        notifyDestroyed();
    }
}
