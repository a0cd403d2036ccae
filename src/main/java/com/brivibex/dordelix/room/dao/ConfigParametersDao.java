/*
 * Declares insert, update, delete and query operations on ConfigParameterRoom rows;
 * ConfigFileDao_Impl passes an instance of it through getParametersForConfig.
 */
package com.brivibex.dordelix.room.dao;

import com.brivibex.dordelix.room.entities.config.ConfigParameterRoom;

import java.util.List;

public interface ConfigParametersDao {
    void insert(ConfigParameterRoom parameter);

    void insert(List<ConfigParameterRoom> parameters);

    void update(ConfigParameterRoom parameter);

    void delete(ConfigParameterRoom parameter);

    void deleteAll(List<ConfigParameterRoom> parameters);

    List<ConfigParameterRoom> getAll();

    List<ConfigParameterRoom> getParametersForFile(Integer fileId);
}
