package com.brivibex.dordelix.room.dao;

import com.brivibex.dordelix.room.entities.config.ConfigInfoRoom;

import java.util.List;

/**
 * UserConfig rows: the config files stored for each owner (user email).
 */
public abstract class ConfigDao {
    public abstract void insert(ConfigInfoRoom item);

    public abstract void update(ConfigInfoRoom item);

    public abstract void deleteAll(List<ConfigInfoRoom> items);

    public abstract List<ConfigInfoRoom> getUserFiles(String owner);

    public abstract ConfigInfoRoom getConfigFile(long id);

    /**
     * Local id of the owner's row for the server file id; null when there is none.
     */
    public abstract Integer getConfigId(Long fileId, String owner);

    /**
     * The owner's config files, each with its details entries.
     */
    public List<ConfigInfoRoom> getConfigFilesWithDetails(String owner, ConfigFileDao detailsDao) {
        List<ConfigInfoRoom> files = getUserFiles(owner);
        for (ConfigInfoRoom file : files) {
            file.setFilesDetails(detailsDao.getFilesForConfig(file.getId()));
        }
        return files;
    }
}
