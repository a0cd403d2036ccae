/*
 * Parameters for a content upload: target path, write mode and three flags, kept as bean
 * properties with no checks.
 */
package com.brivibex.dordelix.model.cloud;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DropboxContentUploadParams
{

  private String  path;
  private String  mode;
  private boolean strictConflict;
  private boolean mute;
  private boolean autoRename;

  /* ******************** Getters ******************** */

  public String getMode()
  {
    return mode;
  }

  public String getPath()
  {
    return path;
  }

  /**
   * Jackson writes this under the key autorename, not autoRename.
   */
  @JsonProperty( "autorename" )
  public boolean isAutoRename()
  {
    return autoRename;
  }

  public boolean isMute()
  {
    return mute;
  }

  /**
   * Mapped to strict_conflict; the other getters keep their bean names, so the keys are path,
   * mode, mute, autorename and strict_conflict.
   */
  @JsonProperty( "strict_conflict" )
  public boolean isStrictConflict()
  {
    return strictConflict;
  }

  /* ******************** Setters ******************** */
  public void setAutoRename( boolean autoRename )
  {
    this.autoRename = autoRename;
  }

  public void setMode( String mode )
  {
    this.mode = mode;
  }

  public void setMute( boolean mute )
  {
    this.mute = mute;
  }

  public void setPath( String path )
  {
    this.path = path;
  }

  public void setStrictConflict( boolean strictConflict )
  {
    this.strictConflict = strictConflict;
  }

}
