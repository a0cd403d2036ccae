/*
 * Makes deep copies by turning a value into a Jackson tree with the shared mapper and then mapping
 * that tree back, so only the properties the mapper both writes and reads survive. Both overloads
 * return null for null. The TypeReference overload keeps generic type arguments that a Class
 * cannot carry.
 */
package com.brivibex.dordelix.utils;

import com.brivibex.dordelix.core.JsonMapperProvider;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;

public final class CloneUtils {

    private CloneUtils() { }

    public static <T> T copyOfValue(T instance, TypeReference<T> valueTypeRef) {
        if (instance == null) {
            return null;
        } else {
            JsonNode object = JsonMapperProvider.getJsonMapper().convertValue(instance, JsonNode.class);

            return JsonMapperProvider.getJsonMapper().convertValue(object, valueTypeRef);
        }
    }

    public static <T> T copyOfValue(T instance, Class<T> valueTypeRef) {
        if (instance == null) {
            return null;
        } else {
            JsonNode object = JsonMapperProvider.getJsonMapper().convertValue(instance, JsonNode.class);

            return JsonMapperProvider.getJsonMapper().convertValue(object, valueTypeRef);
        }
    }
}
