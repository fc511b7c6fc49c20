package flipboard.json;

import flipboard.persist.Serializer;

import java.io.File;
import java.lang.reflect.Type;

public class FlipboardSerializer implements Serializer {

    @Override
    public final void save(File file, Object obj) {
        JsonSerializationWrapper.writeToFile(obj, file);
    }

    @Override
    public final <T> T load(File file, Type t) {
        T response = null;
        if (file.exists()) {
            response = JsonSerializationWrapper.readFile(file, t);
        }
        return response;
    }
}
