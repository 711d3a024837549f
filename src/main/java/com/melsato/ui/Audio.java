/*
 * Loads an audio clip from a URL on the first execute call, opens it once on a Clip line with a
 * master-gain adjustment, and replays it from the start on later calls. Each play blocks the
 * caller until playback stops. A line listener turns the Stop event into onClipStop, which clears
 * the waiting flag under the monitor and wakes the play loop. Calling cancel stops the clip, which
 * raises Stop and ends the wait the same way. If loading fails, the error is logged and nothing
 * plays.
 */
package com.melsato.ui;

import com.melsato.FileUtilsImpl;

import java.io.IOException;
import java.net.URL;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.commons.collections.Closure;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Plays an audio clip loaded from a URL.
 */
public class Audio implements Closure {
    private static final Log LOG = LogFactory.getLog(Audio.class);
    private final URL input;
    private final float volume;
    private Clip clip;
    private boolean waiting;
    private LineListener listener;
    private final Object monitor = new Object();

    /**
     * @param input        audio file
     * @param volumeChange value applied to the master gain control of the line.
     */
    public Audio(URL input, float volumeChange) {
        this.input = input;
        this.volume = volumeChange;
    }

    /**
     * The waiter argument is ignored; the call returns only after playback stops or the thread is
     * interrupted.
     */
    public void execute(Object waiter) {
        play();
    }

    private void onClipStop() {
        synchronized (monitor) {
            waiting = false;
            monitor.notify();
        }
    }

    public void cancel() {
        if (clip != null) {
            LOG.debug("Clip cancelled: " + toString());
            clip.stop();
        }
    }

    /** Plays using physical audio capabilities of the device if any. */
    private void play() {
        // The clip is built once and reused; if an earlier attempt failed, clip is still null, so
        // loading is tried again.
        if (clip == null) {
            AudioInputStream ais = null;
            try {
                ais = AudioSystem.getAudioInputStream(input);
                Line.Info linfo = new Line.Info(Clip.class);
                Line line = AudioSystem.getLine(linfo);
                Clip opened = (Clip) line;
                // Gain is set before the line is opened; a line without a usable gain control just
                // keeps its default level.
                adjustVolume(line);
                listener = new LineListener() {
                    public void update(LineEvent event) {
                        // The event type is matched by its string form, so Start, Open and Close
                        // events are ignored.
                        if (event.getType().toString().equals("Stop")) {
                            onClipStop();
                        }
                    }
                };
                opened.addLineListener(listener);
                opened.open(ais);
                // The clip is assigned only after open succeeds, so a failure at any earlier step
                // leaves it null.
                clip = opened;
            } catch (UnsupportedAudioFileException e) {   // {@link AudioSystem} may not support {@link AudioFileFormat} of {@link URL}
                LOG.error(e.getMessage(), e);
            } catch (LineUnavailableException e) {
                LOG.error(e.getMessage(), e);
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
            } catch (IllegalArgumentException e) {   // the device has no audio line to play on
                LOG.error(e.getMessage(), e);
            } finally {
                new FileUtilsImpl().close(ais);
            }
            if (clip == null) {
                return; // nothing to play
            }
        }
        // Rewinds so each call plays from the first frame, even after an earlier full playback.
        clip.setFramePosition(0);
        synchronized (monitor) {
            // The flag is set before start, so a Stop that arrives at once clears it and the loop
            // below never waits.
            waiting = true;
        }
        clip.start();
        while (waiting) {
            try {
                LOG.debug("Waiting on play of: " + toString());
                synchronized (monitor) {
                    // Each wait is bounded by the clip length in milliseconds plus one second. For
                    // example, a 2,500,000 µs clip waits at most 2500 + 1000 = 3500 ms. A missed
                    // notify therefore only delays the re-check of waiting.
                    monitor.wait(clip.getMicrosecondLength() / 1000 + 1000);
                }
                LOG.debug("Sound clip stop: " + toString());
            } catch (InterruptedException e) {
                LOG.error(e.getMessage(), e);
                // Restores the interrupt flag and leaves the loop; the clip keeps sounding while
                // play returns.
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    private void adjustVolume(Line line) {
        try {
            // MASTER_GAIN is in decibels; a missing control or a value outside its range throws
            // IllegalArgumentException, which is logged at debug level only.
            FloatControl volctrl = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
            volctrl.setValue(volume);
        } catch (IllegalArgumentException ex) {
            LOG.debug(ex.getMessage());
        }
    }

    public String toString() {
        return getClass().getName() + "{url=" + input + '}';
    }
}
