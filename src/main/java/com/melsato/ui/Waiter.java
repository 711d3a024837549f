/*
 * Blocks input to a frame while work runs by laying a transparent label over it as its glass pane,
 * with a wait cursor. start saves the frame's previous glass pane and swaps the label in; stop
 * hides the label and puts the saved pane back. Both steps are queued through
 * UIUtilities.invokeLater. Calls should be paired, start before stop, because stop restores what
 * start saved.
 */
package com.melsato.ui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class Waiter
{
    private final JComponent glassPane;
    private final JFrame frame;
    private Component oldGlassPane;

    public Waiter(JFrame frame)
    {
        this.frame = frame;

        glassPane = new JLabel();
        glassPane.setOpaque(false);

        // An empty mouse listener is enough for the glass pane to take mouse events, so they no
        // longer reach the components below it.
        glassPane.addMouseListener(new MouseAdapter()
        {
        });

        glassPane.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                // Key presses are consumed while the pane holds focus.
                e.consume();
            }
        });
    }

    public void start()
    {
        Runnable startWorker = new Runnable()
        {
            public void run()
            {
                // Overwritten on each start, so a second start before stop would save this label
                // itself.
                oldGlassPane = frame.getGlassPane();
                frame.setGlassPane(glassPane);
                glassPane.setVisible(true);
                // Focus moves to the pane so its key listener sees typing.
                glassPane.requestFocus();
                glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
        };

        UIUtilities.invokeLater(startWorker);
    }

    public void stop()
    {
        Runnable startWorker = new Runnable()
        {
            public void run()
            {
                glassPane.setVisible(false);
                frame.setGlassPane(oldGlassPane);
            }
        };

        UIUtilities.invokeLater(startWorker);
    }
}
