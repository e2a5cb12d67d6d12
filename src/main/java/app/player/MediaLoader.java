package app.player;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

import app.browser.AddMediaScreen;
import app.browser.OptionsMenu;
import app.lyrics.ErrorPage;
import app.lyrics.LyricsPage;
import app.core.ScrollBanner;
import app.core.playback.PlaybackListener;

/**
 * <p>Worker to load media</p>
 */
final class MediaLoader extends Thread {
    
    /** Whether to load even when path not different */
    private final boolean force;
    
    /** Url to media */
    private final String path;
    
    /** Whether lyrics are shown for this media */
    private final boolean lyricsShown;
    
    /** Whether to start playback */
    private final boolean startPlayback;
    
    /** Parent screen of this thread */
    private final NowPlayingScreen nPS;
    
    MediaLoader(NowPlayingScreen nPS, boolean force, String path,
            boolean lyricsShown, boolean startPlayback) {
        this.nPS = nPS;
        this.force = force;
        this.path = path;
        this.lyricsShown = lyricsShown;
        this.startPlayback = startPlayback;
    }
    
    /** Loads and prepares the player and handles errors */
    public final void run() {
        try {
                    
        /* Boost the process */
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        
        /* Perform decision making, don't reload if not needed */
        if (force ||
                (!path.equals(nPS.getMediaPath()))) {
            
            /* Show busy screen */
            ScrollBanner.getInstance().setText(
                    "Loading... please wait.");
            NowPlayingScreen.setLoading(nPS, true);
            // The shared busy flag must be cleared on both the success path and the error path, or
            // OptionsMenu stays locked.
            OptionsMenu.busy = true;

            // The old player is released before a new one is created, so two players never hold
            // the device at once.
            nPS.releasePlayer();
            NowPlayingScreen.setMenuOpen(nPS, false);
            NowPlayingScreen.setShowCommands(nPS, false);
            
            try {
                /* Get Player instance */
                NowPlayingScreen.setPlayer(nPS, Manager.createPlayer(path));
            } catch (MediaException mE) {
                /* Check approximate type of media depending on its extension */
                InputStream stream = Connector.openInputStream(path);
                // The extension below is read from the media path, so it must be the new one.
                NowPlayingScreen.setMediaPath(nPS, path);
                // Unknown extensions default to MPEG audio, except for media type 2, which is
                // treated as MPEG video.
                String type = "audio/mpeg";
                String ext = nPS.getExtension();
                
                /* WAVE */
                if ("wav".equalsIgnoreCase(ext)) {
                    type = "audio/x-wav";
                /* AU */
                } else if ("au".equalsIgnoreCase(ext)) {
                    type = "audio/basic";
                /* MIDI, or Karaoke */
                } else if ("mid".equalsIgnoreCase(ext) ||
                        "kar".equalsIgnoreCase(ext)) {
                    type = "audio/midi";
                /* MP3 */
                } else if ("mp3".equalsIgnoreCase(ext)) {
                    type = "audio/mpeg";
                /* Tone sequence */
                } else if ("jts".equalsIgnoreCase(ext)) {
                    type = "audio/x-tone-seq";
                /* AMR */
                } else if ("amr".equalsIgnoreCase(ext)) {
                    type = "audio/amr";
                /* AMRWB */
                } else if ("awb".equalsIgnoreCase(ext)) {
                    type = "audio/amr-wb";
                /* IMelody */
                } else if ("imy".equalsIgnoreCase(ext)) {
                    type = "audio/imelody";
                /* GIF */
                } else if ("gif".equalsIgnoreCase(ext)) {
                    type = "image/gif";
                /* 3GPP */
                } else if ("3gp".equalsIgnoreCase(ext) ||
                        "3gpp".equalsIgnoreCase(ext)) {
                    type = "video/3gpp";
                /* Also by media type */
                } else {
                    /* Video by media type */
                    if (AddMediaScreen.getMediaType(path) == 2) {
                        type = "video/mpeg";
                    }
                }
                
                try {
                    NowPlayingScreen.setPlayer(nPS, Manager.createPlayer(stream, type));
                } catch (Exception e) {
                    // The player did not take the stream, so it is closed here.
                    stream.close();
                    throw e;
                }
            }
            
            /* Set path and type */
            NowPlayingScreen.setMediaPath(nPS, path);
            NowPlayingScreen.setMediaType(nPS, AddMediaScreen.getMediaType(path));
            
            NowPlayingScreen.setLyricsShown(nPS, lyricsShown);
        
            /* Update label */
            nPS.updateTitle();
        
            /* Reset fullscreen mode to false */
            NowPlayingScreen.setFullscreen(nPS, false);
            
            if (NowPlayingScreen.getListener(nPS) != null) {
                NowPlayingScreen.getListener(nPS).release();
            }
            // The previous listener is released before a fresh one is attached, so events from the
            // old player are not handled twice.
            NowPlayingScreen.setListener(nPS, new PlaybackListener(nPS));
            
            /* Set the listener */
            NowPlayingScreen.getPlayer(nPS).addPlayerListener(NowPlayingScreen.getListener(nPS));
            
            /* If Video is exist, release this */
            if (NowPlayingScreen.getVideoControl(nPS) != null) {
                /* Hide it */
                NowPlayingScreen.getVideoControl(nPS).setVisible(false);
                // The old video surface is hidden and dropped, so a new one is built after
                // prefetch for video media.
                NowPlayingScreen.setVideoControl(nPS, null);
            }
        }
        
        /* Get the player realized */
        NowPlayingScreen.getPlayer(nPS).realize();
        // Realize must come before prefetch, and both must finish before getControl can return a
        // VideoControl.
        NowPlayingScreen.getPlayer(nPS).prefetch();
        
        /* Set up the video control for video media */
        if (NowPlayingScreen.getVideoControl(nPS) == null &&
                NowPlayingScreen.getMediaType(nPS) == 2) {
            NowPlayingScreen.setVideoControl(nPS, (VideoControl)NowPlayingScreen.getPlayer(nPS).getControl("VideoControl"));
            if (NowPlayingScreen.getVideoControl(nPS) != null) {
                NowPlayingScreen.getVideoControl(nPS).initDisplayMode(
                        VideoControl.USE_DIRECT_VIDEO, LyricsPage.getInstance());
                NowPlayingScreen.getVideoControl(nPS).setDisplayLocation(0, 0);
                // The video fills the full width. Its height leaves room for three label lines, 17
                // pixels, and the banner buffer.
                NowPlayingScreen.getVideoControl(nPS).setDisplaySize(NowPlayingScreen.getScreenWidth(),
                        NowPlayingScreen.getScreenHeight() - (NowPlayingScreen.getFont().getHeight() * 3) - 17 -
                        ScrollBanner.getInstance().getBuffer().getHeight());
                NowPlayingScreen.getVideoControl(nPS).setVisible(true);
            }
        }
        NowPlayingScreen.setLoading(nPS, false);
        OptionsMenu.busy = false;
        ScrollBanner.getInstance().setText(
                "Ready to play");
        
        /* If should've been played now... */
        if (startPlayback && !(AddMediaScreen.getMediaType(path) == 2)) {
            nPS.startPlayback();
        }
        
        } catch (Exception e) {
            // Any failure clears the loading and busy state and forgets the path, so the next
            // request reloads instead of being skipped.
            NowPlayingScreen.setLoading(nPS, false);
            OptionsMenu.busy = false;
            NowPlayingScreen.setMediaPath(nPS, null);
            NowPlayingScreen.getLyricsView(nPS).closeStreams();
            NowPlayingScreen.getLyricsView(nPS).setText(
                    "Lyrics not available");
            ErrorPage alert = ErrorPage.show(
                        AddMediaScreen.getAddMediaInstance(),"Cannot play media!");
            NowPlayingScreen.getMidlet().showPage(alert);
        }
    }
}
