package com.brivibex.dordelix.core;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod;
import com.fasterxml.jackson.dataformat.smile.SmileFactory;

public final class JsonMapperProvider {

    /**
     * This mapper handles JSON: it omits nulls, skips unknown properties, reads unknown enum
     * values as null, and capitalizes accessor names.
     */
    private static final ObjectMapper jsonMapper = new ObjectMapper () {
        {
            // Always exclude null values from serialization.
            setSerializationInclusion (JsonInclude.Include.NON_NULL);
            // Ignore unknown properties when deserializing.
            configure (DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // For wrongly set enum fields. This configuration will assign null field.
            configure (DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
            // Property names start with an upper case letter.
            setPropertyNamingStrategy (new CapitalizingNamingStrategy ());
        }
    };

    /**
     * Uses Jackson defaults: nulls are written, unknown properties fail, and names stay as
     * declared. Use it for payloads that do not follow the capitalized convention.
     */
    private static final ObjectMapper genericJsonMapper = new ObjectMapper ();

    /**
     * Has the same settings as jsonMapper but uses the binary Smile format. Keep the two
     * configurations in step, or data written by one reads differently in the other.
     */
    private static final ObjectMapper smileMapper = new ObjectMapper (new SmileFactory ()) {
        {
            // Always exclude null values from serialization.
            setSerializationInclusion (JsonInclude.Include.NON_NULL);
            // Ignore unknown properties when deserializing.
            configure (DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // For wrongly set enum fields. This configuration will assign null field.
            configure (DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
            // Property names start with an upper case letter.
            setPropertyNamingStrategy (new CapitalizingNamingStrategy ());
        }
    };

    private JsonMapperProvider () {
    }

    public static ObjectMapper getJsonGenericMapper () {
        return genericJsonMapper;
    }

    public static ObjectMapper getJsonMapper () {
        return jsonMapper;
    }

    public static ObjectMapper getSmileMapper () {
        return smileMapper;
    }

    /**
     * Only names derived from getters and setters are capitalized. Names that come from fields or
     * constructor parameters keep the default.
     */
    private static class CapitalizingNamingStrategy extends PropertyNamingStrategy {

        String capitalize (String str) {
            if (str == null || str.length () == 0) {
                return str;
            }
            // Only the first character changes, e.g. "coolerId" becomes "CoolerId".
            return Character.toUpperCase (str.charAt (0)) + str.substring (1);
        }

        @Override
        public String nameForGetterMethod (MapperConfig<?> mapperConfig, AnnotatedMethod annotatedMethod, String defaultName) {
            return capitalize (defaultName);
        }

        @Override
        public String nameForSetterMethod (MapperConfig<?> mapperConfig, AnnotatedMethod annotatedMethod, String defaultName) {
            return capitalize (defaultName);
        }

    }

}
