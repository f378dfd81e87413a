/**
 * The cat.  It runs toward the mouse one step a tick, scratches the wall
 * when the mouse lies past it, and rests, washes and sleeps once caught.
 * Coordinates are sprite centres.
 */
public class Neko {
	// Sheet cells, one a frame; each state is named by its first cell.
	private static final int SIT = 0;
	private static final int AWAKE = 1;
	private static final int WASH = 2;
	private static final int SCRATCH = 3; // 2 frames
	private static final int YAWN = 5;
	private static final int SLEEP = 6; // 2 frames
	private static final int RUN = 8; // 2 frames for each of 8 directions, clockwise from up
	private static final int WALL = 24; // 2 frames for each wall: top, right, bottom, left
	
	private static final int[] REST = { SIT, WASH, SCRATCH, YAWN, SLEEP };
	// Direction of a run by the signs of its (x, y) step, (-1, -1) first.
	private static final int[] DIRECTIONS = { 7, 0, 1, 6, 0, 2, 5, 4, 3 };
	private static final int STEP = 16; // Pixels run each tick
	private static final int STARTLE = 3; // Ticks awake before running
	private static final int STAGE = 8; // Ticks of each rest stage and of a wall scratch
	
	private int mWidth;
	private int mHeight;
	private int mCatSize;
	private int mMouseSize;
	private int mX;
	private int mY;
	private int mMouseX;
	private int mMouseY;
	private int mState = SIT;
	private int mDirection; // Of the run, or the wall being scratched
	private int mCount; // Ticks in this state
	
	public Neko(int width, int height, int catSize, int mouseSize) {
		mWidth = width;
		mHeight = height;
		mCatSize = catSize;
		mMouseSize = mouseSize;
		// The cat sits at the centre, the mouse a quarter of the way in.
		mX = width / 2;
		mY = height / 2;
		setMouse(width / 4, height / 4);
	}
	
	public void tick() {
		int half = mCatSize / 2;
		// How far the cat is from the nearest point to the mouse that it may reach.
		int dx = clamp(mMouseX, half, mWidth - half) - mX;
		int dy = clamp(mMouseY, half, mHeight - half) - mY;
		mCount++;
		if (mState == AWAKE) {
			if (mCount >= STARTLE) {
				setState(RUN);
			}
		} else if (mState != RUN && (dx != 0 || dy != 0)) {
			setState(AWAKE);
		} else if (mState == WALL) {
			if (mCount >= STAGE) {
				setState(SIT);
			}
		} else if (mState != RUN) {
			mState = REST[Math.min(mCount / STAGE, REST.length - 1)];
		}
		
		if (mState == RUN) {
			if (dx == 0 && dy == 0) {
				// Stopped: on the mouse, or at the wall it lies beyond.
				mDirection = mMouseY < half ? 0 : mMouseX > mWidth - half ? 1
						: mMouseY > mHeight - half ? 2 : mMouseX < half ? 3 : -1;
				setState(mDirection < 0 ? SIT : WALL);
			} else {
				// Within 22.5 degrees of an axis the other sign counts as 0.
				int sx = 5 * Math.abs(dx) > 2 * Math.abs(dy) ? sign(dx) : 0;
				int sy = 5 * Math.abs(dy) > 2 * Math.abs(dx) ? sign(dy) : 0;
				mDirection = DIRECTIONS[(sy + 1) * 3 + sx + 1];
				int squared = dx * dx + dy * dy;
				if (squared > STEP * STEP) {
					double distance = Math.sqrt(squared);
					dx = (int) (dx * STEP / distance);
					dy = (int) (dy * STEP / distance);
				}
				mX += dx;
				mY += dy;
			}
		}
	}
	
	private void setState(int state) {
		mState = state;
		mCount = 0;
	}
	
	private static int sign(int v) {
		return v < 0 ? -1 : 1;
	}
	
	private static int clamp(int v, int min, int max) {
		return Math.max(min, Math.min(v, max));
	}
	
	public int getX() {
		return mX;
	}
	
	public int getY() {
		return mY;
	}
	
	public int getMouseX() {
		return mMouseX;
	}
	
	public int getMouseY() {
		return mMouseY;
	}
	
	/**
	 * Move the mouse, keeping it wholly on the canvas.
	 */
	public void setMouse(int x, int y) {
		int half = mMouseSize / 2;
		mMouseX = clamp(x, half, mWidth - half);
		mMouseY = clamp(y, half, mHeight - half);
	}
	
	public int getImageIndex() {
		int cell = mState;
		if (mState == RUN || mState == WALL) {
			cell += mDirection * 2;
		}
		if (mState == SCRATCH || mState == SLEEP || mState == RUN || mState == WALL) {
			cell += mCount & 1; // Two frames alternating
		}
		return cell;
	}
}
