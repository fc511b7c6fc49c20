package flipboard.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect$Visibility;
import com.fasterxml.jackson.annotation.JsonInclude$Include;
import com.fasterxml.jackson.core.JsonGenerator$Feature;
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

        newMapper.a(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        newMapper.a(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
        newMapper.a(JsonGenerator$Feature.AUTO_CLOSE_TARGET);

        newMapper.b(MapperFeature.USE_GETTERS_AS_SETTERS);
        newMapper.b(MapperFeature.AUTO_DETECT_GETTERS);
        newMapper.b(MapperFeature.AUTO_DETECT_IS_GETTERS);
        newMapper.b(MapperFeature.AUTO_DETECT_SETTERS);

        newMapper.b(SerializationFeature.CLOSE_CLOSEABLE);
        newMapper.a(JsonInclude$Include.NON_NULL);

        newMapper.a(new MapperFeature[]{MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS});

        newMapper.a(DeserializationFeature.READ_ENUMS_USING_TO_STRING);
        newMapper.a(SerializationFeature.WRITE_ENUMS_USING_TO_STRING);

        VisibilityChecker<?> visibilityChecker = newMapper.c();
        visibilityChecker.withGetterVisibility(JsonAutoDetect$Visibility.NONE);
        visibilityChecker.withSetterVisibility(JsonAutoDetect$Visibility.NONE);
        newMapper.a((VisibilityChecker) visibilityChecker);

        newMapper.b(MapperFeature.USE_ANNOTATIONS);
        newMapper.b(MapperFeature.AUTO_DETECT_CREATORS);
        newMapper.b(MapperFeature.DEFAULT_VIEW_INCLUSION);
        newMapper.b(MapperFeature.INFER_PROPERTY_MUTATORS);

        newMapper.a(new MapperFeature[]{MapperFeature.USE_STATIC_TYPING});

        if(!FlipboardManager.instance.useTrackedTasks) {
            newMapper.a(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL);
        }
        newMapper.b(DeserializationFeature.WRAP_EXCEPTIONS);

        return newMapper;
    }

    static {
        SimpleModule simpleModule = new SimpleModule();
        // A separate mapper without this module, used by the preserving (de)serializers
        ObjectMapper moduleMapper = createMapper();
        JsonSerializationWrapper$PreserveUnknownElementsSerializer serializer =
                new JsonSerializationWrapper$PreserveUnknownElementsSerializer<>(moduleMapper, (byte) 0);
        simpleModule.a(TocSection.class, serializer);
        simpleModule.a(TocSection.class, new JsonSerializationWrapper$PreserveUnknownElementsDeserializer(moduleMapper, TocSection.class));
        simpleModule.a(UserState$Data.class, serializer);
        simpleModule.a(UserState$Data.class, new JsonSerializationWrapper$PreserveUnknownElementsDeserializer(moduleMapper, UserState$Data.class));
        simpleModule.a(UserState$MutedAuthor.class, serializer);
        simpleModule.a(UserState$MutedAuthor.class, new JsonSerializationWrapper$PreserveUnknownElementsDeserializer(moduleMapper, UserState$MutedAuthor.class));
        mapper.a(simpleModule);
    }

    public static <T> T parseValue(String body, Class<T> clazz) {
        T response = null;
        ObjectReader reader = mapper.a(clazz);
        try {
            response = reader.a(body);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static <T> T readValueFromStream(InputStream stream, Class<T> clazz) {
        T response = null;
        ObjectReader reader = mapper.a(clazz);

        try {
            response = reader.a(stream);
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
        ObjectReader reader = mapper.a(descriptor);

        try {
            response = reader.a(stream);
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
        ObjectReader reader = mapper.a(typeDescriptor);
        try {
            response = reader.a(body);
        } catch (IOException e) {
            e.printStackTrace();
            response = Collections.emptyList();
        }
        return response;
    }

    public static <T> List<T> readListFromStream(InputStream stream, TypeDescriptor<List<T>> typeDescriptor) {
        List<T> response = null;
        ObjectReader reader = mapper.a(typeDescriptor);

        try {
            response = reader.a(stream);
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
        ObjectReader reader = mapper.a(mapper.d().a(t));
        try {
            response = reader.a(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static <T> T readTypedStream(InputStream inputStream, Type type) {
        T response = null;
        ObjectReader reader = mapper.a(mapper.d().a(type));
        try {
            response = reader.a(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static <T> JsonIterator<T> iterateStream(InputStream stream, Class<T> clazz) {
        JsonIterator<T> iterator = null;
        ObjectReader reader = mapper.a(clazz);
        try {
            iterator = new JsonIterator$JsonIteratorImpl(reader.b(stream));
        } catch (IOException e) {
            e.printStackTrace();
            iterator = new JsonIterator$EmptyJsonIterator();
        }
        return iterator;
    }

    public static <T> JsonIterator<T> iterateBytes(byte[] bytes, Class<T> clazz) {
        JsonIterator<T> iterator = null;
        ObjectReader reader = mapper.a(clazz);
        try {
            iterator = new JsonIterator$JsonIteratorImpl(reader.a(bytes));
        } catch (IOException e) {
            e.printStackTrace();
            iterator = new JsonIterator$EmptyJsonIterator();
        }
        return iterator;
    }

    public static String toJson(Object object) {
        String json = null;
        ObjectWriter writer = mapper.e();
        try {
            json = writer.a(object);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static byte[] toBytes(Object object) {
        byte[] bytes = null;
        ObjectWriter writer = mapper.e();
        try {
            bytes = writer.b(object);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public static void writeToStream(Object object, OutputStream stream) {
        ObjectWriter writer = mapper.e();
        try {
            writer.a(stream, object);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeToFile(Object object, File file) {
        ObjectWriter writer = mapper.e();
        try {
            writer.a(file, object);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
