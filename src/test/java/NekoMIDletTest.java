/*
 * Each test starts NekoMIDlet headless in MicroEmulator, then drives it through the emulator's
 * display access with key, pointer and soft-key events, and paints it into an offscreen image. The
 * canvas's private fields mNeko and mImages are read by reflection. After sending events, a test
 * calls settle before reading state, so the display thread has handled them. Running ticks are
 * found by scanning every live thread's stack for NekoCanvas.run.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Each job from the real start: MicroEmulator loads NekoMIDlet headless, and the
 * tests drive it as its keypad, screen and soft keys do.
 */
public class NekoMIDletTest {
	private DisplayAccess mDisplay;
	private NekoCanvas mCanvas;
	
	@Before
	public void start() throws Exception {
		// Starting a MIDlet ends the one before it.
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "NekoMIDlet" });
		mDisplay = MIDletBridge.getMIDletAccess().getDisplayAccess();
		// The instanceof check comes first, so read, which reflects on a NekoCanvas field, runs
		// only once the current displayable is a NekoCanvas; the loop then also waits until mNeko
		// is set.
		while (!(mDisplay.getCurrent() instanceof NekoCanvas) || read("mNeko") == null) {
			Thread.sleep(10);
		}
		mCanvas = (NekoCanvas) mDisplay.getCurrent();
	}
	
	/** Waits until the display has handled the events sent so far. */
	private void settle() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// callSerially queues the callback behind the events already sent, so the latch opens only
		// after they are handled; await has no timeout, so a stalled display hangs the test.
		mDisplay.getDisplay().callSerially(done::countDown);
		done.await();
	}
	
	private Object read(String field) throws Exception {
		Field f = NekoCanvas.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(mDisplay.getCurrent());
	}
	
	private void softKey(String label) {
		// Fires every command whose label matches; an unknown label does nothing and fails
		// nowhere.
		for (Object ui : mDisplay.getCurrentUI().getCommandsUI()) {
			Command command = ((CommandUI) ui).getCommand();
			if (command.getLabel().equals(label)) {
				mDisplay.commandAction(command, mDisplay.getCurrent());
			}
		}
	}
	
	private void assertMouse(int x, int y) throws Exception {
		settle();
		Neko neko = (Neko) read("mNeko");
		// Comparing "x,y" strings makes a failure show both coordinates at once.
		assertEquals(x + "," + y, neko.getMouseX() + "," + neko.getMouseY());
	}
	
	private static boolean ticking() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				// Matches the bare class name "NekoCanvas", so any thread still inside its run
				// method counts as ticking.
				if (frame.getClassName().equals("NekoCanvas") && frame.getMethodName().equals("run")) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Test
	public void startShowsTheCatChasingTheMouse() throws Exception {
		Neko neko = (Neko) read("mNeko");
		// Manhattan distance from cat to mouse; after 600 ms of ticks it must be smaller.
		int far = Math.abs(neko.getMouseX() - neko.getX()) + Math.abs(neko.getMouseY() - neko.getY());
		Thread.sleep(600);
		assertTrue(Math.abs(neko.getMouseX() - neko.getX()) + Math.abs(neko.getMouseY() - neko.getY()) < far);
		
		Image[] images = (Image[]) read("mImages");
		assertEquals(36, images.length);
		assertEquals("32x32", images[34].getWidth() + "x" + images[34].getHeight());
		assertEquals("16x16", images[35].getWidth() + "x" + images[35].getHeight());
		
		// A white screen, with the grey placeholder cat where the cat is.
		Image screen = Image.createImage(mCanvas.getWidth(), mCanvas.getHeight());
		mDisplay.paint(screen.getGraphics());
		int[] pixels = new int[2];
		screen.getRGB(pixels, 0, 1, neko.getX(), neko.getY(), 1, 1);
		screen.getRGB(pixels, 1, 1, mCanvas.getWidth() - 1, mCanvas.getHeight() - 1, 1, 1);
		// ARGB values of the pixel at the cat's centre and of the bottom-right corner pixel.
		assertArrayEquals(new int[] { 0xFF808080, 0xFFFFFFFF }, pixels);
		
		// A paint or a touch while the sprites load finds the Neko made.
		Field sprites = NekoCanvas.class.getDeclaredField("mImages");
		sprites.setAccessible(true);
		for (int i = 0; i < 20; i++) {
			NekoCanvas loading = new NekoCanvas();
			// Busy-waits until the new canvas has assigned mImages, then paints and touches it at
			// once; twenty rounds give the loading race more chances to show, and each canvas is
			// stopped afterwards.
			while (sprites.get(loading) == null) {
			}
			loading.paint(screen.getGraphics());
			loading.pointerPressed(0, 0);
			loading.stop();
		}
	}
	
	@Test
	public void arrowKeysMoveTheMouse() throws Exception {
		Neko neko = (Neko) read("mNeko");
		int x = neko.getMouseX();
		int y = neko.getMouseY();
		mDisplay.keyPressed(mCanvas.getKeyCode(Canvas.UP));
		// A press or a repeat moves the mouse 12 pixels, and the star key below leaves it where it
		// is.
		assertMouse(x, y - 12);
		mDisplay.keyRepeated(mCanvas.getKeyCode(Canvas.UP));
		assertMouse(x, y - 24);
		mDisplay.keyPressed(mCanvas.getKeyCode(Canvas.RIGHT));
		assertMouse(x + 12, y - 24);
		mDisplay.keyPressed(mCanvas.getKeyCode(Canvas.DOWN));
		assertMouse(x + 12, y - 12);
		mDisplay.keyPressed(mCanvas.getKeyCode(Canvas.LEFT));
		assertMouse(x, y - 12);
		mDisplay.keyPressed(Canvas.KEY_STAR);
		assertMouse(x, y - 12);
	}
	
	@Test
	public void touchPutsTheMouseAtThePoint() throws Exception {
		mDisplay.pointerPressed(100, 60);
		assertMouse(100, 60);
		mDisplay.pointerDragged(120, 70);
		assertMouse(120, 70);
		mDisplay.pointerReleased(130, 150);
		assertMouse(130, 150);
	}
	
	@Test
	public void aboutShowsTheCreditsUntilOk() throws Exception {
		softKey("About");
		settle();
		Alert alert = (Alert) mDisplay.getCurrent();
		assertTrue(alert.getString().startsWith("Neko (the cat) originally by"));
		assertEquals(Alert.FOREVER, alert.getTimeout());
		softKey("OK");
		settle();
		assertSame(mCanvas, mDisplay.getCurrent());
	}
	
	@Test
	public void exitStopsTheTicksAndEndsTheMIDlet() throws Exception {
		softKey("Exit");
		// The pause gives the tick thread time to end before the stacks are scanned.
		Thread.sleep(300);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof NekoMIDlet);
		assertFalse(ticking());
	}
	
	@Test
	public void endingTheMIDletStopsTheTicks() throws Exception {
		// Ends the MIDlet directly through the emulator, without the Exit soft key.
		MIDletBridge.getMIDletAccess().destroyApp(true);
		Thread.sleep(300);
		assertFalse(ticking());
	}
}
