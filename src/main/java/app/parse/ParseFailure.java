package app.parse;

import java.io.IOException;

/**
 * Parse error whose message carries a position ("@line:column") and which
 * may wrap an underlying exception.
 */
public class ParseFailure
  extends IOException
{
  /**
   * The 'external' cause.
   */
  private Exception cause;

  /**
   * Constructs an ParseFailure object.
   */
  public ParseFailure(final String msg, final Exception ex, final int lineNumber,
    final int column)
  {
    // A null message falls back to "ParseException"; the position is always appended, e.g. "bad
    // token @12:5".
    super((msg == null? "ParseException": msg)+ " @"+ lineNumber+ ":"+ column);
    this.cause = ex;
  }

  public void printStackTrace()
  {
    super.printStackTrace();
    // The wrapped exception's trace is printed after this one's, and only when one was given.
    if(this.cause != null)
    {
      this.cause.printStackTrace();
    }
  }
}
