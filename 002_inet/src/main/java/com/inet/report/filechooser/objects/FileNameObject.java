package com.inet.report.filechooser.objects;

import com.inet.report.filechooser.model.FileEntry;

public class FileNameObject
{
  /**
   * Starts empty, so a null entry gives an empty string from toString.
   */
  private String displayName = "";

  /**
   * @param entry the entry whose title is shown, can be null
   */
  public FileNameObject( FileEntry entry )
  {
    if( entry != null )
      displayName = entry.getTitle();
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    return displayName;
  }
}
