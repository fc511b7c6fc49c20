package flipboard.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;

import flipboard.model.FLObject;
import flipboard.model.PreserveUnknownElements;

import java.io.IOException;

class JsonSerializationWrapper$PreserveUnknownElementsSerializer<T extends PreserveUnknownElements> extends JsonSerializer {
    private final ObjectMapper mapper;

    private JsonSerializationWrapper$PreserveUnknownElementsSerializer(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public final void serialize(Object value, JsonGenerator generator, SerializerProvider provider) throws IOException {
        @SuppressWarnings("unchecked")
        T sourceObject = (T) value;
        final FLObject unknownElements;
        FLObject protoObject;
        synchronized (sourceObject) {
            unknownElements = sourceObject.getUnknownElements();
            // Serialize the object without unknown elements, then restore them
            sourceObject.setUnknownElements(null);
            try {
                protoObject = mapper.convertValue(sourceObject, FLObject.class);
            } finally {
                sourceObject.setUnknownElements(unknownElements);
            }
        }

        if (unknownElements != null && !unknownElements.isEmpty()) {
            FLObject mergedObject = new FLObject();
            mergedObject.putAll(unknownElements);
            mergedObject.putAll(protoObject);
            protoObject = mergedObject;
        }

        generator.writeObject(protoObject);
    }

    JsonSerializationWrapper$PreserveUnknownElementsSerializer(ObjectMapper objectMapper, byte unused) {
        this(objectMapper);
    }
}
