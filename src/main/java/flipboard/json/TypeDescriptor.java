package flipboard.json;

import com.fasterxml.jackson.core.type.TypeReference;

 public class TypeDescriptor<T> extends TypeReference<T> {
    // Deliberately left blank
}
