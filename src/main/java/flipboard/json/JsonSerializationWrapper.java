package flipboard.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.VisibilityChecker;
import com.fasterxml.jackson.databind.module.SimpleModule;

import flipboard.model.TocSection;
import flipboard.model.UserState$Data;
import flipboard.model.UserState$MutedAuthor;
import flipboard.service.FlipboardManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class JsonSerializationWrapper {
    private static final ObjectMapper mapper = createMapper();

    private static ObjectMapper createMapper() {
        ObjectMapper newMapper = new ObjectMapper();

        newMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        newMapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
        newMapper.enable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);

        newMapper.disable(MapperFeature.USE_GETTERS_AS_SETTERS);
        newMapper.disable(MapperFeature.AUTO_DETECT_GETTERS);
        newMapper.disable(MapperFeature.AUTO_DETECT_IS_GETTERS);
        newMapper.disable(MapperFeature.AUTO_DETECT_SETTERS);

        newMapper.disable(SerializationFeature.CLOSE_CLOSEABLE);
        newMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        newMapper.enable(new MapperFeature[]{MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS});

        newMapper.enable(DeserializationFeature.READ_ENUMS_USING_TO_STRING);
        newMapper.enable(SerializationFeature.WRITE_ENUMS_USING_TO_STRING);

        VisibilityChecker<?> visibilityChecker = newMapper.getVisibilityChecker();
        visibilityChecker = visibilityChecker.withGetterVisibility(JsonAutoDetect.Visibility.NONE).withSetterVisibility(JsonAutoDetect.Visibility.NONE);
        newMapper.setVisibilityChecker(visibilityChecker);

        newMapper.disable(MapperFeature.USE_ANNOTATIONS);
        newMapper.disable(MapperFeature.AUTO_DETECT_CREATORS);
        newMapper.disable(MapperFeature.DEFAULT_VIEW_INCLUSION);
        newMapper.disable(MapperFeature.INFER_PROPERTY_MUTATORS);

        newMapper.enable(new MapperFeature[]{MapperFeature.USE_STATIC_TYPING});

        if(!FlipboardManager.instance.useTrackedTasks) {
            newMapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL);
        }
        newMapper.disable(DeserializationFeature.WRAP_EXCEPTIONS);

        return newMapper;
    }

    static {
        SimpleModule simpleModule = new SimpleModule();
        // A separate mapper without this module, used by the preserving (de)serializers
        ObjectMapper moduleMapper = createMapper();
        JsonSerializationWrapper$PreserveUnknownElementsSerializer serializer =
                new JsonSerializationWrapper$PreserveUnknownElementsSerializer<>(moduleMapper, (byte) 0);
        simpleModule.addSerializer(TocSection.class, serializer);
        simpleModule.addDeserializer(TocSection.class, new JsonSerializationWrapper$PreserveUnknownElementsDeserializer(moduleMapper, TocSection.class));
        simpleModule.addSerializer(UserState$Data.class, serializer);
        simpleModule.addDeserializer(UserState$Data.class, new JsonSerializationWrapper$PreserveUnknownElementsDeserializer(moduleMapper, UserState$Data.class));
        simpleModule.addSerializer(UserState$MutedAuthor.class, serializer);
        simpleModule.addDeserializer(UserState$MutedAuthor.class, new JsonSerializationWrapper$PreserveUnknownElementsDeserializer(moduleMapper, UserState$MutedAuthor.class));
        mapper.registerModule(simpleModule);
    }

    public static <T> T parseValue(String body, Class<T> clazz) {
        T response = null;
        ObjectReader reader = mapper.reader(clazz);
        try {
            response = reader.readValue(body);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static <T> T readValueFromStream(InputStream stream, Class<T> clazz) {
        T response = null;
        ObjectReader reader = mapper.reader(clazz);

        try {
            response = reader.readValue(stream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    public static <T> T readDescribedStream(InputStream stream, TypeDescriptor descriptor) {
        T response = null;
        ObjectReader reader = mapper.reader(descriptor);

        try {
            response = reader.readValue(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    public static <T> T readValueFromBytes(byte[] bytes, Class<T> clazz) {
        return readValueFromStream(new ByteArrayInputStream(bytes), clazz);
    }

    public static <T> List<T> readList(String body, TypeDescriptor<List<T>> typeDescriptor) {
        List<T> response;
        ObjectReader reader = mapper.reader(typeDescriptor);
        try {
            response = reader.readValue(body);
        } catch (IOException e) {
            e.printStackTrace();
            response = Collections.emptyList();
        }
        return response;
    }

    public static <T> List<T> readListFromStream(InputStream stream, TypeDescriptor<List<T>> typeDescriptor) {
        List<T> response = null;
        ObjectReader reader = mapper.reader(typeDescriptor);

        try {
            response = reader.readValue(stream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (response == null) {
            response = Collections.emptyList();
        }

        return response;
    }

    public static <T> T readFile(File file, Type t) {
        T response = null;
        ObjectReader reader = mapper.reader(mapper.getTypeFactory().constructType(t));
        try {
            response = reader.readValue(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static <T> T readTypedStream(InputStream inputStream, Type type) {
        T response = null;
        ObjectReader reader = mapper.reader(mapper.getTypeFactory().constructType(type));
        try {
            response = reader.readValue(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static <T> JsonIterator<T> iterateStream(InputStream stream, Class<T> clazz) {
        JsonIterator<T> iterator = null;
        ObjectReader reader = mapper.reader(clazz);
        try {
            iterator = new JsonIterator$JsonIteratorImpl(reader.readValues(stream));
        } catch (IOException e) {
            e.printStackTrace();
            iterator = new JsonIterator$EmptyJsonIterator();
        }
        return iterator;
    }

    public static <T> JsonIterator<T> iterateBytes(byte[] bytes, Class<T> clazz) {
        JsonIterator<T> iterator = null;
        ObjectReader reader = mapper.reader(clazz);
        try {
            iterator = new JsonIterator$JsonIteratorImpl(reader.readValues(bytes));
        } catch (IOException e) {
            e.printStackTrace();
            iterator = new JsonIterator$EmptyJsonIterator();
        }
        return iterator;
    }

    public static String toJson(Object object) {
        String json = null;
        ObjectWriter writer = mapper.writer();
        try {
            json = writer.writeValueAsString(object);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static byte[] toBytes(Object object) {
        byte[] bytes = null;
        ObjectWriter writer = mapper.writer();
        try {
            bytes = writer.writeValueAsBytes(object);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public static void writeToStream(Object object, OutputStream stream) {
        ObjectWriter writer = mapper.writer().without(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
        try {
            writer.writeValue(stream, object);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeToFile(Object object, File file) {
        ObjectWriter writer = mapper.writer();
        try {
            writer.writeValue(file, object);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
