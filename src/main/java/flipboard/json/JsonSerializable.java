package flipboard.json;

/**
 * Base of the model classes that the server's JSON is read into: an instance prints as its JSON.
 */
public class JsonSerializable {

    @Override
    public String toString() {
        return JsonSerializationWrapper.toJson(this);
    }
}
