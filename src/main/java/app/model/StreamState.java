package app.model;

import java.io.InputStream;

/**
 * Holds a subtitle stream with the text, start and end seconds of the subtitle read last.
 */
public final class StreamState
{
  /**
   * Start and end are -1 until set.
   */
  private int start = -1;
  private int end = -1;

  /**
   * Text and stream stay null until set.
   */
  private String text;
  private InputStream stream;

  /**
   * Constructs a StreamState object.
   */
  public StreamState()
  {
    // Nothing...
  }

  public final int getEnd()
  {
    return this.end;
  }

  public final void setEnd(final int end)
  {
    this.end = end;
  }

  public final int getStart()
  {
    return this.start;
  }

  public final void setStart(final int start)
  {
    this.start = start;
  }

  public final String getText()
  {
    return this.text;
  }

  public final void setText(final String text)
  {
    this.text = text;
  }

  public final InputStream getStream()
  {
    return this.stream;
  }

  public final void setStream(final InputStream stream)
  {
    this.stream = stream;
  }
}
