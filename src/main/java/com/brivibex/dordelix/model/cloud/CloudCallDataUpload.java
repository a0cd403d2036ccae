/*
 * Groups what one data upload call carries: the controller, the user, sync statistics, the payload
 * and a transaction id. Each part is a plain property with no checks, so anything not set reads as
 * null.
 */
package com.brivibex.dordelix.model.cloud;

public class CloudCallDataUpload
{
  private NexoController nexoController;
  private User           user;
  private SyncStats      syncStats;
  private PayLoad        payLoad;
    /**
     * Stored as given; nothing here creates one, unlike CloudCall.getId, which makes a random UUID
     * on first read.
     */
    private String transactionId;


    /* ******************** Getters ******************** */

  public NexoController getNexoController()
  {
    return nexoController;
  }

  public PayLoad getPayLoad()
  {
    return payLoad;
  }

  public SyncStats getSyncStats()
  {
    return syncStats;
  }


    public String getTransactionId() {
        return transactionId;
    }

    public User getUser()
  {
    return user;
  }

  /* ******************** Setters ******************** */

  public void setNexoController( NexoController nexoController )
  {
    this.nexoController = nexoController;
  }

  public void setPayLoad(PayLoad payLoad)
  {
    this.payLoad = payLoad;
  }

  public void setSyncStats(SyncStats syncStats)
  {
    this.syncStats = syncStats;
  }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setUser(User user)
  {
    this.user = user;
  }

}
