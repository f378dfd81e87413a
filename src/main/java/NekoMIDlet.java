/*
 * Shows the cat canvas and handles its Exit and About commands. The canvas starts its animation
 * thread when it is built in the constructor. The loop is asked to end through stop() on Exit or
 * on destroyApp.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class NekoMIDlet extends MIDlet implements CommandListener {
	private Display mDisplay;
    private NekoCanvas mNekoCanvas;
    private Command exitCommand = new Command("Exit", Command.EXIT, 1);
    private Command aboutCommand = new Command("About", Command.ITEM, 2);
    private Command okCommand = new Command("OK", Command.ITEM, 2);
    
	/**
	 * The canvas's thread is already running once its constructor returns, before startApp puts
	 * the canvas on screen.
	 */
	public NekoMIDlet() {
	  	mNekoCanvas = new NekoCanvas();
	  	mNekoCanvas.addCommand(exitCommand);
	  	mNekoCanvas.addCommand(aboutCommand);
	  	mNekoCanvas.setCommandListener(this);
	}

    public void startApp() {
    	mDisplay = Display.getDisplay(this);
        mDisplay.setCurrent(mNekoCanvas);
    }

    public void pauseApp() {
    	// Do nothing
    }

    public void destroyApp(boolean unconditional) {
    	cleanUp();
    }
    
    private void cleanUp() {
    	// This only clears the loop flag, so the thread may finish its current sleep before it
    	// ends.
    	mNekoCanvas.stop();
    }
    
    public void commandAction(Command command, Displayable displayable) {
    	if (command == exitCommand) {
    		cleanUp();
    		notifyDestroyed();
    	} else if (command == aboutCommand) {
    		Alert alert = new Alert("About", "Neko (the cat) originally by\nKenji Ota 1990.\nThis version based on SunCAT by Alex Rivers and created by Sam Porter 2007.\nFor everyone who likes cats.", null, AlertType.INFO);
    		alert.setTimeout(Alert.FOREVER);
    		alert.addCommand(okCommand);
    		// Passing the canvas as the next displayable brings it back once the alert is
    		// dismissed.
    		mDisplay.setCurrent(alert, mNekoCanvas);
    	}
    }

}
