/*
 * Shows a scrollable, selectable list of ResourceKey rows (an optional cached icon and cropped
 * text) for subclasses to fill. rebuildListImage draws every row once into the off-screen
 * listImage, and updateViewImage cuts from it the window that begins at scrollOffset, which paint
 * draws each frame. Selection is kept as the item index plus its row within that window. Every
 * move changes both together with scrollOffset, so the three must be updated as a unit. Callers
 * are expected to run clearItems, then addItem, then rebuildListImage before selectIndex. Keys,
 * taps and drags all end in the same up, down or select steps.
 */
package app.player;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.SoftKeyCanvas;
import app.core.ImageCache;
import app.core.KeyGroups;
import app.core.Theme;
import app.model.ResourceKey;

public abstract class ItemListCanvas extends SoftKeyCanvas  {
    /**
     * Holds ResourceKey entries; it is null until clearItems runs and again after discardItems.
     */
    private Vector items;
    /**
     * Item index of the selection, or -1 when nothing is selected.
     */
    private int selectedIndex = -1;
    private int scrollOffset = 0;
    /**
     * Row of the selection within the visible window, counted from 0.
     */
    private int selectedRow = 0;
    protected Image listImage;
    private Image viewImage;
    /**
     * Midpoint of the scroll indicator in screen pixels, or -1 when the whole list fits. The
     * pointer handlers use it to choose between up and down.
     */
    private int thumbY;

    /**
     * Shared by every list and built once unless a redraw is forced.
     */
    private static Image selectorImage;

    protected ItemListCanvas(String regionTitle) {
        super(regionTitle);
        // Runs before any list image exists; it needs only the screen width and font.
        initSelectorImage(false);
    }
    
    protected void paint(Graphics g) {
        super.paint(g);

        // The list window starts below the header band (font height + 5) and leaves a matching
        // band at the bottom.
        g.setColor(Theme.colorPale);
        g.fillRect(0, font.getHeight()+5, screenWidth,
                screenHeight-font.getHeight()*2-10);
        
        g.setColor(Theme.colorClear);
        g.drawRect(screenWidth-3, font.getHeight()+7, 3,
                screenHeight-font.getHeight()*2-8-4);

        if (listImage == null)  return;

        g.drawImage(viewImage, 5, font.getHeight()+7, 0);
        
        if (items != null && items.size() > 0) {
        
            // The highlight covers the selected row, so that row's text is drawn again on top at
            // the same x as in listImage (5 + 14).
            g.drawImage(selectorImage, 19, font.getHeight()*(selectedRow+1)+7, 0);
        
            String s = ((ResourceKey)items.elementAt(selectedIndex)).getKey();
            
            int i;
            // Finds the longest prefix that still fits with the 14-pixel icon margin. If the whole
            // string fits, the loop ends with i equal to its length.
            for (i = 0; i < s.length(); ++i) {
                String t = s.substring(0, i);
                if (font.substringWidth(t, 0, t.length())+14 >= listImage.getWidth()) {
                    --i;
                    break;
                }
            }

            g.drawString(s.substring(0, i), 19, selectedRow*font.getHeight()+font.getHeight()+7, 0);
        }
        
        if (viewImage.getHeight() == listImage.getHeight()) {
            // whole list visible: the indicator spans the full track
            g.drawLine(screenWidth-2, 
                font.getHeight()+7, 
                screenWidth-2, 
                screenHeight-font.getHeight()-5);
            thumbY = -1;
        } else {
            // The indicator length is viewHeight × window height / listHeight, and it starts at
            // scrollOffset scaled by the same ratio. With a 276-pixel window, a 552-pixel list,
            // font height 16 and scrollOffset 0, it runs from 23 to 161 and thumbY is 92.
            g.drawLine(screenWidth-2, 
                scrollOffset 
                    * viewImage.getHeight() / listImage.getHeight()
                    + font.getHeight() + 7, 
                screenWidth-2,     
                viewImage.getHeight() * (screenHeight-font.getHeight()*2-8-4) / listImage.getHeight() 
                    + scrollOffset
                    * viewImage.getHeight() / listImage.getHeight()
                    + font.getHeight() + 7);
            thumbY = scrollOffset * viewImage.getHeight() / listImage.getHeight() + font.getHeight() + 7
                + ((viewImage.getHeight()
                        * (screenHeight-font.getHeight()*2-8-4)
                        / (listImage.getHeight()))/2);
        }
    }

    /**
     * Must run after any change to scrollOffset or listImage, or paint keeps drawing the old
     * slice. Near the end, only the remaining rows are cut.
     */
    private void updateViewImage() {
        if (listImage.getHeight()-scrollOffset >= screenHeight-font.getHeight()*2-8-4)
            viewImage = Image.createImage(listImage, 0, scrollOffset,
                    listImage.getWidth(), screenHeight-font.getHeight()*2-8-4,
                    Sprite.TRANS_NONE);
        else
            viewImage = Image.createImage(listImage, 0, scrollOffset,
                    listImage.getWidth(), listImage.getHeight()-scrollOffset,
                    Sprite.TRANS_NONE);
    }
    
    /**
     * Puts the full text in the navigator when it is too wide for its row. Otherwise it clears
     * only a message that this method set earlier, so other messages stay.
     */
    protected void showSelectedStatus() {
        if (getSelectedText() != null) {
            if (font.stringWidth(getSelectedText())+14 > listImage.getWidth()) {
                navigator.setText("Selected: " + getSelectedText());
            } else if (navigator.getText().startsWith("Selected: ")) {
                navigator.setText(null);
            }
        }
    }

    synchronized public final void rebuildListImage() {
        if (items != null && items.size() > 0) {
            // One row per item plus one spare row, each one font height tall.
            Image image = Image.createImage(screenWidth-10, (items.size()+1)*font.getHeight());
            Graphics g = image.getGraphics();
            g.setColor(Theme.colorPale);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.setColor(Theme.colorText);
            g.setFont(font);
        
            for (int i = 0; i < items.size(); ++i) {
                String s = ((ResourceKey)items.elementAt(i)).getKey();

                // crop the string
                int j;
                for (j = 0; j < s.length(); ++j) {
                    String t = s.substring(0, j);
                    // Same crop rule as paint, so the redrawn selected text matches the row under
                    // it.
                    if (font.substringWidth(t, 0, t.length())+14 >= image.getWidth()) {
                        --j;
                        break;
                    }
                }

                ImageCache cache = ImageCache.getInstance();
                String url = ((ResourceKey)items.elementAt(i)).getUrl();
                if (url != null) {
                    Image img = cache.getImage(url);
                    g.drawImage(img, 0, i*font.getHeight(), 0);
                }

                g.drawString(s.substring(0, j), 14, i*font.getHeight(), 0);
            }

            listImage = image;

        } else {
            // An empty list still gets a one-pixel image so that paint and updateViewImage have
            // something to cut.
            listImage = Image.createImage(screenWidth-10, 1);
            Graphics g = listImage.getGraphics();
            g.setColor(Theme.colorPale);
            g.fillRect(0, 0, screenWidth-10, 1);
        }

        updateViewImage();
    }
    
    protected void keyPressed(int keyCode) {
        // Pound and these two codes save and leave the application.
        if (keyCode == Canvas.KEY_POUND || keyCode == -11 || keyCode == -8) {
            midlet.saveAndExit();
            return;
        }
        
        if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
            if (items != null && items.size() > 0) {
                // The jump search starts after the selection and wraps around the list.
                int i = selectedIndex == items.size()-1 ? 0 : selectedIndex + 1;

                while (i != selectedIndex) {
                    String itemText = ((ResourceKey)items.elementAt(i)).getKey();

                    char c = itemText.charAt(0);
                    if (keyCode == Canvas.KEY_NUM1) {
                        // Key 1 matches items whose first character is neither a letter nor a
                        // digit from 2 to 9.
                        if ((Character.toLowerCase(c) < 'a' || Character.toLowerCase(c) > 'z')
                            && (c < '2' || c > '9')) {
                            selectIndex(i);
                            repaint();
                            serviceRepaints();
                        }
                    } else {
                        // Keys 2 to 9 match items against KeyGroups.letters at index key minus 2.
                        for (int k = 0; k < KeyGroups.letters[keyCode - Canvas.KEY_NUM2].length; ++k) {
                            if (Character.toLowerCase(c) == KeyGroups.letters[keyCode - Canvas.KEY_NUM2][k]) {
                                selectIndex(i);
                                repaint();
                                serviceRepaints();
                                break;
                            }
                        }
                    }

                    // selectIndex moves selectedIndex to the match, so this check ends the search
                    // at the first match. It also ends the search once the scan comes back around
                    // to the selection.
                    if (i == selectedIndex) break;
                    if (i == items.size()-1) i = -1;
                    ++i;
                }
            }
            return;
        } else {
            int ga = getGameAction(keyCode);

            if (ga == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
                midlet.nextPage();
                
            } else if (ga == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
                midlet.previousPage();

            } else if (ga == Canvas.DOWN) {
                if (items != null) {
                    if (selectedIndex < items.size()-1) {
                        ++selectedIndex;

                        // The row moves down while the next row still fits in the window. For a
                        // 276-pixel window and font height 16, rows 0 to 16 are used. After that
                        // the view scrolls by one font height, up to listHeight minus the window
                        // height.
                        if (selectedRow + 2 <= (screenHeight-font.getHeight()*2-8-4)/font.getHeight()) {
                            ++selectedRow;

                        } else if (listImage.getHeight() > screenHeight-font.getHeight()*2-8-4) {
                            if (scrollOffset+font.getHeight() <= listImage.getHeight()-screenHeight+font.getHeight()*2+8+4)
                                scrollOffset += font.getHeight();
                            else
                                scrollOffset = listImage.getHeight()-screenHeight+font.getHeight()*2+8+4;
                            updateViewImage();
                        }
                    } else {
                        // From the last item, down wraps to the first.
                        selectIndex(0);
                    }

                    showSelectedStatus();
                    
                    repaint();
                    serviceRepaints();
                }
            } else if (ga == Canvas.UP) {
                if (items != null) {
                    if (selectedIndex > 0) {
                        --selectedIndex;
                        if (selectedRow > 0) {
                            --selectedRow;
                        } else {
                            // Scrolling up never goes past the top of the list.
                            if (scrollOffset-font.getHeight()>= 0)
                                scrollOffset -= font.getHeight();
                            else
                                scrollOffset = 0;
                            updateViewImage();
                        }
                    } else {
                        // From the first item, up wraps to the last.
                        selectIndex(items.size()-1);
                    }
                    showSelectedStatus();

                    repaint();
                    serviceRepaints();
                }
            }
        }
    }

    protected void keyRepeated(int keyCode) {
        // The base class saves and exits on a held pound key, then the press is replayed for
        // scrolling and jump keys.
        super.keyRepeated(keyCode);
        
        int ga = getGameAction(keyCode);
        
        if (ga == Canvas.UP || ga == Canvas.DOWN
                || (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9))
            keyPressed(keyCode);
    }

    protected void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;

        // A tap on the scroll track steps one item toward the tap, depending on whether it is
        // below or above the indicator midpoint. getKeyCode turns the game action back into a key
        // so that keyPressed handles it.
        if (contains(x, y, screenWidth-3, font.getHeight()+7, 3, screenHeight-font.getHeight()*2-8-4)
           && thumbY != -1) {
            if (y > thumbY) {
                if (items != null && selectedIndex < items.size()-1)
                    keyPressed(getKeyCode(Canvas.DOWN));
            } else {
                if (items != null && selectedIndex != 0)
                    keyPressed(getKeyCode(Canvas.UP));
            }
        } else if (contains(x, y, 0, font.getHeight()+7, screenWidth-3, screenHeight-font.getHeight()*2-8-4)) {
            // Row under the tap, counted from the top of the window.
            int i = (y-font.getHeight()-7)/font.getHeight();
            if (selectedRow == i) {
                // A tap on the row that is already selected sends key code -6 through keyPressed.
                keyPressed(-6);
            } else {
                // Moves by the row difference. selectIndex ignores a tap below the last item
                // because that index is out of range.
                selectIndex(selectedIndex+(i-selectedRow));
                repaint();
                serviceRepaints();
            }
        } else {
            super.pointerPressed(x, y);
        }
    }

    /**
     * Each drag event on the track is another one-item step, so dragging keeps stepping.
     */
    protected void pointerDragged(int x, int y) {
        if (contains(x, y, screenWidth-3, font.getHeight()+7, 3, screenHeight-font.getHeight()*2-8-4)
                && thumbY != -1) {
            if (y > thumbY) {
                if (items != null && selectedIndex < items.size()-1)
                    keyPressed(getKeyCode(Canvas.DOWN));
            } else {
                if (items != null && selectedIndex != 0)
                    keyPressed(getKeyCode(Canvas.UP));
            }
        } else {
            super.pointerDragged(x, y);
        }
    }

    /*
    URL can be null
    */
    public void addItem(String text, Object data, int code, String iconUrl, boolean enabled) {
        // Appends only; the row appears after the next rebuildListImage. clearItems must run first
        // so that items exists.
        items.addElement(new ResourceKey(text, data, code, iconUrl, enabled));
    }

    public final void replaceSelectedItem(String text, Object data, int code, String iconUrl, boolean enabled) {
        // Does nothing without a selection. The list image is not redrawn here.
        if (selectedIndex != -1)
            items.setElementAt(new ResourceKey(text, data, code, iconUrl, false), selectedIndex);
    }

    public final String getSelectedText() {
        if (items != null && selectedIndex != -1)
            return ((ResourceKey)items.elementAt(selectedIndex)).getKey();
        else
            return null;
    }

    /**
     * @return null if there is no list or no selection
     */
    public final Object getSelectedData() {
        if (items != null && selectedIndex != -1)
            return ((ResourceKey)items.elementAt(selectedIndex)).getValue();
        else
            return null;
    }

    public final boolean isSelectedEnabled() {
        if (items != null && selectedIndex != -1)
            return ((ResourceKey)items.elementAt(selectedIndex)).isEnabled();
        else
            return false;
    }
    
    public final int getSelectedCode() {
        if (items != null && selectedIndex != -1)
            return ((ResourceKey)items.elementAt(selectedIndex)).getCode();
        else
            return -1;
    }
    
    protected final void clearItems() {
        // The Vector is created on first use and reused afterwards. listImage keeps the old rows
        // until it is rebuilt.
        if (items == null) 
            items = new Vector();
        else
            items.removeAllElements();
        // The old selection and scroll position do not belong to the new rows.
        selectedIndex = -1;
        selectedRow = 0;
        scrollOffset = 0;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }


    public final void selectIndex(int i) {
        // Ignored before the first rebuildListImage, since the scroll limits depend on listImage.
        if (i == -1 || i >= getItemCount() || listImage == null) return;
        
        // Replays the down step from the top so that the row and scroll position match a manual
        // move. For example, with 17 visible rows, index 20 ends on row 16 after four one-row
        // scrolls, capped at the last scroll position.
        selectedIndex = 0;
        selectedRow = 0;
        scrollOffset = 0;
            
        while (selectedIndex != i) {
            if (selectedIndex < items.size()-1) {
                ++selectedIndex;

                if (selectedRow+2 <= (screenHeight-font.getHeight()*2-8-4)/font.getHeight()) {
                    ++selectedRow;
                } else if (listImage.getHeight() > screenHeight-font.getHeight()*2-8-4) {
                    if (scrollOffset+font.getHeight() <= listImage.getHeight()-screenHeight+font.getHeight()*2+8+4)
                        scrollOffset += font.getHeight();
                    else
                        scrollOffset = listImage.getHeight()-screenHeight+font.getHeight()*2+8+4;
                }
            }
        }
        
        updateViewImage();
        showSelectedStatus();
    }

    protected final int getItemCount() {
        if (items != null) return items.size();
            else return 0;
    }

    public final Vector getItems() {
        return items;
    }

    public final void discardItems(Vector vector) {
        // After this, getItemCount returns 0 and the selection getters return their empty values.
        // The argument is not read.
        items = null;
    }
    
    static synchronized protected void initSelectorImage(boolean forceRedraw) {
        if (selectorImage == null || forceRedraw) {
            // One font height tall and 24 pixels narrower than the screen, filled with the
            // selection colour. Alpha processing is on, so any alpha in Theme.colorSelect carries
            // through to the highlight.
            int rgbData[] = new int[(screenWidth-24)
                    * font.getHeight()];
            
            for (int i = 0; i < rgbData.length; i++)
            {
                rgbData[i] = Theme.colorSelect;
            }

            selectorImage = Image.createRGBImage(rgbData, (screenWidth-24), font.getHeight(), true);
        }
    }
}
