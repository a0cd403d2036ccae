/*
 * Pairs a controller with the ServiceEvents that hold its parameter values for a parameter upload;
 * the list reference is stored as passed, so changes the caller makes to that list afterwards show
 * here.
 */
package com.brivibex.dordelix.model.cloud;

import com.brivibex.dordelix.model.log.ServiceEvent;

import java.util.List;

public class CloudCallParameterUpload
{
  private NexoController nexoController;

  private List < ServiceEvent > parameterValues;

  /* ******************** Getters ******************** */

  public NexoController getNexoController()
  {
    return nexoController;
  }

  public List < ServiceEvent > getParameterValues()
  {
    return parameterValues;
  }

  /* ******************** Setters ******************** */

  public void setNexoController(NexoController nexoController)
  {
    this.nexoController = nexoController;
  }

  public void setParameterValues( List < ServiceEvent > parameterValues )
  {
    this.parameterValues = parameterValues;
  }
}
