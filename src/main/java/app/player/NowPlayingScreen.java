/*
 * Shows and controls playback of one media item through a Player kept in this singleton canvas's
 * fields. paint draws a volume box, the title, elapsed and total time, a progress bar and a play
 * or pause mark, or a vertical action menu while menuOpen is set. It also rewrites mediaTime and
 * duration, which the tap and drag handlers later read for their seek hit tests. Key presses, held
 * keys, taps and drags all end up in keyPressed, which seeks, pauses, stops, mutes, changes volume
 * or page, or opens and closes the menu. loadLyrics prepares subtitles or lyrics and then starts a
 * MediaLoader for the file, and the static accessors at the end let classes in the same package
 * read and set the player, path, type, controls and flags.
 */
package app.player;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import app.SoftKeyCanvas;
import app.browser.AddMediaScreen;
import app.core.Theme;
import app.core.playback.PlaybackListener;
import app.lyrics.ErrorPage;
import app.lyrics.LyricsPage;
import midlet.SiteBrowserMIDlet;

public final class NowPlayingScreen extends SoftKeyCanvas {
   /**
    * Single shared screen, created on first getInstance call; startPlayback also passes it to
    * ErrorPage.show.
    */
   private static NowPlayingScreen instance;

	
	/**
	 * While true, paint draws the action menu instead of the controls, and UP/DOWN move menuIndex
	 * instead of changing the volume.
	 */
	private boolean menuOpen = false;	
	/**
	 * Index into menuLabels; it starts at 2, so FIRE on a freshly opened menu toggles play/pause.
	 * Entry 0 is drawn lowest on screen.
	 */
	private byte menuIndex = 2;
	private Player player;
	private PlaybackListener listener;
	private String mediaPath;
	/**
	 * -1 until setMediaType is called; 2 is the value isVideoMode reports as video, and it selects
	 * subtitle seeking and the switch to the lyrics page on start.
	 */
	private int mediaType = -1;
    private String mediaTitle;
    /**
     * Written by paint: first in microseconds from the player, then both cut to whole seconds once
     * the media time is known, so the pointer handlers compare seconds with seconds.
     */
    private long mediaTime, duration;
	/**
	 * Level 0..100 kept even with no player, so startPlayback can reapply it; keys change it in
	 * steps of 10.
	 */
	private byte volume = 100;
	/**
	 * Flipped by key 0 and reapplied by startPlayback to each player it starts.
	 */
	private boolean muted;
    private VideoControl videoControl;
    /**
     * loading blocks most input and replaces the view with a wait message; lyricsShown makes '*'
     * and startPlayback switch to the lyrics page.
     */
    private boolean fullscreen = false, loading = false, lyricsShown = false;
	/**
	 * Fetched once at construction; loadLyrics and updateLyricsPosition work on this reference.
	 */
	private LyricsPage lyrics = LyricsPage.getInstance();
	/**
	 * Order matches menuIndex; the last entry, Fullscreen, is drawn and reachable only while a
	 * video control is set.
	 */
	private final static String[] menuLabels = {"1-Backward", "3-Forward", "2-Play/Pause", "5-Stop", "4-Previous Page", "6-Next Page", "Fullscreen" };

	/**
	 * synchronized so two threads calling at once cannot each create a screen.
	 */
	public static synchronized NowPlayingScreen getInstance() {
        if (instance == null) {
			instance = new NowPlayingScreen();
		}
		return instance;
	}

	protected NowPlayingScreen() {
        super("Now Playing");                
	}

	protected final void paint(Graphics g) {
		super.paint(g);
        // While loading, only the wait message is drawn at the title's spot, with no controls,
        // menu or playback bar.
        if (loading) {
            g.setColor(Theme.colorMid);
            g.drawString("Loading please wait..", 4, screenHeight - (font.getHeight() * 3) - 15 - navigator.getBuffer().getHeight(), Graphics.LEFT | Graphics.TOP);
            return;
        }
		if (!menuOpen) {
			// draw volume bar			
			g.setColor(Theme.colorPale);
			// The pale part covers the box from 40*volume/100 px down to its 40 px bottom; at
			// volume 30 it starts 12 px down and is 28 px tall, and at 100 it has zero height.
			g.fillRect(6, font.getHeight() + 25 + (40 * volume / 100), 31, 40 - (40 * volume / 100));
            // draw progress bar background
            g.setColor(Theme.colorDeep);
			// Track spans the width minus 4 px margins and sits above the navigator buffer; the
			// played part is drawn over it in blue below.
			g.fillRect(4, screenHeight - font.getHeight() - 11 - navigator.getBuffer().getHeight(), screenWidth - 8, 3);
            g.setColor(Theme.colorMid);
            if (mediaTitle != null) {
                // draw title
                g.drawString(mediaTitle, 4, screenHeight - (font.getHeight() * 3) - 15 - navigator.getBuffer().getHeight(), Graphics.LEFT | Graphics.TOP);
                if (player != null) {
                    duration = player.getDuration();
                    // Microseconds split into minutes and seconds: 200,000,000 gives 200 s, shown
                    // as "3:20", right-aligned 4 px from the edge.
                    if (duration != Player.TIME_UNKNOWN) {
                        // draw duration
                        g.drawString(duration / 1000000 / 60 + ":" + (duration / 1000000) % 60, screenWidth - 4 - font.stringWidth(duration / 1000000 / 60 + ":" + (duration / 1000000) % 60), screenHeight - (font.getHeight() << 1) - 13 - navigator.getBuffer().getHeight(), Graphics.LEFT | Graphics.TOP);
                        // draw time
                        mediaTime = player.getMediaTime();
                        if (mediaTime != Player.TIME_UNKNOWN) {
                            // Both fields are cut to seconds here, in place, because the progress
                            // width and the later pointer hit tests use them as seconds.
                            mediaTime = mediaTime / 1000000;
                            duration = duration / 1000000;
                            g.drawString(mediaTime / 60 + ":" + mediaTime % 60, 4, screenHeight - (font.getHeight() << 1) - 13 - navigator.getBuffer().getHeight(), Graphics.LEFT | Graphics.TOP);            
                            // draw progress                        
                            g.setColor(Theme.colorBlue);
                            // Played width is the track width times the elapsed share: with a 232
                            // px track, 30 s of 120 s gives 58 px. The zero check avoids dividing
                            // by a duration under one second.
                            if (duration != 0) g.fillRect(4, screenHeight - font.getHeight() - 11 - navigator.getBuffer().getHeight(), (int) ((screenWidth - 8) * mediaTime / duration), 3);
                        }
                    }
                }
            }
            // draw play/pause indicator
            g.setColor(Theme.colorBlue);
            if (player != null) {
                // A half-ellipse is drawn while started and an 8x8 square otherwise;
                // pointerPressed uses that square's bounds as its play/pause target.
                if (player.getState() == Player.STARTED) {
                    g.fillArc(screenWidth / 2 - 12, screenHeight - (font.getHeight() << 1) - 10 - navigator.getBuffer().getHeight(), 16, 8, -90, 180);
                } else {
                    g.fillRect(screenWidth / 2 - 4, screenHeight - (font.getHeight() << 1) - 10 - navigator.getBuffer().getHeight(), 8, 8);
                } 
            } 
		}
        // Entry i has its top at screenHeight - (fontHeight + 4) * (i + 2) minus the navigator
        // height, so entries stack upward from index 0 with 4 px between rows.
        if (menuOpen) {
            // draw menu
            for (int i = 0; i < (videoControl == null ? menuLabels.length - 1 : menuLabels.length); i++) {
                if (menuIndex != i) g.setColor(Theme.colorDeep);
                else g.setColor(Theme.colorNavy);
                g.fillRect(4, screenHeight - font.getHeight() * (i + 2) - ((i + 2) << 2) - navigator.getBuffer().getHeight(), screenWidth - 8, font.getHeight() + 2);
                g.setColor(Theme.colorLabel);
                g.drawString(menuLabels[i], screenWidth / 2 - font.stringWidth(menuLabels[i]) / 2, screenHeight - font.getHeight() * (i + 2) - ((i + 2) << 2) + 1 - navigator.getBuffer().getHeight(), Graphics.LEFT | Graphics.TOP);
            }
        }      
        // drawPlaybackBar is called only while no player exists or it is not started.
        if (player == null || player.getState() != Player.STARTED) drawPlaybackBar(g);
	}

	/**
	 * Tap, drag, held-key and FIRE paths all end here. '#' and '*' act even while loading; all
	 * other keys are ignored until loading clears.
	 */
	public final void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
		if (keyCode == '#') {
            // close
            midlet.saveAndExit();
		} else if (keyCode == '*') {
            // '*' switches to the lyrics page only for media type 2 or when lyricsShown is set.
            if (mediaType == 2 || lyricsShown) {
                // show lyrics view
                midlet.showPage(LyricsPage.getInstance());
            }      
        } else {
            if (loading) return;
            // Key codes -5, -6 and -10, and FIRE through the redirect at the end, either run the
            // selected entry and close the menu, or open it when closed.
            if (keyCode == -5 || keyCode == -6 || keyCode == -10) {
                // menu
                if (menuOpen) {
                    if (menuIndex == 2) {
                        togglePlayback();	
                        // With a video control set, the lyrics page is shown after each of these
                        // three actions.
                        if (videoControl != null) midlet.showPage(LyricsPage.getInstance());
                    }
                    else if (menuIndex == 0) {
                        seekBackward((byte) 5);
                        if (videoControl != null) midlet.showPage(LyricsPage.getInstance());
                    }
                    else if (menuIndex == 1) {
                        seekForward((byte) 5);
                        if (videoControl != null) midlet.showPage(LyricsPage.getInstance());
                    }
                    else if (menuIndex == 3) stopPlayback(false);
                    else if (menuIndex == 4) {
                        // Menu entries 4 and 5 reuse the numeric-key handlers so both paths behave
                        // the same; those close the menu themselves.
                        keyPressed('4');
                        return;
                    } else if (menuIndex == 5) {
                        keyPressed('6');
                        return;
                    } else if (menuIndex == 6) {
                        // Toggles the video between the full canvas and the area above the three
                        // text lines, 17 px and the navigator buffer; without a video control the
                        // entry does nothing but close the menu.
                        if (videoControl != null) {
                            try {
                                if (!fullscreen) {
                                    videoControl.setDisplaySize(screenWidth, screenHeight);                            
                                    fullscreen = true;
                                } else {
                                    videoControl.setDisplaySize(screenWidth, screenHeight - (font.getHeight() * 3) - 17 - navigator.getBuffer().getHeight());
                                    fullscreen = false;
                                }
                                midlet.showPage(LyricsPage.getInstance());
                            } catch (MediaException e) {
                                // On failure this returns before the close step, so the menu stays
                                // open and the fullscreen flag keeps its old value.
                                return;
                            }
                        }
                    }
                }
                // Reached after the other menu actions too, so choosing an entry closes the menu,
                // while FIRE with the menu closed opens it.
                if (menuOpen) {
                    menuOpen = false;
                    showCommands = false;
                } else {
                    menuOpen = true;
                    showCommands = true;
                }
                repaint();
                serviceRepaints();
                return;
                // end of menu code
            }
            // -7, -11 and -8 first only close an open menu; with it closed, -11 and -8 save and
            // exit, while -7 falls through to the game-action checks.
            if (keyCode == -7 || keyCode == -11
                            || keyCode == -8) {
                if (menuOpen) {
                    menuOpen = false;
                    showCommands = false;
                    repaint();
                    serviceRepaints();
                    return;
                }                
                if (keyCode == -11 || keyCode == -8) midlet.saveAndExit();
            } if (keyCode == Canvas.KEY_NUM2) {
                togglePlayback();
                menuOpen = false;
                showCommands = false;
                repaint();
                serviceRepaints();
                return;
            } else if (keyCode == Canvas.KEY_NUM0) {
                muted = !muted;
                setMute(muted);
                menuOpen = false;
                showCommands = false;
                repaint();
                serviceRepaints();
                return;
            } else if (keyCode == Canvas.KEY_NUM1) {
                seekBackward((byte) 5);
                menuOpen = false;
                showCommands = false;
                repaint();
                serviceRepaints();
                return;
            } else if (keyCode == Canvas.KEY_NUM3) {
                seekForward((byte) 5);
                menuOpen = false;
                showCommands = false;
                repaint();
                serviceRepaints();
                return;                
            } else if (keyCode == Canvas.KEY_NUM7) {
                seekBackward((byte) 10);
                menuOpen = false;
                showCommands = false;
                repaint();
                serviceRepaints();
                return;
            } else if (keyCode == Canvas.KEY_NUM9) {
                seekForward((byte) 10);
                menuOpen = false;
                showCommands = false;
                repaint();
                serviceRepaints();
                return;                
            } else if (keyCode == Canvas.KEY_NUM8) {
                skipToPercent();
                menuOpen = false;
                showCommands = false;
                repaint();
                serviceRepaints();
                return;   
            } else if (keyCode == Canvas.KEY_NUM4) {
                // Keys 4 and 6 close the menu and hand over to the midlet's page navigation
                // without repainting this screen.
                menuOpen = false;
                showCommands = false;
                midlet.previousPage();
                return;
            } else if (keyCode == Canvas.KEY_NUM6) {
                menuOpen = false;
                showCommands = false;
                midlet.nextPage();
                return;
            } else if (keyCode == Canvas.KEY_NUM5) {
                stopPlayback(false);
                menuOpen = false;
                showCommands = false;
                repaint();
                serviceRepaints();
                return;                
	         }             
		}
		// Reached only by keys not handled above, including -7 with the menu closed.
		if (gameAction == Canvas.RIGHT) {
            midlet.nextPage();
            return;
   		} else if (gameAction == Canvas.LEFT) {
            midlet.previousPage();
            return;             
        } else if (gameAction == Canvas.UP) {
            if (!menuOpen) {
                // Clamped at 100, since setVolume accepts any byte: from 95, +10 would be 105, so
                // the level becomes 100.
                if (volume + 10 <= 100) {
                    volume = (byte) (volume + 10);
                } else {
                    volume = 100;
                }                
                setVolume(volume);
            } else {
                // Wraps to 0 past the last entry, index 5 without a video control (six entries) or
                // 6 with one; as index 0 is drawn lowest, UP moves the highlight up the screen.
                menuIndex = (menuIndex < (videoControl == null ? menuLabels.length - 2 : menuLabels.length - 1) ? ++menuIndex : 0);
            }
            repaint();
            serviceRepaints();
            return;
        } else if (gameAction == Canvas.DOWN) {
            if (!menuOpen) {
                if (volume - 10 >= 0) {
                    volume = (byte) (volume - 10);
                } else {
                    volume = 0;
                }
                setVolume(volume);
    		} else {
                // From index 0, DOWN wraps to the last entry, 5 or 6 depending on whether a video
                // control exists.
                menuIndex = menuIndex > 0 ? --menuIndex : (byte) (videoControl == null ? menuLabels.length - 2 : menuLabels.length - 1);
            }
            repaint();
            serviceRepaints();
            return;
        } else if (gameAction == Canvas.FIRE) {
            // menu
            keyPressed(-6);
        }
	}
    
	/**
	 * Held 1/3 seek 1 s per repeat event and held 7/9 seek 2 s, less than the 5 s and 10 s of
	 * single presses.
	 */
	public final void keyRepeated(int keyCode) {
        if (keyCode == Canvas.KEY_NUM1) {
            seekBackward((byte) 1);
            menuOpen = false;
            showCommands = false;
            repaint();
            serviceRepaints();
            return;            
        } else if (keyCode == Canvas.KEY_NUM3) {
            seekForward((byte) 1);
            menuOpen = false;
            showCommands = false;
            repaint();
            serviceRepaints();
            return;                
        } else if (keyCode == Canvas.KEY_NUM7) {
            seekBackward((byte) 2);
            menuOpen = false;
            showCommands = false;
            repaint();
            serviceRepaints();
            return;            
        } else if (keyCode == Canvas.KEY_NUM9) {
            seekForward((byte) 2);
            menuOpen = false;
            showCommands = false;
            repaint();
            serviceRepaints();
            return;        
        }
        int gameAction = getGameAction(keyCode);
        // Holding UP or DOWN repeats volume change or menu navigation through keyPressed; keys 2
        // and 8 keep their own single-press meaning.
        if ((gameAction == Canvas.UP || gameAction == Canvas.DOWN) && keyCode != Canvas.KEY_NUM2 && keyCode != Canvas.KEY_NUM8) keyPressed(keyCode);
    }
    
    protected final void pointerPressed(int x, int y) {
        // Stored so pointerDragged can measure vertical movement from the press point.
        pointerX = x;
        pointerY = y;
        if (!menuOpen) {
            // A tap in the top strip, one font height plus 5 px tall, acts as '#', which saves and
            // exits.
            if (y <= font.getHeight() + 5) {
                keyPressed(Canvas.KEY_POUND);
                return;
            }
            if (contains(x, y, 6, font.getHeight() + 25, 31, 40)) {   
                    // Tapping the pale part of the 31x40 volume box raises the volume, tapping
                    // above it lowers it: at volume 30, the lower 28 px raise it and the upper 12
                    // px lower it.
                    if (contains(x, y, 6, font.getHeight() + 25 + (40 * volume / 100), 31, 40 - (40 * volume / 100))) {
                        keyPressed(getKeyCode(Canvas.UP));
                        return;
                    } 
                    keyPressed(getKeyCode(Canvas.DOWN));
                    return;
            } 
            if (contains(x, y, 4, screenHeight - font.getHeight() - 11 - navigator.getBuffer().getHeight(), screenWidth - 8, 3)) {   
                    // Compares against the fields last written by paint, which hold seconds; a tap
                    // left of the played part seeks back, right of it seeks forward. With no
                    // duration yet, or under one second, nothing is played and the tap seeks forward.
                    if (duration != 0 && contains(x, y, 4, screenHeight - font.getHeight() - 11 - navigator.getBuffer().getHeight(), (int) ((screenWidth - 8) * mediaTime / duration), 3)) {
                        keyPressed(Canvas.KEY_NUM1);
                        return;
                    } 
                    keyPressed(Canvas.KEY_NUM3);
                    return;
            }             
            // if play button clicked
            if (contains(x, y, (screenWidth / 2) - 4, screenHeight - (font.getHeight() << 1) - 10 - navigator.getBuffer().getHeight(), 8, 8)) {
                // Same 8x8 square that paint draws as the pause mark; key 2 toggles playback.
                keyPressed(Canvas.KEY_NUM2);
                return;
            }  
            // Any other tap above the bottom strip of one font height plus 2 px opens the menu
            // through FIRE; taps in that strip go to SoftKeyCanvas.
            if (contains(x, y, 0, 0, screenWidth, screenHeight - font.getHeight() - 2)) {
                keyPressed(getKeyCode(Canvas.FIRE));
                return;
            } 
            super.pointerPressed(x, y);
            return;
        }      
        // Must match the number of entries paint draws, or the computed index would point at the
        // wrong label.
        int count = videoControl == null ? menuLabels.length - 1 : menuLabels.length;
        if (contains(x, y, 4, screenHeight - (font.getHeight() + 4) * (count + 1) - navigator.getBuffer().getHeight(), screenWidth - 8, (font.getHeight() + 4) * count)) {
            // Rows are fontHeight + 4 px tall and counted from the bottom: with font height 12 and
            // six entries, a tap 20 px below the top of the menu area falls in row 1 from the top,
            // giving index 6 - 1 - 1 = 4.
            menuIndex = (byte) ((count - 1) - (y - (screenHeight - (font.getHeight() + 4) * (count + 1) - navigator.getBuffer().getHeight())) / (font.getHeight() + 4));
            keyPressed(getKeyCode(Canvas.FIRE));
            return;
        }
        if (contains(x, y, 0, 0, screenWidth, screenHeight - font.getHeight() - 2)) {
            // A tap on the screen outside the menu only closes it, through -7.
            keyPressed(-7);
            return;
        }             
        super.pointerPressed(x, y);
    }
    
    /**
     * An open menu is closed first, then the drag is handled where it is; each move event over the
     * volume box or seek bar repeats the matching tap action.
     */
    protected final void pointerDragged(int x, int y) {
        if (menuOpen) keyPressed(-7);
        
        // volume bar
        if (contains(x, y, 6, font.getHeight() + 25, 31, 40)) {   
                if (contains(x, y, 6, font.getHeight() + 25 + (40 * volume / 100), 31, 40 - (40 * volume / 100))) {
                    keyPressed(getKeyCode(Canvas.UP));
                    return;
                } 
                keyPressed(getKeyCode(Canvas.DOWN));
                return;
        } 
        // seek
        if (contains(x, y, 4, screenHeight - font.getHeight() - 11 - navigator.getBuffer().getHeight(), screenWidth - 8, 3)) {   
                if (duration != 0 && contains(x, y, 4, screenHeight - font.getHeight() - 11 - navigator.getBuffer().getHeight(), (int) ((screenWidth - 8) * mediaTime / duration), 3)) {
                    keyPressed(Canvas.KEY_NUM1);
                    return;
                } 
                keyPressed(Canvas.KEY_NUM3);
                return;
        }  
        // dragged down
        if (y - pointerY > font.getHeight()) {
            keyPressed(getKeyCode(Canvas.DOWN));
            pointerY = y;
            return;
        }
        // dragged up
        if (pointerY - y > font.getHeight()) {
            keyPressed(getKeyCode(Canvas.UP));
            pointerY = y;
            return;
        }
        super.pointerDragged(x, y);       
    }
    
    /**
     * Ignored while loading, so a request during a load is dropped. The format is chosen from the
     * new path, not from the mediaType field, and earlier lyric streams are closed before loading.
     */
    public final void loadLyrics(String filePath, boolean moduli, boolean moduli2, boolean lyricsExist) {        
        if (!loading) {
            lyrics.closeStreams();
            if (lyricsExist) {
                if (AddMediaScreen.getMediaType(filePath) == 2)
                    lyrics.loadSrt();
                else lyrics.loadLrc();
            } else {
                // Without lyrics a placeholder text is shown instead of loading a file.
                lyrics.setText("Lyrics not available");
                lyrics.show();
            }

            // Starts a MediaLoader with the same path and lyrics flag after the lyrics work above.
            new MediaLoader(this, true, filePath, lyricsExist, false).start();
        }
    }
    
    public final String getExtension() {
        // Text after the last dot, lower-cased: "/music/Song.MP3" gives "mp3"; a path with no dot
        // is returned whole in lower case.
        if (mediaPath != null) return mediaPath.substring(mediaPath.lastIndexOf('.') + 1).toLowerCase();
        return null;
    }
    
    /**
     * Needs mediaPath set. Keeps the file name after the last '/' and cuts it to the longest
     * prefix whose width plus 15 px fits: if 14 characters measure 90 px on a 100 px screen, 105
     * exceeds 100 and 13 are kept; a name that fits is kept whole.
     */
    protected final void updateTitle() {
        String title = mediaPath.substring(mediaPath.lastIndexOf('/') + 1);
        int end;
        for (end = 0; end < title.length(); end++) {
            if (font.substringWidth(title, 0, end) + 15 > screenWidth) {
                end--;
                break;
            }
        }
        this.mediaTitle = title.substring(0, end);
    }
    
    /**
     * A started player is paused, keeping its position; otherwise startPlayback is called, which
     * acts only in REALIZED or PREFETCHED state, so a null or unrealized player is left as is.
     */
    private void togglePlayback() {
        if (player != null) {
            if (player.getState() == Player.STARTED) {
                stopPlayback(true);
            } else if (player.getState() == Player.REALIZED || player.getState() == Player.PREFETCHED || player.getState() == Player.UNREALIZED) {
                startPlayback();           
            }
        } else startPlayback();
    }
    
	public final void startPlayback() {
		// Mute and volume are set before start, so the stored preferences apply to this player
		// from its first sound.
		if (player != null && (player.getState() == Player.PREFETCHED || player.getState() == Player.REALIZED)) {
			try {
				setMute(muted);
				setVolume(volume);
                player.start();
                if (videoControl != null) {
                    videoControl.setVisible(true);
                }
                // For media type 2 or shown lyrics, the lyrics page becomes the visible page once
                // playback starts.
                if (mediaType == 2 || lyricsShown) {
                    // show lyrics page
                    midlet.showPage(LyricsPage.getInstance());
                }
                repaint();
                serviceRepaints();
			} catch (MediaException e) {
                // Any MediaException while starting sends the user to an error page.
                ErrorPage error = ErrorPage.show(instance, "Cannot play media!");
                midlet.showPage(error);
			}
		}
	}
    
    /**
     * pause keeps the position and leaves the video visible; a full stop hides the video and
     * rewinds to 0. A MediaException ends the attempt without a message.
     */
    private void stopPlayback(boolean pause) {         
        if (player != null) {
            if (videoControl != null) {
                // hide video
                if (!pause) videoControl.setVisible(false);
                else videoControl.setVisible(true);
            }
            try {
                player.stop();
                // Pausing returns here, before the rewind to 0.
                if (pause) return;
                player.setMediaTime(0);
            } catch (MediaException e) {
                
            }
        }
    }
    
    public final void setVolume(byte level) {
		// Stored before the state check, so a level set with no usable player is applied by the
		// next startPlayback.
		this.volume = level;
        VolumeControl volumeControl;
        if (player != null && (player.getState() == Player.REALIZED 
            || player.getState() == Player.STARTED || player.getState() == Player.PREFETCHED)) {
                // The control is looked up by its class name; a player with none keeps playing at
                // its own level.
                volumeControl = (VolumeControl) player.getControl(VolumeControl.class.getName());
                if (volumeControl != null) volumeControl.setLevel(level);
        }
    }
    
    private void setMute(boolean state) {
		VolumeControl volumeControl;
		if (player != null && (player.getState() == Player.REALIZED 
			|| player.getState() == Player.STARTED || player.getState() == Player.PREFETCHED)) {
				volumeControl = (VolumeControl) player.getControl(VolumeControl.class.getName());
				if (volumeControl != null) volumeControl.setMute(state);
        }
    }
    
    /**
     * Asks for the current time plus seconds * 1,000,000 µs: at 12,000,000 µs, 5 s requests
     * 17,000,000. Returns the time the player set, or -1 when there is no usable player or the
     * call fails.
     */
    private long seekForward(byte seconds) {
        long mediaStartTime = -1;
        if (player != null 
            && (player.getState() == Player.REALIZED
            || player.getState() == Player.STARTED
            || player.getState() == Player.PREFETCHED)) {
			try {
				mediaStartTime = player.setMediaTime(player.getMediaTime() + (seconds * 1000000));
			} catch (MediaException e) {}
		}
        return mediaStartTime;          
    }
    
    /**
     * Jumps to the next multiple of 20 percent past the current share, plus one second. At 30 s of
     * 100 s the loop stops at 40, so the target is 40 * 10000 * 100 + 1,000,000 µs, which is 41 s.
     * At 90 s it reaches 100, which wraps to 20, giving 21 s.
     */
    private long skipToPercent() {
        long mediaStartTime = -1;
        if (player != null 
            && (player.getState() == Player.REALIZED
            || player.getState() == Player.STARTED
            || player.getState() == Player.PREFETCHED)) {
			try {
                int percent;
                mediaStartTime = player.getMediaTime() / 1000000;
                long duration = player.getDuration() / 1000000;
                // Also keeps the division below from seeing a zero duration while the current time
                // is zero or more.
                if (mediaStartTime < duration) {
                    // next multiple of 20 percent past the current position
                    for (percent = 0; percent < ((mediaStartTime * 100) / duration + 1); percent += 20) {
                    }
                    if (percent == 100) percent = 20;
                    mediaStartTime = player.setMediaTime((percent * 10000 * duration) + 1000000);
                }
			} catch (MediaException e) {}
		}
        return mediaStartTime;          
    }
    
    /**
     * Same as seekForward but subtracts the offset; returns the set time or -1 on a missing player
     * or failure.
     */
    private long seekBackward(byte seconds) {
        long mediaStartTime = -1;
        if (player != null  
            && (player.getState() == Player.REALIZED
            || player.getState() == Player.STARTED
            || player.getState() == Player.PREFETCHED)) {
			try {
				mediaStartTime = player.setMediaTime(player.getMediaTime() - (seconds * 1000000));
			} catch (MediaException e) {}
		}
        return mediaStartTime;          
    }
    
    public final byte getVolume() {
        return volume;
    }
    
    /**
     * Converts the current time to whole seconds and moves subtitles for type 2 (skipped in
     * fullscreen) or lyric lines for other types; only a started player with a known time updates
     * anything.
     */
    public final void updateLyricsPosition() {      
        long seconds;
        if (player != null && player.getState() == Player.STARTED) {
            long time = player.getMediaTime();
            if (time != Player.TIME_UNKNOWN) {
                seconds = time / 1000000;
                if (mediaType == 2) {
                    if (!isFullscreen()) lyrics.seekSubtitle((int) seconds);
                } else lyrics.showLyricAt((int) seconds);
            }
        }
    }

    /**
     * Stops, rewinds and hides any video before deallocate frees the player's resources; the
     * player reference itself stays set.
     */
    public final void releasePlayer() {
        if (player != null) {
            stopPlayback(false);
            player.deallocate();
        }
    }
    
    public final boolean isFullscreen() {
       // True only when the flag is set and the player is playing; a paused fullscreen video
       // reports false.
       if (player != null && fullscreen && player.getState() == Player.STARTED) return true;
       return false;
    }

	/**
	 * Type 2 is the only value reported as video.
	 */
	public final boolean isVideoMode() {
       if (mediaType == 2) return true;
       return false;
    }
    
    /**
     * Closes the menu and hides the soft-key commands without repainting; the argument is not
     * read.
     */
    public final void hideMenu(boolean convert) {
       menuOpen = false;
       showCommands = false;
    }
    
    public final String getMediaPath() {
        return mediaPath;
    }


    /**
     * Package-level static accessors let classes in app.player, such as MediaLoader, set and read
     * the screen's private state.
     */
    static void setLoading(NowPlayingScreen s, boolean loading) { s.loading = loading; }
    static void setMenuOpen(NowPlayingScreen s, boolean open) { s.menuOpen = open; }
    static void setShowCommands(NowPlayingScreen s, boolean show) { s.showCommands = show; }
    static void setPlayer(NowPlayingScreen s, Player player) { s.player = player; }
    static Player getPlayer(NowPlayingScreen s) { return s.player; }
    static void setMediaPath(NowPlayingScreen s, String path) { s.mediaPath = path; }
    static void setMediaType(NowPlayingScreen s, int type) { s.mediaType = type; }
    static int getMediaType(NowPlayingScreen s) { return s.mediaType; }
    static void setLyricsShown(NowPlayingScreen s, boolean shown) { s.lyricsShown = shown; }
    static void setFullscreen(NowPlayingScreen s, boolean fullscreen) { s.fullscreen = fullscreen; }
    static PlaybackListener getListener(NowPlayingScreen s) { return s.listener; }
    static void setListener(NowPlayingScreen s, PlaybackListener listener) { s.listener = listener; }
    static VideoControl getVideoControl(NowPlayingScreen s) { return s.videoControl; }
    static void setVideoControl(NowPlayingScreen s, VideoControl control) { s.videoControl = control; }
    static LyricsPage getLyricsView(NowPlayingScreen s) { return s.lyrics; }
    static SiteBrowserMIDlet getMidlet() { return midlet; }
}
