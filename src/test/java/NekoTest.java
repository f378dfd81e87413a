import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The cat's rules, through Neko as NekoCanvas uses it.
 */
public class NekoTest {
	/** Ticks the cat, checking every frame lies on the sheet before the mouse's cell. */
	private static int tick(Neko neko, int ticks) {
		for (int i = 0; i < ticks; i++) {
			neko.tick();
			assertTrue(neko.getImageIndex() >= 0 && neko.getImageIndex() <= 34);
		}
		return neko.getImageIndex();
	}
	
	@Test
	public void catWakesRunsToTheMouseAndSits() {
		Neko neko = new Neko(176, 176, 32, 16);
		neko.setMouse(88, 40);
		assertEquals(1, tick(neko, 3)); // Awake
		assertEquals(8, tick(neko, 1)); // Running up, first frame
		assertEquals(72, neko.getY());
		assertEquals(9, tick(neko, 1));
		assertEquals(8, tick(neko, 1));
		assertEquals(40, neko.getY());
		assertEquals(0, tick(neko, 1)); // Caught: sitting
		assertEquals(88, neko.getX());
		
		// Clockwise from up: the run frames of the 8 directions.
		int[][] offsets = { { 0, -40 }, { 40, -40 }, { 40, 0 }, { 40, 40 }, { 0, 40 }, { -40, 40 },
				{ -40, 0 }, { -40, -40 } };
		for (int i = 0; i < 8; i++) {
			neko = new Neko(176, 176, 32, 16);
			neko.setMouse(88 + offsets[i][0], 88 + offsets[i][1]);
			assertEquals(8 + 2 * i, tick(neko, 4));
		}
	}
	
	@Test
	public void caughtCatWashesScratchesYawnsSleepsAndWakes() {
		Neko neko = new Neko(176, 176, 32, 16);
		neko.setMouse(88, 88);
		int last = tick(neko, 1);
		String frames = "" + last;
		for (int i = 0; i < 80; i++) {
			if (tick(neko, 1) != last) {
				last = neko.getImageIndex();
				frames += "," + last;
			}
		}
		assertTrue(frames, frames.startsWith("0,2,3,4,3,4,3,4,3,4,5,6,7,6"));
		neko.setMouse(20, 20);
		assertEquals(1, tick(neko, 1));
	}
	
	@Test
	public void mouseBeyondTheCatsReachGetsTheWallScratched() {
		int[][] mice = { { 88, -50 }, { 999, 88 }, { 88, 999 }, { -50, 88 } };
		for (int wall = 0; wall < 4; wall++) {
			Neko neko = new Neko(176, 176, 32, 16);
			neko.setMouse(mice[wall][0], mice[wall][1]);
			// The mouse stays wholly on the canvas, past the cat's reach.
			assertEquals(Math.max(8, Math.min(mice[wall][0], 168)), neko.getMouseX());
			assertEquals(Math.max(8, Math.min(mice[wall][1], 168)), neko.getMouseY());
			assertEquals(24 + 2 * wall, tick(neko, 9));
			assertEquals(8, Math.abs(neko.getX() - neko.getMouseX()) + Math.abs(neko.getY() - neko.getMouseY()));
			assertEquals(0, tick(neko, 8)); // Then it rests
		}
	}
}
