/*
 * Stores configuration files fetched from the server in a local database and keeps them in step on
 * later fetches. An insert writes the file row first, then a details row pointing at the file's
 * local id, then parameter rows pointing at the details row's id. Each id is read back after the
 * insert before it. An update matches stored parameters to the response by parameter id and
 * deletes those the response no longer lists. A "CheckSum" parameter is never stored as a
 * parameter; its value goes into the file's checksum.
 */
package com.brivibex.dordelix.room.repository;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.brivibex.dordelix.response.ConfigFileDetailsResponse;
import com.brivibex.dordelix.response.ConfigFileParameterResponse;
import com.brivibex.dordelix.response.ConfigFileResponse;
import com.brivibex.dordelix.room.NexoConfigDatabase;
import com.brivibex.dordelix.room.entities.config.ConfigDetailsRoom;
import com.brivibex.dordelix.room.entities.config.ConfigInfoRoom;
import com.brivibex.dordelix.room.entities.config.ConfigParameterRoom;

import java.util.LinkedList;
import java.util.List;

public class ConfigRepository {
    private static ConfigRepository instance;
    private NexoConfigDatabase database;

    private ConfigRepository(NexoConfigDatabase database) {
        this.database = database;
    }

    public static ConfigRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigRepository(Room.databaseBuilder(context, NexoConfigDatabase.class, NexoConfigDatabase.DB_NAME)
                    .setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
                    .build());
        }
        return instance;
    }

    public List<ConfigInfoRoom> getConfigs(String email) {
        return database.configFileDao().getConfigFilesWithDetails(email, database.configFileDetailsDao());
    }

    public ConfigDetailsRoom getParametersForConfigId(Integer id) {
        return database.configFileDetailsDao().getParametersForConfig(id, database.configFileParametersDao());
    }

    public List<ConfigInfoRoom> getUserFiles(String email) {
        return database.configFileDao().getUserFiles(email);
    }

    public void insertConfigFileWithParameters(ConfigFileResponse file, ConfigFileDetailsResponse details, String email) {
        database.configFileDao().insert(new ConfigInfoRoom(file.getId(), email, file.getName(), file.getDateCreated(), file.getDeviceConfigurationType(), file.getCheckSum()));
        // Reads back the local row id of the file just inserted, found by server id and owner.
        // That id becomes the details row's configId.
        Integer fileId = database.configFileDao().getConfigId(file.getId(), email);
        database.configFileDetailsDao().insert(new ConfigDetailsRoom(fileId, details.getId(), details.getCustomerid(), details.getModelid()));
        // Reads back the details row id so each parameter can be tied to it through detailsId.
        Integer detailsId = database.configFileDetailsDao().getConfigFileId(fileId, details.getId());
        List<ConfigParameterRoom> parameters = new LinkedList<>();
        for (ConfigFileParameterResponse response : details.getParameters()) {
            // The CheckSum value overrides the checksum copied from the file response. The file
            // row is reloaded by its local id, changed and saved.
            if ("CheckSum".equals(response.getKey())) {
                ConfigInfoRoom configFile = database.configFileDao().getConfigFile(fileId.longValue());
                configFile.setCheckSum(response.getValue());
                database.configFileDao().update(configFile);
            } else {
                ConfigParameterRoom parameter = new ConfigParameterRoom(detailsId, response.getId(), response.getKey(), response.getValue(),
                        response.getMinC(), response.getMaxC(), response.getSigned(), response.getIsFloat(), response.getDescription(), response.getVisible());
                parameters.add(parameter);
            }
        }
        // All other parameters go in as one batch after the loop. With none, an empty list is
        // passed.
        database.configFileParametersDao().insert(parameters);
    }

    public void removeRedundantFiles(List<ConfigInfoRoom> filesToRemove) {
        if (!filesToRemove.isEmpty()) {
            database.configFileDao().deleteAll(filesToRemove);
        }
    }

    public void updateConfigFileWithParameters(ConfigInfoRoom localFile, ConfigFileResponse file, ConfigFileDetailsResponse details) {
        localFile.setDateCreated(file.getDateCreated());
        localFile.setName(file.getName());
        // Finds the details row by the file's local id and the details id from the response. That
        // row's stored parameters are the candidates for matching.
        Integer detailsId = database.configFileDetailsDao().getConfigFileId(localFile.getId().intValue(), details.getId());
        List<ConfigParameterRoom> localParameters = database.configFileParametersDao().getParametersForFile(detailsId);
        for (ConfigFileParameterResponse parameter : details.getParameters()) {
            if ("CheckSum".equals(parameter.getKey())) {
                localFile.setCheckSum(parameter.getValue());
                continue;
            }
            // Example: stored ids A, B, C and response ids A, C and CheckSum give this result. A
            // and C are updated, B stays in the list and is deleted at the end, and the checksum
            // is set. A response id with no stored match is not inserted.
            for (ConfigParameterRoom localParameter : localParameters) {
                if (localParameter.getParameterId().equals(parameter.getId())) {
                    // The matched row leaves the list, so it is neither matched again nor deleted
                    // at the end. The break right after ends the iteration over the changed list.
                    localParameters.remove(localParameter);
                    localParameter.setKey(parameter.getKey());
                    localParameter.setValue(parameter.getValue());
                    localParameter.setMinC(parameter.getMinC());
                    localParameter.setMaxC(parameter.getMaxC());
                    localParameter.setIsFloat(parameter.getIsFloat());
                    localParameter.setSigned(parameter.getSigned());
                    localParameter.setVisible(parameter.getVisible());
                    localParameter.setDescription(parameter.getDescription());
                    database.configFileParametersDao().update(localParameter);
                    break;
                }
            }
        }
        // The file row is saved once, after the loop, so a CheckSum value set above is written
        // along with the new name and date.
        database.configFileDao().update(localFile);
        database.configFileParametersDao().deleteAll(localParameters);
    }
}
