package app.model;

import java.util.Hashtable;

/**
 * Holds lyrics: the timed lines by whole second and the untimed text.
 */
public final class ResponseBuffer
{
  /**
   * Both fields stay null until set; callers must not assume the text or the table of lines exists.
   */
  private Hashtable timedLines;
  private StringBuffer untimedText;

  /**
   * Constructs the ResponseBuffer object.
   */
  public ResponseBuffer()
  {
    // Nothing...
  }

  public final StringBuffer getUntimedText(){return this.untimedText;}

  public final void setUntimedText(final StringBuffer untimedText)
  {
    this.untimedText = untimedText;
  }

  public final Hashtable getTimedLines(){return this.timedLines;}

  public final void setTimedLines(final Hashtable timedLines)
  {
    this.timedLines = timedLines;
  }
}
