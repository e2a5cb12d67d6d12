/*
 * Fetches an image over HTTP for the ImageViewer that created the loader, showing progress on one
 * shared screen. loadImage reads the whole body into memory in 1 KB chunks, decodes it, stores it
 * in the viewer and applies the requested zoom. Zoom code 8 loads the URL directly, and other
 * codes go through the resize service sized to the screen. OptionsMenu.busy stays true from the
 * start of the transfer until the finally block.
 */
package app.fetch;

import app.SoftKeyCanvas;
import app.player.ImageViewer;
import app.player.ProgressScreen;
import app.core.ResourceStrings;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

// This class is used for image downloading
public final class ImageLoader extends ProgressScreen {

    // singleton instance
    private static ImageLoader instance;
    /**
     * Must be an ImageViewer, because loadImage casts it to one when it is done.
     */
    private static SoftKeyCanvas parent;

    // constructor-creator method for a singleton instance
    public static synchronized ImageLoader create(SoftKeyCanvas parent) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        ImageLoader.parent = parent;
        instance.title = "";
        instance.message = "Please wait..";
        instance.progress = 0;
        return instance;
    }

    // download image from given url
    public final void loadImage(String imagePath, int zoom) throws Exception {
        done = false;
        app.browser.OptionsMenu.busy = true;
        Image image = null;
        HttpConnection httpconn = null;
        InputStream istream = null;
        try {
            String urlImg = null;
            // Code 8 needs the original bytes, so it skips the resize service.
            if (zoom == 8) {
                httpconn = (HttpConnection) Connector.open(imagePath);
            } else {
                // check if it is downloaded file
                if (imagePath.indexOf(ResourceStrings.getString("COMMON_DOWNLOAD_URL")) == 0) {
                    // Under the common download prefix only the file name is sent:
                    // ".../pics/cat.jpg" becomes "?f=cat.jpg" plus the screen width and height.
                    urlImg = imagePath.substring(imagePath.lastIndexOf('/') + 1);
                    urlImg = ResourceStrings.getString("IMG_RESIZE_URL") + "?f=" + urlImg + "&w=" + getScreenWidth() + "&h=" + getScreenHeight();
                } else {
                    urlImg = ResourceStrings.getString("IMG_RESIZE_URL") + "?f=" + imagePath + "&w=" + getScreenWidth() + "&h=" + getScreenHeight();
                }
                httpconn = (HttpConnection) Connector.open(urlImg);
            }

            long contentLength = httpconn.getLength();
            byte[] data = null;

            byte buf[] = new byte[1024];

            istream = httpconn.openInputStream();
            int n;
            while ((n = istream.read(buf)) != -1) {
                // add read data to the buffer
                if (data == null) {
                    data = new byte[n];
                    System.arraycopy(buf, 0, data, 0, n);
                } else {
                    // The array is regrown by one chunk on each read, copying all earlier bytes
                    // each time.
                    byte[] buffer = new byte[data.length + n];
                    System.arraycopy(data, 0, buffer, 0, data.length);
                    System.arraycopy(buf, 0, buffer, data.length, n);
                    data = buffer;
                }

                // update the progress only when the content length is known
                if (contentLength != -1) {
                    // Progress is computed from total bytes so far: 3072 of 6144 gives 50 percent.
                    progress = (byte) (data.length * 100 / contentLength);
                } else {
                    advanceProgress();
                }
                // On cancel the parent is shown and an exception skips decoding and viewer
                // updates.
                if (done) {
                    // if cancel button is pressed
                    midlet.showPage(parent);
                    throw new Exception();
                }
                repaintNow();
            }
            // All bytes must be collected before decoding, because createImage needs the full
            // encoded image.
            image = Image.createImage(data, 0, data.length);
        } finally {
            app.browser.OptionsMenu.busy = false;
            if (istream != null) {
                try {
                    // close the stream
                    istream.close();
                } catch (java.io.IOException e) {
                }
            }
            if (httpconn != null) {
                try {
                    // close the connection
                    httpconn.close();
                } catch (java.io.IOException e) {
                }
            }
        }

        // Reached only after a full read and decode, since any exception leaves the method from
        // the finally block.
        navigator.setText("Use keys 1-9 to position image.");

        // update the view image with the downloaded image
        ImageViewer viewer = (ImageViewer) parent;
        if(image!=null)
        {
            viewer.setDisplayHeight(image.getHeight());
            viewer.setDisplayWidth(image.getWidth());
            viewer.setDisplayImage(image);
            viewer.setImageName(imagePath);
        }
        else
            viewer.setDisplayImage(null);
        // Stores the original image even when it is null, and then applyZoom uses the same zoom
        // code that chose the request URL.
        viewer.setOriginalImage(image);
        viewer.applyZoom(zoom);
    }
}
