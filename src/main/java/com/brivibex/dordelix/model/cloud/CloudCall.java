package com.brivibex.dordelix.model.cloud;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One queued cloud request with its retry bookkeeping. params starts as an empty map, so callers
 * can add entries without a null check.
 */
public class CloudCall
{
  public CloudCall()
  {
    params = new HashMap < String, String >();
  }

  /** Call id */
  private String id;
  /** Create time stamp */
  private Date   createdTime;
  /** Request authority */
  private String authority;
  /** Api path */
  private String apiPath;
  /** Call path */
  private String callPath;
  /** Attempt numbers counter */
  private int    attemptNumber;
  /** When next attemt is possible */
  private long   nextAttemptTimestamp;
  /** Request query parameters */
  private Map < String, String > params;
  /** POJO to be serialized into call data forming call request */
  private Object outputPOJO;
  /** call as string to be sent to cloud */
  private String outputPlainText;
  /** is that a post call */
  private boolean post;
  /** is it a member of call group */
  private String callGroup;
  /** should this call prevent other call group's calls from being processed */
  private boolean callGroupBlocker;

    /**
     * Null until set.
     */
    private Gen2CloudParamsModel gen2CloudParamsModel;

  /* ******************** Getters ******************** */

    public String getApiPath()
  {
    return apiPath;
  }

  public int getAttemptNumber()
  {
    return attemptNumber;
  }

  public String getAuthority()
  {
    return authority;
  }

  public String getCallGroup()
  {
    return callGroup;
  }

  public String getCallPath()
  {
    return callPath;
  }

  public Date getCreatedTime()
  {
    return createdTime;
  }

  /**
   * The id is created on first read and then kept, so repeated calls return the same value until
   * setId replaces it. After setId(null), the next read creates a new one.
   */
  public String getId()
  {
    if ( id == null )
    {
      id = UUID.randomUUID().toString();
    }

    return id;
  }

  public long getNextAttemptTimestamp()
  {
    return nextAttemptTimestamp;
  }

  public Object getOutputPOJO()
  {
    return outputPOJO;
  }

  public String getOutputPlainText()
  {
    return outputPlainText;
  }

  public Map < String, String > getParams()
  {
    return params;
  }

  public boolean isCallGroupBlocker()
  {
    return callGroupBlocker;
  }

  public boolean isPost()
  {
    return post;
  }

  /* ******************** Setters ******************** */

  public void setApiPath(String apiPath)
  {
    this.apiPath = apiPath;
  }

  public void setAttemptNumber(int attemptNumber)
  {
    this.attemptNumber = attemptNumber;
  }

  public void setAuthority(String authority)
  {
    this.authority = authority;
  }

  public void setCallGroup(String callGroup)
  {
    this.callGroup = callGroup;
  }

  public void setCallGroupBlocker(boolean callGroupBlocker)
  {
    this.callGroupBlocker = callGroupBlocker;
  }

  public void setCallPath(String callPath)
  {
    this.callPath = callPath;
  }

  /**
   * A null argument never clears an existing time. While the time is unset, a null argument leaves
   * the next call free to set it.
   */
  public void setCreatedTime(Date createdTime)
  {
    // only the first assigned value is kept
    if ( this.createdTime == null )
    {
      this.createdTime = createdTime;
    }
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public void setNextAttemptTimestamp(long nextAttemptTimestamp)
  {
    this.nextAttemptTimestamp = nextAttemptTimestamp;
  }

  public void setOutputPOJO(Object outputPOJO)
  {
    this.outputPOJO = outputPOJO;
  }

  public void setOutputPlainText(String outputPlainText)
  {
    this.outputPlainText = outputPlainText;
  }

  /**
   * Passing null drops the empty map made in the constructor, and getParams then returns null.
   */
  public void setParams(Map < String, String > params)
  {
    this.params = params;
  }

  public void setPost(boolean post)
  {
    this.post = post;
  }

    public Gen2CloudParamsModel getgen2CloudParamsModel() {
        return gen2CloudParamsModel;
    }

    public void setgen2CloudParamsModel(Gen2CloudParamsModel gen2CloudParamsModel) {
        this.gen2CloudParamsModel = gen2CloudParamsModel;
    }

}
