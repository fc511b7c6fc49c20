package flipboard.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;

import flipboard.model.FLObject;
import flipboard.model.PreserveUnknownElements;

import java.io.IOException;

final class JsonSerializationWrapper$PreserveUnknownElementsDeserializer<T extends PreserveUnknownElements> extends JsonDeserializer {
    private final Class<T> targetType;
    private final ObjectMapper mapper;

    @Override
    public final Object deserialize(JsonParser jsonParser, DeserializationContext ctx) throws IOException {
        ObjectCodec codec = jsonParser.getCodec();
        if (codec == null) {
            throw new IllegalStateException("No ObjectCodec defined for parser, needed for deserialization");
        }

        @SuppressWarnings("unchecked")
        FLObject rawObject = codec.readValue(jsonParser, FLObject.class);
        T newObject = (T) this.mapper.convertValue(rawObject, targetType);
        // Whatever the known properties serialize to is removed, the rest is kept as unknown elements
        final FLObject serialized = mapper.convertValue(newObject, FLObject.class);
        for (String propertyName : serialized.keySet()) {
            rawObject.remove(propertyName);

        }

        newObject.setUnknownElements(rawObject);
        return newObject;
    }

    JsonSerializationWrapper$PreserveUnknownElementsDeserializer(ObjectMapper mapper, Class<T> targetType) {
        this.targetType = targetType;
        this.mapper = mapper;
    }
}
