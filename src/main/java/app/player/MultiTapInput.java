/*
 * Builds text in a shared static buffer from phone keypad presses, using multi-tap letter cycling,
 * or from taps on an on-screen keyboard image. keyPressed appends or replaces characters. Each
 * press of keys 2 to 9 schedules a ResetTask on the timer for 1000 ms; when it fires, it calls
 * resetPending so the next press starts a new character instead of cycling. paint draws the
 * prompt, the text with a trailing underscore cursor and, when shown, the keypad image that
 * buildKeypadImage renders once into a static field. pointerPressed maps taps on the title area,
 * input box, bottom row or keypad grid to the same edits.
 */
package app.player;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.SoftKeyCanvas;
import app.core.KeyGroups;
import app.core.Theme;

public abstract class MultiTapInput extends SoftKeyCanvas {
    /**
     * Static, so all instances share one buffer, and every constructor call replaces it and
     * discards earlier text.
     */
    protected static StringBuffer text;
    private String prompt = "Input text: ";
    /**
     * The press before this one; only a digit press equal to it cycles letters. resetPending sets
     * it to 0 to end any cycle.
     */
    private int lastKey;
    private int charIndex;
    private boolean keypadShown;
    /**
     * Pending reset for the current cycle. Every key press cancels it so a stale reset cannot end
     * a cycle early.
     */
    private TimerTask repeatTask;
    private Timer timer;

    private static Image keypadImage;

    protected MultiTapInput(String title) {
        super(title);
        text = new StringBuffer();
        timer = new Timer();
        buildKeypadImage(false);
        leftLabel = "Done";
        rightLabel = "Backspace";
        showCommands = true;
    }

    protected void paint(Graphics g) {
        // Chosen before super.paint on every frame, so the label follows the text length.
        if (text.length() == 0)
            leftLabel = "Cancel";
        else
            leftLabel = "Done";
        super.paint(g);

        g.setColor(Theme.colorPale);
        g.fillRect(0, font.getHeight() + 5, screenWidth, screenHeight - (font.getHeight() << 1) - 10);

        // Caps the text at the visible width: a character that pushes text plus cursor past
        // screenWidth - 14 pixels is removed on the next paint.
        if (font.stringWidth(text.toString() + "_") > screenWidth - 14)
            deleteLastChar();

        g.setColor(Theme.colorMid);
        g.drawString(prompt, 7, (font.getHeight() << 1) + 15, Graphics.TOP | Graphics.LEFT);

        g.setColor(Theme.colorPale);
        g.fillRect(6, font.getHeight() + 8, screenWidth - 9, font.getHeight() + 5);
        g.setColor(Theme.colorClear);
        g.fillRect(6, font.getHeight() + 8, screenWidth - 9, font.getHeight() + 5);

        g.setColor(Theme.colorMid);
        g.fillRect(5, font.getHeight() + 7, screenWidth - 10, font.getHeight() + 4);

        g.setColor(Theme.colorLabel);
        g.drawString(text.toString() + "_", 8, font.getHeight() + 9, Graphics.TOP | Graphics.LEFT);

        if (keypadShown)
            g.drawImage(keypadImage, 0, screenHeight - keypadImage.getHeight() - (font.getHeight() << 1) - 6, Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int key) {
        if (repeatTask != null)
            repeatTask.cancel();

        // There is no else here, so the chain below still runs and records this key in lastKey.
        if (key == Canvas.KEY_POUND || key == -11 || key == -8) {
            midlet.showPage(midlet.getCurrentPage());
        }

        if (key == Canvas.KEY_STAR) {
            text.insert(text.length(), ' ');
            charIndex = 0;
            lastKey = key;
            repaintNow();
        }

        else if (key == Canvas.KEY_NUM0 || key == Canvas.KEY_NUM1) {
            // insert(int, int) appends the decimal form of the int, so this adds the digit 0 or 1.
            text.insert(text.length(), key - Canvas.KEY_NUM0);
            charIndex = 0;
            lastKey = key;
            repaintNow();
        }

        else if (key > Canvas.KEY_NUM1 && key < Canvas.KEY_NUM9 + 1) {
            // repeated presses of the same key cycle through its letters
            if (lastKey != key)
                charIndex = 0;
            else {
                // Example: with a three-letter group, presses 1 to 3 give indexes 0, 1 and 2, and
                // a fourth wraps to 0. The previous letter is deleted so the new one replaces it.
                charIndex++;
                charIndex %= KeyGroups.groups[key - Canvas.KEY_NUM2].length;
                text.deleteCharAt(text.length() - 1);
            }

            text.insert(text.length(), KeyGroups.groups[key - Canvas.KEY_NUM2][charIndex]);
            repaintNow();

            // A new task each time, because a TimerTask that was cancelled or has run cannot be
            // scheduled again.
            repeatTask = new ResetTask(this);
            timer.schedule(repeatTask, 1000);

            lastKey = key;
        }

        else if (key == -7) {
            if (text.length() > 0)
                deleteLastChar();

            lastKey = key;
        }

        else {
            lastKey = key;
        }

        // Letter codes, such as those from a full keyboard, are checked apart from the chain above
        // and appended in lower case.
        if (key >= 'A' && key <= 'Z' || key >= 'a' && key <= 'z') {
            text.insert(text.length(), Character.toLowerCase((char)key));
            resetPending();
        }
    }

    protected void pointerDragged(int x, int y) {
        super.pointerDragged(x, y);
    }

    protected void pointerPressed(int x, int y) {
        if (y <= font.getHeight() + 5) {
            keyPressed(Canvas.KEY_POUND);
        }
        else if (x > 6 && x < screenWidth - 3 && y > font.getHeight() + 8 && y < (font.getHeight() << 1) + 13) {
            keypadShown = true;
            repaintNow();
        }
        else if (y > screenHeight - font.getHeight() - 4 && y < screenHeight) {
            // Bottom row: the right half deletes a character, and the left half forwards key -6
            // and forces a repaint.
            if (x > screenWidth / 2) {
                if (text.length() > 0)
                    deleteLastChar();
            }
            else {
                keyPressed(-6);
                repaint();
                serviceRepaints();
            }
        }

        else if (keypadShown) {
            if (y < screenHeight - (font.getHeight() << 1) - 9 && y > screenHeight - keypadImage.getHeight() - (font.getHeight() << 1) - 3) {
                // The region starts 3 pixels below the image top, matching the top margin of the
                // first key row, so yRel counts from the first row.
                int yRel = y - (screenHeight - keypadImage.getHeight() - (font.getHeight() << 1) - 3);

                int xGridSize = (screenWidth + 3) / 10;

                // Rows repeat every font height + 5 pixels with keys font height + 2 tall; columns
                // repeat every xGridSize with keys 3 pixels narrower. Gap taps are ignored.
                // Example: with font height 12 and width 240, a tap at yRel 20, x 50 lands on row
                // 1, column 2.
                if (yRel % (font.getHeight() + 5) < font.getHeight() + 2 && x % xGridSize < xGridSize - 3 && x / xGridSize < 10) {
                    int line = yRel / (font.getHeight() + 5);
                    int col = x / xGridSize;

                    // Special cells: row 1, column 9 acts as pound; row 2, columns 7 and 8 send
                    // raw codes 2 and 5; row 2, column 9 (drawn as a cross) hides the keypad. They
                    // return early, so no character is appended.
                    if (col == 9 && line == 1 || (col >= 7 && line == 2)) {
                        if (line == 1 && col == 9)
                            keyPressed(Canvas.KEY_POUND);

                        else if (line == 2 && col == 7)
                            keyPressed(2);

                        else if (line == 2 && col == 8)
                            keyPressed(5);

                        else if (line == 2 && col == 9) {
                            keypadShown = false;
                            repaintNow();
                        }

                        return;
                    }
                    else
                        text.insert(text.length(), Character.toLowerCase(KeyGroups.grid[line][col]));

                    repaintNow();
                    resetPending();
                }
            }
        }
        else
            super.pointerPressed(x, y);
    }

    protected void keyRepeated(int key) {
        // Holding these keys deletes one character per repeat event.
        if (key == -7 || key == -8) {
            if (text.length() > 0)
                deleteLastChar();

            lastKey = key;
        }
    }

    /**
     * Called on the timer thread by ResetTask as well as from the UI code.
     */
    public final void resetPending() {
        charIndex = 0;
        lastKey = 0;
        repaintNow();
    }

    public final void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    private void deleteLastChar() {
        text.deleteCharAt(text.length() - 1);
        resetPending();
    }

    /**
     * Rows are font height + 5 pixels apart after a 3-pixel margin, so 3 rows need 3 × font height
     * + 18 pixels. Each column is (screenWidth + 3) / 10 pixels wide, matching the hit test in
     * pointerPressed.
     */
    public static synchronized void buildKeypadImage(boolean force) {
        if (keypadImage == null || force) {
            keypadImage = Image.createImage(screenWidth, (font.getHeight() * 3) + 18);

            Graphics g;
            int boxWidth = (screenWidth + 3) / 10 - 3;
            g = keypadImage.getGraphics();
            g.setColor(Theme.colorBlue);
            g.fillRect(0, 0, screenWidth, (font.getHeight() * 3) + 18);

            for (int line = 0; line < 3; line++) {
                for (int col = 0; col < 10; col++) {
                    g.setColor(Theme.colorDeep);
                    g.fillRoundRect(col * (boxWidth + 3), 3 + (line * (font.getHeight() + 5)), boxWidth, font.getHeight() + 2, 3, 3);
                    g.setColor(Theme.colorLabel);
                    if (line == 2 && col >= 9) {
                        g.drawLine(col * (boxWidth + 3) + 2, (line * (font.getHeight() + 5)) + 4, col * (boxWidth + 3) + boxWidth - 2, 3 + (line * (font.getHeight() + 5)) + font.getHeight());
                        g.drawLine(col * (boxWidth + 3) + 2, 3 + (line * (font.getHeight() + 5)) + font.getHeight(), col * (boxWidth + 3) + boxWidth - 2, (line * (font.getHeight() + 5)) + 4);
                    }
                    else
                        g.drawChar(KeyGroups.grid[line][col], col * (boxWidth + 3) + 2, (line * (font.getHeight() + 5)) + 2, Graphics.TOP | Graphics.LEFT);
                }
            }

            int[] temp = new int[screenWidth * ((font.getHeight() * 3) + 18)];
            keypadImage.getRGB(temp, 0, keypadImage.getWidth(), 0, 0, keypadImage.getWidth(), keypadImage.getHeight());

            // replace white pixels with a translucent colour
            for (int i = 0; i < temp.length; i++)
                if ((temp[i] & 0x00ffffff) == 0x00ffffff)
                    temp[i] = 0xccb4d2ff;
            // Alpha processing is enabled, so the translucent pixels blend when drawn.
            keypadImage = Image.createRGBImage(temp, keypadImage.getWidth(), keypadImage.getHeight(), true);
        }
    }
}
