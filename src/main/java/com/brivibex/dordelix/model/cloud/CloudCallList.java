/*
 * Holds a list of CloudCalls and a list of Dates for sent calls.
 */
package com.brivibex.dordelix.model.cloud;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloudCallList
{

  /**
   * Both lists start empty rather than null, but the setters can swap in any list, including null.
   */
  public CloudCallList()
  {
    calls = new ArrayList < CloudCall >();
    sentCallsDates = new ArrayList < Date >();
  }

  private List < CloudCall > calls;

    private List < Date > sentCallsDates;

    public List < CloudCall > getCalls()
  {
    return calls;
  }

  public List < Date > getSentCallsDates()
  {
    return sentCallsDates;
  }

  public void setCalls( List < CloudCall > calls )
  {
    this.calls = calls;
  }

  public void setSentCallsDates( List < Date > sentCallsDates )
  {
    this.sentCallsDates = sentCallsDates;
  }
}
