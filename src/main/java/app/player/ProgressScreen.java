/*
 * Abstract waiting screen that paints a title, a message and a 3-pixel progress bar above the
 * navigator buffer. The bar fills in proportion to progress out of 100. Pressing or holding key -7
 * or pound, or tapping the bottom-left half-width strip, only sets done; this class does not act
 * on the flag.
 */
package app.player;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.SoftKeyCanvas;
import app.core.Theme;

public abstract class ProgressScreen extends SoftKeyCanvas {

    protected String title;
    protected String message;
    protected byte progress;
    protected boolean done;

    protected ProgressScreen() {
        super("Please Wait");
        leftLabel = "";
        showCommands = true;
    }

    protected void paint(Graphics g) {
        super.paint(g);
        g.setColor(Theme.colorDeep);
        g.fillRect(4, (screenHeight - font.getHeight() - 11) - navigator.getBuffer().getHeight(), screenWidth - 8, 3);
        g.setColor(Theme.colorBlue);
        // Example: with width 240 and progress 40, the bar fills (232 × 40) / 100 = 92 pixels.
        g.fillRect(4, (screenHeight - font.getHeight() - 11) - navigator.getBuffer().getHeight(), ((screenWidth - 8) * progress) / 100, 3);
        g.setColor(Theme.colorMid);
        g.drawString(title, 4, (screenHeight - (font.getHeight() * 3) - 15) - navigator.getBuffer().getHeight(), Graphics.TOP | Graphics.LEFT);
        // The message is drawn one font height above the title.
        g.drawString(message, 4, (screenHeight - (font.getHeight() << 2) - 15) - navigator.getBuffer().getHeight(), Graphics.TOP | Graphics.LEFT);
        g.setColor(Theme.colorBlue);
    }

    public void keyPressed(int key) {
        if (key == -7 || key == Canvas.KEY_POUND)
            done = true;
    }

    public void keyRepeated(int key) {
        if (key == -7 || key == Canvas.KEY_POUND)
            done = true;
    }

    protected void pointerDragged(int x, int y) {
    }

    protected void pointerPressed(int x, int y) {
        if (contains(x, y, 0, screenHeight - font.getHeight(), screenWidth / 2, font.getHeight()))
            keyPressed(-7);
    }

    // steps the progress bar, wrapping back to the first step after reaching 100
    protected final void advanceProgress() {
        // From 0, calls give 20, 40, 60, 80 and 100, then 20 again. The value never exceeds 100,
        // so it fits in a byte.
        if (progress + 20 <= 100)
            progress += 20;
        else
            progress = 20;
    }
}
