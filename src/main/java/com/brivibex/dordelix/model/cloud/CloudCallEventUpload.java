/*
 * Bundles a controller with the list of its NexoEvents for an event upload; the list is held as
 * passed, not copied, so later changes to it show here.
 */
package com.brivibex.dordelix.model.cloud;

import com.brivibex.dordelix.model.NexoEvent;

import java.util.List;

public class CloudCallEventUpload
{
  private NexoController nexoController;
  private List < NexoEvent > deviceEvents;

  public List < NexoEvent > getDeviceEvents()
  {
    return deviceEvents;
  }

  public NexoController getNexoController()
  {
    return nexoController;
  }

  public void setDeviceEvents( List < NexoEvent > deviceEvents )
  {
    this.deviceEvents = deviceEvents;
  }

  public void setNexoController( NexoController nexoController )
  {
    this.nexoController = nexoController;
  }
}
