package app.model;

import java.io.InputStream;

/**
 * Holds an input stream with its charset, offset and limit.
 */
public final class StreamState
{
  /**
   * Limit and offset start at -1 until set.
   */
  private int limit = -1;
  private int offset = -1;

  /**
   * Charset and stream stay null until set.
   */
  private String charset;
  private InputStream stream;

  /**
   * Constructs a StreamState object.
   */
  public StreamState()
  {
    // Nothing...
  }

  public final int getOffset()
  {
    return this.offset;
  }

  public final void setOffset(final int offset)
  {
    this.offset = offset;
  }

  public final int getLimit()
  {
    return this.limit;
  }

  public final void setLimit(final int limit)
  {
    this.limit = limit;
  }

  public final String getCharset()
  {
    return this.charset;
  }

  public final void setCharset(final String charset)
  {
    this.charset = charset;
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
