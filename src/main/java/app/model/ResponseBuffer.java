package app.model;

import java.util.Hashtable;

/**
 * Holds response headers and the response body text.
 */
public final class ResponseBuffer
{
  /**
   * Both fields stay null until set; callers must not assume a buffer or header table exists.
   */
  private Hashtable headers;
  private StringBuffer buffer;

  /**
   * Constructs the ResponseBuffer object.
   */
  public ResponseBuffer()
  {
    // Nothing...
  }

  public final StringBuffer getBuffer(){return this.buffer;}

  public final void setBuffer(final StringBuffer buffer)
  {
    this.buffer = buffer;
  }

  public final Hashtable getHeaders(){return this.headers;}

  public final void setHeaders(final Hashtable headers)
  {
    this.headers = headers;
  }
}
