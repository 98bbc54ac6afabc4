/*
 * Holds one process-wide Jackson ObjectMapper that ignores unknown JSON properties and maps Joda
 * DateTime, LocalDate and LocalTime through the Mmc serializer and deserializer pairs. init must
 * run before registerModule or getMapper, which throw IllegalStateException while the holder is
 * unset. After init, callers may add further modules, and every caller of getMapper shares that
 * same configured instance.
 */
package it.norsalio.mmc.core.util.serialization;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class MmcObjectMapper {

    /**
     * Lazily created; it is assigned only inside init's synchronized block, since the constructor
     * is private.
     */
    private static MmcObjectMapper mapper;

    private ObjectMapper objectMapper;

    private MmcObjectMapper() {
        this.objectMapper = new ObjectMapper();

        // With this feature off, JSON fields that have no matching Java property are skipped
        // instead of failing deserialization.
        this.objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        SimpleModule simpleModule = new SimpleModule();
        simpleModule.addSerializer(DateTime.class, new MmcDateTimeSerializer());
        simpleModule.addDeserializer(DateTime.class, new MmcDateTimeDeserializer());
        objectMapper.registerModule(simpleModule);

        simpleModule = new SimpleModule();
        simpleModule.addSerializer(LocalDate.class, new MmcLocalDateSerializer());
        simpleModule.addDeserializer(LocalDate.class, new MmcLocalDateDeserializer());
        objectMapper.registerModule(simpleModule);

        simpleModule = new SimpleModule();
        simpleModule.addSerializer(LocalTime.class, new MmcLocalTimeSerializer());
        simpleModule.addDeserializer(LocalTime.class, new MmcLocalTimeDeserializer());
        objectMapper.registerModule(simpleModule);
    }

    /**
     * Repeated or concurrent calls are harmless: the class lock plus the null check build the
     * mapper once.
     */
    public static void init() {
        synchronized (MmcObjectMapper.class) {
            if(mapper == null) mapper = new MmcObjectMapper();
        }
    }

    public static void registerModule(SimpleModule module){
        if (mapper == null) {
            throw new IllegalStateException("Mapper null, call initMapper() first.");
        }
        mapper.objectMapper.registerModule(module);
    }

    public static ObjectMapper getMapper() {
        if (mapper == null) {
            throw new IllegalStateException("Mapper null, call initMapper() first.");
        }
        return mapper.objectMapper;
    }
}
