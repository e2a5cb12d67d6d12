/*
 * Downloads a URL into a file in the chosen folder while showing progress on one shared screen.
 * create stores the parent, URL and folder and resets the progress; download then streams the body
 * in 2 KB chunks to a free file name and returns that name. For media type 3 the request goes to
 * the image resize service, and the bytes are also collected in memory so the picture can be
 * handed to the ImageViewer. OptionsMenu.busy stays true from the start of the transfer until the
 * finally block.
 */
package app.fetch;

import app.SoftKeyCanvas;
import app.player.ImageViewer;
import app.player.ProgressScreen;
import app.browser.AddMediaScreen;
import app.core.ResourceStrings;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

// This class is used for downloading files other than images
public final class FileDownloader extends ProgressScreen {

    // singleton instance
    private static FileDownloader instance;
    /**
     * Static, so the latest create call decides which screen is shown after the download ends or
     * is cancelled.
     */
    private static SoftKeyCanvas parent;
    // url of the file to be downloaded and currently selected drive
    private String url, folder;

    // constructor-creator method for a singleton instance
    public static synchronized FileDownloader create(SoftKeyCanvas parent, String url, String folder) {
        if (instance == null) {
            instance = new FileDownloader();
        }
        FileDownloader.parent = parent;
        instance.url = url;
        instance.folder = folder;
        instance.message = "Please wait..";
        instance.title = url.substring(url.lastIndexOf('/') + 1);
        instance.progress = 0;
        return instance;
    }

    // downloads the file
    public final String download() throws Exception {
        // done is cleared first; cancelling sets it, and the loop checks it after each chunk.
        done = false;
        app.browser.OptionsMenu.busy = true;
        InputStream istream = null;
        OutputStream opstream = null;
        HttpConnection httpconn = null;
        FileConnection fc = null;
        String downloadFileName=null;
        byte []data = null;
        try {
            // media type 3 is fetched through the image resize url
            if(AddMediaScreen.getMediaType(url)!=3)
                httpconn = (HttpConnection) Connector.open(url);
            else if (url.indexOf(ResourceStrings.getString("COMMON_DOWNLOAD_URL")) == 0)
                httpconn = (HttpConnection) Connector.open(ResourceStrings.getString("IMG_RESIZE_URL") + "?f=" + title + "&w=" + getScreenWidth() + "&h=" + getScreenHeight());
            else
                httpconn = (HttpConnection) Connector.open(ResourceStrings.getString("IMG_RESIZE_URL") + "?f=" + url + "&w=" + getScreenWidth() + "&h=" + getScreenHeight());

            // check if file already exists,
            // add number to downloaded filename to avoid duplication

            fc = (FileConnection) Connector.open(downloadFileName=folder + title);
            // A taken name gets a counter prefix: with "song.mp3" present it tries "(1)song.mp3",
            // then "(2)song.mp3", closing each probed connection before opening the next.
            if (fc.exists()) {
                int index = 1;
                while (fc.exists()) {
                    fc.close();
                    fc = (FileConnection) Connector.open(downloadFileName=folder + "(" + index++ + ")" + title);
                }
            }
            fc.create();
            istream = httpconn.openInputStream();
            opstream = fc.openOutputStream();

            int c;
            long tot = 0;
            // getLength returns -1 when the server sends no length, which switches progress to
            // advanceProgress.
            long contentLength = httpconn.getLength();
            byte buf[] = new byte[2048];
            while ((c = istream.read(buf)) != -1) {
                opstream.write(buf, 0, c);
                if(AddMediaScreen.getMediaType(url)==3)
                    if(data==null)
                    {
                        data = new byte[c];
                        System.arraycopy(buf, 0, data, 0, c);
                    }
                    else
                    {
                        byte[] buffer = new byte[data.length + c];
                        System.arraycopy(data, 0, buffer, 0, data.length);
                        System.arraycopy(buf, 0, buffer, data.length, c);
                        data = buffer;
                        buffer =null;
                    }
                if (contentLength != -1) {
                    tot += c;
                    // For example, 1024 of 4096 bytes gives 1024*100/4096 = 25 percent.
                    progress = (byte) (tot * 100 / contentLength);
                } else {
                    advanceProgress();
                }
                // On cancel the parent is shown and an exception is thrown, so the finally block
                // still runs and the caller sees a failure.
                if (done) {
                    // if cancel button is pressed
                    midlet.showPage(parent);
                    throw new Exception();
                }
                repaintNow();
            }
            opstream.flush();

        } finally {
            app.browser.OptionsMenu.busy = false;

            // This runs in finally, so after a cancel or error it also decodes whatever bytes
            // arrived for an image.
            if(AddMediaScreen.getMediaType(url)==3 &&  data!=null)
            {
                Image image = Image.createImage(data, 0, data.length);
                ImageViewer viewer = ImageViewer.getInstance(parent,null);
                if(image!=null)
                {
                    viewer.setDisplayHeight(image.getHeight());
                    viewer.setDisplayWidth(image.getWidth());
                    viewer.setDisplayImage(image);
                    viewer.setImageName(url); // set original image name
                    viewer.setOriginalImage(image);
                    viewer.resetFormat(7);
                }
                else
                    viewer.setDisplayImage(null);
            }

            // Each stream is closed separately, and errors while closing are ignored so the
            // download result stands.
            try {
                // close the streams
                if (istream != null) {
                    istream.close();
                }
                if (opstream != null) {
                    opstream.close();
                }
                if (httpconn != null) {
                    httpconn.close();
                }
                if (fc != null) {
                    fc.close();
                }
            } catch (Exception ew) {
            }

        }
        // Reached only when no exception was thrown, so the success message means the whole body
        // was written.
        navigator.setText("File downloaded successfully.");
        midlet.showPage(parent);
        return downloadFileName;
    }
}
