import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NekoCanvas extends Canvas implements Runnable {
    private Image[] mImages;
	
	private int mCatSize = 32;	// 32x32 pixel cells for each cat
	private int mMouseSize = 16; // 16x16 pixel cell for the mouse
	private int mInterval = 125; // Delay between ticks in milliseconds, controls the speed of the cat
	private boolean mTrucking = true;
	
	private Neko mNeko;
	private int mPx;
	private int mPy;
	private int mPw;
	private int mPh;
	
	public NekoCanvas() {
		// The thread creates the Neko, then loads the sprites before its first tick, so mImages
		// stays null until run() gets that far.
		new Thread(this).start();
	}
	
  /**
    * Repaint the screen.  Querys the Neko object to decide
    * which image to use, and where to draw the image.
	*/
	public void paint(Graphics g) {
		Image mouse = getMouseImage();
		Image image = getImage();
		
        paintBackground(g);
		
		if (mouse != null) {		
			// With HCENTER | VCENTER the Neko coordinates are sprite centres, not top-left
			// corners.
			g.drawImage(mouse, mNeko.getMouseX(), mNeko.getMouseY(), (Graphics.HCENTER | Graphics.VCENTER));
		}
		if (image != null) {		
			g.drawImage(image, mNeko.getX(), mNeko.getY(), (Graphics.HCENTER | Graphics.VCENTER));
		}
		
	 }
	
	private void paintBackground(Graphics g) {
		// Filling the whole canvas each frame erases the sprites drawn at their previous
		// positions.
		g.setColor(0x00FFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
	}
	
	public void run() {
		// The canvas size read here fixes the bounds given to the Neko for the rest of the run.
		int width = getWidth();
		int height = getHeight();
		
		mNeko = new Neko(width, height, mCatSize, mMouseSize);
		loadImages();
		
		while (mTrucking) {
			if (mNeko != null) {
				mNeko.tick();
				this.repaint();
			}
			
			try {
				// 125 ms per tick is 8 moves per second.
				Thread.sleep(mInterval);
			} catch(InterruptedException e) {
			}
		}
	}
	
	public void stop() {
		mTrucking = false;
	}

    protected void keyPressed(int keyCode) {
        // Game actions map both arrow keys and their keypad equivalents; each press moves the
        // mouse 12 pixels.
        int gameAction = getGameAction(keyCode);
		int mouseX = mNeko.getMouseX();
		int mouseY = mNeko.getMouseY();
		boolean discard = false;
		switch (gameAction) {
			case Canvas.UP:
				mouseY -= 12;
				break;
			case Canvas.RIGHT:
				mouseX += 12;
				break;
			case Canvas.DOWN:
				mouseY += 12;
				break;
			case Canvas.LEFT:
				mouseX -= 12;
				break;
			default:
				// Discard input since it's not something we're using.
				discard = true;
		}
		
		if (!discard) {
			mNeko.setMouse(mouseX, mouseY);
		}
	}
	
	protected void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}
	
	protected void pointerPressed(int x, int y) {
		mNeko.setMouse(x, y);
	}

    protected void pointerDragged(int x, int y) {
		pointerPressed(x, y);
	}
	
	protected void pointerReleased(int x, int y) {
		pointerPressed(x, y);
	}
	
	private Image getImage() {
		if (mImages == null) {
			return null;
		} else {
			// The Neko index must stay within 0 to 34, since slot 35 holds the mouse.
			return mImages[mNeko.getImageIndex()];
		}
	}
	
	private Image getMouseImage() {
		if (mImages == null) {
			return null;
		} else {
			// The mouse image is stored after the 35 cat images.
			return mImages[35];
		}
	}
	
	private byte[] getFileBytes(String file) throws IOException 
   {
   	InputStream is = this.getClass().getResourceAsStream(file);
       ByteArrayOutputStream baos = new ByteArrayOutputStream();
       int b;
       while ((b = is.read()) != -1) {
           baos.write(b);
       }
       is.close();
       return baos.toByteArray();
   }
	
	  /**
    * Load the sprite sheet and cut it into the cat images (four
    * cells per row) followed by the mouse image.
	*/
	public void loadImages() {
        byte[] imageData = null;
     	try 
        {
        	imageData = getFileBytes("/xneko.png");
        } catch (Exception oops) {}
        
		Image sheet = Image.createImage(imageData, 0, imageData.length);		
	
		
		// 35 cat cells plus one mouse cell.
		mImages = new Image[36];
		
		for (int i = 0; i < 35; i++) {
			// Cell i sits at column i % 4, row i / 4; for example, i = 9 gives column 1, row 2.
			int x = i % 4;
			int y = (i - x) / 4;
			
			// Get a copy of the sheet, img.		
			Image img = Image.createImage(mCatSize, mCatSize);
			Graphics g = img.getGraphics();
			// The negative offset puts the cell's top-left at (0, 0), and the 32x32 target clips
			// the rest of the sheet.
			g.drawImage(sheet, -x * mCatSize, -y * mCatSize, Graphics.LEFT | Graphics.TOP);
			
			mImages[i] = img;
		}
		
		// Get a copy of the sheet, mouseImage.
		Image mouseImage = Image.createImage(mMouseSize, mMouseSize);
		Graphics g = mouseImage.getGraphics();
		// Column 3, row 8 (pixel 96, 256) is the slot after cat cell 34, and only its top-left
		// 16x16 is kept.
		g.drawImage(sheet, -3 * mCatSize, -8 * mCatSize, Graphics.LEFT | Graphics.TOP);
		
		mImages[35] = mouseImage;
	}
}
