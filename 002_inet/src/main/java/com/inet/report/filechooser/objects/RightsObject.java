package com.inet.report.filechooser.objects;

public class RightsObject implements Comparable
{
  private final int mode;

  /**
   * @param mode the rights as bit mask (4 = read, 2 = write, 1 = execute)
   */
  public RightsObject( final int mode )
  {
    this.mode = mode;
  }

  /**
   * @return the rights bit mask
   */
  public int getMode()
  {
    return mode;
  }

  /**
   * compares two modes
   *
   * @param right Rights object for compare
   * @return the value 0 if both modes are equal; a value less than 0 if this mode is numerically less than the
   *         other mode; and a value greater than 0 if this mode is numerically greater than the other mode.
   */
  public int compareMode( final RightsObject right )
  {
    return Integer.valueOf( mode ).compareTo( Integer.valueOf( right.getMode() ) );
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    final StringBuilder s = new StringBuilder();
    // Only the low three bits are shown, each separated by a space; mode 6 gives "r w -".
    s.append( ( ( mode & 4 ) != 0 ) ? "r" : "-" );
    s.append( ' ' );
    s.append( ( ( mode & 2 ) != 0 ) ? "w" : "-" );
    s.append( ' ' );
    s.append( ( ( mode & 1 ) != 0 ) ? "x" : "-" );
    return s.toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int compareTo( final Object value )
  {
    // Casts without a check, so comparing with any other type throws ClassCastException.
    return compareMode( (RightsObject)value );
  }

}
