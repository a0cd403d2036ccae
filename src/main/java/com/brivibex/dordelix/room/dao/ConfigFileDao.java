package com.brivibex.dordelix.room.dao;

import com.brivibex.dordelix.room.entities.config.ConfigDetailsRoom;

import java.util.List;

/**
 * ConfigDetails rows: the details entry of each config file (UserConfig row).
 */
public abstract class ConfigFileDao {
    public abstract void insert(ConfigDetailsRoom item);

    public abstract void update(ConfigDetailsRoom item);

    public abstract void insert(List<ConfigDetailsRoom> items);

    public abstract List<ConfigDetailsRoom> getAll();

    public abstract ConfigDetailsRoom getById(Integer id);

    public abstract List<ConfigDetailsRoom> getFilesForConfig(Long configId);

    public abstract Integer getConfigFileId(Integer configId, String fileId);

    /**
     * The details entry of the config file with the given local id, with its parameters; null when
     * the file has none.
     */
    public ConfigDetailsRoom getParametersForConfig(Integer configId, ConfigParametersDao parameterDao) {
        List<ConfigDetailsRoom> details = getFilesForConfig(configId == null ? null : configId.longValue());
        if (details.isEmpty()) {
            return null;
        }
        ConfigDetailsRoom result = details.get(0);
        result.setParameters(parameterDao.getParametersForFile(result.getId()));
        return result;
    }
}
