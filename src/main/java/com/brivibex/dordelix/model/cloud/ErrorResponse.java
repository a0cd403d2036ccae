/*
 * Holds an error code and a description read from a JSON error body through Jackson.
 */
package com.brivibex.dordelix.model.cloud;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonSetter;

public class ErrorResponse
{

    private String error;

    private String errorDescription;

    /* ******************** Getters ******************** */

    @JsonGetter( "error" )
    public String getError()
    {
        return error;
    }

    @JsonGetter( "error_description" )
    public String getErrorDescription()
    {
        return errorDescription;
    }

    /* ******************** Setters ******************** */

    @JsonSetter( "error" )
    public void setError( String error )
    {
        this.error = error;
    }

    @JsonSetter( "error_description" )
    public void setErrorDescription( String errorDescription )
    {
        this.errorDescription = errorDescription;
    }


    /**
     * A Message key fills the same field as error_description, so if a body carries both, the one
     * Jackson reads last wins.
     */
    @JsonSetter( "Message" )
    public void setMessage( String value )
    {
        this.errorDescription = value;
    }
}
