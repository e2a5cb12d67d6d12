package app.model;

/**
 * An immutable value object.
 */
public final class ResourceKey
{
  private String key;
  private Object value;
  private int code;
  private String url;
  private boolean enabled;

  /**
   * Constructs a ResourceKey object.
   */
  public ResourceKey(final String key, final Object value, final int code,
    final String url, final boolean enabled)
  {
    this.key = key;
    this.value = value;
    this.code = code;
    this.url = url;
    this.enabled = enabled;
  }

  public final String getKey(){return this.key;}
  public final Object getValue(){return this.value;}
  public final String getUrl(){return this.url;}

  public final int getCode() { return this.code; }

  public final boolean isEnabled() { return this.enabled; }

  /**
   * @overrides Object
   */
  public final boolean equals(final Object o)
  {
    boolean equal = false;
    // Equality compares only the values, ignoring case; key, code, url and enabled play no
    // part.
    if(o instanceof ResourceKey)
    {
      final ResourceKey ck = (ResourceKey)o;
      // Both values must be strings or this cast throws ClassCastException.
      final String value = (String)ck.value;
      // A null value on the other key makes them unequal, even to each other.
      equal = value != null?((String)this.value).toLowerCase().equals(value.toLowerCase()):false;
    }
    else
    {
      // Non-ResourceKey objects fall back to identity comparison.
      equal = super.equals(o);
    }

    return equal;
  }

  /**
   * @overrides Object
   */
  public final int hashCode()
  {
    // Keys that are equal have the same value ignoring case, so they hash alike.
    return this.value instanceof String?((String)this.value).toLowerCase().hashCode():0;
  }
}
