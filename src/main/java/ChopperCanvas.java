/*
 * Runs the game's shell on a 128x128 full-screen canvas. A thread started by the constructor
 * repaints about every 50 ms, and paint turns raw key events into per-frame pressed and released
 * bit masks. drawScreen draws whichever screen the static screen byte selects and switches screens
 * on those masks; cursor serves as menu index, scroll offset or frame counter depending on the
 * screen. Mission and survivor screens go through drawMission, which shows a briefing, loads a
 * Level in steps, then runs it each frame and reads its static end flags. High scores and the
 * unlocked-mission count share one six-byte record that is loaded at start and written back when
 * the loop ends.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class ChopperCanvas extends FullCanvas implements Runnable {

	static int keysPressed; // keys newly pressed this frame, derived from keyState and prevKeys
	/**
	 * Bit mask of keys currently held, built from keyToMask; the key callbacks write it and paint
	 * reads it.
	 */
	private static int keyState;
	/**
	 * keyState as paint last saw it, so the next paint can tell new presses and releases apart.
	 */
	private static int prevKeys;
	/**
	 * Keys released before any paint saw them pressed; paint uses this to clear keyState one frame
	 * later.
	 */
	private static int pendingReleases;
	private static int keysReleased;
	/**
	 * While positive, key presses and repeats are ignored; the run loop lowers it by one per
	 * iteration.
	 */
	private static int inputDelay = 0;
	
	private static boolean paused = false;
	
	/**
	 * frameTime is the measured time between loop iterations in ms, passed to the level and summed
	 * for idle detection.
	 */
	private static long lastFrameTime, frameTime;
	
	static Sound sound = null;
	
	private static byte screen = -1; // 0=intro 1=menu 2=help 3=credits 4=survivor briefing 5=mission briefing/game 6=game over 7=mission complete 8=time out 9=highscore
	private static int cursor = 0; // menu index, also used as frame counter
	private static byte flag = 0;
	
	static Font bigFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static int bigFontHeight = bigFont.getHeight();
	static int smallFontHeight = smallFont.getHeight();
	
	private static Image titleImage;
	
	private int mission = 0; // current mission number
	
	private static final String[] menuItems = { "PLAY GAME", "SURVIVOR", "CREDITS", "HOW TO PLAY", "HIGHSCORE", "EXIT" };
	
	private static final String[] helpLines = {
		"You pilot Chopper 017,", "a stolen Russian ",
		"helicopter, in a series", "of rescue missions.",
		"", "You can transport 5",
		"passengers and take",
		"a few hits.", "A crash is always fatal.",
		"Landing at the base and",
		"dropping off rescued",
		"hostages repairs some",
		"damage.",
		"", "Head-Up Display (HUD):",
		"shows # of hostages to",
		"be rescued (number on",
		"right) and how many are",
		"in the chopper (number",
		"on left). Keep an eye on",
		"the time! Chopper color",
		"indicates its health",
		"status. A warning will",
		"appear if your damage",
		"level is critical.",
		"",
		"Survivor mode:", "rescue as many hostages",
		"as possible. The number",
		"on the right of the HUD",
		"indicates how many you",
		"have saved. In survivor",
		"mode you can compete",
		"for the highscore!",
		"",
		"[*] [#] - rotate      ", "[0]     - sound ON/OFF", ""
	};
	
	private static final String[] creditLines = {
		"* Published by *", "Acme Publishing", "www.publisher.example", "Original game developed",
		"by Studio Example for", "Acme Publishing.", "Java version by Porting House",
		"for Acme Publishing",
		"", "\u00a9 2004 Acme Publishing", "All Rights reserved", "" };

	private static final String[] briefingLines = {
		"Just bring back the", "hostages, you might",
		"need to destroy the", "bunkers to free them.",
		"Beware of the balloons", "Balloons can cause",
		"serious damage when", "hitting them.",
		"Watch out for the tanks", "If we are lucky tanks",
		"open bunkers for us ", "", "Air attack!",
		"maybe just avoid", "the jets instead",
		"of shooting them...", "We are running", "out of time!",
		"Just get the hostages,", "hurry!", "Their air power",
		"is getting stronger", "Keep low to avoid",
		" heavy air attacks.", "Your co-pilot Andy",
		"is in that bunker", "We need Andy", "in our next missions!",
		"Welcome back Andy", "Kamikaze attack",
		"That jeep is loaded", "with tnt!!", "Team alpha should be",
		"here. We need to get", "the entire team back",
		"", "We are almost ready,", "things are going well",
		"Hey, after this", "we can get a beer!", "How long will you",
		"survive? Only the", "best 5 will reach the",
		"hiscore lists" };
	
	Level missionGame;
	
	public static byte[] highScores = { 0, 0, 0, 0, 0, 0 }; // last item is the number of unlocked levels
	static byte unlockedLevels = 0;
	
	/*
		Flow of screens:
		
		intro > menu > credits > menu
		intro > menu > help > menu
		intro > menu > highscore > menu
		intro > menu > exit
		intro > menu > briefing > play > gameover > menu
		intro > menu > briefing > play > mission_complete > briefing
	 */
	
	// polygon coordinates for title overlay
	private static final int[] polyX = { 0, 128, 128, 0 };
	private static final int[] polyY = { 0, 0, 128, 128 };
	
	/**
	 * Makes this canvas current and starts the thread that executes run, so drawing and input
	 * handling begin at once.
	 */
	ChopperCanvas() {
		mission = 0;
		flag = 0;
		Display.getDisplay(PNMidlet.instance).setCurrent(this);
		new Thread(this).start();
	}
	
	/**
	 * Clears the pause flag, reclaims the display if it was paused, and asks for a repaint.
	 */
	public final void refresh() {
		if (paused) {
			paused = false;
			Display.getDisplay(PNMidlet.instance).setCurrent(this);
		}
		repaint();
	}
	
	/**
	 * While paused, run skips repainting and paint returns before drawing.
	 */
	public final void pause() {
		paused = true;
	}
	
	/**
	 * Releases the shared SoundPlayer sound and clears the reference, so later code sees null.
	 */
	public final void releaseSound() {
		if (SoundPlayer.sound != null) {
			SoundPlayer.sound.release();
			SoundPlayer.sound = null;
		}
		System.gc();
	}
	
	/**
	 * Game loop: stops once the exit menu entry sets screen to -1, then saves records and destroys
	 * the midlet.
	 */
	public final void run() {
		
		loadRecords();
		
		screen = 0;
		
		lastFrameTime = System.currentTimeMillis();
		
		// update and draw loop
		
		while (screen != -1) {
			Thread.yield();
			
			if (inputDelay > 0) {
				inputDelay--;
			}
			
			// Both values are read after the yield, so frameTime covers the previous frame's paint
			// plus its wait.
			frameTime = System.currentTimeMillis() - lastFrameTime;
			lastFrameTime = System.currentTimeMillis();
			
			if (!paused) {
				repaint();
				// serviceRepaints blocks until paint has run, so each iteration draws exactly one
				// frame before waiting.
				serviceRepaints();
			}
			
			// lastFrameTime was taken before painting, so the 50 ms includes paint time; a slower
			// paint gives no wait at all.
			waitUntil(50); // roughly 20 fps
		}
		
		saveRecords();
		
		PNMidlet.instance.destroyApp(true);
	}
	
	/**
	 * Key edges are computed even when paused, so prevKeys stays in step and a resume does not
	 * report stale presses.
	 */
	protected final void paint(Graphics g) {
		keysPressed = ~prevKeys & keyState; // changes from not pressed to pressed
		keysReleased = prevKeys & ~keyState; // changes from pressed to not pressed
		
		prevKeys = keyState;
		
		if (paused) {
			return;
		}
		drawScreen(g);
		
		// Example: a key pressed and released between two paints sets keyState and
		// pendingReleases. This paint reports it as pressed, then keyState is cleared, so the next
		// paint reports it as released.
		if (pendingReleases != 0) {
			keyState = 0; // keys released before they were seen are cleared after one frame
		}
		pendingReleases = 0;
	}
	
	/**
	 * Busy-waits, yielding to other threads, until the given ms have passed since lastFrameTime.
	 */
	private final void waitUntil(long timeInMs) {
		while (System.currentTimeMillis() - lastFrameTime < timeInMs) {
			Thread.yield();
		}
	}
	
	protected final void keyPressed(int keyCode) {
		if (inputDelay > 0) {
			return;
		}
		// The assignment replaces any earlier held key, so only the latest key stays in keyState;
		// an unmapped key gives 0 and clears it.
		keyState = keyToMask(keyCode);
	}
	
	protected final void keyRepeated(int keyCode) {
		if (inputDelay > 0) {
			return;
		}
		keyState = keyToMask(keyCode);
	}
	
	protected final void keyReleased(int keyCode) {
		// If paint already saw this key, its bit is dropped now; otherwise the release is deferred
		// so the press still counts for one frame.
		if ((prevKeys & keyToMask(keyCode)) != 0) {
			keyState &= ~keyToMask(keyCode);
		} else {
			pendingReleases |= keyToMask(keyCode);
		}
	}

	/**
	 * Maps key codes to bits: directions 1 to 8, soft keys 16 and 32, code -10 to 64, fire 128,
	 * digits 1 to 9 from 256 up to 65536, 0 to 131072, star 262144 and pound 524288. Any other
	 * code gives 0.
	 */
	private int keyToMask(int keyCode) {
		switch (keyCode) {
			case -1:
				 return 1; // up
			case -2:
				 return 2; // down
			case -3:
				 return 4; // left
			case -4:
				 return 8; // right
			case -5:
				 return 128; // fire
			case -6:
				 return 16; // left soft key
			case -7:
				 return 32; // right soft key
			case -10:
				 return 64;
			case KEY_POUND:
				 return 524288; // #
			case KEY_STAR:
				 return 262144; // *
			case KEY_NUM0:
				 return 131072; // 0
			case KEY_NUM1:
				 return 256; // 1
			case KEY_NUM2:
				 return 512; // 2
			case KEY_NUM3:
				 return 1024; // 3
			case KEY_NUM4:
				 return 2048; // 4
			case KEY_NUM5:
				 return 4096; // 5
			case KEY_NUM6:
				 return 8192; // 6
			case KEY_NUM7:
				 return 16384; // 7
			case KEY_NUM8:
				 return 32768; // 8
			case KEY_NUM9:
				 return 65536; // 9
		}
		return 0;
	}
	
	private static final void loadRecords() {
		try {
			// Opens or creates the store. Record 1 holds five score bytes followed by the
			// unlocked-level count.
			RecordStore rs = RecordStore.openRecordStore("chopper", true);
			if (rs.getNumRecords() > 0) {
				rs.getRecord(1, highScores, 0);
				unlockedLevels = highScores[highScores.length - 1];
			} else {
				// On first run the zeroed array becomes record 1, so saveRecords later has a
				// record to overwrite.
				rs.addRecord(highScores, 0, highScores.length);
				unlockedLevels = 0;
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		System.gc();
	}
	
	private static final void saveRecords() {
		try {
			// Opened without create, and written only when a record exists; the unlock count is
			// copied into the last byte first.
			RecordStore rs = RecordStore.openRecordStore("chopper", false);
			if (rs.getNumRecords() > 0) {
				highScores[highScores.length - 1] = unlockedLevels;
				rs.setRecord(1, highScores, 0, highScores.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		System.gc();
	}

	/**
	 * Loads a resource from the jar root; on failure prints the name and returns null.
	 */
	public static final Image loadImage(String fileName) {
		try {
			System.gc();
			return Image.createImage("/" + fileName);
		} catch (Exception e) {
			System.out.println(fileName);
			return null;
		}
	}
	
	/**
	 * Sum of frameTime over frames with no new key press; a press does not reset it.
	 */
	private int idleTime = 0;
	
	private final void drawScreen(Graphics g) {
	    
	    if (keysPressed == 0) {
	    	idleTime += frameTime;
	    	// Each time the sum passes 3000 ms it restarts at 0 and flashLights is called.
	    	if (idleTime > 3000) {
	    		idleTime = 0;
	    		SoundPlayer.instance.flashLights();
	    	}
	    }

		// Checked before the screen switch, so key 0 toggles sound on every screen.
		if ((keysPressed & 0x20000) != 0) { // key 0 toggles sound
			SoundPlayer.enabled = !SoundPlayer.enabled;
		}
		
		switch (screen) {
			case 0: // small intro screen
	            // The background is filled only for the first 20 frames; after that the title is
	            // drawn over the previous frame.
	            if (cursor < 20) {
					g.setColor(0x452904);
					g.fillRect(0, 0, 128, 128);
	            }
				if (cursor == 0) {
					titleImage = loadImage("title.png");
					SoundPlayer.instance.playTone0();
				}
	            
				g.drawImage(titleImage, 64, 64, Graphics.VCENTER|Graphics.HCENTER);

				// The intro lasts 81 frames, about four seconds at 50 ms, then the menu opens with
				// cursor back at 0.
				if (++cursor > 80) {
					cursor = 0;
					screen = 1;
				}
	            break;
			case 1: // menu
				// draw title screen behind menu
				g.drawImage(titleImage, 64, 64, Graphics.VCENTER|Graphics.HCENTER);
				
				// draw color effect
				// ARGB fill: alpha 0x9F gives a translucent black layer over the title image.
				DirectUtils.getDirectGraphics(g).fillPolygon(polyX, 0, polyY, 0, 4, 0x9F000000);
				
				// Items are spaced one bold line plus 2 pixels apart from y 20; the highlighted
				// item is yellow.
				g.setFont(bigFont);
				for (byte i = 0; i < menuItems.length; i++) {
					if (i != cursor) {
						g.setColor(0xFFFFFF);
					} else {
						g.setColor(0xFFFF00);
					}
					g.drawString(menuItems[i], 64, 20 + i * (bigFontHeight + 2), Graphics.TOP | Graphics.HCENTER);
				}
				// Up and down wrap: up from PLAY GAME (0) goes to EXIT (5), down from EXIT goes to
				// 0.
				if ((keysPressed & 1) != 0) {
					if (--cursor < 0) cursor = menuItems.length - 1;
					SoundPlayer.instance.playTone2();
				}
				if ((keysPressed & 2) != 0) {
					if (++cursor >= menuItems.length) cursor = 0;
					SoundPlayer.instance.playTone2();
				}
				
				// left soft key, fire or key 5 selects
				if ((keysPressed & (0x10 | 0x80 | 0x1000)) != 0) {
					// Each choice resets cursor to 0, because the next screen reuses it as a
					// counter or offset.
					switch (cursor) {
						case 0: // start game
							System.gc();
							cursor = 0;
							screen = 5;
							break;
						case 1: // survivor
							System.gc();
							// Mission 10 marks survivor mode for drawMission and selects the last
							// four briefing lines.
							mission = 10;
							cursor = 0;
							screen = 4;
							break;
						case 2: // credits
							cursor = 0;
							screen = 3;
							break;
						case 3: // help
							cursor = 0;
							screen = 2;
							break;
						case 4: // highscore
							cursor = 0;
							screen = 9;
							break;
						case 5: // exit
							cursor = 0;
							screen = -1;
							break;
					}
				}
				break;
			case 2: // help
				g.drawImage(titleImage, 64, 64, Graphics.VCENTER|Graphics.HCENTER);
				
				// draw color effect
				DirectUtils.getDirectGraphics(g).fillPolygon(polyX, 0, polyY, 0, 4, 0x9F000000);
				
				g.setFont(smallFont);
				g.setColor(0xFFFFFF);
				
				// Clamped before drawing, so the offset from the previous frame's scroll stays in
				// range. There are 38 help lines, so the offset ranges from 0 to 36; for example,
				// down from 35 gives 42, which is drawn as 36.
				if (cursor < 0) {
					cursor = 0;
				} else if (cursor >= helpLines.length - 2) {
					cursor = helpLines.length - 2;
				}
				
				// draw the remaining lines, clipped to the text area
            	g.setClip(0, 5, 128, 112);
				int j = 0;
				for (int i = cursor; i < helpLines.length; i++) {
					g.drawString(helpLines[i], 64, 5 + j++ * (smallFontHeight + 1), Graphics.TOP | Graphics.HCENTER);
				}
            	g.setClip(0, 0, 128, 128); // reset clipping region

				g.setColor(0xFFFF00);
				g.drawString("back", 128, 128, Graphics.BOTTOM | Graphics.RIGHT);
				
				// Up and down scroll by seven lines per press.
				if ((keysPressed & 1) != 0) {
					cursor -= 7;
				}
				if ((keysPressed & 2) != 0) {
					cursor += 7;
				}
				if ((keysPressed & 0x20) != 0) {
					cursor = 0;
					screen = 1;
				}
				break;
			case 3: // credits
				g.drawImage(titleImage, 64, 64, Graphics.VCENTER|Graphics.HCENTER);
				
				// draw color effect
				DirectUtils.getDirectGraphics(g).fillPolygon(polyX, 0, polyY, 0, 4, 0x9F000000);
				
				g.setFont(smallFont);
				g.setColor(0xFFFFFF);
				
            	// Lines are drawn from y 5 without scrolling; anything below the clip is cut off.
            	g.setClip(0, 5, 128, 113);
				for (int i = 0; i < creditLines.length; i++) {
					g.drawString(creditLines[i], 64, 5 + i * (smallFontHeight + 1),
							Graphics.TOP | Graphics.HCENTER);
				}
            	g.setClip(0, 0, 128, 128); // reset clipping region
				g.setColor(0xFFFF00);
				g.drawString("back", 128, 128, Graphics.BOTTOM | Graphics.RIGHT);
				
				if ((keysPressed & 0x20) != 0) {
					cursor = 0;
					screen = 1;
				}
				break;
			case 4: // survivor briefing
				// Survivor mode and story missions both run through drawMission; only the value of
				// mission differs.
				drawMission(g);
				break;
			case 5: // play game
				drawMission(g);
				break;
			case 6: // game over
				if ((keysPressed & 0x20) != 0) {
					cursor = 0;
					screen = 1;
					break; // before cursor++ below, so the menu opens at its first item
				}
				g.setColor(0x452904);
				g.fillRect(0, 0, 128, 128);
				g.setFont(bigFont);
				
				g.setColor(0xFFFF00);
				g.drawString("GAME OVER", 64, 64, Graphics.TOP|Graphics.HCENTER);
				
				g.setColor(0xFFFF00);
				g.setFont(smallFont);
				g.drawString("menu", 128, 128, Graphics.BOTTOM | Graphics.RIGHT);
				// Counts frames on this screen; leaving through right soft key resets it.
				cursor++;
				break;
			case 7: // mission complete
				// Left soft key (next) sets screen 5 but does not break. The cursor++ below makes
				// cursor 1, so drawMission shows the briefing straight away.
				if ((keysPressed & 0x10) != 0) {
					cursor = 0;
					screen = 5;
				} else 
				if ((keysPressed & 0x20) != 0) {
					cursor = 0;
					screen = 1;
					break; // before cursor++ below, so the menu opens at its first item
				}
				g.setColor(0x452904);
				g.fillRect(0, 0, 128, 128);
				g.setFont(bigFont);
				
				g.setColor(0xFFFF00);
				g.drawString("MISSION", 64, 54, Graphics.TOP|Graphics.HCENTER);
				g.drawString("COMPLETED", 64, 74, Graphics.TOP|Graphics.HCENTER);
				
				g.setColor(0xFFFF00);
				g.setFont(smallFont);
				g.drawString("next", 1, 128, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString("menu", 128, 128, Graphics.BOTTOM | Graphics.RIGHT);
				cursor++;
				break;
			case 8: // time out
				if ((keysPressed & 0x20) != 0) {
					cursor = 0;
					screen = 1;
					break; // before cursor++ below, so the menu opens at its first item
				}
				g.setColor(0x452904);
				g.fillRect(0, 0, 128, 128);
				g.setFont(bigFont);
				
				g.setColor(0xFFFF00);
				g.drawString("TIME OUT", 64, 64, Graphics.TOP|Graphics.HCENTER);
				
				g.setColor(0xFFFF00);
				g.setFont(smallFont);
				g.drawString("back", 128, 128, Graphics.BOTTOM | Graphics.RIGHT);
				cursor++;
				break;
			case 9: // highscore
				g.drawImage(titleImage, 64, 64, Graphics.VCENTER|Graphics.HCENTER);
				
				// draw color effect
				DirectUtils.getDirectGraphics(g).fillPolygon(polyX, 0, polyY, 0, 4, 0x9F000000);
				
				g.setFont(bigFont);
				g.setColor(0xFFFF00);
				g.drawString("HIGHSCORE", 64, 20, Graphics.TOP | Graphics.HCENTER);

				g.setFont(smallFont);
				// The last array byte is the unlock count, so only the first five entries are
				// listed; each stored score is shown times ten.
				for (int i = 0; i < highScores.length - 1; i++) {
					int yPos = 42 + i * (smallFontHeight + 2);
					g.drawString(String.valueOf(i + 1), 20, yPos, Graphics.TOP | Graphics.LEFT);
					g.drawString(String.valueOf(highScores[i] * 10), 108, yPos, Graphics.TOP | Graphics.RIGHT);
				}				
				
				g.setFont(smallFont);
				g.setColor(0xFFFF00);
				g.drawString("back", 128, 128, Graphics.BOTTOM | Graphics.RIGHT);

				if ((keysPressed & 0x20) != 0) {
					cursor = 0;
					screen = 1;
				}
				
				break;
		}
	}
	
	/**
	 * Runs in phases chosen by cursor. At 0 it only advances cursor. From 1 to 49 it shows the
	 * briefing and waits for left soft key, which sets 50. From 50 to 59 it loads assets, and from
	 * 60 on it runs the level.
	 */
	private final void drawMission(Graphics g) {
		if (cursor == 0) {
			cursor++;
		} else
		if (cursor < 50) {
			g.setColor(0x452904);
			g.fillRect(0, 0, 128, 128);
			g.setFont(bigFont);
			
			g.setColor(0xFFFF00);

			if (mission != 10) { 
				g.drawString("MISSION " + String.valueOf(mission + 1), 64, 10,
						Graphics.TOP|Graphics.HCENTER);
			} else { // survivor
				g.drawString("SURVIVOR MODE", 64, 10,
						Graphics.TOP|Graphics.HCENTER);
			}

			g.setFont(smallFont);

			if (mission != 10) { // show navigation arrows
				if (mission > 0) {
					g.drawString("<<", 10, 11, Graphics.TOP|Graphics.HCENTER);
				}
				// The right arrow and stepping right are allowed only up to the highest unlocked
				// mission.
				if (mission < unlockedLevels) {
					g.drawString(">>", 118, 11, Graphics.TOP|Graphics.HCENTER);
				}
			}
			
			g.setColor(0xFFFFFF);
			for (int i = 0; i < 4; i++) {
				g.drawString(briefingLines[mission * 4 + i], 64, 40 + i * 18,
						Graphics.TOP|Graphics.HCENTER);
			}
			
			g.setColor(0xFFFF00);
			g.drawString("continue", 0, 128, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("back", 128, 128, Graphics.BOTTOM | Graphics.RIGHT);
			
			if ((keysPressed & 0x10) != 0) {
				cursor = 50;
			} else if (mission != 10) {
				if ((keysPressed & (0x4 | 0x800)) != 0) { // left or key 4
					if (mission > 0) {
						mission--;
					}
				} else if ((keysPressed & (0x8 | 0x2000)) != 0) { // right or key 6
					if (mission < unlockedLevels) {
						mission++;
					}
				}
			}
		} else if (cursor < 60) { // draw loading screen && load
			g.setColor(0x452904);
			g.fillRect(0, 0, 128, 128);
			g.setFont(smallFont);
			
			g.setColor(0xFFFFFF);
			g.drawString("loading", 64, 64, Graphics.BOTTOM|Graphics.HCENTER);

			// The Level is created once and reused for later missions and survivor runs.
			if (missionGame == null) {
				missionGame = new Level();
			}

			// Called once per frame, so loading spreads over frames while the bar is shown.
			int loaded = missionGame.loadNextAssets();

			int w = smallFont.stringWidth("loading") / 2;
			// The bar grows w/5 pixels per loaded step. With w half the word width, 5 steps fill
			// half the word and 10 fill its whole width.
			g.drawLine(64 - w, 67, 64 - w + loaded * w / 5, 67);
			
			if (loaded >= 10) { // start mission when all assets have loaded
				System.gc();
				missionGame.start(mission);
				cursor = 60;
			}

		} else { // play mission
			missionGame.updateAndDraw(g, keysPressed, frameTime);

			// cursor counts on from 60 only after the flag is set, so the end screen follows 41
			// frames, about two seconds, later.
			if (Level.gameOver && ++cursor > 100) {
				cursor = 0;
				screen = 6;
				
				if (mission == 10) { // survivor ended, add new highScore if score high enough
					byte score = missionGame.getScore();
					// Entries are kept in descending order. The new score goes before the first
					// entry that is not higher, so it wins ties. Example: {9,7,5,3,1} with 6 gives
					// {9,7,6,5,3}. The shift also writes into the unlock byte, which saveRecords
					// restores.
					for (int i = 0; i < highScores.length - 1; i++) {
						if (highScores[i] <= score) {
							for (int j = highScores.length - 1; j > i; j--) {
								highScores[j] = highScores[j - 1];
							}
							highScores[i] = score;
							break;
						}
					}
					
				}
				mission = 0;
			} else
			if (Level.missionComplete && ++cursor > 100) {
				cursor = 0;
				screen = 7;
				
				// Survivor runs (mission 10) change neither mission nor the unlock count.
				if (mission < 10) { // complete current mission
					mission++;
					// unlocks the mission that follows, up to the last story mission (9)
					if (mission > unlockedLevels && mission < 10) {
						unlockedLevels = (byte) mission;
					}
				}
				
			} else 
			if (Level.timedOut) {
				cursor = 0;
				screen = 8;
				mission = 0;
			}
		}
		
		// Right soft key leaves to the menu from any phase, including mid-mission, and resets
		// mission to 0.
		if ((keysPressed & 0x20) != 0) {
			cursor = 0;
			screen = 1;
			mission = 0;
			SoundPlayer.instance.playTone2();
		}
	}
	
}
